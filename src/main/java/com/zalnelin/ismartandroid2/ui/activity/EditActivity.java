/*
 * Shows an edit menu for a device. The brand row opens BrandActivity with two prompt strings taken
 * from resources. The study row finishes with result code 1 so the caller can react, and the back
 * button finishes without setting a result.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;

import java.util.Map;

public class EditActivity  extends Activity implements View.OnClickListener {
	
	private iSmartApplication isapp;
	private LinearLayout brandLyt;
	private RelativeLayout studyLyt;
	private LinearLayout delDeviceLyt;
	private Map<String,String> device;
	private TextView brandText;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_layout);
		isapp = (iSmartApplication)getApplication();
		initView();
		
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
	}
	
	
	private void initView(){
		brandLyt = (LinearLayout)findViewById(R.id.brand_layout);
		studyLyt = (RelativeLayout)findViewById(R.id.study_layout);
		delDeviceLyt = (LinearLayout)findViewById(R.id.del_device_layout);
		brandText = (TextView)findViewById(R.id.choose_equipment);
		brandLyt.setOnClickListener(this);
		studyLyt.setOnClickListener(this);
		delDeviceLyt.setOnClickListener(this);
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {EditActivity.this.finish(); }
		});
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.brand_layout:
			
			gotoActivity(BrandActivity.class);
			break;
		case R.id.study_layout:
			
			// Result code 1 equals Activity.RESULT_FIRST_USER, the first code free for the app's
			// own use.
			setResult(1);
			finish();
			break;
		}
	}
	
	/**
	 * 打开指定界面，并传入登录提示文字
	 */
	private void gotoActivity(Class<?> clazz){
		
		Intent mainIntent = new Intent(EditActivity.this, clazz);
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));
		bundle.putString("sureText", getResources().getString(R.string.login_go));
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
		
	}

}
