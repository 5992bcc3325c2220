/*
 * Shows day, month and year charts for one reading, titled with the name extra. The parameter
 * extra, one of pm, humidity, temperature or illumination as sent by
 * EnvironmentActivity.gotoActivity, picks the fill color from colorMap. The day chart gets its own
 * settings with circles enabled, and the month and year charts share a second settings object.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.widge.FormDataSetting;
import com.zalnelin.ismartandroid2.ui.widge.FormView;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentFormActivity extends Activity implements View.OnClickListener{
private String parameter,name;
private ImageButton backBtn;
private FormView formViewDay,formViewMonth,formViewYear;
/**
 * Keyed by the parameter values the caller sends; it is filled at the top of initView, before any
 * lookup.
 */
private Map<String, Integer> colorMap=new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.environment_form_layout);
		initView();
	}
	
	private void initView(){
		colorMap.put("pm", getResources().getColor(R.color.form_pm_color));
		colorMap.put("humidity", getResources().getColor(R.color.form_humidity_color));
		colorMap.put("temperature", getResources().getColor(R.color.form_temperature_color));
		colorMap.put("illumination", getResources().getColor(R.color.form_illumination_color));
		parameter =getIntent().getStringExtra("parameter");
		name=getIntent().getStringExtra("name");
		TextView textView=(TextView)findViewById(R.id.nameText);
		backBtn=(ImageButton)findViewById(R.id.backBtn);
		formViewDay=(FormView)findViewById(R.id.form_day);
		formViewMonth=(FormView)findViewById(R.id.form_month);
		formViewYear=(FormView)findViewById(R.id.form_year);
		
		textView.setText(name);
		backBtn.setOnClickListener(this);
		FormDataSetting formDataSetting=new FormDataSetting();
		formDataSetting.setDrawCircle(true);
		GLog.e("TAG", "DDDDD"+colorMap.get(parameter)+parameter);
		formDataSetting.setFillColor(colorMap.get(parameter));
		formViewDay.setFormData(formDataSetting);
		// The same settings instance is passed to both the month and year views.
		FormDataSetting formDataSetting1=new FormDataSetting();
		formDataSetting1.setFillColor(colorMap.get(parameter));
		formViewMonth.setFormData(formDataSetting1);
		formViewYear.setFormData(formDataSetting1);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back button just closes the screen.
		case R.id.backBtn:
			this.finish();
			break;
				
		}
	}
}
