/*
 * Shows the saved scenes as a draggable grid of square tiles, always ending in an "add" tile, and
 * lets the user open a scene, create one, reorder by dragging, or select several and delete them.
 * Scene data is loaded into dragGridViewItems, which the grid's adapter shares. A toggle button
 * switches the grid's status flag into edit mode and shows a bottom popup with the delete button.
 * Drags reorder the list and write the new orders to the database on a background thread. A
 * broadcast or a result from the edit screen reloads the list.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SceneListAdapter;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.ui.activity.EditSceneActivity;
import com.zalnelin.ismartandroid2.ui.activity.PerformSceneActivity;
import com.zalnelin.ismartandroid2.ui.widge.CustomerDialog;
import com.zalnelin.ismartandroid2.ui.widge.DragGridViewItem;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridView;
import com.zalnelin.ismartandroid2.ui.widge.OnRearrangeListener;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends Fragment {
	/**
	 * Grid whose status flag is true while in edit (selection) mode; its child views sit at the
	 * same indexes as dragGridViewItems.
	 */
	private DraggableGridView dgv;

	private Button editButton;

	private Button delButton;

	/**
	 * Replaced by a new adapter on every init(), so it always wraps the current list.
	 */
	private SceneListAdapter mAdapter;

	/**
	 * Created lazily on the first entry into edit mode and reused after that.
	 */
	private PopupWindow popupWindow;
	/**每一个场景的信息 **/
	private List<DragGridViewItem> dragGridViewItems = new ArrayList<DragGridViewItem>();

	public static SceneFragment instantiation(int position) {
		SceneFragment fragment = new SceneFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scene_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		GLog.d("","onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		dgv = (DraggableGridView) view.findViewById(R.id.views);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Square cells one third of the screen width, so three fit per row; a 1080-pixel-wide
		// screen gives 360 by 360 cells.
		dgv.setCellWidth(dm.widthPixels / 3);
		dgv.setCellHeight(dm.widthPixels / 3);
		editButton = (Button) view.findViewById(R.id.editBtn);
		setListeners();
		init();
		// Paired with the unregister in onDestroyView; the receiver reloads the grid when scenes
		// change elsewhere.
		getActivity().registerReceiver(receiver,
                new IntentFilter("com.guogee.ui.scenechange"));
		GLog.d("","onViewCreated end");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// Only the "not registered" failure is ignored, so a repeated teardown does not crash;
			// any other IllegalArgumentException is rethrown.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the whole view while the fragment's menu is not visible and shows it again when it
		// is.
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	private BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.guogee.ui.scenechange")) {
				// The list and the views are cleared before init() so the reload does not append
				// to the old tiles.
				dragGridViewItems.clear();
				dgv.removeAllViews();
				init();
				dgv.invalidate();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the edit-scene launch from itemOnClick; result code 1 means the list
		// must be reloaded from the database.
		if (requestCode == 1 && resultCode == 1) {
			loadData();
			mAdapter.setItemData(dragGridViewItems);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按鈕点击事件 包括
	 * 编辑/确认点击按钮
	 * 拖动监听器
	 * 每一项点击事件
	 */
	private void setListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read before it is flipped below, so true here means the user is
				// leaving edit mode.
				if (dgv.getStatus()) {
					editStateSwitch(false);
					editButton.setText(R.string.del);
					popupWindow.dismiss();
				} else {
					editStateSwitch(true);
					editButton.setText(R.string.cancle);
					showPopupWindow();
				}
				// The flag is flipped after the popup and icons are updated; the branches above
				// depend on the old value.
				dgv.setStatus(!dgv.getStatus() ? true : false);

				// After leaving edit mode, the last child (the add tile) gets its status icon
				// hidden.
				if (!dgv.getStatus()) {
					ImageView imgV = (ImageView) dgv.getChildAt(
							dgv.getChildCount() - 1).findViewById(
							R.id.status_img);
					imgV.setVisibility(View.INVISIBLE);
				}
				dgv.invalidate();
			}
		});
		dgv.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				rearrangeData(oldIndex, newIndex);
			}
		});

		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (dgv.getStatus()) {
					itemEditStatusOnClick(view, position);
				} else {
					itemOnClick(position);
				}
			}
		});
	}

	private void editStateSwitch(boolean isEdit) {
		// Stops before the last child so the add tile never shows a selection icon; each icon is
		// reset to unselected.
		for (int i = 0; i < dgv.getChildCount() - 1; i++) {
			View v = dgv.getChildAt(i);
			if (v != null) {
				ImageView imgState = (ImageView) v.findViewById(R.id.status_img);
				imgState.setImageResource(R.drawable.zq_scene_unselect_icon);
				imgState.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
			}
		}
		// Leaving edit mode also clears every item's check flag, so no selection carries over into
		// the next edit session.
		if (isEdit == false) {
			for (DragGridViewItem tempItem : dragGridViewItems) {
				tempItem.setCheckMode(false);
			}
		}
	}

	private void itemOnClick(int position) {
		// The last entry is always the add tile appended by loadData.
		if (position == dragGridViewItems.size() - 1) {
			List<SceneModel> list = SceneManager.getInstance().listScenesMapsOrderByOrders();
			Intent intent = new Intent(getActivity(), EditSceneActivity.class);
			if (list.size() > 0) {
				// The new scene is ordered after the highest existing one; if the last scene has
				// orders 4, the new one gets 5. With no scenes it gets 1.
				intent.putExtra("orders", list.get(list.size() - 1).getOrders() + 1);
			} else {
				intent.putExtra("orders", 1);
			}
			startActivityForResult(intent, 1);
		} else {
			GLog.d("sky", "senceFragment");
			GLog.d("sky", "senceFragment title :" + dragGridViewItems.get(position).getItemName());
			Bundle bundle = new Bundle();
			bundle.putString("title", dragGridViewItems.get(position).getItemName());
			Intent intent = new Intent(getActivity(), PerformSceneActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 編輯狀態下某項的點擊事件 顯示{選中}與{取消選中}
	 * @param v
	 * @param position
	 */
	private void itemEditStatusOnClick(View v, int position) {
		dragGridViewItems.get(position).setCheckMode(!dragGridViewItems.get(position).getCheckMode());
		ImageView imgState = (ImageView) v.findViewById(R.id.status_img);
		imgState.setImageResource(dragGridViewItems.get(position).getCheckMode() ? R.drawable.zq_add_choose_selected_icon
				: R.drawable.zq_scene_unselect_icon);
		checkShowDelBtn();
	}

	/**
	 * Enables the delete button and shows its active background as soon as one item is checked;
	 * otherwise it is disabled and greyed. This does nothing before the popup has created the
	 * button.
	 */
	private void checkShowDelBtn() {
		if (delButton != null) {
			for (DragGridViewItem item : dragGridViewItems) {
				if (item.getCheckMode() == true) {
					delButton.setClickable(true);
					delButton.setBackgroundResource(R.drawable.zq_scene_del);
					return;
				}
			}
			delButton.setClickable(false);
			delButton.setBackgroundResource(R.drawable.zq_public_red_btn_c);
		}

	}
	/**
	 * 刪除按鈕
	 */
	private void showPopupWindow() {

		// The popup view and the delete listener are built only once.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popmenu, null);
			if (delButton == null) {
				delButton = (Button) view.findViewById(R.id.del_btn);
				delButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removePitchOnData();
					}
				});
			}
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.popuStyle);
			popupWindow.setFocusable(false);
		}
		// Every new edit session starts with nothing selected, so the delete button starts
		// disabled.
		delButton.setClickable(false);
		delButton.setBackgroundResource(R.drawable.zq_public_red_btn_c);
		popupWindow.showAtLocation((View) getActivity().findViewById(
				R.id.main_layout), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 刪除場景邏輯
	 */
	private void removePitchOnData(){
		// Collects the number and names of the checked scenes; the names let SchemaManager report
		// whether any automation refers to them.
		int count = 0;
		List<String>listCon = new ArrayList<String>();
		for (int i = 0; i < dragGridViewItems.size(); i++) {
			DragGridViewItem item = dragGridViewItems.get(i);
			if(item.getCheckMode()){
				count++;
				listCon.add(item.getItemName());
			}
		}
		boolean affected = SchemaManager.getInstance().affectedAutoInSenceName(listCon);
		String shotTest ;
		// Both message formats take the selected count; only the wording differs, depending on
		// whether automations are affected.
		if (affected) {
			shotTest = getResources().getString(R.string.are_you_sure_delete);
			shotTest = String.format(shotTest, count);
		} else {
			shotTest = getResources().getString(R.string.are_you_sure_delete_no_effect);
			shotTest = String.format(shotTest, count);
		}

		CustomerDialog cd = new CustomerDialog(getActivity(), new CustomerDialog.onDialog() {
			@Override
			public void onDialogEnsure() {
				// Nothing is deleted until the user confirms.
				removeData();
			}

			@Override
			public void onDialogDismiss() {
			}
		}, getResources().getString(R.string.zq_nitoce_title),shotTest, getResources()
				.getString(R.string.ok), getResources().getString(
				R.string.cancle));
		cd.show();
	}
	
	private void removeData() {
		// Deletes the scene's actions by name, clears its name from the schemas, and then deletes
		// the scene row by id.
		for (int i = 0; i < dragGridViewItems.size(); i++) {
			DragGridViewItem item = dragGridViewItems.get(i);
			if (item.getCheckMode()==true) {
				SceneActionManager.getInstance().deleteSceneActionTypeBySceneNamme(item.getItemName());
				SchemaManager.getInstance().setSenceNameNull(item.getItemName());
				SceneManager.getInstance().deleteScence(item.getDataBaseId());
				// The list entry and the view share the same index, so both are removed together.
				dragGridViewItems.remove(i);
				dgv.removeViewAt(i);
				// Steps back so the element that shifted into slot i is checked next. With items 1
				// and 2 checked, removing 1 moves the old 2 into slot 1, and the decrement makes
				// the loop check slot 1 again.
				i--;
			}
		}
		editButton.setText(R.string.del);
		popupWindow.dismiss();
		editStateSwitch(false);
		dgv.setStatus(false);
		mAdapter.setItemData(dragGridViewItems);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 拖动后重新编排数据
	 */
	private void rearrangeData(int oldIndex, int newIndex) {
		// Moves the item. Dragging from 0 to 2 turns [A, B, C] into [B, C] and then into [B, C,
		// A].
		DragGridViewItem item = dragGridViewItems.remove(oldIndex);
		dragGridViewItems.add(newIndex, item);
		updataDatabase();
	}

	/**
	 * 更新数据库的拖动
	 */
	private void updataDatabase() {
		// Copies only the database ids into a new list, so the background thread never reads
		// dragGridViewItems while the UI thread changes it.
		List<DragGridViewItem> tempItems = new ArrayList<DragGridViewItem>();
		DragGridViewItem dataItem;
		for (DragGridViewItem tempItem : dragGridViewItems) {
			dataItem = new DragGridViewItem();
			dataItem.setDataBaseId(tempItem.getDataBaseId());
			tempItems.add(dataItem);
		}
		new Thread(new UpdateDatabase(getActivity(), tempItems)).start();
	}

	private class UpdateDatabase implements Runnable {
		private List<DragGridViewItem> iItemsList;

		public UpdateDatabase(Context context, List<DragGridViewItem> iItemsList)
		{
			this.iItemsList = iItemsList;
		}

		@Override
		public void run() {
			for (int i = 0; i < iItemsList.size(); i++) {
				// Each scene's order becomes its position in the list, counting from 0.
				SceneManager.getInstance().updateScenceOrderById(i, iItemsList.get(i).getDataBaseId());
			}
			iItemsList = null;
		}
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadData();
		// The adapter holds the same list object that the other methods change directly.
		mAdapter = new SceneListAdapter(getActivity(), dragGridViewItems);
		dgv.setAdapter(mAdapter);
	}

	private void loadData() {
		List<SceneModel> list = SceneManager.getInstance().listScenesMapsOrderByOrders();
		dragGridViewItems.clear();
		for (SceneModel sceneModel : list) {
			DragGridViewItem item = new DragGridViewItem();
			// The stored image value is parsed with Integer.parseInt into an icon resource id, so
			// it must hold a numeric string.
			item.setItemIcon(Integer.parseInt(sceneModel.getImg()));
			String name = sceneModel.getName();
			item.setItemName(name);
			item.setSceneMap(sceneModel);
			dragGridViewItems.add(item);
		}
		// The trailing add tile has icon -1 and no scene model; itemOnClick and editStateSwitch
		// rely on it being last.
		DragGridViewItem add = new DragGridViewItem();
		add.setItemIcon(-1);
		add.setItemName(getString(R.string.add));
		dragGridViewItems.add(add);
	}
}
