/*
 * Shows a curtain control screen for the device passed in the "deviceinfo" intent extra, then
 * calls the inherited createIRView. A short press goes through irbtnClickListener, which first
 * checks that the device's room has an IRRFMOTE device and otherwise opens CustomDialog with a
 * notice. When one exists, it remembers the button tag in pressTag and hands the press to the base
 * class. When the base class reports success through callbackSuccess, that remembered tag picks
 * the curtain animation. Long presses on open, close and pause go to reStudyKey after the same
 * room check, and the timing button toggles the inherited learning flag.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.CurtainView;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.List;
import java.util.Map;

/**
 * 窗帘控制界面
 */
public class CurtainActivity extends IRDeviceActivity implements View.OnClickListener, View.OnLongClickListener {
    private ImageButton backBtn;
    private ImageButton openBtn, closeBtn, pauseBtn;
    private Button timing_Btn;
    private CurtainView curtainView;
    private TextView mainTitle;
    private iSmartApplication isapp;
    /**
     * Attribute map of the device from the intent; the "name", "room" and "rctype" keys are read
     * from it here.
     */
    private Map<String, String> device;
    // 最近按下的按钮标签，发送成功后用于更新窗帘动画
    private int pressTag = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        init();
        createIRView();
    }

    /**
     * Requires a "deviceinfo" DeviceModel extra. Its "name" becomes the title, and its "room"
     * decides which IRRFMOTE devices count.
     */
    private void init() {
        // getExtras() returns null when the intent carries no extras, so a missing "deviceinfo"
        // fails here with an exception, and the cast requires the extra to be a DeviceModel.
        device = ((DeviceModel) this.getIntent().getExtras().get("deviceinfo")).getModelMap();
        GLog.d("coco", "curtainactivity" + device.get("rctype"));
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(device.get("name"));
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        openBtn = (ImageButton) findViewById(R.id.openBtn);
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        pauseBtn = (ImageButton) findViewById(R.id.pauseBtn);
        curtainView = (CurtainView) findViewById(R.id.curtainView1);

        // Only these three buttons get long-click handling, and their tags, read in onLongClick,
        // name the key to relearn.
        openBtn.setOnLongClickListener(this);
        closeBtn.setOnLongClickListener(this);
        pauseBtn.setOnLongClickListener(this);

        timing_Btn = (Button) findViewById(R.id.timing_Btn);
        timing_Btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.timing_Btn:
                // learingModel belongs to the base class; while it is true, the title and button
                // text show learning mode, and a second tap restores the device name.
                if (!learingModel) {
                    learingModel = true;
                    timing_Btn.setText(R.string.cancle);
                    mainTitle.setText(getResources().getString(R.string.self_learning_model));
                } else {
                    learingModel = false;
                    mainTitle.setText(device.get("name"));
                    timing_Btn.setText(R.string.learning_curtain);
                }
                break;
            default:
                break;
        }
    }

    public void showReDialog(String btn) {
        reStudyKey(btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from a started activity switches the base class into relearn mode;
        // any other code changes nothing.
        if (resultCode == 1) {
            setReStudyMode(true);
        }
    }



    @Override
    public boolean onLongClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.pauseBtn:
            case R.id.openBtn:
            case R.id.closeBtn:
                // An empty IRRFMOTE list for the room shows the notice dialog and returns false,
                // so the long press is not consumed and no key is relearned.
                List<DeviceModel> maps = DeviceManager.getInstance().getDeviceByTypeAtRoom("IRRFMOTE", device.get("room"));
                if (maps.size() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("replaceTip", getResources().getString(R.string.current_room_no_irrfmote));
                    bundle.putString("cancleText", getResources().getString(R.string.ok));
                    Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return false;
                } else {
                    // The view tag is passed as text to reStudyKey, the same path showReDialog
                    // uses.
                    String btn = arg0.getTag().toString();
                    reStudyKey(btn);
                    return true;
                }
        }
        return false;
    }

    @Override
    public void irbtnClickListener(View target) {
        List<DeviceModel> maps = DeviceManager.getInstance().getDeviceByTypeAtRoom("IRRFMOTE", device.get("room"));
        if (maps.size() <= 0) {
            Bundle bundle = new Bundle();
            bundle.putString("replaceTip", getResources().getString(R.string.current_room_no_irrfmote));
            bundle.putString("cancleText", getResources().getString(R.string.ok));
            Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Tags must be numeric strings, or parseInt throws; the value is kept so that
            // callbackSuccess knows which button was sent.
            pressTag = Integer.parseInt(target.getTag().toString());
            super.irbtnClickListener(target);
        }
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {
        super.callbackSuccess(dataPacket);
        // Learning-state packets skip the animation. Only tags 100 (open), 101 (pause) and 102
        // (close) animate, and the starting value -1 or any other tag does nothing.
        if (dataPacket.getIsLearningState()) return;
        switch (pressTag) {
            case 100:
                curtainView.open(0);
                break;
            case 101:
                curtainView.setPause(true);
                break;
            case 102:
                curtainView.close(0);
                break;
        }
    }
}
