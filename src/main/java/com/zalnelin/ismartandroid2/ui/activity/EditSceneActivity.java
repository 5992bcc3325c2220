/*
 * Lets the user create a new scene by typing a name and choosing one of twelve cover icons, then
 * stores it through SceneManager. initView fills the grid and wires the listeners. A cover can be
 * picked by tapping the grid or by returning from CoverActivity; both set coverIndex, which
 * indexes the icons array. saveData checks the name and cover, rejects names that match an
 * existing scene's displayed name, stores the scene, and finishes with result 1.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.model.SceneModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout tipLy;
	private ImageView selectImg;
	private EditText sceneEditText;
	private GridView gridview;
	private CoverAdapter dapter;
	private SharedPreferences sp;
	static final String KEY_FIRST_USE = "KEY_FIRST_USE";
	/**
	 * Read from the launching intent's "orders" extra (default 0) and stored as the new scene's
	 * ordering value.
	 */
	private int orders = 0;
	private int[] icons = new int[]{R.drawable.zq_cover_icon1,R.drawable.zq_cover_icon2,R.drawable.zq_cover_icon3,R.drawable.zq_cover_icon4,
			R.drawable.zq_cover_icon5,R.drawable.zq_cover_icon6,R.drawable.zq_cover_icon7,R.drawable.zq_cover_icon8,
			R.drawable.zq_cover_icon9,R.drawable.zq_cover_icon10,R.drawable.zq_cover_icon11,R.drawable.zq_cover_icon12};
	/**
	 * Holds the icons in the same order, so a grid position, coverIndex and an icons index all
	 * refer to the same cover.
	 */
	private ArrayList<Integer> coverImgDate = new ArrayList<Integer>();
	/**
	 * -1 means no cover is chosen yet, and saveData refuses to save while it stays -1.
	 */
	private int coverIndex = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_scene_layout);
		initView();
		orders = getIntent().getIntExtra("orders", 0);
	}

	private void initView() {
		RelativeLayout ly = (RelativeLayout) findViewById(R.id.click_Ly);
		ly.setOnClickListener(this);
		ImageView delIco = (ImageView) findViewById(R.id.del_tip);
		delIco.setOnClickListener(this);
		tipLy = (LinearLayout) findViewById(R.id.tip_ly);
		sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		selectImg = (ImageView) findViewById(R.id.selectImg);
		sceneEditText = (EditText) findViewById(R.id.scene_name_edit);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		for(int i = 0; i < icons.length ;i++){
			coverImgDate.add(icons[i]);
		}
		dapter = new CoverAdapter(EditSceneActivity.this, coverImgDate);
		gridview.setAdapter(dapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.saveBtn:
			saveData();
			break;
		case R.id.del_tip:
			hideTip();
			break;
		case R.id.click_Ly:
			Intent intent = new Intent(EditSceneActivity.this, CoverActivity.class);
			intent.putExtra("COVER_INDEX", coverIndex);
			// Sends the current choice so the picker can show it; the reply arrives in
			// onActivityResult under request code 10.
			startActivityForResult(intent, 10);
			break;
		default:
			break;

		}
	}

	private void saveData() {
		String str = sceneEditText.getText().toString();
		// The name is checked first, so only one toast appears: with an empty name and no cover,
		// only the name prompt shows.
		if(str.equals("") || coverIndex == -1){
			if(str.equals("")){
				Toast.makeText(getApplicationContext(), R.string.edit_scene_name, Toast.LENGTH_SHORT).show();
			}else if(coverIndex == -1){
				Toast.makeText(getApplicationContext(), R.string.select_scene_cover, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		List<SceneModel> modelList = SceneManager.getInstance()
				.listScenesMapsOrderByOrders();
		// Each existing scene's displayed name is compared with the typed text; a match clears the
		// field and stops without saving.
		for (SceneModel model : modelList) {
			String name=model.getName();
			// Built-in scene names are string resource keys; resolve them to the displayed text
			if(name.contains("guogee_"))
			{
				try {
					// Looks up an R.string field whose name equals the stored name; if that fails,
					// the raw stored name is compared instead.
					Field field = (R.string.class).getField(name);
					name = getString(field.getInt(null));
				} catch (Exception e) {
					name = model.getName();
				}
			}
			if (name.equals(sceneEditText.getText().toString())) {
				sceneEditText.setText("");
				Toast.makeText(getApplicationContext(),
						R.string.rename, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		SceneModel model = new SceneModel();
		model.setName(sceneEditText.getText().toString());
		// The cover is stored as the decimal text of its index; for example, cover 3 is stored as
		// "3".
		model.setImg(""+coverIndex);
		model.setOrders(orders);
		if (SceneManager.getInstance().addScence(model)) {
			Toast.makeText(getApplicationContext(),
					R.string.save_successful, Toast.LENGTH_SHORT)
					.show();
		}
		// Runs whether or not addScence returned true; only the success toast depends on that
		// result.
		setResult(1);
		EditSceneActivity.this.finish();
	}

	private void hideTip() {
		// commit writes the flag synchronously before the tip panel is hidden.
		sp.edit().putBoolean(KEY_FIRST_USE, false).commit();
		tipLy.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data the previous choice is kept; otherwise coverIndex takes the returned
		// "COVER_INDEX" extra, defaulting to -1.
		if (data != null) {
			coverIndex = data.getIntExtra("COVER_INDEX", -1);
			selectImg.setImageResource(icons[coverIndex]);
		}
	}

	public class CoverAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Integer> imgDate;
		private ImageView gridBg;

		public CoverAdapter(Context mContext) {
			context = mContext;
		}

		public CoverAdapter(Context mContext,
				ArrayList<Integer> coverImgDate) {
			context = mContext;
			imgDate = coverImgDate;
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

		/**
		 * Writes the outer activity's index field, which getView compares against each position.
		 */
		public void setClickBackgroud(int i) {
			index = i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call, so the highlight overlay is drawn only
			// on the cell whose position matches index.
			View view = LayoutInflater.from(context).inflate(
					R.layout.cover_grid_item, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			gridBg.setBackgroundResource(imgDate.get(position));
			// Only the selected cell gets the overlay image on top of its icon background.
			if (position == index) {
				gridBg.setImageResource(R.drawable.zq_scene_cover_b);
			}
			return view;
		}
	}

	/**
	 * The highlighted grid position, -1 for none; it is set only by grid taps, not by a cover
	 * returned from CoverActivity.
	 */
	private int index = -1;

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			coverIndex=position;
			// notifyDataSetChanged redraws the grid so the overlay moves to the tapped cell.
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();

		}
	}
}
