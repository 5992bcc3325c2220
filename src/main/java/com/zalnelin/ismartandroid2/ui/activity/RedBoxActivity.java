/*
 * Shows every room's devices, then a gateway section, in one drag-sortable list and lets the user
 * move devices between rooms, delete devices or gateways, or open the rename screen. initData
 * builds one flat list of string maps: each room header is followed by its devices, then come a
 * gateway header and the gateways. SectionAdapter draws that list, and SectionController decides
 * where a drag may start and where the floating row may go. Drops and deletes change the shared
 * list in place and rerun CalculatingEmptyRoom, which keeps a placeholder row under each empty
 * group. New room assignments and order are written by UpdateDatabase on a background thread only
 * after a drop, and deleting a gateway makes onPause reload gateways.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.DragSortController;
import com.zalnelin.ismartandroid2.ui.widge.DragSortListView;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedBoxActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Static, so the value outlives this activity; the edit button toggles it, the back and
	 * settings buttons reset it to false, and getView reads it to decide whether drag handles
	 * show.
	 */
	public static boolean editState = false;

	private Context cx;
	/**
	 * Rows are told apart by their keys: headers have no devicetype and no name (or an empty one),
	 * placeholders carry nodevice, gateways carry nodrog, and device rows carry a devicetype.
	 */
	private List<Map<String, String>> list;
	private DragSortListView dslv;

	private SectionAdapter adapter;
	private Button editBtn;
	private iSmartApplication isapp;
	/**
	 * 网关分组的标题
	 */
	private String boxDiv;
	/** 设备ID **/
	private final String ID = "id";
	/** 设备系统ID **/
	private final String SYSTEMID = "systemid";
	/** 设备是否显示 **/
	private final String VISIBLE = "visible";
	/** 设备类型地址 **/
	private final String RCDEVICEADDR = "rcdeviceaddr";
	/** 设备名称 **/
	private final String NAME = "name";
	/** 设备显示图片 **/
	private final String IMG = "img";
	/** 设备版本 **/
	private final String DEVICEVERSION = "deviceversion";
	/** 设备顺序 **/
	private final String ORDERS = "orders";
	/** 设备类型名称 **/
	private final String DEVICETYPE = "devicetype";
	/** 设备控制类型 **/
	private final String RCTYPE = "rctype";
	/** 房间名称 **/
	private final String ROOMNAME = "room";
	/** 没有设备 **/
	private final String NODEVICE = "nodevice";
	/** 删除显示标记 **/
	private final String REMOVEVISIBLE = "removeVisible";
	/** 网关标记 **/
	private final String NODROG = "nodrog";
	/**
	 * 显示名称
	 */
	private final String DISPLAYNAME = "displayname";
	/**
	 * 存放设备类型图片
	 */
	private final Map<String, Integer> deviceTypeImageMap = new HashMap<String, Integer>();
	/**
	 * 是否需要更新数据库
	 */
	private boolean updateDatabase = false;

	/**
	 * Set when a gateway is deleted, so that onPause asks NetworkServiceConnector to reload
	 * gateways.
	 */
	private boolean refreshBox = false;

	/**
	 * 得到指定房间中的设备
	 * 
	 * @param room
	 * @return
	 */
	private List<Map<String, String>> getDevicesData(String room) {
		List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
		// Each DeviceModel in the room becomes its own map row, in the order the manager returns
		// them.
		List<DeviceModel> deviceModels = DeviceManager.getInstance().getDeviceAtRoom(room);
		for (DeviceModel deviceModel : deviceModels) {
			devices.add(deviceModel.getModelMap());
		}
		return devices;
	}

	/**
	 * 加载设备图片
	 */
	private void loadImage() {
		// Keys are devicetype values; getView uses the CUSTOM icon for any type that has no entry
		// here.
		deviceTypeImageMap.put("TV", R.drawable.zq_setting_icon_tv);
		deviceTypeImageMap.put("TVBOX", R.drawable.zq_setting_icon_tvbox);
		deviceTypeImageMap.put("FAN", R.drawable.zq_setting_icon_fan);
		deviceTypeImageMap.put("DVD", R.drawable.zq_setting_icon_cd);
		deviceTypeImageMap.put("KT", R.drawable.zq_setting_icon_aircond);
		deviceTypeImageMap.put("CUSTOM", R.drawable.zq_setting_icon_z);
		deviceTypeImageMap.put("RGBLIGHT", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("OUTLET", R.drawable.zq_setting_icon_socket);
		deviceTypeImageMap.put("IRMOTE", R.drawable.zq_setting_icon_box);
		deviceTypeImageMap.put("ENVSENSER", R.drawable.zq_setting_icon_em);
		deviceTypeImageMap.put("GATEWAY", R.drawable.zq_setting_icon_gw);
		deviceTypeImageMap.put("RGBLIGHT_GROUP", R.drawable.zq_setting_icon_light_group);
		deviceTypeImageMap.put("NODEVICE", R.drawable.zq_setting_icon_no);
		deviceTypeImageMap.put("LAMPHOLDER", R.drawable.zq_setting_icon_lampholder);
		deviceTypeImageMap.put("LIGHTCONTROL", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("WallSwitch1", R.drawable.zq_setting_icon_socket1);
		deviceTypeImageMap.put("WallSwitch2", R.drawable.zq_setting_icon_switch2_1);
		deviceTypeImageMap.put("WallSwitch3", R.drawable.zq_setting_icon_socket3_1);
		deviceTypeImageMap.put("WallSwitch4", R.drawable.zq_setting_icon_socket4_1);
		deviceTypeImageMap.put("YWLIGHT", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("YWLIGHT_GROUP", R.drawable.zq_setting_icon_light_group);
		deviceTypeImageMap.put("CAMERA", R.drawable.zq_setting_icon_webcam);
		deviceTypeImageMap.put("CURTAIN", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("IRRFMOTE", R.drawable.zq_setting_icon_box);
		deviceTypeImageMap.put("SECURITY", R.drawable.zq_setting_icon_security);
		deviceTypeImageMap.put("YWLIGHTCONTROL", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("POWERCONTROL1", R.drawable.zq_setting_icon_diany);

		deviceTypeImageMap.put("CELLING_LAMP", R.drawable.zq_setting_icon_xilight1);
		deviceTypeImageMap.put("SINGLE_CELLING_LAMP", R.drawable.zq_setting_icon_xilight);
		deviceTypeImageMap.put("CURTAIN_ELEC", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_OPENCLOSE_DOUBLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_OPENCLOSE_SINGLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_ROLL_DOUBLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_ROLL_SINGLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("ROBOT", R.drawable.zq_setting_icon_rebot);

		deviceTypeImageMap.put("DOOR", R.drawable.zq_setting_icon_magnetic);
		deviceTypeImageMap.put("WINDOW", R.drawable.zq_setting_icon_window);
		deviceTypeImageMap.put("PIR_SENSOR", R.drawable.zq_setting_icon_human);
		deviceTypeImageMap.put("SMOKE", R.drawable.zq_setting_icon_smoke);
		deviceTypeImageMap.put("GAS", R.drawable.zq_setting_icon_gas);
		deviceTypeImageMap.put("INFRARED", R.drawable.zq_setting_icon_infrared);
		deviceTypeImageMap.put("SHOCK", R.drawable.zq_setting_icon_shock);
		deviceTypeImageMap.put("LIQUID", R.drawable.zq_setting_icon_liquid);
		deviceTypeImageMap.put("RAIN", R.drawable.zq_setting_icon_rain);
		deviceTypeImageMap.put("POWERCONTROL_V2", R.drawable.zq_setting_icon_diany);
		deviceTypeImageMap.put("PIR_SENSOR", R.drawable.zq_setting_icon_human);
		deviceTypeImageMap.put("IRMOTE_V2", R.drawable.zq_setting_icon_box);
		deviceTypeImageMap.put("PROJECTOR", R.drawable.zq_setting_icon_projector);
		deviceTypeImageMap.put("IPTV", R.drawable.ip_tv_red);
	}

	/**
	 * The list order matters to the rest of the class, because drop and CalculatingEmptyRoom find
	 * a row's group by scanning for the nearest header above it.
	 */
	private void initData() {
		list = new ArrayList<Map<String, String>>();

		List<Map<String, String>> devicesDataList = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		int i = 0;
		for (i = 0; i < listRoom.size(); i++) {
			devicesDataList.add(listRoom.get(i).getModelMap());
		}

		for (i = 0; i < devicesDataList.size(); i++) {

			Map<String, String> roomMap = devicesDataList.get(i);

			// Devices are looked up by the header's room value, and they are appended straight
			// after that header.
			List<Map<String, String>> devicesData = getDevicesData(devicesDataList.get(i).get(ROOMNAME));
			list.add(roomMap);
			for (Map<String, String> dataMap : devicesData) {
				// checkRoomDevice counts only rows that carry this key, so marking device rows
				// here makes them visible to the duplicate-remote check.
				dataMap.put(REMOVEVISIBLE, "false");
				list.add(dataMap);
			}
		}

		// 在数据的后面加一个分组
		Map<String, String> boxDivMap = new HashMap<String, String>();
		// The gateway header takes boxDiv as its room value, which is how drop recognises a target
		// inside the gateway section and refuses it.
		boxDivMap.put(ROOMNAME, boxDiv);
		boxDivMap.put("boxID", "00-00-00-00-00-00");
		boxDivMap.put("imgIndex", "0");
		boxDivMap.put("orders", "0");
		list.add(boxDivMap);
		// 在数据的后面加上网关
		List<BoxModel> listBox = GatewayManager.getInstance().getAllGateway();
		for (BoxModel boxModel : listBox) {
			boxModel.removeVisible = false;
			// The GATEWAY type picks the gateway icon, and nodrog hides the drag handle, sends
			// delete through the gateway branch and keeps these rows out of UpdateDatabase.
			boxModel.devicetype = "GATEWAY";
			boxModel.nodrog = "GATEWAY";
			list.add(boxModel.getModelMap());
		}

		// Inserts placeholder rows before the adapter first sees the list.
		CalculatingEmptyRoom(list);
		cx = this.getApplicationContext();

	}

	public boolean touchEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redbox_layout);

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		isapp = (iSmartApplication) this.getApplication();
		// boxDiv must be loaded before initData runs, because it labels the gateway header.
		boxDiv = this.getString(R.string.zq_gateway);

		// The layout's list view must be a DragSortListView for this cast to work.
		dslv = (DragSortListView) getListView();
		loadImage();
		initData();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width lets each row's content pane fill the screen, which pushes its action
		// buttons off the right edge inside the HorizontalScrollView.
		adapter = new SectionAdapter(this, list, dm.widthPixels);

		// drop reorders the shared list when a drag ends.
		dslv.setDropListener(adapter);
		dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});

		// The controller is both the float-view manager and the touch listener, so it decides
		// which touches start a drag.
		SectionController c = new SectionController(dslv, adapter);
		dslv.setFloatViewManager(c);
		dslv.setOnTouchListener(c);

		setListAdapter(adapter);
		editBtn = (Button) this.findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Entering edit mode resets removeVisible to "false" on every row that has the
				// key.
				editState = !editState;
				if (editState) {
					for (Map<String, String> iMap : list) {
						if (iMap.get(REMOVEVISIBLE) != null) {
							iMap.put(REMOVEVISIBLE, "false");
						}
					}
					editBtn.setText(R.string.complete);
				} else {
					editBtn.setText(R.string.edit);
					// Leaving edit mode writes to the database only if a drop changed something
					// since the last write. The button stays unclickable until UpdateDatabase
					// re-enables it on the UI thread.
					if (updateDatabase) {
						editBtn.setClickable(false);
						new Thread(new UpdateDatabase(cx, list)).start();
						updateDatabase = false;
						isapp.setRoomFragmentsModify(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * mData is the very list object the activity holds, so drops and deletes here change what
	 * UpdateDatabase later copies.
	 */
	private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener {
		private LayoutInflater mInflater;
		private List<Map<String, String>> mData;

		private int mScreentWidth;

		class ViewHolder {
			public TextView textView;
			public ImageView imageFirstView;
			public Button delete;
			public ImageView dragHandView;
			public HorizontalScrollView hSView;
			public Button setting;
			public View action;
			public View content;
		}

		public SectionAdapter(Context context, List<Map<String, String>> names, int ScreenWidth) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = names;
			mScreentWidth = ScreenWidth;

		}

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				String roomName = null;
				if (from < to) {
					for (int i = to; i >= 0; i--) {
						if (mData.get(i).get(ROOMNAME) != null) {
							roomName = mData.get(i).get(ROOMNAME);
							break;
						}
					}
				} else {
					for (int i = to - 1; i >= 0; i--) {
						if (mData.get(i).get(ROOMNAME) != null) {
							roomName = mData.get(i).get(ROOMNAME);
							break;
						}
					}
				}
				// Dropping into the gateway section only redraws the list, so the row snaps back
				// to where it was.
				if (roomName.equals(boxDiv)) {
					notifyDataSetChanged();
				} else {
					Map<String, String> fromData = mData.get(from);
					// 目标房间已有同类遥控器或环境传感器时不允许移动
					if ((fromData.get(DEVICETYPE).equals("IRMOTE") || fromData.get(DEVICETYPE).equals("ENVSENSER") || fromData.get(DEVICETYPE).equals("IRMOTE_V2"))
							&& checkRoomDevice(roomName, fromData.get(DEVICETYPE)) && !fromData.get(ROOMNAME).equals(roomName)) {
						// The same message covers both remote types; only ENVSENSER gets its own
						// text.
						int string = R.string.room_exist_irmote;
						if (fromData.get(DEVICETYPE).equals("ENVSENSER")) {
							string = R.string.room_exist_envsenser;
						}
						Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
						notifyDataSetChanged();
					} else {
						// Because the row is removed first, to is already the final index. The row
						// takes the target room, the empty-room placeholders are recalculated, and
						// updateDatabase marks that a write is due.
						Map<String, String> data = mData.remove(from);
						data.put(ROOMNAME, roomName);
						mData.add(to, data);
						CalculatingEmptyRoom(mData);
						notifyDataSetChanged();
						updateDatabase = true;
					}
				}
			}
		}

		/**
		 * Only rows with a removeVisible entry in the given room count, and matching is by
		 * substring. IRMOTE_V2 is first changed to IRMOTE, so moving an IRMOTE_V2 into a room that
		 * already has an IRMOTE or IRMOTE_V2 returns true. The loop keeps going after a match, and
		 * the result is still true.
		 */
		public boolean checkRoomDevice(String room, String deviceType) {
			boolean result = false;
			for (Map<String, String> map : mData) {
				if (map.get(REMOVEVISIBLE) != null) {
					if (map.get(ROOMNAME) != null) {
						if (map.get(ROOMNAME).equals(room)) {
							if (deviceType.equals("IRMOTE") || deviceType.equals("IRMOTE_V2")) {
								deviceType = "IRMOTE";
							}
							if (map.get(DEVICETYPE) != null && map.get(DEVICETYPE).contains(deviceType)) {
								result = true;
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Tracks the one row whose action pane was last opened, so that opening another row snaps
		 * this one shut.
		 */
		public HorizontalScrollView preHsView = null;
		public int prePostion = -1;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			int type = 0;
			if ((mData.get(position).get(NAME) == null) || (mData.get(position).get(NAME).equals(""))) {
				v = mInflater.inflate(R.layout.box_list_item_div, parent, false);
				String roomStr = mData.get(position).get(ROOMNAME);
				// 内置房间名为字符串资源名，按名称取本地化文本
				if (roomStr.contains("guogee_")) {
					try {
						Class<R.string> res = R.string.class;
						// Built-in room names are looked up by name in R.string through
						// reflection. If no field matches, the empty catch leaves the raw name
						// displayed.
						Field field = res.getField(roomStr);
						roomStr = getString(field.getInt(null));
					} catch (Exception e) {

					}
				}
				((TextView) v).setText(roomStr);
			} else {
				ViewHolder holder = null;
				// type is fixed at 0 here, so a new row view and holder are always built.
				if (type == 0) {
					v = mInflater.inflate(R.layout.list_item_click_remove, parent, false);
					holder = new ViewHolder();

					holder.textView = (TextView) v.findViewById(R.id.text);
					holder.imageFirstView = (ImageView) v.findViewById(R.id.image_first);
					holder.dragHandView = (ImageView) v.findViewById(R.id.drag_handle);
					holder.hSView = (HorizontalScrollView) v.findViewById(R.id.hsv);
					holder.action = v.findViewById(R.id.ll_action);
					holder.content = v.findViewById(R.id.ll_content);
					ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
					lp.width = mScreentWidth;
					holder.delete = (Button) v.findViewById(R.id.delete_device);
					holder.setting = (Button) v.findViewById(R.id.modify);
					v.setTag(holder);
					// These tags store the position, but the click listeners below use the
					// captured position variable, not the tag.
					holder.delete.setTag(position);
					holder.setting.setTag(position);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				v.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean res = false;
						// Only ACTION_UP is handled. Down and move return false, so the events
						// still reach the row's own scroll handling.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							break;
						case MotionEvent.ACTION_MOVE:

							break;
						case MotionEvent.ACTION_UP:
							// 滑过操作区一半时展开，否则收回
							ViewHolder holder = (ViewHolder) v.getTag();
							int scrollX = holder.hSView.getScrollX();
							int actionW = holder.action.getWidth();
							// Example: with an action pane 200 px wide, releasing at scrollX 90
							// (below 100) snaps the row shut, and releasing at 120 opens it fully
							// to 200 and closes any other row left open.
							if (scrollX < actionW / 2) {
								holder.hSView.smoothScrollTo(0, 0);
							} else {
								if (preHsView != null && prePostion != position) {
									preHsView.scrollTo(0, 0);
								}
								holder.hSView.smoothScrollTo(actionW, 0);
								preHsView = holder.hSView;
								prePostion = position;
							}
							res = true;
							break;

						}

						return res;
					}
				});

				if (holder != null) {
					if (holder.hSView != null) {
						// A newly inflated row always starts with its action pane hidden.
						if (holder.hSView.getScrollX() != 0) {
							holder.hSView.scrollTo(0, 0);
						}
					}
				}
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// IR key data is deleted by device name before the row is removed, because
						// this step reads the row through position.
						if (mData.get(position).get(RCTYPE) != null) {
							if (mData.get(position).get(RCTYPE).equals("IR")) {
								DeviceKeyManager.getInstance().deleteDeviceKey(mData.get(position).get(NAME));
							}
						}
						Map<String, String> map = mData.remove(position);
						// Gateway branch: scene actions for every room bound to this gateway are
						// deleted first, because UpdataRoomBoxId afterwards clears the binding
						// that getAllRoomByGMAC looks up. Then scheme bindings to the gateway are
						// cleared, and the location service is restarted with NEED_RELOAD_DATA.
						if (map.get(NODROG) != null) {
							// 网关
							List<RoomModel> listRoom = RoomManager.getInstance().getAllRoomByGMAC(map.get("boxId"));
							for (RoomModel roomModel : listRoom) {
								SceneActionManager.getInstance().deleteSceneActionByData(roomModel.getRoomName());
							}
							GatewayManager.getInstance().deleteGateway(map.get("boxId"));
							UpdataRoomBoxId(map.get("boxId"));
							refreshBox = true;

							SchemaManager.getInstance().updateBindGateWayNullByGateWay(map.get("boxId"));
							Intent Intentservice = new Intent(RedBoxActivity.this, SenceAutoExcuteByLocationService.class);
							Intentservice.putExtra("NEED_RELOAD_DATA", true);
							startService(Intentservice);

						} else {
							// Device branch: the id must parse as an integer. Cameras are also
							// removed from CameraManager. For security devices the gateway
							// relation is removed, and if the room has no safety devices left, the
							// room's scene actions are deleted.
							int id = Integer.parseInt(map.get(ID));
							DeviceManager.getInstance().deleteDeviceById(id);
							SceneActionManager.getInstance().deleteSceneActionByDeviceMac(map.get(RCDEVICEADDR));
							if (map.get("devicetype").equals("CAMERA")) {
								GLog.v("LZP", "删除摄像头");
								CameraManager.getInstance().deleteCameraByCameraID(map.get("rcdeviceaddr"));
							} else if (map.get("rctype").equals("SECURITY")) {
								GLog.v("LZP", "删除安防设备与网关关系");
								DeviceManager.getInstance().deleteRelationByMac(map.get("rcdeviceaddr"));
								List<DeviceModel> list = DeviceManager.getInstance().getSafetyDeviceByRoomName(map.get("room"));
								if (list.size() == 0) {
									SceneActionManager.getInstance().deleteSceneActionByData(map.get("room"));
								}
							}
						}

						// Deletes take effect at once, not when edit mode ends, so the
						// placeholders are recalculated and the room fragments are flagged
						// modified right away.
						CalculatingEmptyRoom(mData);
						notifyDataSetChanged();
						isapp.setRoomFragmentsModify(true);

					}

				});
				holder.setting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row's map is handed to the rename screen as a SerializableMap under
						// "DeviceData". Any pending reorder is started first, because this
						// activity then finishes, and editState is reset since it is static.
						Bundle bundle = new Bundle();
						SerializableMap myMap = new SerializableMap(mData.get(position));
						bundle.putSerializable("DeviceData", myMap);
						Intent intent = new Intent(RedBoxActivity.this, ModyfiyDeviceNameActivity.class);
						intent.putExtras(bundle);
						if (updateDatabase) {
							new Thread(new UpdateDatabase(cx, list)).start();
							updateDatabase = false;
							isapp.setRoomFragmentsModify(true);
						}
						editState = false;
						startActivity(intent);
						RedBoxActivity.this.finish();
					}
				});

				// Looks up the icon by devicetype and uses the CUSTOM icon when there is no entry.
				if (deviceTypeImageMap.get(mData.get(position).get(DEVICETYPE)) != null) {
					holder.imageFirstView.setBackgroundResource(deviceTypeImageMap.get(mData.get(position).get(DEVICETYPE)));
				} else {
					holder.imageFirstView.setBackgroundResource(deviceTypeImageMap.get("CUSTOM"));
				}
				if (editState) {
					// Drag handles show only in edit mode and only on real device rows, never on
					// placeholder or gateway rows.
					if (mData.get(position).get(NODEVICE) == null && mData.get(position).get(NODROG) == null) {
						holder.dragHandView.setVisibility(View.VISIBLE);
					} else {
						holder.dragHandView.setVisibility(View.GONE);
					}
				} else {
					holder.dragHandView.setVisibility(View.GONE);
				}

				if (mData.get(position).get(NODEVICE) != null) {
					holder.action.setVisibility(View.GONE);
				}

				if (mData.get(position).get(REMOVEVISIBLE) != null) {
					mData.get(position).get(REMOVEVISIBLE).equals("true");
				}

				// Names can hold several parts joined by "&&". Wall switches show every part
				// followed by a space ("A&&B" becomes "A B "), cameras show the raw name, and all
				// other types show only the first part.
				if (mData.get(position).get(DEVICETYPE).equals("CAMERA")) {
					holder.textView.setText((mData.get(position).get(NAME)));
				} else if (mData.get(position).get(DEVICETYPE).contains("WallSwitch")) {

					String[] name = mData.get(position).get(NAME).split("&&");

					String nameStr = "";
					getResources().getStringArray(R.array.wall_switch_name_arr);
					for (int index = 0; index < name.length; index++) {
						nameStr += (name[index] + " ");
					}
					holder.textView.setText((nameStr));
				} else {
					holder.textView.setText((mData.get(position).get(NAME).split("&&")[0]));
				}

				if (mData.get(position).get(DEVICETYPE).endsWith("NODEVICE")) {
					holder.textView.setText((mData.get(position).get(NAME).split("&&")[0]));
				}
			}
			return v;
		}

	}

	/**
	 * 单击监听器
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backBtn:
			editState = false;
			this.finish();
			break;
		default:
			break;
		}
	}

	private class SectionController extends DragSortController {
		private SectionAdapter mAdapter;
		DragSortListView mDslv;

		public SectionController(DragSortListView dslv, SectionAdapter adapter) {
			super(dslv, R.id.drag_handle, 0, 0);
			mDslv = dslv;
			mAdapter = adapter;
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			// A drag starts only when the touch hits the drag handle and lies in the right half of
			// the list. Example: if the list is 1080 px wide, x = 600 keeps the hit position and x
			// = 400 returns -1, so no drag starts.
			int res = super.dragHandleHitPosition(ev);

			int width = mDslv.getWidth();
			int xPoint = (int) ev.getX();
			// 只允许在右半边开始拖动
			if (xPoint > width / 2) {

			} else {
				res = -1;
			}

			return res;
		}

		@Override
		public View onCreateFloatView(int position) {
			// The floating row is a new view built by the adapter for that position.
			return mAdapter.getView(position, null, mDslv);
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {

			// getChildAt(0 - first) returns a child only when position 0, the first room header,
			// is on screen; for any other first position the index is out of range and the result
			// is null. Example: if the header's bottom is at 80 px and the divider is 2 px, the
			// float is held at y of 82 or more, so nothing can be dropped above the first header.
			int first = mDslv.getFirstVisiblePosition();
			int lvDivHeight = mDslv.getDividerHeight();

			View div = mDslv.getChildAt(0 - first);

			if (div != null) {
				int limit = div.getBottom() + lvDivHeight;
				if (floatPoint.y <= limit) {
					floatPoint.y = limit;
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// No cleanup is needed here, because a new float view is built each time and never
			// reused.
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GLog.d("", "设备管理onPause");
		if (refreshBox) {
			GLog.d("", "刷新网关状态");
			NetworkServiceConnector.getInstance(getApplicationContext()).reloadGateway();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are dropped. A background UpdateDatabase still running checks editBtn for
		// null before re-enabling it.
		list = null;
		dslv = null;
		adapter = null;
		editBtn = null;
		cx = null;
		deviceTypeImageMap.clear();
	}

	/**
	 * 解除绑定到指定网关的房间
	 * 
	 * @param boxMac
	 */
	private void UpdataRoomBoxId(String boxMac) {
		// Every room bound to this gateway MAC gets its gateway binding set to the empty string,
		// looked up by the room's numeric id.
		List<Map<String, String>> listRoom = new ArrayList<Map<String, String>>();

		List<RoomModel> listModel = RoomManager.getInstance().getAllRoomByGMAC(boxMac);
		for (int i = 0; i < listModel.size(); i++) {
			listRoom.add(listModel.get(i).getModelMap());
		}

		if (listRoom.size() > 0) {
			for (Map<String, String> map : listRoom) {
				RoomManager.getInstance().updateAppointedRoomBoxBindding("", Integer.valueOf(map.get(ID)));
			}
		}
	}

	/**
	 * Runs in two passes. The first removes existing placeholder rows. The second treats any row
	 * without a devicetype as a header, inserts a placeholder between two headers that are next to
	 * each other, and appends one if the list ends on a header. Example: [H1, H2, D] becomes [H1,
	 * P, H2, D].
	 */
	private void CalculatingEmptyRoom(List<Map<String, String>> list) {
		List<Map<String, String>> listData = list;
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).get(NODEVICE) != null) {
				listData.remove(i);
			}
		}

		int count = listData.size();
		boolean noDevice = false;
		for (int i = 0; i < count; i++) {
			// 两个分组之间没有设备时插入"无设备"项
			if (noDevice) {
				if (listData.get(i).get(DEVICETYPE) == null) {
					Map<String, String> noDeviceMap = new HashMap<String, String>();
					noDeviceMap.put(NAME, getResources().getString(R.string.no_device).toString());
					noDeviceMap.put(DEVICETYPE, "NODEVICE");
					noDeviceMap.put(NODEVICE, "true");
					listData.add(i, noDeviceMap);
					// The placeholder went in before the current header, so count and i both move
					// up one and i points at that header again for the check below.
					count++;
					i++;
				}
			}
			noDevice = false;
			if (listData.get(i).get(DEVICETYPE) == null) {
				noDevice = true;
				// A header in the last row has no device after it, so a placeholder is appended at
				// the end.
				if (i == count - 1) {
					Map<String, String> noDeviceMap = new HashMap<String, String>();
					noDeviceMap.put(NAME, getResources().getString(R.string.no_device).toString());
					noDeviceMap.put(DEVICETYPE, "NODEVICE");
					noDeviceMap.put(NODEVICE, "true");
					listData.add(noDeviceMap);
				}
			}
		}
	}

	/**
	 * Writes each device's room and its position in the list. The constructor copies the list's
	 * structure, so later changes to the UI list don't affect the loop, though the row maps
	 * themselves are shared.
	 */
	private class UpdateDatabase implements Runnable {
		private List<Map<String, String>> updateDataList;

		public UpdateDatabase(Context context, List<Map<String, String>> dataList) {
			this.updateDataList = new ArrayList<Map<String, String>>(dataList);
		}

		@Override
		public void run() {
			int count = 0;
			for (Map<String, String> dataMap : updateDataList) {
				// Headers have no devicetype and the gateway header has orders but no devicetype,
				// so only rows with both keys that are not gateways are written.
				if (dataMap.get(DEVICETYPE) != null && dataMap.get(ORDERS) != null && dataMap.get(NODROG) == null && !dataMap.get(DEVICETYPE).equals("GATEWAY")) {
					DeviceModel model = new DeviceModel();
					model.setRoom(dataMap.get(ROOMNAME));
					// Order numbers run across the whole list, not per room: with rows [H1, A, H2,
					// B], A gets 1 and B gets 2.
					model.setOrders(++count);
					DeviceManager.getInstance().updateDeviceById(model, Integer.valueOf(dataMap.get(ID)));

					// After each device is written, if its room has no safety devices, that room's
					// scene actions are deleted.
					List<DeviceModel> list = DeviceManager.getInstance().getSafetyDeviceByRoomName(dataMap.get(ROOMNAME));
					if (list.size() == 0) {
						SceneActionManager.getInstance().deleteSceneActionByData(dataMap.get(ROOMNAME));
					}
				}
			}

			// Re-enabling the button runs on the UI thread, because views may be touched only from
			// there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (editBtn != null) {
						editBtn.setClickable(true);
					}
				}
			});
		}

		/**
		 * Builds room, order and id into an array, in that order.
		 */
		private Object[] getParams(Map<String, String> dataMap, int order) {
			int id = Integer.parseInt(dataMap.get(ID));
			String room = dataMap.get(ROOMNAME);
			int orders = order;
			Object[] params = { room, orders, id };
			return params;
		}
	}

}
