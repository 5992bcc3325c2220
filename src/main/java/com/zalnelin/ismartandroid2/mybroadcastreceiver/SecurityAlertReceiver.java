/*
 * Handles push SDK broadcasts. Action 10001 carries a JSON payload about a device alert, and
 * action 10002 carries a client id to upload to the server. For a payload, the receiver first
 * sends a receipt to the push SDK, then parses the data. If the named device is stored, it alerts
 * the user: with an in-app dialog when this app is in the foreground, or with a system
 * notification otherwise. Only after an alert is shown is the event saved to the alarm history and
 * NEED_REFRESH_DATA broadcast.
 */
package com.zalnelin.ismartandroid2.mybroadcastreceiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.activity.PowerControlCaculatorActivity;
import com.zalnelin.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// getInt returns 0 when action is absent, and 0 falls to the default case.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			//第三方回执接口调用
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				// The bytes are decoded with the platform's default charset.
				String data = new String(payload);
				try{
					JSONObject jsObj = new JSONObject(data);
					
					//显示通知
					if(showNotification(context, jsObj)){
						insertAlertData(context, jsObj);
						Intent intentData = new Intent("NEED_REFRESH_DATA");
						context.sendBroadcast(intentData);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
			}

			break;
		case 10002:
			// 获取ClientID(CID)并上传
			String cid = bundle.getString("clientid");
			GLog.v("LZP", "cid:" + cid);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Uploads the telephony device id together with the client id. Both callbacks ignore
			// the result.
			RemoteUserService.uploadClientId(tm.getDeviceId(), cid, "Android", new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, String content) {
				}

				@Override
				public void onFailure(Throwable error, String content) {
				}
				
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one unread history entry (isRead "0") from the payload's devMac and time, plus the
	 * stored device's room, type and name. It is tagged with login_name from CONFIG (empty if
	 * none) and handed to the manager as a one-item list. It is called only after showNotification
	 * has found the device, since dm is used without a null check.
	 */
	private void insertAlertData(Context context, JSONObject jsObj) throws JSONException{
		
		DeviceModel dm = DeviceManager.getInstance().getDeviceByMac(jsObj.getString("devMac"));
		
		String devMac = jsObj.getString("devMac");
		String time = jsObj.getString("time");
		String isRead = "0";
		
		SafetyDeviceAlarmHistoryModel sdams = new SafetyDeviceAlarmHistoryModel();
		sdams.setDevMac(devMac);
		sdams.setRoom(dm.getRoom());
		sdams.setTime(time);
		sdams.setRead(isRead);
		sdams.setDevType(dm.getDevicetype());
		sdams.setDevName(dm.getName());
		SharedPreferences spfs = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		String userName = spfs.getString("login_name", "");
		sdams.setUserName(userName);
		
		List<SafetyDeviceAlarmHistoryModel> list = new ArrayList<SafetyDeviceAlarmHistoryModel>();
		list.add(sdams);
		
		SecurityAlermHistoryManager.getInstance().insertAlermHistory(list);
		
		
	}
	
	/**
	 * 接收到安防推送后，显示一个Notification
	 * @param context
	 */
	private boolean showNotification(Context context, JSONObject jsObj) throws JSONException{
		boolean showed = false;
		DeviceModel dm = DeviceManager.getInstance().getDeviceByMac(jsObj.getString("devMac"));
		String message ;
		boolean isPowerControlAlert = false;
		String alertDisplay = "";
		if(dm != null){
			message = dm.getName();
			//如果是电能控制器出现告警，获取是哪一种告警
			if(dm.getDevicetype().equalsIgnoreCase("POWERCONTROL_V2") && !jsObj.isNull("type")){
				isPowerControlAlert = true;
				int type = getPowerControlAlertMsg(jsObj.getString("type"));
				if(type != 0){
					alertDisplay = context.getResources().getString(type);
				}
			}
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			
			//设定通知的显示内容
			String tickerText = context.getResources().getString(R.string.alert_tips);
			// The same millisecond value later becomes the notification id as well as the
			// PendingIntent request code.
			long when = System.currentTimeMillis();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = tickerText;
			notification.when = when;
			
			//通知的特性
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;	
		
			//设定通知的事件消息
			PendingIntent pendingIntent = null;
			Intent pIntent;
			if(isPowerControlAlert){
				pIntent = new Intent(context, PowerControlCaculatorActivity.class);
				Bundle bundDevice = new Bundle();
				bundDevice.putSerializable("deviceinfo", dm);
				pIntent.putExtras(bundDevice);
			}else{
				pIntent = new Intent(context, SecurityAlermHistoryActivity.class);
			}
			
			
			// The request code is the truncated millisecond time, so each notification keeps
			// its own PendingIntent.
			pendingIntent = PendingIntent.getActivity(context, (int)when, pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Fills the accpet_a_alert template with the device name and the alert text. For a
			// non-power alert, the second argument is an empty string.
			String contentText = String.format(context.getResources().getString(R.string.accpet_a_alert), message , alertDisplay);
			String contentTitle = context.getResources().getString(R.string.alert_tips);
			
			// In the foreground, CustomDialog shows the same title and text, with a flag saying
			// which screen its confirm button should open. Otherwise the alert is posted as a
			// notification.
			if(isTopActivity(context, isPowerControlAlert)){
				GLog.v("LZP", "Activity is on Top");
				Bundle bundle = new Bundle();
				bundle.putString("headTitle", contentTitle);
				bundle.putString("replaceTip", contentText);
				bundle.putString("sureText", context.getResources().getString(R.string.check));
				bundle.putString("cancleText", context.getResources().getString(R.string.cancle));
				if(isPowerControlAlert){
					bundle.putBoolean("isNeedIntentPowerControl", true);
				}else{
					bundle.putBoolean("isNeedIntentAlermHistory", true);
				}
				bundle.putSerializable("deviceinfo", dm);
				Intent intentDialog = new Intent(context, CustomDialog.class);
				// Starting an activity from a receiver's context needs NEW_TASK. SINGLE_TOP reuses
				// a dialog that is already on top instead of stacking another.
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentDialog.putExtras(bundle);
				context.startActivity(intentDialog);
			}else{
				notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
				
				// Because the id is the arrival time, each alert gets its own entry rather than
				// replacing the previous one.
				notificationManager.notify((int)when, notification);
			}
			showed = true;
			
		}
		
		return showed;
	}
	
	/**
	 * Returns true when this app's package owns the top activity of the most recent task. The
	 * exception is a non-power alert arriving while SecurityAllDeviceActivity or
	 * SecurityAlermHistoryActivity is on top: that returns false, so those screens get a
	 * notification instead of the dialog. A power-control alert on the same screens returns true.
	 */
	private boolean isTopActivity(Context context, boolean isPowerControlAlert){
		boolean isTop = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just one task, the most recently used.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0 && context.getApplicationInfo().packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
			isTop = true;
			GLog.v("SecurityAlertReceiver", "安防页面在顶层!不显示:" + isPowerControlAlert + " " + tasksInfo.get(0).topActivity.getClassName());
			if(!isPowerControlAlert){
				if(tasksInfo.get(0).topActivity.getClassName().contains("SecurityAllDeviceActivity") 
						|| tasksInfo.get(0).topActivity.getClassName().contains("SecurityAlermHistoryActivity")){
					isTop = false;
					GLog.v("SecurityAlertReceiver", "安防页面在顶层!不显示");
				}
			}
			
		}
		
		return isTop;
	}
	
	/**
	 * Maps the five known alarm type strings, ignoring case, to message resource ids. Any other
	 * type gives 0, which the caller treats as no extra text.
	 */
	private int getPowerControlAlertMsg(String type){
		int strID = 0;
		if(type.equalsIgnoreCase("OVER_VOL_ALARM_FORMAT")){
			strID = R.string.string_over_voltage_1;
		}else if(type.equalsIgnoreCase("UNDER_VOL_ALARM_FORMAT")){
			strID = R.string.string_less_voltage_1;
		}else if(type.equalsIgnoreCase("OVER_LOAD_ALARM_FORMAT")){
			strID = R.string.string_heavy_voltage_1;
		}else if(type.equalsIgnoreCase("UNDER_LOAD_ALARM_FORMAT")){
			strID = R.string.string_light_voltage_1;
		}else if(type.equalsIgnoreCase("LOAD_LOSE_ALARM_FORMAT")){
			strID = R.string.string_unuseless_1;
		}
		
		return strID;
	}
	
}
