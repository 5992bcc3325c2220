/*
 * Controls one smart power meter: it shows the meter's live readings and alarm levels and sends
 * commands to it. Once the service connects, a device object is created from the passed
 * DeviceModel and status polling starts; onPause stops polling. Each successful packet from the
 * matching MAC is parsed and passed to reloadData, and a clock sync is sent when the packet says
 * the meter needs one. Failures show a connection notification once and set the signal icon to its
 * zero level. The on/off state shown on screen also decides which command the power button sends.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.PowerControlCaculatorDevice;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.math.BigDecimal;

/**
 * @功能描述：智能电表控制界面
 */
public class PowerControlCaculatorActivity extends BaseControlActivity implements
        View.OnClickListener {
    private DeviceModel deviceModel;
    private ImageView imgSignal;
    private LinearLayout notificationLy;

    /**
     * The last known switch state: 1 means on and 2 means off. It starts at 2, so a power press
     * before any status arrives sends "on".
     */
    private int deviceStatus = 2;
    private PowerControlCaculatorDevice device;
    /**
     * Makes sure the failure notification is shown once per run of failures; a successful packet
     * from this meter clears it.
     */
    private boolean isShowNotification = false;
    private ImageButton backBtn;
    private Button editBtn;
    private Button powerBtn;

    /**
     * 过压欠压等图标
     */
    private ImageView alertImg, over_voltage, less_voltage, heavy_voltage, light_voltage, unuseless;

    /**
     * 电压、功率、电量等数值
     */
    private TextView voltage_number, power_number, current_use, use_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_control_caculator);

        Bundle bundle = getIntent().getExtras();
        deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(deviceModel.getName());

        setListener();

        current_use.setText(0 + getResources().getString(R.string.elec_energy));
        use_all.setText(0 + getResources().getString(R.string.elec_energy));
    }


    /**
     * Looks up all views and wires the click handlers. All five alarm icons open the same
     * supervision screen.
     */
    private void setListener() {
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        editBtn = (Button) findViewById(R.id.timing_Btn);
        editBtn.setText(R.string.timing);
        editBtn.setOnClickListener(this);

        powerBtn = (Button) findViewById(R.id.power_btn);
        powerBtn.setOnClickListener(this);

        alertImg = (ImageView) findViewById(R.id.alert);
        over_voltage = (ImageView) findViewById(R.id.over_voltage);
        over_voltage.setOnClickListener(this);
        less_voltage = (ImageView) findViewById(R.id.less_voltage);
        less_voltage.setOnClickListener(this);
        heavy_voltage = (ImageView) findViewById(R.id.heavy_voltage);
        heavy_voltage.setOnClickListener(this);
        light_voltage = (ImageView) findViewById(R.id.light_voltage);
        light_voltage.setOnClickListener(this);
        unuseless = (ImageView) findViewById(R.id.unuseless);
        unuseless.setOnClickListener(this);

        voltage_number = (TextView) findViewById(R.id.voltage_number);
        power_number = (TextView) findViewById(R.id.power_number);
        current_use = (TextView) findViewById(R.id.current_use);
        use_all = (TextView) findViewById(R.id.use_all);
        TextView clearn = (TextView) findViewById(R.id.clearn);
        clearn.setOnClickListener(this);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The device is built only once and reused if the service reconnects; polling restarts on
        // every connection.
        if (device == null) {
            device = new PowerControlCaculatorDevice(this, deviceModel);
            // Uses mSeqH, which comes from the base activity, for this device.
            device.setSeqH(mSeqH);
            device.setDeviceType(DeviceDefines.DEVICE_POWER_CONTROL_VER2);
            device.setDeviceVersion(Constant.getDeviceVersion(deviceModel.getDevicetype(), deviceModel.getDeviceversion()));
            device.setDeviceMac(ConvertUtils.boxAddrStringToByteArray(deviceModel.getRcdeviceaddr()));
        }
        device.startStatus();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (device != null) {
            device.stopStatus();
        }
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {
        // Any successful packet hides the notification, even one from another device. Only a
        // packet from this meter updates the signal and resets the flag.
        ConvertUtils.hideNotification(notificationLy);
        String deviceMac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac());
        // Packets can come from other devices, so the sender MAC is compared with this model's
        // address, ignoring case.
        if (deviceMac.equalsIgnoreCase(deviceModel.getRcdeviceaddr())) {
            imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
            isShowNotification = false;

            PowerControlCaculatorDevice.DeviceStatus status = device.getDeviceStatus();
            // A null result means the packet produced no status, so neither the screen nor the
            // clock sync is touched.
            status = device.explainPowerControlStatus(status, dataPacket.getData());
            if (status != null) {
                //status != null 刷新数据
                reloadData(status);
                //是否需要同步时间
                byte flag = dataPacket.getData()[1];
                // Bit 0x02 of data byte 1 clear means the meter asks for time. For example, flag
                // 0x01 gives 0x01 & 0x02 = 0, so the current epoch seconds are sent.
                if ((flag & 0x02) == 0) {
                    //发送同步时间指令
                    long time = System.currentTimeMillis() / 1000;
                    GLog.v("LZP","发送同步时间指令:" + time);
                    device.sendSysTime(ConvertUtils.UTCTimeToByteArr(time));
                }
            }

        }
    }

    /**
     * The signal icon is set to its zero level on every failure, but the notification is shown
     * only on the first of a run.
     */
    @Override
    protected void callbackFail(Packet dataPacket) {
        if (!isShowNotification) {
            ConvertUtils.showNotification(notificationLy, -1.0f, 0.0f, true);
            isShowNotification = true;
        }
        imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.timing_Btn:
                Intent intentTime = new Intent(PowerControlCaculatorActivity.this, PowerControlCaculateTimeActivity.class);
                Bundle bundleTime = new Bundle();
                bundleTime.putSerializable("deviceinfo", deviceModel);
                intentTime.putExtras(bundleTime);
                startActivity(intentTime);
                break;
            case R.id.power_btn:
                if (device != null) {
                    // The command is the opposite of the last reported state. deviceStatus changes
                    // only when a status packet arrives, not when the button is pressed.
                    if (deviceStatus == 2) {
                        //当前状态关闭
                        device.sendSetDeviceStatusON(true);
                    } else {
                        device.sendSetDeviceStatusON(false);
                    }
                }
                break;
            case R.id.over_voltage:
            case R.id.less_voltage:
            case R.id.heavy_voltage:
            case R.id.light_voltage:
            case R.id.unuseless:
                Intent intent = new Intent(PowerControlCaculatorActivity.this, PowerControlElecSupeviseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.clearn:
                if (device != null) {
                    // The display is set to 0 at once, before the meter confirms; the next status
                    // packet overwrites it with the meter's value.
                    current_use.setText("0" + getResources().getString(R.string.elec_energy));
                    device.sendClearCurrentPowerHasUsed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新数据
     *
     * @param status
     */
    private void reloadData(PowerControlCaculatorDevice.DeviceStatus status) {

        if (status.deviceStatu == 1) {
            //当前状态打开
            deviceStatus = 1;
            powerBtn.setBackgroundResource(R.drawable.zq_socket_switch_btn_h_bg);
        } else {
            deviceStatus = 2;
            powerBtn.setBackgroundResource(R.drawable.zq_socket_switch_btn_bg);
        }

        // Only bit 0 of deviceAlertStatus controls the alert icon; the other bits are ignored.
        alertImg.setVisibility((status.deviceAlertStatus & 0x01) == 1 ?
                View.VISIBLE : View.INVISIBLE);

        //过压
        if ((status.overVolAlarm & 0x03) > 1) {
            if ((status.overVolAlarm & 0x03) == 2) {
                over_voltage.setImageResource(R.drawable.icon2_03);
            } else if ((status.overVolAlarm & 0x03) == 3) {
                over_voltage.setImageResource(R.drawable.icon3_03);
            }
        } else {
            over_voltage.setImageResource(R.drawable.icon1_07);
        }

        //欠压
        if ((status.UnderVolAlarm & 0x03) > 1) {
            if ((status.UnderVolAlarm & 0x03) == 2) {
                less_voltage.setImageResource(R.drawable.icon2_06);
            } else if ((status.UnderVolAlarm & 0x03) == 3) {
                less_voltage.setImageResource(R.drawable.icon3_06);
            }
        } else {
            less_voltage.setImageResource(R.drawable.icon1_10);
        }

        //过载
        if ((status.OverLoadAlarm & 0x03) > 1) {
            if ((status.OverLoadAlarm & 0x03) == 2) {
                heavy_voltage.setImageResource(R.drawable.icon2_08);
            } else if ((status.OverLoadAlarm & 0x03) == 3) {
                heavy_voltage.setImageResource(R.drawable.icon3_08);
            }
        } else {
            heavy_voltage.setImageResource(R.drawable.icon1_12);
        }

        //欠载
        if ((status.UnderLoadAlarm & 0x03) > 1) {
            if ((status.UnderLoadAlarm & 0x03) == 2) {
                light_voltage.setImageResource(R.drawable.icon2_10);
            } else if ((status.UnderLoadAlarm & 0x03) == 3) {
                light_voltage.setImageResource(R.drawable.icon3_10);
            }
        } else {
            light_voltage.setImageResource(R.drawable.icon1_14);
        }

        //空载
        if ((status.LoadLoseAlarm & 0x03) > 1) {
            if ((status.LoadLoseAlarm & 0x03) == 2) {
                unuseless.setImageResource(R.drawable.icon2_12);
            } else if ((status.LoadLoseAlarm & 0x03) == 3) {
                unuseless.setImageResource(R.drawable.icon3_12);
            }
        } else {
            unuseless.setImageResource(R.drawable.icon1_16);
        }

        //电压
        BigDecimal voltage = new BigDecimal((float)(status.VolVal/1000.0));
        voltage_number.setText(voltage.setScale(1, BigDecimal.ROUND_HALF_UP).intValue() + "" + "V");
        //功率
        if (status.PowerVal > 10000) {
            BigDecimal power = new BigDecimal((float)(status.PowerVal/1000.0));
            power_number.setText(power.setScale(1, BigDecimal.ROUND_HALF_UP).intValue() + "" + "W");
        } else {
            BigDecimal power = new BigDecimal((float)(status.PowerVal/1000.0));
            power_number.setText(power.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "" + "W");
        }
        //当前已使用电量
        BigDecimal b = new BigDecimal((float)(status.EnergyVal/1000.0));
        current_use.setText(b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "" + getResources().getString(R.string.elec_energy));
        //总电量
        BigDecimal b1 = new BigDecimal((float)(status.TotalEnergy/1000.0));
        use_all.setText(b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "" + getResources().getString(R.string.elec_energy));
    }
}
