/*
 * Shows a title-less activity with a grid of stored colours and hands the tapped colour back to
 * the caller. On creation it fills two parallel lists: eight localized titles, and one ColorObj
 * for each colour ColorManager returns. The inner adapter draws a cell per colour from those lists
 * by position. Tapping a cell puts that colour's red, green, blue and white values into an Intent,
 * sets result code 1 and finishes, so the starting activity reads the pick in onActivityResult.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.ColorObj;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.ColorManager;
import com.zalnelin.ismartandroid2.model.ColorModel;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

public class ColorDialog extends Activity implements View.OnClickListener {
	private GridView gridview;
	private ColorAdapter dapter;
	/**
	 * Titles and colours are paired by index, so grid position n shows colorTitles entry n beside
	 * the swatch for colorObjs entry n.
	 */
	private ArrayList<String> colorTitles = new ArrayList<String>();
	private ArrayList<ColorObj> colorObjs = new ArrayList<ColorObj>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_color_dialog);
		initView();
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
		// Both lists are filled before the adapter is attached, so its first getCount already sees
		// every colour.
		loadData();
		dapter = new ColorAdapter(this);
		gridview.setAdapter(dapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	private void loadData() {

		// Builds the keys color1 through color8 and looks up each one by reflection as a field of
		// R.string, so exactly eight titles are added. A key with no matching string resource
		// falls back to the plain word color.
		for (int i = 1; i < 9; i++) {
			String theString = "color" + Integer.toString(i);
			try {
				theString = getString(R.string.class.getField(theString).getInt(null));
			} catch (Exception E) {
				theString = "color";
			}
			colorTitles.add(theString);
		}
		
		List<ColorModel> colorList = ColorManager.getInstance().getAllColor();
		for (int i = 0; i < colorList.size(); i++) {
		int redValue =	colorList.get(i).getRed();
		int greenValue =	colorList.get(i).getGreen();
		int blueValue =	colorList.get(i).getBlue();
		int whiteValue =	colorList.get(i).getWhite();
		// getPerc must hold a parseable float, because Float.parseFloat throws on null or other
		// text and nothing here catches it.
		float percValue= Float.parseFloat(colorList.get(i).getPerc());
		GLog.d("TAG", "reb===="+redValue + "  greenValue====" +greenValue + "  blueValue====" + blueValue + "  whiteValue=========" +whiteValue);
		ColorObj  obj= new ColorObj(redValue, greenValue, blueValue, whiteValue, percValue);
		colorObjs.add(obj);
		}

	}

	public class ColorAdapter extends BaseAdapter {
		private Context context;
		private ImageView gridBg, lightCurrentColor;
		private TextView titleStr;

		public ColorAdapter(Context mContext) {
			this.context = mContext;

		}

		@Override
		public int getCount() {
			return colorObjs.size();
		}

		@Override
		public Object getItem(int position) {
			return colorTitles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call instead of reusing convertView; the three view
			// fields only hold the cell currently being built.
			View view = LayoutInflater.from(context).inflate(R.layout.add_color_dialog_grid, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			lightCurrentColor = (ImageView) view.findViewById(R.id.lightCurrentColor);
			titleStr = (TextView) view.findViewById(R.id.text);
			titleStr.setText(colorTitles.get(position));
			// Any white value above zero draws a pure white swatch whatever the RGB. For example,
			// red 255, green 0, blue 0 with white 10 is drawn white, while the same colour with
			// white 0 draws Color.rgb(255, 0, 0).
			if (colorObjs.get(position).getWhiteValue() > 0) {
				lightCurrentColor.setBackgroundColor(Color.WHITE);
			} else {
				lightCurrentColor.setBackgroundColor(Color.rgb(colorObjs.get(position).getRedValue(), colorObjs.get(position).getGreenValue(),
						colorObjs.get(position).getBlueValue()));
			}
			return view;
		}

	}

	@Override
	public void onClick(View v) {

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent data = new Intent();
			data.putExtra("red", colorObjs.get(position).getRedValue());
			data.putExtra("green", colorObjs.get(position).getGreenValue());
			data.putExtra("blue", colorObjs.get(position).getBlueValue());
			data.putExtra("white", colorObjs.get(position).getWhiteValue());
			// Result code 1 carries the four channel extras; the perc value is not passed back.
			setResult(1, data);
			finish();

		}
	}
}
