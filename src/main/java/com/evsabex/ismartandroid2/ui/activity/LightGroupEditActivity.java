/*
 * Creates a new light group or edits an existing one by letting the user tick member lights on two
 * pager pages: one page lists lights of type "RGBLIGHT", and the other lists every other light.
 * sortDevice fills both lists once in onCreate, before the adapter hands them to two
 * LightGroupFragment pages; the radio buttons and the pager select each other's page. Saving
 * gathers the ticked entries from both fragments and writes the group device and its members on a
 * worker thread. The result is posted to mHandler, which opens the matching light screen.
 * deviceModel being null marks a new group, and groupType carries the saved type from the save to
 * the handler.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.LightGroupManager;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.model.LightGroupModel;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class LightGroupEditActivity extends FragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener , LightGroupFragment.DialogInterface{

	private RadioButton yellowRadioBtn;
	private RadioButton colorRadioBtn;
	private LightGroupFragment rgbFragment;
	private LightGroupFragment yellFragment;
	private ViewPager viewPager;
	/**
	 * Entries for lights whose type is exactly "RGBLIGHT", in room order; they back page 0.
	 */
	private List<LightDeviceStatus> rgbDeviceList;
	/**
	 * Entries for every other light from getAllLight; they back page 1.
	 */
	private List<LightDeviceStatus> yellDeviceList;
	/**
	 * Type of the group being edited, or "RGBLIGHT_GROUP" for a new one; onWindowFocusChanged
	 * checks the radio from it, and onPageSelected overwrites it.
	 */
	private String lightGroupType;
	/**
	 * Member records of the edited group, used only to pre-tick lights; it stays null for a new
	 * group.
	 */
	private List<LightGroupModel> lightGroupList;
	private ProgressDialog progressDialog;
	/**
	 * Only set for a new group, where it becomes the name and room passed to addDevice.
	 */
	private String lightGroupName;
	private String selectRoom;
	/**
	 * Null until a group exists; the save thread creates it for a new group, and the handler
	 * passes it to the next screen.
	 */
	private DeviceModel deviceModel;
	private final static int SUCCESS=1;
	private final static int FAILED=2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_group_edit);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText(R.string.edit_light_group);
		// A "deviceinfo" extra means an existing group is edited; without it, the name and room
		// extras describe a new group.
		Bundle bundle = getIntent().getExtras();
		deviceModel=(DeviceModel) bundle.getSerializable("deviceinfo");
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ImageButton backBt = (ImageButton) findViewById(R.id.backBtn);
		backBt.setOnClickListener(this);
		Button completeBtn = (Button) findViewById(R.id.editBtn);
		completeBtn.setText(R.string.complete);
		completeBtn.setOnClickListener(this);
		colorRadioBtn = (RadioButton) findViewById(R.id.radio_color);
		colorRadioBtn.setOnCheckedChangeListener(this);
		yellowRadioBtn = (RadioButton) findViewById(R.id.radio_yellow);
		yellowRadioBtn.setOnCheckedChangeListener(this);
		rgbDeviceList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();
		yellDeviceList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();
		if (deviceModel != null) {
			lightGroupType=deviceModel.getDevicetype();
			lightGroupList = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());
		}else{
			lightGroupType="RGBLIGHT_GROUP";
			lightGroupName=bundle.getString("deviceName");
			selectRoom=bundle.getString("selectRooms");
			colorRadioBtn.setChecked(true);
			GLog.v("LightGroupEditActivity", "NEW RGB light Group");
		}
		// Must run before setAdapter, because the fragments are built around the two lists it
		// fills.
		sortDevice();
		viewPager.setAdapter(mFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Rooms form the outer loop, so lights are ordered by room, then by getAllLight order. A light
	 * whose room matches no room name is left out, and one whose room name matches two rooms is
	 * added twice.
	 */
	private void sortDevice() {
		List<DeviceModel> allLight = DeviceManager.getInstance().getAllLight();
		List<RoomModel> all = RoomManager.getInstance().getAllRoom();
		for (RoomModel roomModel : all) {
			for (DeviceModel deviceModel : allLight) {
				if (roomModel.getRoomName().equals(deviceModel.getRoom())) {
					LightDeviceStatus lightDeviceStatus = new LightDeviceStatus();
					lightDeviceStatus.deviceModel = deviceModel;
					lightDeviceStatus.isChecked = false;
					if (lightGroupList != null) {
						for (LightGroupModel lightGroupModel : lightGroupList) {
							// Case-insensitive, so a member address stored in another letter case
							// still ticks the light.
							if(deviceModel.getRcdeviceaddr().equalsIgnoreCase(lightGroupModel.getMemberAddr())){
								lightDeviceStatus.isChecked=true;
								break;
							}
						}
					}
					if ("RGBLIGHT".equals(deviceModel.getDevicetype())) {
						rgbDeviceList.add(lightDeviceStatus);
					} else {
						yellDeviceList.add(lightDeviceStatus);
					}
				}
			}
		}
	}
	/**
	 * Runs on every focus change and re-checks the radio for lightGroupType, which moves the pager
	 * through onCheckedChanged; after onPageSelected has run, this keeps the last shown page.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if ("RGBLIGHT_GROUP".equals(lightGroupType)) {
			colorRadioBtn.setChecked(true);
			GLog.v("LightGroupEditActivity", "RGB light Group");
		} else {
			yellowRadioBtn.setChecked(true);
			GLog.v("LightGroupEditActivity", "YELLOW light Group");
		}
	}
	
	/**
	 * Two pages: index 0 gets the RGB list with fragment type 1, and index 1 gets the other list
	 * with type 2; these numbers come back in onSure. Each created fragment is also stored in a
	 * field that saveLightGroup and onPageSelected read.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		public int getCount() {
			return 2;
		}

		public Fragment getItem(int index) {
			switch (index) {
			case 0:
				rgbFragment = new LightGroupFragment(rgbDeviceList,
						1);
				rgbFragment.registerInterface(LightGroupEditActivity.this);
				return rgbFragment;
			case 1:
				yellFragment = new LightGroupFragment(yellDeviceList,
						2);
				yellFragment.registerInterface(LightGroupEditActivity.this);
				return yellFragment;
			default:
				rgbFragment = new LightGroupFragment(rgbDeviceList,
						1);
				rgbFragment.registerInterface(LightGroupEditActivity.this);
				return rgbFragment;
			}
		}
	};
   
	/**
	 * deliver device status
	 * */
	public class LightDeviceStatus {
		public DeviceModel deviceModel;
		/**
		 * Set from existing membership in sortDevice; saveLightGroup and isHaveChoosed read it
		 * from the fragments' lists.
		 */
		public boolean isChecked;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			saveLightGroup();
			break;
		default:
			break;
		}
	}
	/**
	 * Written by saveLightGroup before the worker thread starts, then read by that thread and by
	 * mHandler to choose the target screen.
	 */
	private String groupType=null;
	/**
	 * The RGB list is scanned first, so any checked RGB light makes the group RGBLIGHT_GROUP.
	 * groupType is cleared at the start of each save and then only set while it is still null.
	 */
	private void saveLightGroup() {
		groupType = null;
		final List<LightDeviceStatus> deviceStatusList=new ArrayList<LightDeviceStatus>();
		// Needs both fragments to have been created by the adapter, since both are read here.
		for (LightDeviceStatus rgbLightDeviceStatus : rgbFragment.getDeviceModelList()) {
			if (rgbLightDeviceStatus.isChecked) {
				if (groupType == null) {
					groupType = "RGBLIGHT_GROUP";
				}
				deviceStatusList.add(rgbLightDeviceStatus);
			}
		}
		for (LightDeviceStatus yellowLightDeviceStatus : yellFragment.getDeviceModelList()) {
			if (yellowLightDeviceStatus.isChecked) {
				if (groupType == null) {
					groupType = "YWLIGHT_GROUP";
				}
				deviceStatusList.add(yellowLightDeviceStatus);
			}
		}
		// With nothing ticked, only a toast is shown and nothing is written.
		if (deviceStatusList.size()==0) {
			Toast.makeText(LightGroupEditActivity.this, R.string.light_group_can_not_be_null, Toast.LENGTH_SHORT).show();
		}else{
			// The dialog is built once and reused by later saves; mHandler dismisses it.
			if(progressDialog==null){
				progressDialog=new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setTitle(R.string.save_data_now);
			}
			progressDialog.show();
			// Storage calls run off the main thread; the outcome returns through mHandler so the
			// dialog and navigation are handled on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A fresh address is always computed, but an edit that keeps its type replaces
					// it with the existing address.
					String iraddress = getIRAddress(groupType);
					boolean addDeviceStatus=false;
					// New group: the device row is added, and its in-memory model is what the
					// handler forwards. The addDevice result is overwritten by the member loop
					// below.
					if (deviceModel == null) {
						deviceModel=new DeviceModel();
						deviceModel.setRcdeviceaddr(iraddress);
						deviceModel.setDeviceversion(0);
						deviceModel.setDevicetype(groupType);
						deviceModel.setName(lightGroupName);
						deviceModel.setRoom(selectRoom);
						addDeviceStatus = DeviceManager.getInstance().addDevice(iraddress, 0,
								groupType, lightGroupName, selectRoom);
					}else {//edit light group
						// Type changed: old members are removed, the stored device gets the new
						// type and address by id, and the in-memory model follows.
						if(!groupType.equals(deviceModel.getDevicetype())){
							LightGroupManager.getInstance().deleteByMain(deviceModel.getRcdeviceaddr());
							DeviceManager.getInstance().
								updateLightGroupDeviceTypeAndRceiveAddrById(groupType,iraddress, deviceModel.getId());
							deviceModel.setDevicetype(groupType);
							deviceModel.setRcdeviceaddr(iraddress);
						}else{
							iraddress=deviceModel.getRcdeviceaddr();
						}
						// Uses the current address, so after a type change it clears the new
						// address, and otherwise it clears the old members before they are
						// re-added.
						LightGroupManager.getInstance().deleteByMain(deviceModel.getRcdeviceaddr());
					}
					// The list is non-empty here. The reported status is the result of the last
					// addLightGroup call alone.
					for (LightDeviceStatus lightDeviceStatus : deviceStatusList) {
						addDeviceStatus  = LightGroupManager.getInstance().addLightGroup(iraddress,
								lightDeviceStatus.deviceModel.getRcdeviceaddr());
					}
					if (addDeviceStatus) {
						mHandler.sendEmptyMessage(SUCCESS);
					}else {
						mHandler.sendEmptyMessage(FAILED);
					}
				}
			}).start();
		}
	}

	/**
	 * Reacts only to a button becoming checked and moves the pager to its page.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_color:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_yellow:
				viewPager.setCurrentItem(1);
				break;
			default:
				viewPager.setCurrentItem(0);
				break;
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		GLog.v("LightGroupEditActivity", "arg1:"+arg1+" arg0:"+arg0+" arg2:"+arg2);
	}

	/**
	 * True as soon as one entry is ticked; false for an empty list.
	 */
	private boolean isHaveChoosed(List<LightDeviceStatus> deviceModelList ){
		for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
			if (lightDeviceStatus.isChecked) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Entering a page while the other list has ticked lights makes that page's fragment
	 * non-clickable until onSure re-enables it. The radio and lightGroupType are updated to follow
	 * the page.
	 */
	@Override
	public void onPageSelected(int index) {
		switch (index) {
		case 0:
			if(yellFragment!=null){
				if(isHaveChoosed(yellFragment.getDeviceModelList())){
					rgbFragment.setClickable(false);
				}
			}
			colorRadioBtn.setChecked(true);
			lightGroupType="RGBLIGHT_GROUP";
			break;
		case 1:
			if(rgbFragment!=null){
				if(isHaveChoosed(rgbFragment.getDeviceModelList())){
					yellFragment.setClickable(false);
				}
			}
			yellowRadioBtn.setChecked(true);
			lightGroupType="YWLIGHT_GROUP";
			break;
		default:
			break;
		}
	}
	/**
	 * Type 1 re-enables the RGB page and clears the other list; type 2 does the reverse, matching
	 * the numbers given in getItem.
	 */
	@Override
	public void onSure(int type) {
		switch (type) {
		case 1:
			rgbFragment.setClickable(true);
			yellFragment.clearAllChoosedDevice();
			break;
		case 2:
			yellFragment.setClickable(true);
			rgbFragment.clearAllChoosedDevice();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCancled(int type) {
	}
	
	/**
	 * Created during activity construction, so its messages are handled on the main thread.
	 * SUCCESS marks room fragments as modified and opens RGBLightActivity for "RGBLIGHT_GROUP" or
	 * YWLightActivity otherwise, then finishes. FAILED only shows a toast, so the user stays and
	 * can save again.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				iSmartApplication.getApp().setRoomFragmentsModify(true);
				Intent intent=new Intent();
				Bundle bundle =new Bundle();
				bundle.putSerializable("deviceinfo", deviceModel);
				intent.putExtras(bundle);
				if(groupType.equals("RGBLIGHT_GROUP")){
					intent.setClass(LightGroupEditActivity.this, RGBLightActivity.class);	
				}else{
					intent.setClass(LightGroupEditActivity.this, YWLightActivity.class);
					
				}
				startActivity(intent);
				finish();
				break;
			case FAILED:
				if (progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LightGroupEditActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Builds "IR-<type>-<n>", where n is 0 when no device has this type. Otherwise n is one more
	 * than the number after the last '-' of the last listed device's address. For example,
	 * "IR-RGBLIGHT_GROUP-4" splits into "IR", "RGBLIGHT_GROUP" and "4", giving
	 * "IR-RGBLIGHT_GROUP-5". A non-numeric tail makes parseInt throw NumberFormatException.
	 */
	private String getIRAddress(String devicetype) {
		String address = "IR-" + devicetype + "-";
		int num = 0;
		String irAddress = "";
		List<DeviceModel> irdevices = DeviceManager.getInstance()
				.getDeviceByType(devicetype);
		if (irdevices.size() == 0) {
			irAddress = address + "" + num;
		} else {
			DeviceModel irdevice = irdevices.get(irdevices.size() - 1);
			String lastAddress = irdevice.getRcdeviceaddr();
			String[] addressParts = lastAddress.split("-");
			int lastnum = addressParts.length;
			String lastString = addressParts[lastnum - 1];
			num = Integer.parseInt(String.valueOf(lastString));
			num = num + 1;
			irAddress = address + "" + num;
		}
		return irAddress;
	}
}
