/*
 * Shows one switchable device passed in as a serialized DeviceModel under "deviceinfo", lets the
 * user toggle it, and opens OutletTiMingActivity for timing. onCreate builds the views and the
 * title, but the OutletDevice is only created when the base class calls onServiceConnected, which
 * also starts status reporting. onPause stops that reporting and onDestroy cancels the device
 * timer. Status replies arrive in callbackSuccess, which decodes the payload into on/off and timer
 * state and redraws the screen. callbackFail shows a banner and sets a blackout flag that blocks
 * toggling until the next successful reply.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.OutletDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;
import com.zalnelin.ismartandroid2.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class OutletActivity extends BaseControlActivity implements View.OnClickListener {

    /**
     * Both hold "HH:mm" strings computed in updateTimingHint; each is forwarded to the timing
     * screen only when its matching flag is true.
     */
    private String openTime;
    private String closeTime;
    private LinearLayout openPowerLy;
    private LinearLayout closePowerLy;
    private TextView openPowerText;
    private TextView closePowerText;
    iSmartApplication isapp;
    /**
     * Set by callbackFail and cleared by callbackSuccess; while true, clickOutLet skips the toggle
     * but still vibrates.
     */
    private boolean isblackout = false;
    /**
     * Makes repeated failures start the slide-in animation only once, until a successful reply
     * resets it.
     */
    private boolean isShowNotification = false;
    private LinearLayout notificationLy;
    private ImageView imgSignal;
    /**
     * Stays null until onServiceConnected runs, so lifecycle methods check it before use.
     */
    private OutletDevice outlet;
    private DeviceModel deviceModel;
    private ImageButton outletBtn;
    private Button timingBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.outlet_layout);
        // deviceModel must be set before initView, because changeOutletStatus there reads its
        // device type.
        deviceModel = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
        initView();
        // Sets isapp, which onServiceConnected later passes to the OutletDevice constructor.
        initDevice();
        MobclickAgent.updateOnlineConfig(this);
    }

    private void initDevice() {
        if (isapp == null) {
            isapp = (iSmartApplication) getApplication();
        }
        isapp = (iSmartApplication) getApplication();
        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        mainTitle.setText(deviceModel.getName());
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationLy.setOnClickListener(this);
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        outletBtn = (ImageButton) findViewById(R.id.socket_switch_btn_off);
        outletBtn.setOnClickListener(this);
        // outlet is still null at this point, so this always draws the "off" image for the device
        // type.
        changeOutletStatus();
        timingBtn = (Button) findViewById(R.id.timing_Btn);
        timingBtn.setOnClickListener(this);
        openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
        openPowerLy.setOnClickListener(this);
        closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
        closePowerLy.setOnClickListener(this);
        openPowerText = (TextView) findViewById(R.id.open_power_text);
        closePowerText = (TextView) findViewById(R.id.close_power_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the device timer so it does not run after this screen is gone. outlet exists
        // only once onServiceConnected has run.
        if (outlet != null) {
            outlet.cancleTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // 日志统计，保证start/end的成对调用
        MobclickAgent.onPause(getApplicationContext());
        if (outlet != null) {
            outlet.stopStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 日志统计，保持start/end的成对调用
        MobclickAgent.onResume(getApplicationContext());
    }

    /**
     * Timer flags decoded from status bytes 5 and 10; both are cleared on failure and decide which
     * extras the timing screen receives.
     */
    private boolean isOpen = false;
    private boolean isClose = false;
    private final String mPageName = "OutletActivity";


    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (outlet == null) {
            // On a later connection the existing device is kept and only its seqH is refreshed, so
            // its state survives reconnection.
            outlet = new OutletDevice(isapp, mSeqH, deviceModel);
        } else {
            outlet.seqH = mSeqH;
        }
        // Status reporting started here is stopped again in onPause.
        outlet.startStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // All three timing controls open the same screen with the current flags and times.
            case R.id.timing_Btn:
            case R.id.open_power_layout:
            case R.id.close_power_layout:
                Intent intent = new Intent(OutletActivity.this, OutletTiMingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOpen", isOpen);
                bundle.putBoolean("isClose", isClose);
                if (isOpen) {
                    bundle.putString("starttime", openTime);
                }
                if (isClose) {
                    bundle.putString("closetime", closeTime);
                }
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.socket_switch_btn_off:
                clickOutLet();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clickOutLet() {
        if (!isblackout) {
            outlet.toggleON();
            // Redraws from outlet.isON() straight after the toggle, before any status reply
            // confirms it.
            changeOutletStatus();
        }
        InteractionUtils.vibrator(OutletActivity.this);
    }

    private void updateTimingHint(int starttime, int closetime) {
        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        if (isOpen) {
            // The seconds value is multiplied by 1000 in int arithmetic and then widened to long.
            // For example, 3600 becomes 3,600,000 ms, so at 14:20 the row shows "15:20".
            long temp = Long.valueOf(Integer.toString(starttime * 1000));
            long time1 = time + temp;
            openTime = TimeUtil.formatDate(parseDate(time1), "HH:mm");
            openPowerLy.setVisibility(View.VISIBLE);
            openPowerText.setText(openTime + getResources().getString(R.string.open_outlet));
        } else {
            openPowerLy.setVisibility(View.GONE);
        }
        if (isClose) {
            long temp = Long.valueOf(Integer.toString(closetime * 1000));
            long time2 = time + temp;
            closeTime = TimeUtil.formatDate(parseDate(time2), "HH:mm");
            closePowerLy.setVisibility(View.VISIBLE);
            closePowerText.setText(closeTime + getResources().getString(R.string.close_outlet));
        } else {
            closePowerLy.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps an epoch-millisecond value in a Date so TimeUtil can format it.
     */
    public Date parseDate(Long time) {
        Date date = new Date();
        date.setTime(time);
        return date;
    }

    /**
     * The device type picks both the background and the on/off image; any type other than these
     * two leaves the button unchanged.
     */
    private void changeOutletStatus() {
        String type = deviceModel.getDevicetype();
        if ("POWERCONTROL1".equals(type)) {
            outletBtn.setBackgroundResource(R.drawable.zq_diany_1);
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_diany_b);
            } else {
                outletBtn.setImageResource(R.drawable.zq_diany_a);
            }
        } else if ("OUTLET".equals(type)) {
            outletBtn.setBackgroundDrawable(null);
            if (outlet != null && outlet.isON()) {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_h_bg);
            } else {
                outletBtn.setImageResource(R.drawable.zq_socket_switch_btn_bg);
            }
        }
    }

    /**
     * Y offsets are fractions of the layout's own height: -1 is fully above and 0 is in place, so
     * (-1,0) slides down into view and (0,-1) slides up out. Visibility is set immediately, while
     * the animation runs.
     */
    private void showNotification(float fromYValue, float toYValue, boolean isShow, int stringId) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        if (isShow) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.INVISIBLE);
        }
    }

    private void hideNotification() {
        // Animating only a visible banner keeps repeated successful replies from replaying the
        // slide-out.
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0, -1, false, 0);
        }
    }


    @Override
    public void callbackSuccess(Packet dataPacket) {
        byte[] extdata = dataPacket.getData();
        boolean isON = false;
        // Layout: byte 0 is the on flag (0x01 means on), bytes 1-4 are the open-timer seconds,
        // byte 5 is the open state, bytes 6-9 are the close-timer seconds, and byte 10 is the
        // close state. Null or shorter payloads are ignored completely.
        if (extdata != null && extdata.length >= 11) {
            if (extdata[0] == 0x01) {
                isON = true;
            } else {
                isON = false;
            }
            byte openstate = extdata[5];
            // Only 0x01 sets isOpen and 0x03 clears it; 0x02, 0x04 and other values keep the
            // previous value.
            switch (openstate) {
                case 0x01:
                    GLog.d("TAG", "打开........................");
                    isOpen = true;
                    break;
                case 0x02:
                    GLog.d("TAG", "关闭........................");
                    break;
                case 0x03:
                    GLog.d("TAG", "无设定........................");
                    isOpen = false;
                    break;
                case 0x04:
                    GLog.d("TAG", "取消........................");
                    break;
                default:
                    break;
            }
            byte closestate = extdata[10];
            // For the close timer, 0x02 sets isClose and 0x03 clears it; other values keep the
            // previous value.
            switch (closestate) {
                case 0x01:
                    GLog.d("TAG", "打开2........................");
                    break;
                case 0x02:
                    GLog.d("TAG", "关闭2........................");
                    isClose = true;
                    break;
                case 0x03:
                    isClose = false;
                    GLog.d("TAG", "无设定2........................");
                    break;
                case 0x04:
                    GLog.d("TAG", "取消2........................");
                    break;
                default:
                    break;
            }
            byte[] opendata = new byte[4];
            System.arraycopy(extdata, 1, opendata, 0, 4);
            byte[] closedata = new byte[4];
            System.arraycopy(extdata, 6, closedata, 0, 4);
            // ConvertUtils turns each 4-byte slice into a count of seconds from now, which
            // updateTimingHint adds to the current time.
            int startTime = ConvertUtils.byteToInt2(opendata);
            int endTime = ConvertUtils.byteToInt2(closedata);
            GLog.d("TAG", "startTime========" + startTime + "   endTime =========== " + endTime);
            updateTimingHint(startTime, endTime);
            // The reported state is stored before redrawing, because changeOutletStatus reads it
            // through outlet.isON().
            outlet.setOutLetON(isON);
            changeOutletStatus();
            // Clearing blackout re-enables toggling, and resetting the banner flag lets the next
            // failure show the banner again.
            isblackout = false;
            isShowNotification = false;
            hideNotification();
            imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));

        }
    }

    @Override
    public void callbackFail(Packet dataPacket) {
        // Signal level 0 selects the no-signal icon.
        imgSignal.setImageResource(Constant.signalDrawble((byte) 0x00));
        // 失败的回调处理
        isOpen = false;
        isClose = false;
        isblackout = true;
        if (!isShowNotification) {
            showNotification(-1, 0, true, R.string.notification_tip);
            isShowNotification = true;
        }
        // With both flags now false, this call only hides both timing rows; the zero arguments are
        // not read.
        updateTimingHint(0, 0);
    }


}
