/*
 * Edits one timer entry (hour, minute, weekday mask and on/off status) and hands it back to the
 * caller as an activity result. The launching intent supplies the entry, and the two wheels and
 * two chooser screens change the fields. The edit button packs the fields into the result bundle.
 * The caller's "position" is returned unchanged, so the caller can tell which entry was edited.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.zalnelin.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Date;

/**
 * @功能描述：计时编辑器
 */
public class PowerControlCaculateTimeSetiingActivity extends Activity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Hour (0–23) and minute (0–59) chosen on the wheels; the initial time fills them in onCreate,
     * and onChanged updates them afterwards.
     */
    private int hour;
    private int minus;
    /**
     * Weekday mask and on/off status; status 1 shows as "open", and any other value shows as
     * "close".
     */
    private byte weekly;
    private byte status;
    private int position;
    /**
     * Timer time in seconds, not milliseconds, as received from and returned to the caller.
     */
    private long time;
    private TextView weekChoose;

    /**
     * Requires the launching intent to carry an extras bundle. A missing key falls back to a
     * default: weekly 0xFF, position 1, status 1, time 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_control_caculate_time_setiing);

        RelativeLayout relative = (RelativeLayout) findViewById(R.id.curtain_data_choose);
        relative.setOnClickListener(this);

        RelativeLayout statusView = (RelativeLayout) findViewById(R.id.curtain_status_choose);
        statusView.setOnClickListener(this);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.timming_edit);

        Button finishBtn = (Button) findViewById(R.id.editBtn);
        finishBtn.setOnClickListener(this);

        final WheelView hours = (WheelView) findViewById(R.id.hour);
        // The range starts at 0, so a wheel item index equals its hour value, which is why
        // setCurrentItem(hour) works below.
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setLabel(getResources().getString(R.string.hours).toString());
        hours.addChangingListener(this);

        final WheelView mins = (WheelView) findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mins.setLabel(getResources().getString(R.string.mins).toString());
        // Minutes wrap, so scrolling past 59 continues at 00; the hour wheel does not wrap.
        mins.setCyclic(true);
        mins.addChangingListener(this);

        weekChoose = (TextView) findViewById(R.id.data_standard);

        //获取intent传过来的其他参数
        Bundle bundle = getIntent().getExtras();
        weekly = bundle.getByte("weekly", (byte)0xFF);
        position = bundle.getInt("position", 1);
        status = bundle.getByte("status", (byte)1);
        weekChoose.setText(ConvertUtils.getWeeklyInfo(this, (byte)0xFF, weekly));

        time = bundle.getLong("time", 0);
        // Seconds are converted to milliseconds for Date, and getHours/getMinutes read it in the
        // device's default time zone; for example, time 3600 in a UTC zone gives 01:00.
        Date date = new Date(time * 1000);
        hour = date.getHours();
        hours.setCurrentItem(hour);

        minus = date.getMinutes();
        mins.setCurrentItem(minus);

        TextView statusText = (TextView) findViewById(R.id.status_standard);
        if (status == 1) {
            statusText.setText(R.string.open_string);
        } else {
            statusText.setText(R.string.close_string);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                //保存结果
                time = ConvertUtils.getZeroZoneTime(hour, minus);
                Bundle bundle = new Bundle();
                bundle.putByte("weekly", weekly);
                bundle.putByte("status", status);
                bundle.putLong("time", time);
                bundle.putInt("position" , position);
                Intent intentBack = new Intent();
                intentBack.putExtras(bundle);
                setResult(Activity.RESULT_OK, intentBack);
                finish();
                break;
            case R.id.curtain_data_choose:
            	Intent intent = new Intent(this, CurtainAlertWeekChooseActivity.class);
            	intent.putExtra("weekly", weekly);
            	// Request code 1 marks the weekday chooser and 2 marks the status chooser;
            	// onActivityResult branches on these codes.
            	startActivityForResult(intent, 1);
                break;
            case R.id.curtain_status_choose:
            	Intent intentStatu = new Intent(this, PowerControlStatusChooseActivity.class);
            	intentStatu.putExtra("status", status);
            	startActivityForResult(intentStatu, 2);
                break;
            default:
                break;
        }

    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser leaves the fields unchanged. If the reply lacks "weekly", the mask
		// becomes 0.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			weekly = data.getByteExtra("weekly", (byte)0);
			weekChoose.setText(ConvertUtils.getWeeklyInfo(this, (byte)0xFF, weekly));
		}
		if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			// An absent key reads as 0, which displays as "close".
			status = bundle.getByte("status");
			TextView statusText = (TextView) findViewById(R.id.status_standard);
            if (status == 1) {
                statusText.setText(R.string.open_string);
            } else {
                statusText.setText(R.string.close_string);
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Wheels are told apart by view id, so any other wheel registered with this listener is
        // ignored.
        switch (wheel.getId()) {
            case R.id.hour:
                hour = newValue;
                GLog.v("LZP","hour:" + hour);
                break;
            case R.id.mins:
                minus = newValue;
                GLog.v("LZP","minus:" + minus);
                break;
            default:
                break;
        }

    }

}
