/*
 * Builds a drop-down selector: a labelled box with an arrow that, when tapped, opens a popup list
 * of map rows and copies the chosen row's text into the label. setContents supplies the rows, sets
 * the starting label and attaches the adapter; the popup itself is only built on the first tap.
 * The open flag and the popup's dismiss listener together decide whether a tap shows or hides the
 * list, and the arrow rotates up on show and down on hide. Text comes from the first key present
 * among colName, room and type, and room values containing guogee_ are resolved as string resource
 * names.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class ComboBox extends LinearLayout {

	private Context mContext;
	private LinearLayout layout_main;
	private RelativeLayout layout_combo;

	private PopupWindow popupWindow;
	/**
	 * True means the next tap shows the popup, false that it hides it. It starts false and becomes
	 * true when the popup is first built, after an item is picked, and on every dismiss.
	 */
	private boolean open = false;
	private TextView text;
	private ImageView iv_arrow;
	private ListView list;
	private Animation anim_up;
	private Animation anim_down;
	private listItemClickListener itemClickListener;
	private List<Map<String, String>> maps;
	/**
	 * First key read when writing the label; it defaults to name and setColName changes it.
	 */
	private String colName = "name";

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The box, the inner row and the arrow all share this listener, but only the comboLin
			// and arrow ids reach the popup code; any other id, comboRel included, falls through
			// and does nothing.
			switch (v.getId()) {
			case R.id.comboLin:
			case R.id.arrow:
				initPopUpWindow();
				operatePop();
				break;
			}
		}
	};

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ComboBox(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Key whose value is shown in the label when it is present.
	 */
	public void setColName(String name) {
		this.colName = name;
	}

	private void init(Context context) {
		this.mContext = context;
		LayoutParams App = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.combo_box, null);
		layout_main.setLayoutParams(App);
		addView(layout_main);
		LinearLayout lin = (LinearLayout) layout_main.findViewById(R.id.comboLin);
		iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
		text = (TextView) layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main.findViewById(R.id.comboRel);
		// The list is created in code and placed inside the popup later, so it already exists when
		// setContents gives it an adapter.
		list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);

		lin.setOnClickListener(clickListener);
		layout_combo.setOnClickListener(clickListener);
		iv_arrow.setOnClickListener(clickListener);

		initAnim();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row's index in maps. The label is taken from colName first, then
				// room, then type; a row with none of these leaves the label as it was.
				if (maps.get(arg2).get(colName) != null) {
					text.setText(maps.get(arg2).get(colName));
				} else if (maps.get(arg2).get("room") != null) {
					String room = maps.get(arg2).get("room");
					// A value containing guogee_ is used as an R.string field name and replaced by
					// that localized text through reflection; if no such field exists, the raw
					// value is shown.
					if (room.contains("guogee_")) {
						try {
							Field field = R.string.class.getField(room);
							room = mContext.getString(field.getInt(null));
						} catch (Exception E) {
							// value need to be set if string can't be found
							room = maps.get(arg2).get("room");
						}

					}
					text.setText(room);
				} else if (maps.get(arg2).get("type") != null) {
					text.setText(maps.get(arg2).get("type"));
				}

				if (itemClickListener != null) {
					itemClickListener.onItemClick(arg0, arg1, arg2, arg3);
				}

				// The list is hidden and open is set, so the next tap on the box shows it again.
				popDismiss();
				open = true;
			}
		});
	}

	/**
	 * maps must be non-null because its size is read. An out-of-range currentItem such as -1
	 * leaves the label unchanged but still installs the adapter.
	 */
	public void setContents(List<Map<String, String>> maps, int currentItem) {
		this.maps = maps;
		if (currentItem >= 0 && currentItem < maps.size()) {
			if (maps.get(currentItem).get(colName) != null) {
				text.setText(maps.get(currentItem).get(colName));
			} else if (maps.get(currentItem).get("room") != null) {
				String room = maps.get(currentItem).get("room");
				if (room.contains("guogee_")) {
					try {
						Field field = R.string.class.getField(room);
						room = mContext.getString(field.getInt(null));
					} catch (Exception E) {
						// value need to be set if string can't be found
						room = maps.get(currentItem).get("room");
					}

				}
				text.setText(room);
			} else if (maps.get(currentItem).get("type") != null) {
				text.setText(maps.get(currentItem).get("type"));
			}
		}

		// A fresh adapter is built on every call, so new rows replace the old ones the next time
		// the list draws.
		ArrayAdapter<Map<String, String>> adapter = new SpinnerArrayAdapter(mContext, R.layout.combo_box_item, maps);
		list.setAdapter(adapter);
	}

	public void setItemClickListener(listItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private void initAnim() {
		// 向上旋转
		anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
		// 向下旋转
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// One linear interpolator drives both rotations, and fillAfter holds the arrow at its end
		// angle after each animation finishes.
		anim_up.setInterpolator(linearInterpolator);
		anim_up.setFillAfter(true);
		anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
		anim_down.setInterpolator(linearInterpolator);
		anim_down.setFillAfter(true);
	}

	private void initPopUpWindow() {
		// Built once, on the first tap, when layout_combo has already been laid out, so getWidth
		// returns its measured width; later size changes are not picked up. The (int) cast applies
		// before the multiply: an item height of 48.6px gives 48 × 4 = 192px.
		if (popupWindow == null) {
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			LinearLayout pop_layout = new LinearLayout(mContext);
			pop_layout.setOrientation(LinearLayout.VERTICAL);
			pop_layout.addView(list, lp);

			// 宽度设置为layout_combo的宽度，高度设置为4项的高度
			popupWindow = new PopupWindow(pop_layout, layout_combo.getWidth(),
					(int) getResources().getDimension(R.dimen.combo_box_item_height) * 4, true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			// A touch outside closes the popup; the dismiss listener then turns the arrow down and
			// sets open, so the following tap reopens the list.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					startDownAnim();
					open = true;
				}
			});

			// A freshly built popup is closed, so the tap that built it goes straight on to show
			// it in operatePop.
			open = true;
		}
	}

	private void operatePop() {
		// If open is true the list is shown and the flag cleared; otherwise the list is hidden and
		// the flag set.
		if (open) {
			showPop();
			open = false;
		} else {
			popDismiss();
			open = true;
		}
	}

	private void popDismiss() {
		// With no popup, or a popup already hidden, nothing happens, so the down rotation is not
		// replayed.
		if (popupWindow != null && popupWindow.isShowing()) {
			startDownAnim();
			popupWindow.dismiss();
		}
	}

	private void showPop() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			startUpAnim();
			int location[] = new int[2];
			// With NO_GRAVITY the x and y are absolute screen coordinates, so the list's top-left
			// corner lands on the box's top-left and covers it.
			layout_combo.getLocationOnScreen(location); // 获取在整个屏幕内的绝对坐标
			popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY, location[0], location[1]);
		}
	}

	private void startUpAnim() {
		// Clearing first stops a rotation still running, so the new one starts from its own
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

	/**
	 * Receives the list's own click arguments after the label has been updated and before the
	 * popup closes.
	 */
	public interface listItemClickListener {
		void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3);
	}

	private class SpinnerArrayAdapter extends ArrayAdapter<Map<String, String>> {
		private int mResource;
		private LayoutInflater mInflater;

		@SuppressWarnings("unchecked")
		public SpinnerArrayAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);
			mResource = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(mResource, parent, false);
			}

			TextView textView = (TextView) view.findViewById(R.id.name);
			// Rows read the fixed key name rather than colName, then room, then type. A recycled
			// view whose row has none of these keeps the text it last showed.
			if (maps.get(position).get("name") != null) {
				textView.setText(maps.get(position).get("name"));
			} else if (maps.get(position).get("room") != null) {

				String room = maps.get(position).get("room");
				if (room.contains("guogee_")) {
					try {
						Field field = R.string.class.getField(room);
						room = mContext.getString(field.getInt(null));
					} catch (Exception E) {
						// value need to be set if string can't be found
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
}
