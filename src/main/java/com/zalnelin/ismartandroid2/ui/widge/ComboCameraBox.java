/*
 * Builds a drop-down selector: a header inflated from combo_camera_box with a label, a
 * selected-value text and an arrow, plus a ListView shown inside a PopupWindow. setContents hands
 * a list of string maps to an adapter that labels each row by its "name" key or, failing that, a
 * "room" value looked up in R.string by reflection. A click on the header or the arrow builds the
 * popup the first time and then toggles it through the open flag. Picking a row updates the
 * selected text, passes the click to the registered listener and dismisses the popup, and the
 * arrow image and its rotation follow each show and dismiss.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ComboCameraBox extends LinearLayout {
	/**
	 * ListView条目视图点击事件接口
	 *
	 *
	 */
	public interface listItemClickListenerCamera {
		/**
		 * Called after the box has set its own selected text and before the popup is dismissed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id);
	}
	/**
	 * 是否打开下拉菜单
	 */
	private boolean open = false;
	private LinearLayout layout_main;
	private ImageView iv_arrow;
	private TextView text;
	private TextView choosedText;
	private RelativeLayout layout_combo;
	private listItemClickListenerCamera itemClickListener;
	private PopupWindow popupWindow;
	private ListView list;
	/**
	 * Same list the adapter is built on; getView and the item-click handler both index it by row
	 * position, and setContents replaces it together with the adapter so the two stay in step.
	 */
	private List<Map<String, String>> maps;
	private Animation anim_up;
	private Animation anim_down;
	private Context mContext;

	/**
	 * 设置背景框图片
	 */
	private Drawable backDrawable;
	/**
	 * Rows inflate combo_box_item, reuse convertView when given, and put their label in its
	 * R.id.name TextView; items are read from the outer maps field rather than from getItem.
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
			// "name" wins over "room"; when a row has neither key the TextView is left as it was
			// inflated or recycled.
			if (maps.get(position).get("name") != null) {
				textView.setText(maps.get(position).get("name"));
			} else if (maps.get(position).get("room") != null) {
				String room = maps.get(position).get("room");
				// 以"guogee_"开头的房间名是字符串资源名，通过反射取本地化文本
				if (room.contains("guogee_")) {
					// The room value is used as a field name in R.string, whose static int value
					// is the resource id that getString turns into localized text; any failure,
					// such as no field of that name, falls back to the raw room value. The test is
					// contains, so the marker may appear anywhere in the value.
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
			}
			return view;
		}

	}

	public ComboCameraBox(Context context) {
		super(context);
		init(context);
	}

	public ComboCameraBox(Context context, //
						  AttributeSet attributeSet) {
		super(context, attributeSet);

		 // Read before init, because init applies backDrawable to the comboLin background only if
		 // it is already set; the one-argument constructor leaves it null, so the layout's own
		 // background stays. Index 0 is the first attribute of the ComboCameraBox styleable, and
		 // recycle runs only after the drawable is taken.
		 TypedArray  mTypedArray = context.obtainStyledAttributes(attributeSet,R.styleable.ComboCameraBox);
		 //获取自定义属性和默认值
		backDrawable =  (mTypedArray.getDrawable(0));
		init(context);

		mTypedArray.recycle();

	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;

		LayoutParams lParams = new LayoutParams(  LayoutParams.MATCH_PARENT,
				   LayoutParams.MATCH_PARENT);
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.combo_camera_box, null);
		layout_main.setLayoutParams(lParams);
		// layout_main was inflated without a parent, so the MATCH_PARENT params set above are the
		// ones it gets when added to this box.
		addView(layout_main);
		LinearLayout lin = (LinearLayout) layout_main
				.findViewById(R.id.comboLin);
		if (backDrawable != null) {
			GLog.v("LZP", "backDrawable != null");
			lin.setBackgroundDrawable(backDrawable);
		}else{
			GLog.v("LZP", "backDrawable == null");
		}

		iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
		text = (TextView) layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main.findViewById(R.id.comboRel);	
		choosedText = (TextView) layout_main.findViewById(R.id.zq_camera_message);
		// Created here but only placed inside the popup on the first header click.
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
				// Only the "name" key updates the selected text; a row labelled from "room" leaves
				// the previous selection shown.
				if(maps.get(position).get("name")!=null){
					choosedText.setText(maps.get(position).get("name"));
				}
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				// open goes back to true so the next header click reopens the list.
				popDismiss();
				open = true;
			}
		});

	}

	/**
	 * 设置"打开复合框的窗口"的内容
	 *
	 * @param tag
	 *            要显示的文本数据
	 */
	public void setContents(String tag) {
		text.setText(tag);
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
		// The initial text is set only for an in-range index whose map has "name"; with three
		// maps, currentItem 3 or -1 leaves the text unchanged.
		if (currentItem >= 0 && currentItem < maps.size() && maps.get(currentItem).get("name") != null) {
			choosedText.setText(maps.get(currentItem).get("name"));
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
	public void setItemClickListener(listItemClickListenerCamera clickListener) {
		this.itemClickListener = clickListener;
	}

	/**
	 * Only clicks whose source id is comboLin or arrow toggle the popup; any other id, including
	 * comboRel, reaches the default case.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comboLin:
			case R.id.arrow:
				// initPopUpWindow has to run first so that operatePop finds a window to show; it
				// builds one only once.
				initPopUpWindow();
				operatePop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both rotations are linear and keep their end state, so the arrow stays at the angle of the
	 * last animation until the next one starts.
	 */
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
		// Built on the first click, not in init, because layout_combo.getWidth() is 0 before
		// layout; the width stays fixed at that first value. The height is four item heights, e.g.
		// a 48px item height gives 192px, so longer lists scroll.
		if (popupWindow == null) {
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			LinearLayout pop_layout = new LinearLayout(mContext);
			pop_layout.setOrientation(LinearLayout.VERTICAL);
			pop_layout.addView(list,lp);

			 popupWindow = new PopupWindow (pop_layout, layout_combo.getWidth(),  (int)this.getResources().getDimension(R.dimen.combo_box_item_height)*4, true);

			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			// Runs on every dismissal, including outside touches, so the arrow and the open flag
			// are restored there too; after popDismiss the down animation is therefore started a
			// second time.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					startDownAnim();
					open = true;
				}
			});
			// Set only when the window is first built, so the operatePop call that follows shows
			// it.
			open = true;
		}
	}

	/**
	 * 复合框的点击事件
	 */
	private void operatePop() {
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
			// NO_GRAVITY places the popup's top-left on the combo's top-left screen position,
			// covering it.
			popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY,location[0], location[1]);	
		}
	}

	private void startUpAnim() {
		// Clearing first stops a rotation still in progress so the new one starts from its own
		// beginning; the image swap gives the arrow the matching drawable.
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
