/*
 * Shows the rooms in a draggable grid. loadData builds one RoomItem per stored room and appends an
 * "add" tile at the end, and the adapter displays roomList. Dragging reorders roomList and writes
 * each position back as the room's order on a background thread. The edit button turns on a delete
 * mode: tapping a room checks it, deleteRoomSize counts the checks, and a bottom popup offers
 * deletion. Rooms that still hold devices are kept, and deletion is refused if fewer than two
 * rooms would remain. Tapping a room outside delete mode, or the add tile, opens AddHouseActivity,
 * and a successful result reloads the grid.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.RoomSettingAdapter;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.EnvironmentManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridView;
import com.zalnelin.ismartandroid2.ui.widge.OnRearrangeListener;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends Activity implements AdapterView.OnItemClickListener {
	private DraggableGridView dgv;
	private RoomSettingAdapter adapter;
	private Button editBtn, delBtn;
	/**
	 * True while delete mode is on. The edit button flips it, and so does a successful deletion.
	 * It decides whether onItemClick checks a room or opens it.
	 */
	private boolean editState = false;
	private SharedPreferences spf;
	/**
	 * Made invisible while the delete popup is showing and set to GONE when the popup is
	 * dismissed.
	 */
	private LinearLayout includeLin;
	/**
	 * Folder on external storage that holds each room's custom background as <room name>.jpg.
	 */
	private String path;
	boolean isMove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_setting);
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/iSmartAndroid/image/";
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.title))
				.setText(R.string.houseSetting);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoomSettingActivity.this.finish();
			}
		});
		includeLin = (LinearLayout) findViewById(R.id.includeLin);
		dgv = (DraggableGridView) this.findViewById(R.id.views);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three cells per row, and each cell is 90 px taller than it is wide. For example, a 1080
        // px wide display gives 360 x 450 cells.
        dgv.setCellWidth(dm.widthPixels/3);
        dgv.setCellHeight(dm.widthPixels/3+90);
		dgv.setOnItemClickListener(this);
		
		dgv.setOnRearrangeListener(new OnRearrangeListener() {
			
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				rearrangeData(oldIndex,newIndex);
			}
		});

		loadData();

		adapter = new RoomSettingAdapter(this);
		adapter.setItemData(roomList);
		dgv.setAdapter(adapter);

		editBtn = (Button) this.findViewById(R.id.editBtn);
		editBtn.setText(R.string.del);

		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		editBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Entering delete mode shows the popup with its delete button disabled until a
				// room is checked. Leaving it goes through changeMode, which resets the count and
				// hides the popup.
				editState = !editState;
				editBtn.setText(editState ? RoomSettingActivity.this
						.getResources().getString(R.string.cancle) : RoomSettingActivity.this
						.getResources().getString(R.string.del));
				if (editState) 
					showOutMenu(false);

				changeMode(editState);
			}
		});

	}
	/**
	 * Copy of roomList taken after each drag. It is volatile so the worker thread sees the newest
	 * copy.
	 */
	private volatile List<RoomItem> orderSnapshot;
	Runnable updateOrder = new Runnable() {
		
		@Override
		public synchronized void run() {
			List<RoomItem> list = orderSnapshot;
			for(int i=0; i< list.size()-1; i++){
				RoomModel model = new RoomModel();
				model.setOrders(i);
				GLog.v("LZP",i+" "+list.get(i).getDateId()+"");
				RoomManager.getInstance().updateRoomById(model, list.get(i).getDateId());
			}
			iSmartApplication.getApp().setRoomFragmentsModify(true);
		}
	};
	/**
	 * 拖动后更新数据库
	 */
	private void rearrangeData(int oldIndex,int newIndex){
		GLog.v("LZP", "oldIndex:" + oldIndex + " newIndex:" + newIndex);
		// For example, oldIndex 0 and newIndex 2 on [A,B,C,add] give [B,C,A,add], so the stored
		// orders become B=0, C=1, A=2.
		RoomItem item = roomList.remove(oldIndex);
		roomList.add(newIndex, item);
		// The worker reads this copy rather than roomList, so a later change on the UI thread
		// cannot alter the list mid-write.
		orderSnapshot = new ArrayList<RoomItem>(roomList);
		new Thread(updateOrder).start();
	}
	private void changeMode(boolean b) {
		adapter.setEditMode(b);
		adapter.setCheckMode(b);
		adapter.notifyDataSetChanged();
		if (!b) {
			deleteRoomSize = 0;
		}
		if (!b && window != null) {
			window.dismiss();
		}
	}

	/**
	 * Number of rooms currently checked for deletion, counted in onItemClick and reset when edit
	 * mode ends.
	 */
	private int deleteRoomSize = 0;

	/**
	 * The popup and its delete handler are built once, on first use, and then reused. isSelected
	 * only switches the delete button between clickable and the disabled look.
	 */
	private void showOutMenu(boolean isSelected) {
		if (window == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popmenu, null);
			delBtn = (Button) view.findViewById(R.id.del_btn);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecked items are collected into tempItems, which becomes the new roomList
					// if anything was deleted.
					List<RoomItem> tempItems = new ArrayList<RoomItem>();
					boolean deleteFlag = false;
					for (int index = 0; index < roomList.size(); index++) {

						if (!roomList.get(index).getCheckMode()) {
							tempItems.add(roomList.get(index));
						} else {

							// roomList.size() counts the add tile, so the rooms left would be size
							// - 1 - deleteRoomSize. This check refuses when that is below 2. For
							// example, 4 rooms (size 5) with 3 checked gives 3 > 2, so nothing is
							// deleted.
							if (deleteRoomSize > roomList.size() - 3) {
								Toast.makeText(RoomSettingActivity.this, "最少保留2个房间", Toast.LENGTH_LONG).show();
								break;
							}

							// 房间内还有设备时不能删除
							if (!deletedDevice(roomList.get(index)
									.getGridViewItemTitle())) {
								// A room that still holds devices stops the loop, and it and every
								// later item are kept. Rooms deleted before it stay deleted.
								tempItems.addAll(roomList.subList(index, roomList.size()));
								break;
							} else {

								// The room's image file and its <name>_bg preference are removed
								// too; these are the two things decodeUriAsBitmap checks.
								RoomManager.getInstance().deleteRoomById(
										roomList.get(index).getDateId());
								File fileImage = new File(path
										+ roomList.get(index)
												.getGridViewItemTitle() + ".jpg");
								if (fileImage.exists()) {
									fileImage.delete();
								}
								SharedPreferences.Editor editor = spf.edit();
								editor.remove(roomList.get(index)
										.getGridViewItemTitle() + "_bg");
								editor.commit();
								deleteFlag = true;
							}
						}
					}

					// The list and mode change only if at least one room was actually deleted;
					// otherwise the popup stays open.
					if (deleteFlag) {
						roomList.clear();
						roomList = tempItems;

						adapter.setItemData(roomList);
						adapter.notifyDataSetChanged();
						// A size of 1 means only the add tile is left.
						if (roomList.size() == 1) {
							editBtn.setVisibility(View.INVISIBLE);
						}
						// editState was true here, so toggling switches delete mode off and
						// restores the button label.
						editState = !editState;
						editBtn.setText(editState ? RoomSettingActivity.this
								.getResources().getString(R.string.cancle) : RoomSettingActivity.this
								.getResources().getString(R.string.del));
						changeMode(editState);
						window.dismiss();
					}
				}
			});

			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			window.setFocusable(false);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					includeLin.setVisibility(View.GONE);
				}
			});
		}

		if (isSelected) {
			delBtn.setClickable(true);
			delBtn.setBackgroundResource(R.drawable.zq_scene_del);
		} else {
			delBtn.setClickable(false);
			delBtn.setBackgroundResource(R.drawable.zq_public_red_btn_c);
		}
		includeLin.setVisibility(View.INVISIBLE);
		window.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0,
				0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result reloads. loadData refills roomList in place and appends the add
		// tile again.
		if (Activity.RESULT_OK == resultCode) {
			GLog.d("", "onActivityResult");
			loadData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 房间内没有设备时删除该房间的环境数据
	 */
	private boolean deletedDevice(String location) {
		// Devices are looked up by room name. A true result tells the caller it may delete the
		// room record itself.
		boolean deletedFlag = false;
		List<DeviceModel> deviceModelList = DeviceManager.getInstance()
				.getDeviceAtRoom(location);
		if (deviceModelList.size() > 0) {
			Toast.makeText(RoomSettingActivity.this, R.string.delete_room_has_device, Toast.LENGTH_SHORT).show();
			deletedFlag = false;
		} else {
			EnvironmentManager.getInstance().deleteEnvironmentByRoom(location);
			iSmartApplication.getApp().setRoomFragmentsModify(true);
			deletedFlag = true;
		}

		return deletedFlag;
	}

	/**
	 * One grid cell. It wraps a RoomModel and adds the icon resource, an optional image path, and
	 * edit, checked and clicked flags. The add tile's model has only a name set.
	 */
	public class RoomItem {
		private int gridItemIcon;
		private boolean isCheck;
		private boolean isClick;
		private boolean isEditMode;
		private RoomModel roomModel;
		private String path;

		public void setRoomModel(RoomModel roomModel) {
			this.roomModel = roomModel;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}

		public String getBoxId() {
			return roomModel.getBoxID();
		}

		public int getImgIndex() {
			// Parses the stored string index, so a non-numeric value throws NumberFormatException.
			return Integer.valueOf(roomModel.getImgIndex());
		}

		public String getGridViewItemTitle() {
			return roomModel.getRoomName();
		}

		public void setGridViewItemIcon(int gridViewItemIcon) {
			this.gridItemIcon = gridViewItemIcon;
		}

		public int getGridViewItemIcon() {
			return gridItemIcon;
		}

		public void setEditMode(boolean isEditMode) {
			this.isEditMode = isEditMode;
		}

		public boolean getEditMode() {
			return isEditMode;
		}

		public void setCheckMode(boolean isCheck) {
			this.isCheck = isCheck;
		}

		public boolean getCheckMode() {
			return isCheck;
		}

		public void setClickMode(boolean isClick) {
			this.isClick = isClick;
		}

		public boolean getClickMode() {
			return isClick;
		}

		public int getDateId() {
			return roomModel.getId();
		}
		public int getOrder(){
			return roomModel.getOrders();
		}
	}

	/**
	 * Created by showOutMenu on first use and kept afterwards.
	 */
	private PopupWindow window = null;

	private List<RoomItem> roomList = new ArrayList<RoomItem>();

	private void loadData() {

		roomList.clear();
		List<RoomModel> roomModelList = RoomManager.getInstance().getAllRoom();
		for (RoomModel r : roomModelList) {
			RoomItem item = new RoomItem();
			item.setRoomModel(r);
			item.setGridViewItemIcon(Constant.roomBg(Integer.valueOf(r.getImgIndex())));
			item.setPath(decodeUriAsBitmap(path + r.getRoomName() + ".jpg",
					r.getRoomName()));
			roomList.add(item);
		}
		// The add tile goes last; onItemClick and updateOrder both treat the last position as this
		// tile.
		RoomItem item = new RoomItem();
		item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
		RoomModel r = new RoomModel();
		r.setRoomName(this.getResources().getString(R.string.add));
		item.setRoomModel(r);
		roomList.add(item);

	}

	/**
	 * Returns uri only when a <location>_bg preference exists and the file is on disk; otherwise
	 * it returns null. Nothing is decoded.
	 */
	private String decodeUriAsBitmap(String uri, String location) {
		String str = spf.getString(location + "_bg", null);
		if (str == null) {
			uri = null;
		} else {
			File file = new File(uri);
			if (file.exists() == false) {
				uri = null;
			}
		}

		return uri;
	}

	// 房间列表点击
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		RoomItem item = roomList.get(i);
		// The last position is the add tile, which opens AddHouseActivity with no extras to create
		// a new room.
		if (i != roomList.size() - 1) {
			int imgIndex = item.getImgIndex();
			String title = item.getGridViewItemTitle();
			String boxID = item.getBoxId();
			int boxDataid = item.getDateId();
			if (editState) {
				// Checking only works while the database holds more than one room.
				if (RoomManager.getInstance().getAllRoom().size() > 1) {
					// Only the tapped index n == i is toggled, and deleteRoomSize is kept in step.
					// Unchecking the last checked room disables the popup's delete button again.
					for (int n = 0; n < roomList.size(); n++) {
						if (n == i) {
							if (roomList.get(n).getCheckMode()) {
								roomList.get(n).setCheckMode(false);
								deleteRoomSize--;
								if (deleteRoomSize == 0) {
									showOutMenu(false);
								}
							} else {
								roomList.get(n).setCheckMode(true);
								deleteRoomSize++;
								showOutMenu(true);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// editMode true, with the room's id, name, box id, image index and position, asks
				// AddHouseActivity to edit this room. Request code 1 returns through
				// onActivityResult.
				Bundle data = new Bundle();

				data.putInt("ImgIndex", imgIndex);
				data.putString("title", title);
				data.putString("boxID", boxID);
				data.putBoolean("editMode", true);
				data.putInt("id", boxDataid);
				data.putInt("position", i);
				Intent setHouseIntent = new Intent(this, AddHouseActivity.class);
				setHouseIntent.putExtras(data);
				startActivityForResult(setHouseIntent, 1);
			}
		} else {
			Intent setHouseIntent = new Intent(this, AddHouseActivity.class);
			startActivityForResult(setHouseIntent, 1);
		}

	}
}
