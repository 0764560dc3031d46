package com.taldedex.mobile.foundation.util;

public interface HttpCallback {

    /**
     * 异步执行Http任务后调用
     * @param taskId 任务标识
     * @param type   任务结果类型
     * @param code 服务应答代码
     * @param data 服务应答消息
     */
    void onHttpConnectionCallback(long taskId, int type, int code, String data);
}
