/*
 * Receives a request's sequence number, its success flag and the caller's enable flag.
 */
package com.zalnelin.ismartandroid2.remoteControlService;

public interface RemoteAsyhandlerCallBack {
    void onCallBack(int seq, boolean remote, boolean enable);
}
