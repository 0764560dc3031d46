/*
 * Starts HTTP requests as HttpTask objects, each with a unique id, and keeps them in pendingTasks
 * under the manager's monitor until removeTask drops them. sendResult packs the id, code and data
 * into a Message whose what is the result type and whose obj is the callback. TaskHandler then
 * invokes the callback on the handler's thread. One HttpClient with a thread-safe connection
 * manager is shared across all managers.
 */
package com.taldedex.mobile.foundation.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Http任务管理器
 */
public final class HttpTaskManager {
    /** 当前的HttpClient */
    private static volatile HttpClient sharedClient = null;
    /** 下一个任务标识, 从启动时刻起递增, 同一毫秒内的请求也各不相同 */
    private static final AtomicLong nextTaskId = new AtomicLong(System.currentTimeMillis());
    /** 异步回调接口 */
    HttpCallback callback = null;
    /** 等待执行的Http任务 */
    Map<Long, HttpTask> pendingTasks = new HashMap();
    /** Http回调处理器 */
    Handler handler = new TaskHandler(this);
    /** 消息编码 */
    String charset;

    /**
     * Must be constructed on a thread that has a Looper, because the handler field is built with
     * TaskHandler's no-argument Handler constructor and binds to this thread.
     */
    public HttpTaskManager(HttpCallback callback) {
        this.callback = callback;
        this.charset = "UTF-8";
    }

    /**
     * 发起一个http请求
     * @param type 请求方式
     * @param url 请求地址
     * @param postParams 投递的请求参数
     * @param postPlainText 投递的请求原文
     * @return 被执行任务的标识，任务执行完成后将以此标识来回调完成方法
     */
    private long startTask(int type, String url, List postParams, String postPlainText) {
        // Ids come from the static counter, so they stay unique across every manager in the
        // process.
        long taskId = nextTaskId.getAndIncrement();
        HttpTask task = new HttpTask(this, taskId, type, url, postParams, postPlainText);
        synchronized(this) {
            // Registering before start means any removeTask made once the task is running finds
            // the entry already there.
            this.pendingTasks.put(Long.valueOf(taskId), task);
        }
        task.start();
        return taskId;
    }

    /**
     * 移除已结束的任务
     */
    static void removeTask(HttpTaskManager manager, long taskId) {
        synchronized(manager) {
            manager.pendingTasks.remove(Long.valueOf(taskId));
        }
    }

    /**
     * 向Http回调处理器投递任务结果
     */
    static void sendResult(HttpTaskManager manager, long taskId, int type, int code, String data) {
        // Message.obtain stores the type as what and the callback as obj, so TaskHandler can
        // deliver the result without reaching back into the manager.
        Message message = Message.obtain(manager.handler, type, manager.callback);
        Bundle bundle = new Bundle();
        bundle.putLong("taskId", taskId);
        bundle.putInt("code", code);
        bundle.putString("data", data);
        message.setData(bundle);
        // Posting to the handler moves delivery onto the handler's thread, whichever thread calls
        // this.
        manager.handler.sendMessage(message);
    }

    /**
     * 执行HTTP GET方法
     * @param url 请求URL
     * @return 任务ID
     */
    public final long get(String url) {
        // Type codes passed to startTask are 0 for GET, 1 for form POST, 4 for download and 5 for
        // PUT.
        return this.startTask(0, url, null, null);
    }

    public final long put(String url, String rawData) {
        return this.startTask(5, url, null, rawData);
    }

    /**
     * 下载到文件
     * @param url 请求URL
     * @param filePath 保存的文件路径
     * @return 任务ID
     */
    public final long download(String url, String filePath) {
        // The file path travels in the postPlainText slot.
        return this.startTask(4, url, null, filePath);
    }

    public final long postForm(String url, List params) {
        return this.startTask(1, url, params, null);
    }


    /**
     * 取消所有HTTP请求
     */
    public final void cancelAll() {
        synchronized(this) {
            // Cancelled tasks stay in the map; entries leave it only through removeTask.
            for(HttpTask task : this.pendingTasks.values()) {
                if(task != null) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * 获取HttpClient实例
     */
    public final HttpClient getHttpClient(String charset) {
        // The client is created lazily with a double check on the volatile field, so the charset
        // from the first call fixes the client for every later caller, whatever charset they pass.
        if(HttpTaskManager.sharedClient == null) {
            synchronized(HttpTaskManager.class) {
                if(HttpTaskManager.sharedClient == null) {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(httpParams, charset);
                    HttpProtocolParams.setUseExpectContinue(httpParams, true);
                    // The connect timeout is 5 seconds and the socket read timeout 20 seconds;
                    // only the http scheme on port 80 is registered.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 20000);
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    HttpTaskManager.sharedClient = new DefaultHttpClient(connManager, httpParams);
                }
            }
        }

        return HttpTaskManager.sharedClient;
    }
}
