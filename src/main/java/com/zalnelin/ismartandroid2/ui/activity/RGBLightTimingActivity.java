/*
 * Shows and edits the on/off time window of a light's security timer, loading the current schedule
 * from the remote service and sending changes back. onCreate reads the device from the intent
 * extras and fills the start and end labels from locally stored times, or stores a default entry.
 * It then shows a non-cancelable progress dialog while securityLight queries the server. Tapping a
 * label opens a shared wheel popup; saving there updates the local TimerManager entry and, when
 * the switch is on, resends the schedule. Toggling the switch sends the schedule with the new
 * state, and a failed send can restore the previous state through the isSwicthCheck and
 * oldIsChecked fields.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SecurityLightItem;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.TimerManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.TimesModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGBLightTimingActivity extends Activity implements OnClickListener {
	private ProgressDialog progressDialog;
	private WheelView hours,mins;
	private PopupWindow window;
	private TextView startTime,endTime;
	private List<TimesModel> timeingModelList;
	private DeviceModel deviceModel;
	private Switch switchOpen;
	private ImageButton backBtn;
	/**
	 * Set by showPopupWindow so the one shared save listener knows whether the picked time
	 * replaces the start or the end time.
	 */
	private boolean isStartTime;
	private iSmartApplication iSmapp;
	private String gwMac;
	/**
	 * When false, a failed save leaves the switch as it is; it is cleared only before a save
	 * started from the time popup, and completed save responses set it back to true.
	 */
	private boolean isSwicthCheck=true;
	/**
	 * Switch state before the latest toggle, restored when that save fails or the server answers
	 * with a false result.
	 */
	private boolean oldIsChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rgblight_timing_layout);
		
		Bundle bundle = getIntent().getExtras();
		iSmapp=(iSmartApplication) getApplication();
		deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");
		timeingModelList=TimerManager.getInstance().getTimesByDeviceMac(deviceModel.getRcdeviceaddr());
		
		startTime=(TextView) findViewById(R.id.startTime);
		endTime=(TextView) findViewById(R.id.endTime);
		switchOpen = (Switch) findViewById(R.id.switchBtn);
		backBtn=(ImageButton) findViewById(R.id.backBtn);
		
		// The gateway id comes from the first room returned for the device's room name and is sent
		// with every save.
		gwMac=RoomManager.getInstance().getAllRoomByName(deviceModel.getRoom()).get(0).getBoxID();
		
		if(timeingModelList!=null &&timeingModelList.size()>0){
			startTime.setText(timeingModelList.get(0).getTimeOpen());
			endTime.setText(timeingModelList.get(0).getTimeClose());
		}else{
			// With no stored times, a default 06:30 to 23:30 entry is stored, but the labels are
			// not set from it here; the query response may fill them later.
			TimesModel timeModel=new TimesModel();
			timeModel.setDevMac(deviceModel.getRcdeviceaddr());
			timeModel.setTimeOpen("06:30");
			timeModel.setTimeClose("23:30");
			timeModel.setOrders(0);
			TimerManager.getInstance().addTimes(timeModel);
		}
		
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		switchOpen.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch switchView,boolean isChecked) {
				// The switch has already flipped, so the previous state is the opposite of
				// isChecked.
				oldIsChecked=!isChecked;
				progressDialog = ProgressDialog.show(RGBLightTimingActivity.this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
				securityLightSavetimer(gwMac, deviceModel.getRcdeviceaddr(), startTime.getText().toString(), endTime.getText().toString(), isChecked);
			}
		});
		
		// Both callbacks of securityLight dismiss this dialog, unless the activity was destroyed
		// first.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
		securityLight(deviceModel.getRcdeviceaddr());
	}
	/**
	 * 离家安防灯控计时定时查询
	 * @param mac
	 */
	private void securityLight(String mac){
		RemoteDeviceControlService.getinstance().lightSecurityQuery(mac, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// iSmapp is nulled in onDestroy, so a response that arrives after the activity
					// is gone is ignored and touches no views.
					if(iSmapp==null){
						return;
					}
					progressDialog.dismiss();
					// The expected reply holds a boolean "result" and a "value" array; only the
					// first element is read, and an "enable" of 1 means on while any other value
					// means off.
					boolean resultflag=new JSONObject(content).getBoolean("result");
					if(resultflag){
						JSONArray jsa = new JSONObject(content).getJSONArray("value");
						if(jsa.length()>0){
							JSONObject jso=jsa.getJSONObject(0);
							if(jso.getInt("enable")!=1){
								switchOpen.setChecked(false);
							}else{
								switchOpen.setChecked(true);
							}
							String mac=jso.getString("mac");
							SecurityLightItem securityLightItem =new SecurityLightItem(jso.getString("start_time"), jso.getString("end_time"));
							// The application-wide securityMap caches the window under the mac
							// reported by the server, not under the device's own address.
							iSmapp.securityMap.put(mac, securityLightItem);
							
							startTime.setText(jso.getString("start_time"));
							endTime.setText(jso.getString("end_time"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
			}
		});
	}
	
	private void securityLightSavetimer(String gwMac,String mac,String start_time,String end_time,boolean lightswitch){
		
		// The device's default time zone ID is sent so the server can interpret the local start
		// and end times.
		TimeZone tz = TimeZone.getDefault(); 
		
		RemoteDeviceControlService.getinstance().lightSecuritySaveTimer(gwMac, mac, start_time, end_time, lightswitch,tz.getID(), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				// A save started from the time popup does not revert the switch, because
				// oldIsChecked then holds a state from an earlier toggle.
				if(isSwicthCheck){
					switchOpen.setChecked(oldIsChecked);
				}
				isSwicthCheck=true;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if(iSmapp==null){
						return;
					}
					progressDialog.dismiss();
					boolean resultflag=new JSONObject(content).getBoolean("result");
					if(resultflag){
						JSONObject enablejson = new JSONObject(content).getJSONObject("value");
						// The server's echoed enable flag decides whether the cached window is
						// stored or removed, and the room fragments are flagged as modified either
						// way.
						if(enablejson.getInt("enable")==1){
							SecurityLightItem securityLightItem =new SecurityLightItem(startTime.getText().toString(), endTime.getText().toString());
							iSmapp.securityMap.put(deviceModel.getRcdeviceaddr(), securityLightItem);
						}else{
							iSmapp.securityMap.remove(deviceModel.getRcdeviceaddr());
						}
						iSmapp.setRoomFragmentsModify(true);
						isSwicthCheck=true;
					}else{
						// A false result is handled like a network failure.
						if(isSwicthCheck){
							switchOpen.setChecked(oldIsChecked);
						}
						isSwicthCheck=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showPopupWindow(int startHour,int startMin,boolean isStart){
		isStartTime=isStart;
		// The popup and its wheels are built once and reused; the hour wheel covers 0 to 23 and
		// the cyclic minute wheel 0 to 59, formatted with two digits.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel, null);
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			hours = (WheelView) view.findViewById(R.id.hour);
			hours.setAdapter(new NumericWheelAdapter(0, 23));
			hours.setLabel(getResources().getString(R.string.hours).toString());

			mins = (WheelView) view.findViewById(R.id.mins);
			mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			mins.setLabel(getResources().getString(R.string.mins).toString());
			mins.setCyclic(true);

			Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
			cancleBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					window.dismiss();
				}
			});

			Button saveBtn = (Button) view.findViewById(R.id.save_btn);
			saveBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					window.dismiss();
					// Both adapters start at 0, so each wheel index equals the hour or minute
					// value.
					String time =conversion(hours.getCurrentItem(), mins.getCurrentItem());
					TimesModel timeModel=new TimesModel();
					
					if(isStartTime){
						// An equal start and end would give a zero-length window, so the choice is
						// rejected and the labels and stored times stay unchanged.
						if(time.equals(endTime.getText().toString())){
							Toast.makeText(getApplicationContext(), R.string.ime_interval_cannot_be_zero, Toast.LENGTH_LONG).show();
							return;
						}
						timeModel.setTimeOpen(time);
						timeModel.setTimeClose(endTime.getText().toString());
						startTime.setText(time);
					}else{
						if(time.equals(startTime.getText().toString())){
							Toast.makeText(getApplicationContext(), R.string.ime_interval_cannot_be_zero, Toast.LENGTH_LONG).show();
							return;
						}
						timeModel.setTimeOpen(startTime.getText().toString());
						timeModel.setTimeClose(time);
						endTime.setText(time);
					}
					// The local entry is updated even when the switch is off, so the new times are
					// kept for the next time the switch is turned on.
					TimerManager.getInstance().updateTimesByDeviceMac(timeModel, deviceModel.getRcdeviceaddr());
					
					if(switchOpen.isChecked()){
						// Cleared so that a failed send from here does not flip the switch back to
						// a stale oldIsChecked.
						isSwicthCheck=false;
						progressDialog = ProgressDialog.show(RGBLightTimingActivity.this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
						securityLightSavetimer(gwMac, deviceModel.getRcdeviceaddr(), startTime.getText().toString(), endTime.getText().toString(), true);
					}

				}
			});
			
			// A background is set together with setOutsideTouchable so that touches outside the
			// popup can dismiss it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setAnimationStyle(R.style.popuStyle);
			window.setOutsideTouchable(true);
		}
		// The wheels are preset on each showing to the tapped label's time.
		hours.setCurrentItem(startHour);
		mins.setCurrentItem(startMin);
		window.showAtLocation((View) this.findViewById(R.id.timing_main_layout), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 将小时与分钟转换成时间字符串
	 * @param hours
	 * @param mins
	 * @return HH:mm
	 */
	private String conversion(int hours,int mins){
		String timeStr="";
		// Each part below 10 gets a leading zero; for example, 6 and 5 give "06:05", and 14 and 30
		// give "14:30".
		if(hours/10==0){
			if(mins/10==0){
				timeStr='0'+Integer.toString(hours)+':'+'0'+Integer.toString(mins);
			}else{
				timeStr='0'+Integer.toString(hours)+':'+Integer.toString(mins);
			}
		}else{
			if(mins/10==0){
				timeStr=Integer.toString(hours)+':'+'0'+Integer.toString(mins);
			}else{
				timeStr=Integer.toString(hours)+':'+Integer.toString(mins);
			}
		}
		return timeStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling iSmapp is what makes pending network callbacks return early.
		iSmapp=null;
		deviceModel=null;
		window=null;
		hours=null;
		mins=null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.startTime:
			// Labels are expected in "HH:mm" form; for example, "06:30" splits into 6 and 30 to
			// preset the wheels.
			String[] ary=startTime.getText().toString().split(":");
			showPopupWindow(Integer.parseInt(ary[0]), Integer.parseInt(ary[1]),true);
			break;
		case R.id.endTime:
			String[] ary1=endTime.getText().toString().split(":");
			showPopupWindow(Integer.parseInt(ary1[0]), Integer.parseInt(ary1[1]),false);
			break;
		default:
			break;
		}
	}
}
