/*
 * Collects a camera's UID, login name, nickname and password, validates them, and registers the
 * camera twice: once as a camera record and once as a CAMERA device in the current room. onStart
 * may pre-fill and lock fields, depending on the "from" intent extra. The submit button calls
 * checkData, which copies the text fields into the shared UID, name, nickName and pwd fields. The
 * Runnable posted afterwards reads those fields and reports its outcome to the Handler as a
 * message. The Handler then shows a toast and, on success, returns to MainActivity.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.List;

public class AddCameraDevicesActivity extends Activity  implements View.OnClickListener{

	private iSmartApplication isapp;
	Context context;
	private EditText ViewUID,ViewName,ViewNickName,ViewPWD;
	/**
	 * Vendor code stored on every camera this screen adds; nothing in this class changes it from
	 * 1.
	 */
	private int vendor=1;
	
	/**
	 * Written by checkData from the text fields and read later by run, so run only sees the values
	 * from the most recent successful check.
	 */
	String UID,name,nickName,pwd;
	
	/**
	 * Result codes carried in Message.what from run to the handler, which picks a toast for each
	 * one.
	 */
	public static final int SUCCESS=0x01;
	public static final int FAILED=0x02;
	public static final int EXISTS=0x03;
	
	/**
	 * Values of the "from" intent extra read in onStart; a missing or unknown value behaves like
	 * FROM_OTHER and leaves every field editable.
	 */
	public static final int FROM_QR_CODE=0x01;
	public static final int FROM_NET_SCAN=0x02;
	public static final int FROM_OTHER=0x03;
	
	/**
	 * True only between onStart or onResume and onPause. run checks it, so a queued post that executes after
	 * the screen is paused adds nothing.
	 */
	private boolean flag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera_devices);
		isapp = (iSmartApplication) getApplication();
		context=this;
		ViewUID=(EditText) findViewById(R.id.add_camera_id);
		ViewName=(EditText) findViewById(R.id.add_camera_name);
		ViewNickName=(EditText) findViewById(R.id.add_camera_nickname);
		ViewPWD=(EditText) findViewById(R.id.add_camera_pwd);
		Button submit=(Button) findViewById(R.id.add_camera_submit);
		submit.setOnClickListener(this);
		ImageButton back=(ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
	}
	
	 @Override
	public void onStart() {
		super.onStart();
		flag=true;
		try
		{
			int from = getIntent().getIntExtra("from", FROM_OTHER);
			switch(from)
			{
				case FROM_QR_CODE:
					// A UID that came from a scanned code is shown but cannot be edited.
					ViewUID.setEnabled(false);
					if(!getIntent().getStringExtra("barcode").equals(null)||!getIntent().getStringExtra("barcode").equals(""))
					{
						// Dashes are stripped, so a printed code of 24 characters containing four
						// dashes becomes the 20 characters that checkData requires.
						ViewUID.setText(getIntent().getStringExtra("barcode").replace("-", ""));
					}
					
					break;
				case FROM_NET_SCAN:
					// A network scan supplies the UID and the login name; the name field stays
					// editable.
					ViewUID.setEnabled(false);
					if(!getIntent().getStringExtra("CameraId").equals(null)||!getIntent().getStringExtra("CameraId").equals(""))
					{
						ViewUID.setText(getIntent().getStringExtra("CameraId"));
					}
					if(!getIntent().getStringExtra("CameraUser").equals(null)||!getIntent().getStringExtra("CameraUser").equals(""))
					{
						ViewName.setText(getIntent().getStringExtra("CameraUser"));
					}
					
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			// Any exception here, including one raised while reading an absent extra, is only
			// logged, and the fields after it stay unfilled.
			GLog.v("LZP", e.toString());
		}
				
	}
	 
	 @Override
	public void onPause() {
		super.onPause();
		flag=false;
	}
	 
	 @Override
	public void onResume() {
		super.onResume();
		flag=true;
	}
	
	/**
	 * Built on the main thread, so handleMessage and the posted run both execute on the UI thread.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Intent it=new Intent(AddCameraDevicesActivity.this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
			// above it, including this screen.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch(msg.what)
			{
				case SUCCESS:
					// Flags the room views for a reload so that the new device appears in them.
					isapp.setRoomFragmentsModify(true);
					startActivity(it);
					Toast.makeText(AddCameraDevicesActivity.this, AddCameraDevicesActivity.this.getResources().getString(R.string.zq_add_camera_success), Toast.LENGTH_SHORT).show();
					break;
				case FAILED:
					Toast.makeText(AddCameraDevicesActivity.this, AddCameraDevicesActivity.this.getResources().getString(R.string.zq_add_camera_failed), Toast.LENGTH_SHORT).show();
					break;
				case EXISTS:
					Toast.makeText(AddCameraDevicesActivity.this, AddCameraDevicesActivity.this.getResources().getString(R.string.zq_add_camera_exists), Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	 Runnable run = new Runnable() {
			public void run() {
				if (flag) {
					Message msg=handler.obtainMessage();
					// An existing camera record with the same ID blocks the add; the value 3 set
					// below equals EXISTS.
					CameraModel modelTemp=CameraManager.getInstance().getCameraByCameraID(UID);
					if(modelTemp!=null)
					{
						msg.what=3;
					}
					else
					{
						CameraModel model=new CameraModel();
						model.setCameraID(UID);
						model.setLoginName(name);
						model.setLoginPwd(pwd);
						model.setVendor(vendor);
						model.setReserve(nickName);
						// The device entry is written only after the camera record has been stored
						// successfully.
						if(CameraManager.getInstance().addCamera(model))
						{
							// save device
							DeviceModel deviceModel = new DeviceModel();
							deviceModel.setName(nickName);
							deviceModel.setDevicetype("CAMERA");
							deviceModel.setRctype("CAMERA");
							deviceModel.setDeviceversion(1);
							deviceModel.setRcdeviceaddr(UID);
							deviceModel.setSystemid("0");
							deviceModel.setVisible(0);

							deviceModel
									.setRoom(isapp.getCurrentRoom().get("room"));

							List<DeviceModel> deviceModels = DeviceManager.getInstance()
									.getAllDevice();
							// The order is the current device count, which places the new entry
							// after all others: with 5 devices stored, it gets order 5.
							int order = deviceModels.size();
							deviceModel.setOrders(order);
							// This is a local variable that shadows the field flag, so the field
							// keeps its value.
							boolean flag = DeviceManager.getInstance().addDevice(deviceModel);
							if (flag) {
								msg.what=AddCameraDevicesActivity.SUCCESS;
							} else
							{
								msg.what=AddCameraDevicesActivity.FAILED;
							}
						}
						else
						{
							msg.what=AddCameraDevicesActivity.FAILED;
						}
					}
					handler.sendMessage(msg);
				} else {
					return;
				}

			}
		};
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.backBtn:
				finish();
				break;
			case R.id.add_camera_submit:
				boolean flag=checkData();
				if(flag)
				{
					submit();
				}
				break;
		}
	}
	
	
	private boolean checkData()
	{
		UID=ViewUID.getText().toString();
		name=ViewName.getText().toString();
		nickName=ViewNickName.getText().toString();
		pwd=ViewPWD.getText().toString();
		
		// Checks run in order and stop at the first failure, each with its own toast: empty UID,
		// UID not exactly 20 characters, then empty name, nickname or password.
		if(UID.equals(null)||UID.equals(""))
		{
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_camera_id_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(UID.length()!=20)
		{
			Toast.makeText(this, this.getResources().getString(R.string.invided_uid), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(name.equals(null)||name.equals(""))
		{
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_camera_name_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(nickName.equals(null)||nickName.equals(""))
		{
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_camera_nick_name_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(pwd.equals(null)||pwd.equals(""))
		{
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_camera_pwd_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		// Each room may hold only one camera, so any CAMERA device already in the current room
		// rejects the form.
		List<DeviceModel> deviceList = DeviceManager.getInstance()
				.getDeviceByTypeAtRoom("CAMERA", isapp.getCurrentRoom().get("room"));
		if(deviceList.size()>0)
		{
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_camera_has_one_already), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private void submit()
	{
		// Posting queues run on the main looper instead of calling it inline, so flag is tested
		// when run actually executes.
		handler.post(run);
	}

}
