/*
 * Lets the user enter one protection threshold and returns it to the caller. onCreate reads a type
 * code from 1 to 5 and the OverLoadData record from the intent. getMaxOrMinValue then prefills the
 * field and sets the allowed range from the neighbouring thresholds in that record. The complete
 * button parses the entry, checks it against that range and returns it, multiplied by 1000, under
 * the key value with RESULT_OK; leaving by the back button sets no result.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.devices.PowerControlCaculatorDevice.OverLoadData;
import com.zalnelin.ismartandroid2.utils.GLog;

public class PowerControlParamsSetingActivity extends Activity {

	private EditText edit;
	/**
	 * Set by getMaxOrMinValue in whole units; both stay 0 for an unknown type.
	 */
	private float minValue;
	private float maxValue;
	private OverLoadData overloadData;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_params_seting);
		edit=(EditText) findViewById(R.id.edit_view);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		TextView title = (TextView)findViewById(R.id.title);
		// Falls back to type 1 when the extra is missing.
		type=getIntent().getIntExtra("type", 1);
		overloadData = (OverLoadData) getIntent().getSerializableExtra("value");
		title.setText(getTitleByType(type));
		
		Button editBtn = (Button)findViewById(R.id.editBtn);
		editBtn.setText(R.string.complete);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView more=(TextView) findViewById(R.id.text);
		// Types 1 and 3 get the more-than label; 2, 4, 5 and any other type get the less-than
		// label.
		switch (type) {
			case 1:
			case 3:
				more.setText(R.string.more_than);
				break;
			default:
				more.setText(R.string.less_than);
				break;
		}
		TextView size=(TextView) findViewById(R.id.value_size);
		// Must run after edit is assigned and the record is read, since it writes the prefill into
		// edit and reads the record's values.
		String value = getMaxOrMinValue(type);
		String str=getResources().getString(getTitleByType(type))+getResources().getString(R.string.setting_value)+value
				;
		size.setText(str);
		editBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (edit.getText() != null && edit.getText().toString().length() > 0) {
					float value=0;
					// A parse failure shows a toast but leaves value at 0, which then still goes
					// through the range check below.
					try {
						value = Float.valueOf(edit.getText().toString());
					} catch (Exception e) {
						Toast.makeText(PowerControlParamsSetingActivity.this, R.string.please_input_correct_number, Toast.LENGTH_SHORT).show();
					}
					GLog.v("LZP", "value:"+value+"minValue:"+minValue+"maxValue:"+maxValue);
					if (value >= minValue && value<=maxValue) {
						GLog.v("LZP", "value:"+value);
						Intent intent = new Intent();
						// Converts back to the stored scale, cutting off anything past three
						// decimal places: 230.5 becomes 230500.
						long valueTemp = (long)(value*1000);
						intent.putExtra("value", valueTemp);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						Toast.makeText(PowerControlParamsSetingActivity.this, R.string.please_input_correct_number, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(PowerControlParamsSetingActivity.this, R.string.setting_value_can_not_be_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each range is bounded by the neighbouring thresholds in the record, one whole unit away:
	 * over voltage runs from under voltage plus 1 to 265 V, under voltage from 85 V to over
	 * voltage minus 1, over load from under load plus 1 to 5000 W, under load from load lost plus
	 * 1 to over load minus 1, and load lost from 1 W to under load minus 1. For example, a stored
	 * under voltage of 180000 gives an over-voltage range of 181V-265V. An unknown type leaves the
	 * fields untouched and returns an empty string.
	 */
	private String getMaxOrMinValue(int type){
		String range="";
		TextView unit = (TextView) findViewById(R.id.text_unit);
		switch (type) {
			case 1:
				edit.setText(overloadData.OverVolVal/1000+"");
				unit.setText("V");
				range="("+((int)(overloadData.UnderVolVal/1000)+1)+"V-265V)";
				minValue = (int)(overloadData.UnderVolVal/1000)+1;
				maxValue=265;
				break;
			case 2:
				edit.setText(overloadData.UnderVolVal/1000+"");
				unit.setText("V");
				range="(85V-"+((int)(overloadData.OverVolVal/1000)-1)+"V)";
				minValue = 85;
				maxValue=(int)(overloadData.OverVolVal/1000)-1;
				break;
			case 3:
				edit.setText(overloadData.OverLoadVal/1000+"");
				unit.setText("W");
				range="("+((int)(overloadData.UnderLoadVal/1000)+1)+"W-5000W)";
				minValue = (int)(overloadData.UnderLoadVal/1000)+1;
				maxValue = 5000;
				break;
			case 4:
				edit.setText(overloadData.UnderLoadVal/1000+"");
				unit.setText("W");
				minValue=overloadData.LoadLoseVal/1000+1;
				range="("+(int)minValue+"W-"+((int)(overloadData.OverLoadVal/1000)-1)+"W)";
				maxValue = (int)(overloadData.OverLoadVal/1000)-1;
				break;
			case 5:
				edit.setText(overloadData.LoadLoseVal/1000+"");
				maxValue = (int)(overloadData.UnderLoadVal/1000)-1;
				minValue = 1;
				range = "(1W-"+((int)(overloadData.UnderLoadVal/1000)-1)+"W)";
				unit.setText("W");
				break;
		}
		return range;
	}
	/**
	 * Unknown types fall back to the over-voltage title.
	 */
	private int getTitleByType(int type) {
		int id;
		switch (type) {
			case 1:
				id=R.string.string_over_voltage;
				break;
			case 2:
				id=R.string.string_less_voltage;
				break;
			case 3:
				id=R.string.string_heavy_voltage;
				break;
			case 4:
				id=R.string.string_light_voltage;
				break;
			case 5:
				id=R.string.string_unuseless;
				break;
			default:
				id=R.string.string_over_voltage;
				break;
		}
		return id;
	}
	
}
