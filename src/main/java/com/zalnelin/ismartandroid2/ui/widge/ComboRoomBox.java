/*
 * Implements a drop-down selector: a header inflated from combo_box with a label and an arrow,
 * plus a ListView in a PopupWindow that opens above the header. The header text comes from a
 * configurable key (colName, "name" by default), then a "room" value looked up in R.string by
 * reflection, then "type", while list rows always use the fixed "name" key, then room, then type.
 * setContents stores the data and sets the initial header text. Header or arrow clicks build the
 * popup once and toggle it through the open flag, and picking a row updates the header, notifies
 * the listener and closes the popup.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ComboRoomBox extends LinearLayout {
	/**
	 * ListView条目视图点击事件接口
	 * 
	 * 
	 */
	public interface listItemClickListener {
		/**
		 * Called after the header text has been updated and before the popup is dismissed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}
	/**
	 * 是否打开下拉菜单
	 */
	private boolean open = false;
	private LinearLayout layout_main;
	/**
	 * Kept as a field because showPop uses its height to place the popup above the header.
	 */
	private LinearLayout lin;
	private ImageView iv_arrow;
	private TextView text;
	private RelativeLayout layout_combo;
	private listItemClickListener itemClickListener;
	private PopupWindow popupWindow;
	private ListView list;
	/**
	 * Shared by the adapter and the item-click handler, both indexing it by row position;
	 * setContents replaces it together with the adapter.
	 */
	private List<Map<String, String>> maps;
	private Animation anim_up;
	private Animation anim_down;
	private Context mContext;
	/**
	 * Key whose value is shown in the header when it is present.
	 */
	private String colName="name";
	/**
	 * Rows reuse convertView when given and put their label in the R.id.name TextView of
	 * combo_box_item, reading items from the outer maps field.
	 */
	private class SpinnerArrayAdapter extends ArrayAdapter<Map<String, String>> {
		private LayoutInflater mInflater;
		private int mResource;

		public SpinnerArrayAdapter(Context context, int textViewResourceId,
				List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);
			mResource = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if (convertView == null) {
				view = mInflater.inflate(mResource, parent, false);
			} else {
				view = convertView;
			}

			TextView textView = (TextView) view.findViewById(R.id.name);
			// Rows use "name" whatever colName is, so after setColName with another key the header
			// and the rows can show different fields.
			if (maps.get(position).get("name") != null) {
				textView.setText(maps.get(position).get("name"));
			} else if (maps.get(position).get("room") != null) {
				String room = maps.get(position).get("room");
				// 以"guogee_"开头的房间名是字符串资源名，通过反射取本地化文本
				if (room.contains("guogee_")) {
					try {
						Class res = R.string.class;
						Field field = res.getField(room);
						int strId = field.getInt(null);
						room = mContext.getString(strId);
					} catch (Exception e) {
						room = maps.get(position).get("room");
					}

				}
				textView.setText(room);
			} else if (maps.get(position).get("type") != null) {
				textView.setText(maps.get(position).get("type"));
			}
			return view;
		}

	}

	public ComboRoomBox(Context context) {
		super(context);
		init(context);
	}

	public ComboRoomBox(Context context, //
			AttributeSet attributeSet) {
		// Reads no custom attributes, unlike the two-argument constructor of the camera box.
		super(context, attributeSet);
		init(context);
	}

	/**
	 * Affects only later setContents calls and item clicks, so call it before setContents for the
	 * initial header to use the new key.
	 */
	public void setColName(String columnName){
		this.colName=columnName;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;

		LayoutParams lParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.combo_box, null);
		layout_main.setLayoutParams(lParams);
		// layout_main was inflated without a parent, so the MATCH_PARENT params set above are the
		// ones it gets here.
		addView(layout_main);
		this.lin = (LinearLayout) layout_main
				.findViewById(R.id.comboLin);

		iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
		text = (TextView) layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main.findViewById(R.id.comboRel);
		list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		/**
		 * 为"打开关闭"按钮添加点击事件
		 */
		lin.setOnClickListener(clickListener);
		layout_combo.setOnClickListener(clickListener);
		iv_arrow.setOnClickListener(clickListener);
		initAnim();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				// Checks colName then room but not "type", unlike setContents, so picking a row
				// that has only "type" leaves the header unchanged.
				if (maps.get(position).get(colName) != null) {
					text.setText(maps.get(position).get(colName));
				} else if (maps.get(position).get("room") != null) {
					String room = maps.get(position).get("room");
					if (room.contains("guogee_")) {
						try {
							Class res = R.string.class;
							Field field = res.getField(room);
							int strId = field.getInt(null);
							room = mContext.getString(strId);
						} catch (Exception e) {
							room = maps.get(position).get("room");
						}

					}
					text.setText(room);
				}
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				popDismiss();
				open = true;
			}
		});

	}

	/**
	 * 设置ListView的内容
	 * 
	 * @param maps
	 *            元素是Map<String,String>的List（Map的key=name）
	 * @param currentItem
	 *            启动时默认显示的项
	 */
	public void setContents(List<Map<String, String>> maps, int currentItem) {
		this.maps = maps;
		// Out-of-range indexes leave the header untouched; in range, a map lacking colName but
		// holding a room value shows the resolved room text instead.
		if (currentItem >= 0 && currentItem < maps.size()) {
			if (maps.get(currentItem).get(colName) != null) {
				text.setText(maps.get(currentItem).get(colName));
			} else if (maps.get(currentItem).get("room") != null) {
				String room = maps.get(currentItem).get("room");
				if (room.contains("guogee_")) {
					try {
						Class res = R.string.class;
						Field field = res.getField(room);
						int strId = field.getInt(null);
						room = mContext.getString(strId);
					} catch (Exception e) {
						room = maps.get(currentItem).get("room");
					}

				}
				text.setText(room);
			} else if (maps.get(currentItem).get("type") != null) {
				text.setText(maps.get(currentItem).get("type"));
			}
		}
		SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(mContext,
				R.layout.combo_box_item, maps);
		list.setAdapter(adapter);

	}

	/**
	 * 为ListView条目视图添加点击事件
	 * 
	 * @param clickListener
	 */
	public void setItemClickListener(listItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comboLin:
			case R.id.arrow:
				// Builds the window once before operatePop, which needs it to exist; only comboLin
				// and arrow ids get here, other ids such as comboRel fall to default.
				initPopUpWindow();
				operatePop();
				break;
			default:
				break;
			}
		}
	};

	private void initAnim() {
		anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
		LinearInterpolator lin = new LinearInterpolator();
		anim_up.setInterpolator(lin);
		anim_up.setFillAfter(true);
		anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
		anim_down.setInterpolator(lin);
		anim_down.setFillAfter(true);
	}

	/**
	 * popupWindow初始化
	 */
	private void initPopUpWindow() {
		// Deferred to the first click because layout_combo.getWidth() is 0 before layout; the
		// height is four item heights, e.g. 48px items give 192px.
		if (popupWindow == null) {
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			LinearLayout pop_layout = new LinearLayout(mContext);
			pop_layout.setOrientation(LinearLayout.VERTICAL);
			pop_layout.addView(list, lp);
			
			 popupWindow = new PopupWindow (pop_layout, layout_combo.getWidth(),  (int)this.getResources().getDimension(R.dimen.combo_box_item_height)*4, true);
		
			
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			// Fires for every dismissal, including outside touches, restoring the down arrow and
			// letting the next click reopen the list.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					startDownAnim();
					open = true;
				}
			});
			// Set only when the window is created, so the operatePop that follows shows it.
			open = true;
		}
	}

	/**
	 * 复合框的点击事件
	 */
	private void operatePop() {
		// Toggles on the flag rather than on isShowing; showPop and popDismiss each still check
		// the window state before acting.
		if (open) {
			showPop();
			open = false;
		} else {
			popDismiss();
			open = true;
		}
	}

	/**
	 * 取消复合框弹出的ListView
	 */
	private void popDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			startDownAnim();
			popupWindow.dismiss();
		}
	}

	/**
	 * 显示Popup
	 */
	private void showPop() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			startUpAnim();
			int[] location = new int[2];
			layout_combo.getLocationOnScreen(location);
			// Replaces the scaleStyle set at creation before every show.
			popupWindow.setAnimationStyle(R.style.scaleStyleOther);
			// Gravity 0 places the popup by its top-left corner; y is the combo's screen top minus
			// the popup height minus the header height, e.g. top 800, popup 192 and header 60 give
			// y 548.
			popupWindow.showAtLocation(layout_combo, 0,location[0], location[1]-popupWindow.getHeight()-this.lin.getHeight());	
		}
	}

	private void startUpAnim() {
		// Clearing first stops a rotation still in progress so the new one starts from its own
		// beginning.
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_up);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_up);
	}

	private void startDownAnim() {
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_down);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_down);
	}

}
