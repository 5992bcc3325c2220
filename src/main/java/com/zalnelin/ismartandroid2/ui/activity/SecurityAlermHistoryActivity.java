/*
 * Shows the list of security alarm records: a background thread loads the locally stored records,
 * and if there are none it requests them from the remote service, stores them locally and shows
 * them. Both paths add to the shared listRecord and report through result codes sent to mHandler,
 * which updates the list, toasts errors and hides the progress bar. RecordAdapter renders each
 * record, picking an icon and a type label by index from parallel arrays keyed on the type string.
 * After a successful display, a second thread marks the stored records as read.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.zalnelin.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防报警记录
 */
public class SecurityAlermHistoryActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes handled by mHandler; only their distinctness matters, not their values.
	 */
	private static final int LOCAL_HISROTY_NULL = 10; 
	private static final int REMOTE_HISTORY_NULL = 11;
	private static final int ERROR = 12;
	private static final int SUCCESS = 13;
	
	private RecordAdapter adapter;
	/**
	 * Filled once, by the local load or the remote load. The adapter holds this same list, so rows
	 * appear only after notifyDataSetChanged.
	 */
	private List<SafetyDeviceAlarmHistoryModel> listRecord = new ArrayList<SafetyDeviceAlarmHistoryModel>();
	private TextView monthNum;
	private ListView recordList;
	private ProgressBar progressBar;
	
	/**
	 * Parallel to imageResourceId and deviceTypeNameResourceId: index i in each of the three
	 * arrays describes the same type, so all three must keep the same order and length (nine
	 * entries).
	 */
	private String[] deviceType = { "DOOR", "WINDOW", "PIR_SENSOR", "SMOKE", "GAS", "INFRARED", "SHOCK", "LIQUID",
			"RAIN" };
	
	private int[] imageResourceId = new int[] {
			R.drawable.zq_setting_icon_magnetic,
			R.drawable.zq_setting_icon_window,
			R.drawable.zq_setting_icon_human,
			R.drawable.zq_setting_icon_smoke,
			R.drawable.zq_setting_icon_gas,
			R.drawable.zq_setting_icon_infrared,
			R.drawable.zq_setting_icon_shock,
			R.drawable.zq_setting_icon_liquid,
			R.drawable.zq_setting_icon_rain };
	
	private int[] deviceTypeNameResourceId = new int[] {
			R.string.smart_door, R.string.smart_window, R.string.smart_human, R.string.smart_smoke,
			R.string.smart_gas, R.string.smart_infrared, R.string.smart_shock, R.string.smart_liquid,
			R.string.smart_rain };

	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alerm_history);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		monthNum = (TextView) findViewById(R.id.month_number);
		recordList = (ListView) findViewById(R.id.record_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		adapter = new RecordAdapter(listRecord);
		recordList.setAdapter(adapter);
		
		//关闭安防报警UI通知
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, not only alarm notifications, as soon as
		// the screen opens.
		manager.cancelAll();
		
		//从本地拿数据
		new Thread(getHistory).start();
	}
	
	/**
	 * Runs on its own thread after records are shown, so the rows already drawn keep their "new"
	 * marker until the list is rebuilt.
	 */
	Runnable runSetRecordReaded = new Runnable() {
		
		@Override
		public void run() {
			SecurityAlermHistoryManager.getInstance().setAlertRecordReaded();
		}
	};
	
	Runnable getHistory = new Runnable() {
		
		@Override
		public void run() {
			// The store is read off the UI thread. The list is filled in the posted runnable so
			// that listRecord is only changed on the handler's thread, where the adapter reads it.
			final List<SafetyDeviceAlarmHistoryModel> records = SecurityAlermHistoryManager.getInstance().getAllRecord();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listRecord.addAll(records);
					
					if(listRecord.size() > 0){
						GLog.v("LZP", "本地有记录");
						mHandler.sendEmptyMessage(SUCCESS);
					}else{
						GLog.v("LZP", "本地无记录");
						mHandler.sendEmptyMessage(LOCAL_HISROTY_NULL);
					}
				}
			});
		}
	};
	
	/**
	 * Created during activity construction, so it uses the main thread's Looper, and its toasts
	 * and view updates run there.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCAL_HISROTY_NULL:
				// Returning skips the progress-bar hide at the end, so the spinner keeps showing
				// while the remote request is in flight.
				getRecordFromRemote();
				return;
			case REMOTE_HISTORY_NULL:
				Toast.makeText(SecurityAlermHistoryActivity.this, "云端无数据", Toast.LENGTH_LONG).show();
				break;
			case ERROR:
				Toast.makeText(SecurityAlermHistoryActivity.this, "未知错误", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				recordList.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				new Thread(runSetRecordReaded).start();
				break;
			}
			// Runs for every other code. An empty local store returns above, so the bar stays
			// visible while the remote request runs.
			progressBar.setVisibility(View.GONE);
		}
	};
	
	private void getRecordFromRemote() {
		// The response is expected to be a JSON object with a boolean "result" and an array
		// "value" of records. A false result, a JSON error or a transport failure each send ERROR.
		RemoteUserService.requestSecurityDeviceAlertHistory(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// The content string is parsed again on the next line to read "value".
					boolean resultflag = new JSONObject(content).getBoolean("result");						
					if (resultflag) {
						JSONArray returnval = new JSONObject(content).getJSONArray("value");
						if (returnval.length() < 1) {
							mHandler.sendEmptyMessage(REMOTE_HISTORY_NULL);
						}
						for (int i = 0; i < returnval.length(); i++) {
							JSONObject jsonObj = returnval.getJSONObject(i);
							SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
							model.setDevMac(jsonObj.getString("devMac"));
							model.setTime(jsonObj.getString("time"));
							model.setUserName(jsonObj.getString("userName"));
							// Records from the server are stored as already read, so they never
							// show the new-record marker.
							model.setRead("1");
							model.setDevName(jsonObj.getString("devName"));
							model.setRoom(jsonObj.getString("room"));
							String devType = jsonObj.getString("devType");
							// A code found in deviceTypeInt becomes its name in deviceTypeStr. An
							// unknown code gives "", which getView does not match in deviceType,
							// so it falls back to the first icon and label.
							model.setDevType(deviceConvertToString(Integer.valueOf(devType)));

							listRecord.add(model);
						}
						GLog.v("LZP", "listRecord size:" + listRecord.size());
						
						//将记录保存到本地
						SecurityAlermHistoryManager.getInstance().insertAlermHistory(listRecord);
						
						mHandler.sendEmptyMessage(SUCCESS);
					} else {
						mHandler.sendEmptyMessage(ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(ERROR);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mHandler.sendEmptyMessage(ERROR);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}
	
	private int getDeviceImageResourceId(String deviceTypeString) {
		// Without a break, the last matching index wins, since the deviceType entries are all
		// different. A type not in the table, such as "", keeps the icon at index 0.
		int resourceId = imageResourceId[0];
		for (int i = 0; i < deviceType.length; i++) {
			if (deviceTypeString.equals(deviceType[i])) {
				resourceId = imageResourceId[i];
			}
		}
		return resourceId;
	}

	// 根据从服务器传来的设备类型代码,得到设备类型名字符串
	private int getDeviceName(String deviceTypeString) {
		// Same lookup as getDeviceImageResourceId over the name table. For example, "WINDOW"
		// matches index 1 and returns the second label.
		int resourceId = deviceTypeNameResourceId[0];
		for (int i = 0; i < deviceType.length; i++) {
			if (deviceTypeString.equals(deviceType[i])) {
				resourceId = deviceTypeNameResourceId[i];
			}
		}
		return resourceId;
	}
	
	/**
	 * Uses the room text as a field name in R.string. If such a resource exists, its localized
	 * text is shown. Any failure, including a null or unknown name, returns the room text
	 * unchanged.
	 */
	private String replaceString(String name) {
		String nameTemp = name;
		try {
			Class<R.string> res = R.string.class;
			nameTemp = getString(res.getField(name).getInt(null));
		} catch (Exception e) {
			nameTemp = name;
		}
		return nameTemp;
	}
	
	private String[] deviceTypeStr = { "IRMOTE", "RGBLIGHT", "OUTLET", "ENVSENSER", "TV", "KT", "DVD", "TVBOX", "FAN",
			"CUSTOM", "RGBLIGHT_GROUP", "WallSwitch1", "WallSwitch2", "WallSwitch3", "WallSwitch4", "LAMPHOLDER",
			"LIGHTCONTROL", "YWLIGHT", "YWLIGHTCONTROL", "YWLIGHT_GROUP", "CAMERA", "CURTAIN", "IRRFMOTE",
			"CELLING_LAMP", "POWERCONTROL1", "SINGLE_CELLING_LAMP", "CURTAIN_ELEC", "CURTAIN_OPENCLOSE_DOUBLE",
			"CURTAIN_OPENCLOSE_SINGLE", "CURTAIN_ROLL_DOUBLE", "CURTAIN_ROLL_SINGLE", "ROBOT", "DOOR", "WINDOW" };
	
	/**
	 * Matched to deviceTypeStr by index, so both arrays must stay the same length (34 entries).
	 * Some codes appear more than once, and deviceConvertToString stops at the first match, so
	 * later duplicates are never returned.
	 */
	private int[] deviceTypeInt = { 32, 16, 65, 48, 61728, 61984, 62240, 62496, 62752, 63008, 63264, 29, 30, 31, 28, 65,
			65, 16, 16, 63264, 63280, 63520, 1, 61986, 65, 61985, 66, 63248, 62992, 62736, 62480, 80, 62001, 62257 };
	
	private String deviceConvertToString(int intType) {
		String type = "";
		for (int i = 0; i < deviceTypeInt.length; i++) {
			if (intType == deviceTypeInt[i]) {
				type = deviceTypeStr[i];
				break;
			}
		}
		return type;
	}
	
	/**
	 * Reads straight from the list it is given, so it reflects any change to listRecord once
	 * notified.
	 */
	public class RecordAdapter extends BaseAdapter {
		
		private List<SafetyDeviceAlarmHistoryModel> listModel;
		
		public RecordAdapter(List<SafetyDeviceAlarmHistoryModel> listModel) {
			this.listModel = listModel;
		}

		@Override
		public int getCount() {
			// Guards a null list by reporting no rows. The activity always passes a non-null list.
			return listModel != null ? listModel.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listModel != null ? listModel.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the child views are looked up once per inflated row and kept in
			// the tag, then reused through getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SecurityAlermHistoryActivity.this).inflate(R.layout.security_record_history_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.record_type_img);
				holder.type = (TextView) convertView.findViewById(R.id.record_type);
				holder.room = (TextView) convertView.findViewById(R.id.record_room);
				holder.time = (TextView) convertView.findViewById(R.id.record_time);
				holder.date = (TextView) convertView.findViewById(R.id.record_date);
				holder.isNewImg = (ImageView)convertView.findViewById(R.id.versionHint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null type keeps "DOOR" for both the label and the icon.
			String deviceType = "DOOR";
			if(listModel.get(position).getDevType() != null){
				deviceType = listModel.get(position).getDevType();
			}
			holder.img.setImageResource(getDeviceImageResourceId(deviceType));
			// "0" marks an unread record and shows the new marker. Any other value hides it. A
			// null read flag is not handled here.
			if(listModel.get(position).isRead().equals("0")){
				holder.isNewImg.setVisibility(View.VISIBLE);
			}else{
				holder.isNewImg.setVisibility(View.INVISIBLE);
			}
			holder.type.setText(getDeviceName(deviceType));
			holder.room.setText(replaceString(listModel.get(position).getRoom()));
			//日期格式化
			try {
				// The stored time is read as a GMT timestamp with a zone suffix and printed again
				// in the device's default zone. The output is split on spaces, giving the date at
				// index 0 and the time at index 1.
				DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				df1.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = df1.parse(listModel.get(position).getTime());
				DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				String[] timeArr = df2.format(date).split(" ");
				
				// The formatted output contains spaces, so index 1 exists whenever parsing
				// succeeds. A parse failure skips this block and leaves the date and time text
				// unset here.
				if(timeArr.length > 1){
					holder.time.setText(timeArr[1]);
					holder.date.setText(timeArr[0]);
				}else{
					holder.date.setText(timeArr[0]);
					holder.time.setVisibility(View.GONE);
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Caches a row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		public class ViewHolder {
			public ImageView img;
			public TextView type;
			public TextView room;
			public TextView time;
			public TextView date;
			public ImageView isNewImg;
		}
	}
}
