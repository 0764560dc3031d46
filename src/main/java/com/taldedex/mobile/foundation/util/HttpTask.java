/*
 * Runs one HTTP request on its own thread and reports to the manager: the request kind follows
 * type, the response is read with the manager's charset, and one final result is sent after the
 * task removes itself from the manager. cancel may be called from another thread; it sets a
 * volatile flag and aborts the request in flight, and a cancelled task reports result 3 with code
 * 999 instead of its outcome. Downloads also send progress results while the file is written.
 */
package com.taldedex.mobile.foundation.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

/**
 * Http任务, 每个请求一个线程。
 * 类型: 0 GET, 1 表单POST, 4 下载到 rawData 指定的文件, 5 以PUT上传 rawData 指定的文件。
 * 结果: 0 进度(code为百分比), 1 完成(code为HTTP状态, data为应答), 2 失败, 3 已取消(code为999)。
 */
final class HttpTask extends Thread {
    private final HttpTaskManager manager;
    private final long taskId;
    private final int type;
    private final String url;
    private final List postParams;
    private final String rawData;
    /**
     * Written by run and read by cancel, so a cancel that arrives before it is set only raises the
     * flag.
     */
    private HttpRequestBase request;
    private volatile boolean cancelled = false;

    HttpTask(HttpTaskManager manager, long taskId, int type, String url, List postParams, String rawData) {
        this.manager = manager;
        this.taskId = taskId;
        this.type = type;
        this.url = url;
        this.postParams = postParams;
        this.rawData = rawData;
    }

    final void cancel() {
        // The flag is set before aborting, so run and download see it once the abort makes their
        // blocking call fail.
        this.cancelled = true;
        HttpRequestBase req = this.request;
        if(req != null) {
            req.abort();
        }
    }

    @Override
    public final void run() {
        // Defaults to failure with code -1, which is what an exception before any response
        // reports.
        int resultType = 2;
        int code = -1;
        String data = null;
        try {
            switch(this.type) {
            case 1: {
                HttpPost post = new HttpPost(this.url);
                post.setEntity(new UrlEncodedFormEntity(this.postParams, this.manager.charset));
                this.request = post;
                break;
            }
            case 5: {
                HttpPut put = new HttpPut(this.url);
                put.setEntity(new FileEntity(new File(this.rawData), "application/octet-stream"));
                this.request = put;
                break;
            }
            // Types 0 and 4 and any other value use GET; type 4 differs only in how the response
            // body is handled.
            default: {
                this.request = new HttpGet(this.url);
                break;
            }
            }

            // A cancel that came before the request was built is honored here, before anything is
            // sent.
            if(!this.cancelled) {
                HttpResponse response = this.manager.getHttpClient(this.manager.charset).execute(this.request);
                code = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // Only a 2xx download writes the file; an error response for type 4 is read as
                // text like the other types.
                if(code >= 200 && code < 300 && this.type == 4) {
                    this.download(entity);
                }
                else if(entity != null) {
                    data = EntityUtils.toString(entity, this.manager.charset);
                }
                // A status outside 200-299 counts as failure but still carries its code and body.
                resultType = code >= 200 && code < 300 ? 1 : 2;
            }
        }
        catch(Exception e) {
            // An abort from cancel also ends up here; the cancelled check below then replaces this
            // failure.
            data = e.getMessage();
            code = -1;
            resultType = 2;
        }

        // Removal happens before the final result, and only one final result is sent.
        HttpTaskManager.removeTask(this.manager, this.taskId);
        if(this.cancelled) {
            HttpTaskManager.sendResult(this.manager, this.taskId, 3, 999, null);
        }
        else {
            HttpTaskManager.sendResult(this.manager, this.taskId, resultType, code, data);
        }
    }

    // 写入文件, 百分比变化时报告进度
    private void download(HttpEntity entity) throws Exception {
        // A negative or zero length means the size is unknown.
        long total = entity.getContentLength();
        long done = 0;
        int percent = -1;
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(this.rawData);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of stream or on cancel, leaving a partly written file in the latter
            // case.
            while(!this.cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Example: with total 200000, one 8192-byte read gives 819200 / 200000 = 4
                // percent; with an unknown total p stays 0, so a single progress result at 0 is
                // sent.
                int p = total > 0 ? (int)(done * 100 / total) : 0;
                if(p != percent) {
                    percent = p;
                    HttpTaskManager.sendResult(this.manager, this.taskId, 0, percent, null);
                }
            }
        }
        finally {
            out.close();
            in.close();
        }
    }
}
