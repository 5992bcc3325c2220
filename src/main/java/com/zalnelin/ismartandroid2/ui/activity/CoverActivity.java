/*
 * Shows twelve cover drawables in a grid and returns the one the user picks. The index passed in
 * as COVER_INDEX marks one cell with an overlay image. Tapping a cell stores its position,
 * redraws, returns the position under COVER_INDEX with result code 10 and closes the screen. The
 * back button closes without setting a result.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;

/**
 * 选择封面图
 */
public class CoverActivity extends Activity {

	private GridView gridview;
	private CoverAdapter dapter;
	private int [] icons={R.drawable.zq_cover_icon1,R.drawable.zq_cover_icon2,R.drawable.zq_cover_icon3,R.drawable.zq_cover_icon4,R.drawable.zq_cover_icon5,
			R.drawable.zq_cover_icon6,R.drawable.zq_cover_icon7,R.drawable.zq_cover_icon8,R.drawable.zq_cover_icon9,R.drawable.zq_cover_icon10,
			R.drawable.zq_cover_icon11,R.drawable.zq_cover_icon12};
	private ArrayList<Integer> coverImgDate=new ArrayList<Integer>();
	/**
	 * Selected position shared with the adapter; it stays -1, selecting none, only when no extras
	 * arrive. If extras exist but lack the key, Bundle.getInt returns 0, so the first cover is
	 * selected.
	 */
	private int index=-1;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.cover_layout);
		Bundle bundle=getIntent().getExtras();
		if (bundle != null) {
			index=bundle.getInt("COVER_INDEX");
		}
		initView();
	}
	
	private void initView(){
		gridview = (GridView) findViewById(R.id.gridview);

		for (int i = 0; i < icons.length; i++) {
			coverImgDate.add(icons[i]);
		}

		// 给GridView设置数据适配器
		dapter=new CoverAdapter(this, coverImgDate);
		gridview.setAdapter(dapter);
		// 将GridView中的控件的点中的背景颜色设置成透明
		gridview.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		gridview.setOnItemClickListener(new ItemClickListener());
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CoverActivity.this.finish();
			}
		});
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position equals the index into icons, because the list is filled in the same
			// order.
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();
			
			Intent intent = new Intent();
			intent.putExtra("COVER_INDEX",position);
			// The caller reads the chosen position back from COVER_INDEX under result code 10.
			setResult(10, intent);
			CoverActivity.this.finish();
		}

	}

	public class CoverAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Integer> imgDate;
		private ImageView gridBg;

		/**
		 * This constructor leaves the image list unset; only the two-argument one is used here.
		 */
		public CoverAdapter(Context mContext) {
			this.context = mContext;
		}

		public CoverAdapter(Context mContext, ArrayList<Integer> list) {
			this.context = mContext;
			this.imgDate = list;
		}

		@Override
		public int getCount() {
			return imgDate.size();
		}

		@Override
		public Object getItem(int position) {
			return imgDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setClickBackgroud(int i) {
			index = i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell and draws the cover as its background; only the cell
			// at the selected index also gets the overlay image in front.
			View view = LayoutInflater.from(context).inflate(
					R.layout.cover_grid_item, null);

			gridBg = (ImageView) view.findViewById(R.id.grid_bg);

			// 将封面图设为背景
			gridBg.setBackgroundResource(imgDate.get(position));

			if (position == index) {
				gridBg.setImageResource(R.drawable.zq_scene_cover_b);
			}
			return view;
		}
	}

}
