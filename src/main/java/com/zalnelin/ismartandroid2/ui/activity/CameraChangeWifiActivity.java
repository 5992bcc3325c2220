/*
 * Collects a Wi-Fi name and password for a camera and returns them to the calling activity. The
 * name field is prefilled from the wifiName extra. Submit goes through checkData, which shows a
 * toast for the first empty field; only when both fields are filled does the activity finish with
 * the values.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;

//提示用户输入wifi名称与密码
public class CameraChangeWifiActivity extends Activity implements View.OnClickListener{

    /**
     * Filled by checkData right before onClick copies them into the result intent.
     */
    private String strWifiName;
    private String strWifiPwd;

    private EditText wifiName, wifiPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_change_wifi);

        ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
        Button finishBtn = (Button)findViewById(R.id.add_camera_submit);

        backBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        wifiName = (EditText)findViewById(R.id.add_camera_id);
        wifiPwd = (EditText)findViewById(R.id.add_camera_pwd);

        //接收前页传递的wifi名
        String name = getIntent().getStringExtra("wifiName");
        wifiName.setText(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                // The submit path returns 1 (RESULT_FIRST_USER) with "wifiName" and "wifiPwd"
                // extras.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.add_camera_submit:
                if(checkData()){
                    Intent intent = new Intent();
                    intent.putExtra("wifiName", strWifiName);
                    intent.putExtra("wifiPwd", strWifiPwd);
                    setResult(1, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads both fields into the strWifi fields and checks the name first, so when both are empty
     * only the name toast appears.
     */
    private boolean checkData(){
        boolean bFlag = false;
        strWifiName = wifiName.getText().toString();
        strWifiPwd = wifiPwd.getText().toString();
        if(strWifiName.equals(null) || strWifiName.equals("")){
            Toast.makeText(CameraChangeWifiActivity.this, getResources().getString(R.string.camera_wifi_name_not_null), Toast.LENGTH_SHORT).show();
        }else if(strWifiPwd.equals(null) || strWifiPwd.equals("")){
            Toast.makeText(CameraChangeWifiActivity.this, getResources().getString(R.string.camera_wifi_pwd_not_null), Toast.LENGTH_SHORT).show();
        }else{
            bFlag = true;
        }
        return bFlag;
    }

}
