/*
 * Settings screen with vibration and shake switches stored in the "CONFIG" preferences, plus a
 * label showing the chosen environment data standard. It also opens the environment standard,
 * notification and scene auto-run screens. onResume re-reads the standard so that a change made on
 * another screen shows on return.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.widge.Switch;

public class SettingItemActivity extends Activity  implements View.OnClickListener{
    
    /**
     * These keys store the disabled state, where true means the feature is off. That is why the
     * switches are set and saved in negated form.
     */
    public static final String VIBRATOR = "vibrator";
    public static final String SHAKE = "shake";
    
    private SharedPreferences sharedPreferences;
    private iSmartApplication isapp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_item_layout);
        sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        isapp = (iSmartApplication)getApplication();
        initView();
        
        /*
         * 增加对环境数据标准的设置的入口
         */
        RelativeLayout enviromentDataLayout = (RelativeLayout) findViewById(R.id.enviroment_data_choose);
        enviromentDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingItemActivity.this,EnviromentDataStandardActivity.class);
                SettingItemActivity.this.startActivity(intent);
            }
        });
        
        RelativeLayout senceAutoExcute = (RelativeLayout) findViewById(R.id.sence_auto_choose);
        senceAutoExcute.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        TextView dataStandardView = (TextView) findViewById(R.id.data_standard);
        String[] arr = getResources().getStringArray(R.array.enviroment_standard_array);
        // The stored index into enviroment_standard_array defaults to 0 when nothing has been
        // saved.
        dataStandardView.setText(arr[sharedPreferences.getInt("EnviromentDataStandard", 0)]);
    }
    /**
     * 初始化view
     */
    private void initView(){
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                 finish();
            }
        });
        
        // A missing key reads as false, meaning not stopped, so vibration shows as on by default.
        boolean stopVibrator = sharedPreferences.getBoolean(VIBRATOR, false);
        Switch switchBtn = (Switch) findViewById(R.id.vibratorBtn);
        switchBtn.setChecked(!stopVibrator);
        
        switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                // The preference keeps the negated value, while isapp.enableVibrator gets the
                // positive one. commit writes the change before returning.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(VIBRATOR, !isChecked);
                editor.commit();
                isapp.enableVibrator = isChecked;
            }
        });
        
        // Same negated scheme as vibration, so shake also shows as on when nothing has been
        // stored.
        boolean shake = sharedPreferences.getBoolean(SHAKE, false);
        Switch shakeBtn = (Switch) findViewById(R.id.shakeBtn);
        shakeBtn.setChecked(!shake);
        
        shakeBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the disabled state and mirrors the positive value into isapp.enableShake.
                editor.putBoolean(SHAKE, !isChecked);
                editor.commit();
                isapp.enableShake = isChecked;
            }
        });
        
        RelativeLayout messageRemind = (RelativeLayout) findViewById(R.id.messageRemind);
        messageRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingItemActivity.this,
                        NotificationsActivity.class);
                SettingItemActivity.this.startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreferences = null;
        isapp = null;
    }
    @Override
    public void onClick(View v) {
        // Only the scene auto-run row is routed here; the other rows have their own listeners.
        switch (v.getId()) {
        case R.id.sence_auto_choose:
            Intent intent = new Intent();
            intent.setClass(this, SenceExcuteSettingActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }
}
