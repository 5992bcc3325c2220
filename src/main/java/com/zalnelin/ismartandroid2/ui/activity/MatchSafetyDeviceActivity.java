/*
 * Pairs a safety device, named by the intent's mac and deviceType, with the gateway box of the
 * current room. onCreate builds a SafetyDevice set up as a bind request: bind command -4, with the
 * bind MAC taken from the room's boxID. The match button toggles startStatus and stopStatus.
 * callbackSuccess stores the relation in DeviceManager and stops matching. When the needIntent
 * extra is true (the default), the screen also asks a remote service whether the device is already
 * bound, and mHandler turns that reply into a dialog or a re-match label. gotoHomePage decides
 * whether leaving opens MainActivity or returns RESULT_OK or RESULT_CANCELED to the caller.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SpinnerListData;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.SafetyDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.CustomerDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchSafetyDeviceActivity extends BaseControlActivity
        implements View.OnClickListener {
    /**
     * These are the message codes that the remote relation reply posts to mHandler.
     */
    public static final int CLOUD_HAS_MATCHED = 1;
    public static final int CLOUD_MATCHED_NOT_CURRENT_BOX = 2;
    private Button matchBtn;
    /**
     * This flag is true between starting and stopping a match, and the match button toggles on it.
     */
    private boolean isMatching = false;
    private SafetyDevice safetyDevice;
    private TextView matchResult;
    private iSmartApplication isapp;
    private LinearLayout notificationLy;
    /**
     * When false, the screen returns a result to its caller instead of opening MainActivity, and
     * the remote check is skipped.
     */
    private boolean isNeedIntent = true;
    /**
     * Only callbackSuccess sets this flag; it decides between RESULT_OK and RESULT_CANCELED.
     */
    private boolean isMatched = false;
    private String remoteGetway;
    /**
     * The handler is bound to the thread that creates the activity, so button and dialog changes
     * requested by the HTTP reply run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case CLOUD_HAS_MATCHED:
                    showRemoteHasBindDialog();
                    break;
                case CLOUD_MATCHED_NOT_CURRENT_BOX:
                    matchBtn.setText(R.string.zq_re_match);
                    break;
                default:
                    break;
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_safety_device);
        isapp = (iSmartApplication) getApplicationContext();
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        matchBtn = (Button) findViewById(R.id.match_btn);
        matchBtn.setOnClickListener(this);
        matchResult = (TextView) findViewById(R.id.match_tip);
        ((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        SpinnerListData.getSafetyTypes(getApplicationContext());
        String deviceType = getIntent().getStringExtra("deviceType");
        String mac = getIntent().getStringExtra("mac");
        isNeedIntent = getIntent().getBooleanExtra("needIntent", true);
        if (isNeedIntent == false)
        {
            matchBtn.setText(
                    R.string.zq_re_match);
        }
        else
        {
            // The remote check starts before the local device lookup, so its reply is handled even
            // if the MAC is unknown locally.
            getSafetyDeviceRelationRemote(mac);
        }
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        DeviceModel device = DeviceManager.getInstance().getDeviceByMac(mac);

        // For an unknown MAC, safetyDevice stays null. The match button then does nothing, and
        // onServiceConnected and onDestroy skip it.
        if (device != null) {
            title.setText(device.getName());
            this.safetyDevice = new SafetyDevice(this, device);
            this.safetyDevice.setDeviceMac(ConvertUtils.boxAddrStringToByteArray(mac));
            this.safetyDevice.setDeviceType(ConvertUtils.deviceTypeToByte(deviceType));
            this.safetyDevice.setBindDeviceType(this.safetyDevice.getDeviceType());
            this.safetyDevice.setBindDeviceControlCMD((byte) -4);
            // The current room's map must hold a "boxID" entry; that gateway address becomes the
            // bind target.
            this.safetyDevice.setBindDeviceMac(ConvertUtils.boxAddrStringToByteArray(
                    this.isapp.getCurrentRoom().get("boxID")));
            this.safetyDevice.setDeviceVersion(device.getDeviceversion());
            this.safetyDevice.setBindDeviceVersion((byte) device.getDeviceversion());
        }
    }

    /**
     * Returns the index of the first entry whose "type" equals _type. If nothing matches, or the
     * list is empty, it returns 0, which cannot be told apart from a match at index 0.
     */
    private int getTypeIndex(List<Map<String, String>> safetyDeviceTypeData, String _type) {
        int temp = 0;
        for (int i = 0; i < safetyDeviceTypeData.size(); i++) {
            if (safetyDeviceTypeData.get(i).get("type").equals(_type)) {
                temp = i;
                break;
            }
        }
        return temp;
    }


    protected void callbackSuccess(Packet dataPacket) {
        // Success is shown only when bindRelation returns true; otherwise the state and labels
        // stay as they are and matching continues.
        boolean flag = DeviceManager.getInstance().bindRelation(ConvertUtils.boxAddrByteArrayToString(this.safetyDevice.getDeviceMac()),
                ConvertUtils.boxAddrByteArrayToString(this.safetyDevice.getBindDeviceMac()));
        if(flag)
        {
            isMatched = true;
            this.matchResult.setText(R.string.zq_match_ok);
            this.matchResult.setVisibility(View.VISIBLE);
            this.isMatching = false;
            this.matchBtn.setText(R.string.zq_re_match);
            this.safetyDevice.stopStatus();
        }
    }

    protected void callbackFail(Packet dataPacket) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                gotoHomePage();
                break;
            case R.id.match_btn:
                if (this.safetyDevice == null)
                    break;
                // A press while matching cancels it: the tip is cleared, the label goes back to
                // its idle text and status polling stops.
                if (this.isMatching) {
                    this.isMatching = false;
                    ConvertUtils.hideNotification(this.notificationLy);
                    this.matchResult.setText("");
                    if (isNeedIntent == false) {
                        this.matchBtn.setText(R.string.zq_re_match);
                    } else {
                        this.matchBtn.setText(R.string.match_button);
                    }
                    this.safetyDevice.stopStatus();
                    return;
                }
                // A press while idle starts matching and turns the button into a cancel button.
                this.isMatching = true;
                this.matchResult.setText(R.string.matching);
                this.matchResult.setVisibility(View.VISIBLE);
                this.matchBtn.setText(R.string.cancle);
                this.safetyDevice.startStatus();
                break;
        }
    }

    private void gotoHomePage() {
        // When the screen opens MainActivity, FLAG_ACTIVITY_CLEAR_TOP clears the stack above it,
        // and the room fragments are marked as modified.
        if (isNeedIntent) {
            Intent it = new Intent(this, MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.isapp.setRoomFragmentsModify(true);
            startActivity(it);
        } else {
            if (isMatched) {
                setResult(RESULT_OK);
            } else {

                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    public void onServiceConnected() {
        super.onServiceConnected();
        // The sequence value from the base class is handed to safetyDevice only once the service
        // connects.
        if (this.safetyDevice != null)
            this.safetyDevice.setSeqH(this.mSeqH);
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.safetyDevice != null)
            this.safetyDevice.stopStatus();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through gotoHomePage, which sets the result and finishes before the event
            // reaches the default handling.
            gotoHomePage();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void getSafetyDeviceRelationRemote(final String mac) {
        String mcs[] = {
                mac
        };
        RemoteUserService.getSecurityBindRealtion(mcs, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    // Only a true "result" is processed. Every array entry whose deviceMac
                    // matches, ignoring case, posts a message, so duplicate entries post more than
                    // once. A missing field throws and is only logged.
                    if (obj.getBoolean("result")) {
                        JSONArray arr = obj.getJSONArray("value");
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                if (mac
                                        .equalsIgnoreCase(item
                                                .getString("deviceMac"))) {
                                    remoteGetway = item.getString("gatewayMac");
                                    // If the remote gateway equals the current boxID, the relation
                                    // is also stored locally and the dialog is offered. If not,
                                    // the button label changes to re-match.
                                    if (remoteGetway
                                            .equalsIgnoreCase(isapp.getCurrentRoom().get("boxID"))) {
                                        DeviceManager.getInstance().bindRelation(mac, remoteGetway);
                                        mHandler
                                                .sendEmptyMessage(CLOUD_HAS_MATCHED);
                                    } else {
                                        mHandler
                                                .sendEmptyMessage(CLOUD_MATCHED_NOT_CURRENT_BOX);
                                    }

                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    private void showRemoteHasBindDialog() {
        CustomerDialog dialog = new CustomerDialog(
                this, new CustomerDialog.onDialog() {

            public void onDialogEnsure() {

                // Yes simulates a press of the match button, which starts matching, or cancels it
                // if a match is already running.
                matchBtn.performClick();
            }

            public void onDialogDismiss() {
                // No leaves the screen through the same path as Back.
                gotoHomePage();
            }
        }, getResources().getString(R.string.zq_notice),
                getResources().getString(R.string.remote_has_been_bind),
                getResources().getString(R.string.yes), getResources()
                .getString(R.string.no)
        );
        dialog.show();
    }
}
