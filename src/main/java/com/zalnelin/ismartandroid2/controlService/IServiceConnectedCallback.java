/*
 * Callback interface that is notified once a service connection is established.
 */
package com.zalnelin.ismartandroid2.controlService;

public interface IServiceConnectedCallback {

    /**
     * 服务连接成功后，执行该方法。
     */
    public void onServiceConnected();
}
