/*
 * Receives how an HTTP request ended: failure with its error, or success with its status and body.
 */
package com.zalnelin.ismartandroid2.remoteControlService;

public interface AsyncHttpResponseHandler {
    void onFailure(Throwable error, String content);
    void onSuccess(int statusCode, String content);
}
