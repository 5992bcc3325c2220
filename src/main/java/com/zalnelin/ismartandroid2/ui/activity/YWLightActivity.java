/*
 * Drives a two-channel lamp, or a group of such lamps, from a brightness bar, a tone bar and an
 * on/off area, and mirrors device replies back into those controls. Once the control service
 * connects, onServiceConnected fills lightGroupsModel with one YWLightDevice or one per group
 * member, and every listener and callback then works over that shared list. Dragging either bar
 * pauses status polling, sends the new tone and brightness to each device, and repaints the
 * background. Replies are matched to a device by source MAC, then update the signal icon, the
 * offline banner, and the bars unless the user is dragging.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.YWLightDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.LightGroupManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.LightGroupModel;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 变色灯控制页
 */
public class YWLightActivity extends BaseControlActivity implements View.OnClickListener {
    private SeekBar lightSeekbar;//亮度
    private SeekBar yellowSeekbar;//色调
    public ImageView imgSignal;
    private LinearLayout controlLin,notificationLy;
    private RelativeLayout controlRel;

    private int yellow = 0;//色调
    private int white = 0;//亮度
    private boolean isUserTouch = false;
    private boolean isLongClick = false;
    private DeviceModel deviceModel;
    private boolean isLightGroup = false;
    /**
     * Holds one device for a single lamp, or one per group member; onServiceConnected fills it
     * once and every listener iterates it.
     */
    private List<YWLightDevice> lightGroupsModel = new ArrayList<>();
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch of the brightness bar; it
     * separates user drags from programmatic setProgress calls.
     */
    private boolean isUserTouchBright = false;
    private boolean isUserTouchYellow = false;
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ywlight);
        init();
    }

    /**
     * bundle 传递，deviceInfo
     */
    private void init() {
        // The caller must pass a Serializable DeviceModel under "deviceinfo"; its name becomes the
        // title and its type selects group mode.
        Bundle bundle = this.getIntent().getExtras();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        Button timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.INVISIBLE);
        lightSeekbar = (SeekBar) findViewById(R.id.seekBar);
        yellowSeekbar = (SeekBar) findViewById(R.id.yellowseekBar);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        controlLin = (LinearLayout) findViewById(R.id.layout_content);
        controlRel = (RelativeLayout) findViewById(R.id.rgb_light_rel);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        isapp = (iSmartApplication) getApplication();
        deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");
        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);
        mainTitle.setText(deviceModel.getName());
        backbtn.setOnClickListener(this);
        controlRel.setOnClickListener(this);
        timingBtn.setOnClickListener(this);

        // For a group the hidden timing button is shown and relabelled as an edit button, and
        // onClick then opens the group editor instead of timing.
        if (deviceModel.getDevicetype().equals("YWLIGHT_GROUP")) {
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 色调、亮度拖动之后，获取背景色
     *
     * @param isOpen 灯是否开启
     */
    private int getCurrentBgColor(boolean isOpen) {
        // The colour comes from both bar positions: tone sets the blue channel and brightness sets
        // the alpha, with grey at zero brightness and dark grey when off.
        int grey = 0x66;
        float yellowProgress = yellowSeekbar.getProgress();
        float point = yellowProgress / yellowSeekbar.getMax();
        // Example: tone progress 50 of max 100 gives point 0.5, blue 45, and a blue channel of
        // 0xff - 45 = 210, so more tone means a warmer, yellower colour.
        int blue = (int) (90 * point);

        int green = 0xF1;
        int red = 0xff;
        int brightColor = Color.rgb(grey, grey, grey);
        int seekBarPro = lightSeekbar.getProgress();
        if (seekBarPro > 0) {
            // Example: brightness 40 of max 100 gives alpha 40 * 255 / 100 = 102, so the result is
            // argb(102, 255, 241, 210) when combined with the tone above.
            int alpha = seekBarPro * (0xff) / lightSeekbar.getMax();
            brightColor = Color.argb(alpha, red, green, (0xff - blue));
        }
        // The off state overrides both bar positions, so a lamp that is off always shows the same
        // dark colour.
        if (!isOpen) {
            brightColor = Color.rgb(53, 53, 53);
        }
        return brightColor;
    }

    /**
     * 亮度
     */
    SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = false;
            InteractionUtils.vibrator(getApplicationContext());
            for (YWLightDevice ywLightDevice : lightGroupsModel) {
                ywLightDevice.startStatus();//开始获取状态
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchBright = true;
            InteractionUtils.vibrator(getApplicationContext());
            for (YWLightDevice ywLightDevice : lightGroupsModel) {
                ywLightDevice.stopStatus();//停止获取状态
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            GLog.d("sky", "coming on bright");
            for (YWLightDevice ywLightDevice : lightGroupsModel) {

                // A zero position is not stored as the temporary brightness, so the last non-zero
                // value is kept.
                if (progress > 0) {
                    GLog.d("sky", "ontouch light progress:" + progress);
                    ywLightDevice.setSeekbarProTmp(progress);//设置临时亮度值
                }

                // Only a user drag sends commands. A programmatic change, such as one from
                // setResultSeekBarProgpress, breaks after the first device, so only that device
                // gets the temporary value.
                if (isUserTouchBright) {
                    GLog.d("sky", "coming on bright");
                    // Each command carries both channels: the tone bar's current position along
                    // with the new brightness.
                    ywLightDevice.setStatusColor(yellowSeekbar.getProgress(), yellowSeekbar);
                    ywLightDevice.setLightNumPerc(progress, lightSeekbar);
                    ywLightDevice.changeLight(true);
                    controlLin.setBackgroundColor(getCurrentBgColor(true));
                } else {
                    break;
                }
            }

        }

    };
    /**
     * 色调
     */
    SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = false;
            InteractionUtils.vibrator(getApplicationContext());
            for (YWLightDevice ywLightDevice : lightGroupsModel) {
                ywLightDevice.startStatus();//开始获取状态
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouchYellow = true;
            InteractionUtils.vibrator(getApplicationContext());
            for (YWLightDevice ywLightDevice : lightGroupsModel) {
                ywLightDevice.stopStatus();//停止获取状态
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            for (YWLightDevice ywLightDevice : lightGroupsModel) {

                // As with brightness, a zero tone position does not overwrite the stored temporary
                // tone.
                if (progress > 0) {
                    GLog.d("sky", "ontouch yellow progress:" + progress + "  seekbar maxvalue: " + seekBar.getMax());
                    ywLightDevice.setYellowBarProTmp(progress);//设置临时色调值
                }

                GLog.d("sky", "coming on yellowbar");

                if (isUserTouchYellow) {
                    GLog.d("sky", "coming on ChangeYellowBar");
                    // The new tone is sent together with the current brightness bar position, so
                    // neither channel is reset.
                    ywLightDevice.setStatusColor(progress, yellowSeekbar);
                    ywLightDevice.setLightNumPerc(lightSeekbar.getProgress(), lightSeekbar);
                    ywLightDevice.changeLight(true);
                    controlLin.setBackgroundColor(getCurrentBgColor(true));
                } else {
                    break;
                }
            }

        }

    };

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The list is built only while empty, so a later reconnection reuses the existing devices
        // instead of adding duplicates.
        if (lightGroupsModel == null || lightGroupsModel.size() == 0) {
            if (isLightGroup) {

                // Group members are looked up by the group's own address. A member whose MAC has
                // no known device is removed from the stored group and skipped.
                List<LightGroupModel> lightGroup = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());
                for (LightGroupModel lightGroupModel : lightGroup) {
                    DeviceModel dm = DeviceManager.getInstance().getDeviceByMac(lightGroupModel.getMemberAddr());
                    if (dm == null) {
                        LightGroupManager.getInstance().deleteByMainAndMember(deviceModel.getRcdeviceaddr(), lightGroupModel.getMemberAddr());
                        continue;
                    }
                    // Each group member gets its own sequence high byte and callback. Success
                    // posts CALLBACK_MSG_CONTROL_SUCCESS to the handler and failure
                    // CALLBACK_MSG_CONTROL_FAIL.
                    byte mSeqH = mControlService.getSeqH();
                    mControlService.registerCallback(mSeqH, new ICallback.Stub() {

                        @Override
                        public void callbackSuccess(Packet dataPacket) throws RemoteException {
                            mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_SUCCESS, dataPacket));
                        }

                        @Override
                        public void callbackFail(Packet dataPacket) throws RemoteException {
                            mHandler.sendMessage(mHandler.obtainMessage(CALLBACK_MSG_CONTROL_FAIL, dataPacket));
                        }
                    });
                    lightGroupsModel.add(new YWLightDevice(isapp, mSeqH, dm, YWLightActivity.this));
                    GLog.v("LZP", "mSeqH:" + mSeqH);
                }
            } else {
                // A single lamp uses the activity's inherited sequence high byte rather than
                // registering a new callback.
                YWLightDevice ywLightDevice = new YWLightDevice(isapp, mSeqH, deviceModel, getApplicationContext());
                ywLightDevice.seqH = mSeqH;
                lightGroupsModel.add(ywLightDevice);
            }

        }
        // 只对第一个设备开始获取状态
        for (YWLightDevice ywLightDevice : lightGroupsModel) {
            ywLightDevice.startStatus();//开始获取状态
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.timingBtn:
                Intent intent;
                // For a group the editor gets the same deviceinfo bundle plus isOtherControlPage,
                // and this page finishes so it is rebuilt on return.
                if (!isLightGroup) {
                    intent = new Intent(YWLightActivity.this, RGBLightTimingActivity.class);
                } else {
                    intent = new Intent(YWLightActivity.this, EditLightGroupActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivity(intent);
                if (isLightGroup) {
                    finish();
                }
                break;
            case R.id.rgb_light_rel:
                GLog.d("sky", "click on off");
                // The first device's state decides the toggle: if it is on, every device is
                // switched off, otherwise every device is switched on, so a mixed group becomes
                // uniform. With an empty list nothing is sent.
                boolean isOn = false;
                if (null != lightGroupsModel && lightGroupsModel.size() > 0) {
                    isOn = lightGroupsModel.get(0).isON();
                }
                for (YWLightDevice ywLightDevice : lightGroupsModel) {
                    if (isOn) {
                        ywLightDevice.setOFF();
                    } else {
                        ywLightDevice.setON();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Polling resumes in onServiceConnected and when either bar is released; onResume does
        // not restart it.
        for (YWLightDevice ywLightDevice : lightGroupsModel) {
            ywLightDevice.stopStatus();//停止获取状态
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showNotification(float fy, float ty, boolean isShow) {
        // Returns early when the banner is already in the requested state, so repeated failures or
        // successes do not replay the animation.
        if ((isShow && notificationLy.getVisibility() == View.VISIBLE) || (!isShow && notificationLy.getVisibility() == View.GONE)) {
            return;
        }
        // Offsets are fractions of the banner's own height: -1 to 0 slides it down into view, and
        // 0 to -1 slides it up out of view, over one second.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fy,
                Animation.RELATIVE_TO_SELF, ty);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);

        notificationLy.startAnimation(animation);
        // Visibility changes as soon as the animation starts, so the banner's final state does not
        // depend on the animation finishing.
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    private void hideNotification() {
        // Hides only a visible banner, sliding it upward out of view.
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1, false);
        }
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {
        for (YWLightDevice ywLightDevice : lightGroupsModel) {
            // The packet's source MAC is turned into a string and compared case-insensitively with
            // each device's address. The first match handles the reply once, and packets from
            // unknown devices are ignored.
            String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();
            GLog.d("sky", "seq-fail--->" + dataPacket.getSeq());
            if (ywLightDevice.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {
                callbackSet(true, dataPacket);
                break;
            }
        }
    }

    @Override
    protected void callbackFail(Packet dataPacket) {
        // Uses the same MAC matching as callbackSuccess, but marks the reply as a failure.
        for (YWLightDevice ywLightDevice : lightGroupsModel) {
            String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();
            GLog.d("sky", "seq-fail--->" + dataPacket.getSeq());
            if (ywLightDevice.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {
                callbackSet(false, dataPacket);
                break;
            }
        }
    }

    private void callbackSet(boolean isOk, Packet dataPacket) {
        GLog.d("sky", "return data:" + dataPacket.getData());
        for (YWLightDevice ywLightDevice : lightGroupsModel) {
            // Each device in the list is given the packet data and the outcome. Success shows the
            // packet's signal strength and hides the banner; failure shows zero signal and slides
            // the banner in.
            ywLightDevice.newYWLightStatus(dataPacket.getData(), isOk);
            if (isOk) {
                imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
                hideNotification();
            } else {
                imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
                showNotification(-1, 0, true);
            }
            setResultSeekBarProgpress();
        }
    }

    /**
     * 接收数据后设置色调、亮度
     */
    private void setResultSeekBarProgpress() {
        // Skips while either bar is held, so a status reply cannot move the bar under the user's
        // finger.
        if (!isUserTouch && !isUserTouchBright && !isUserTouchYellow) {
            for (YWLightDevice ywLightDevice : lightGroupsModel) {

                // Devices convert their status into positions for the given bars. In a group each
                // device overwrites the bars in turn, so the last device in the list decides the
                // displayed values and the background's on or off colour.
                int brightProgress = ywLightDevice.getBrightSeekBarProgress(lightSeekbar);
                int colorProgress = ywLightDevice.getColorSeekBarProgress(yellowSeekbar);
                yellowSeekbar.setProgress(colorProgress);
                lightSeekbar.setProgress(brightProgress);
                int color = getCurrentBgColor(ywLightDevice.isON());
                controlLin.setBackgroundColor(color);
            }
        }
    }
}
