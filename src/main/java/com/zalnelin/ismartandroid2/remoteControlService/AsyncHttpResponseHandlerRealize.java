/*
 * Reduces an HTTP result to a RemoteAsyhandlerCallBack call carrying a sequence number, a success
 * flag and the enable value fixed at construction. Success needs a JSON body whose result is true.
 * When the callback is null, the result is dropped.
 */
package com.zalnelin.ismartandroid2.remoteControlService;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpResponseHandlerRealize implements AsyncHttpResponseHandler {
    private int seq;
    private RemoteAsyhandlerCallBack callBack;
    private boolean enable;
    public AsyncHttpResponseHandlerRealize(int seq, RemoteAsyhandlerCallBack callBack, boolean enable){
        this.seq = seq;
        this.callBack = callBack;
        this.enable = enable;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if(callBack != null){
            callBack.onCallBack(seq,false, enable);
        }
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        try{
            JSONObject obj = new JSONObject(content);
            if(obj.getBoolean("result")){
                // Only here is the server's seq passed instead of the constructor's: with seq 3
                // and body {"result":true,"seq":7}, the callback gets (7, true, enable).
                int mySeq = obj.getInt("seq");
                if(callBack != null){
                    callBack.onCallBack(mySeq,true, enable);
                }
            }else {
                if(callBack != null){
                    callBack.onCallBack(seq,false, enable);
                }
            }
        }catch (JSONException e){
            // Content that isn't JSON, or lacks result or seq, is reported as a failure.
            e.printStackTrace();
            if(callBack != null){
                callBack.onCallBack(seq,false, enable);
            }
        }
    }
}
