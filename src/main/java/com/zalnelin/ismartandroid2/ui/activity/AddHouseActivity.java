/*
 * Screen for adding a room or editing an existing one, including its name, gateway and background
 * picture. onCreate reads the intent extras, then initView wires the views and the save handler
 * and works out boxIndex, which comboBoxInit then uses to preselect a gateway. A picture comes
 * from the camera (request 1), which leads on to the crop (request 3), or from the gallery
 * straight into the crop; the crop writes to the temp file whose path and URIs mkdir sets.
 * onResume shows either that temp file or the image already saved for the room. Saving writes the
 * room and its environment row; a rename also moves devices, environment, scene data, the image
 * file and its preference key to the new name.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.EnvironmentManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.EnviromentModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.ui.widge.ComboRoomBox;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddHouseActivity extends Activity implements View.OnClickListener {

	/**
	 * title is the name shown for editing and may be resolved from a string resource key; reTitle
	 * keeps the raw stored name, which keys the image file and the "_bg" preference.
	 */
	private String title, reTitle;
	private TextView mainTitle;
	private EditText nameEdit;
	private ImageView imgBg, imgCamera, imgPhoto;
	private iSmartApplication isapp;

	/**
	 * path is the image directory and ends with a slash; tmpPath is the crop output file inside
	 * it, set by mkdir.
	 */
	private String path, tmpPath;
	private SharedPreferences spf;
	/**
	 * inUri points to temp_camera.jpg, where the camera writes; outUri points to the crop output
	 * at tmpPath.
	 */
	private Uri inUri, outUri;
	private List<BoxModel> boxList;
	private List<GatewayStatus> boxes;
	/**
	 * Gateway id stored with the room; it stays empty unless a combo item is picked or boxIndex
	 * finds a match.
	 */
	private String selectBox = "", boxID;
	private List<Map<String, String>> comboMaps;
	/**
	 * ImgIndex selects a built-in background through Constant.roomBg; id is the row id of the room
	 * being edited.
	 */
	private int ImgIndex = 0, id; // 图片索引
	private Boolean editMode = false;
	/**
	 * -1 means no gateway is preselected in the combo.
	 */
	private int boxIndex = -1;
	/**
	 * Set only when the crop returns RESULT_OK, so it means tmpPath holds a picture chosen in this
	 * session.
	 */
	private boolean customImage = false;
	private boolean isAssciateRoom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_house_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both start as the raw stored name; only title is later replaced by its display
			// string.
			title = reTitle = bundle.getString("title");
			ImgIndex = bundle.getInt("ImgIndex");
			boxID = bundle.getString("boxID");
			editMode = bundle.getBoolean("editMode", false);
			id = bundle.getInt("id");
		}
		isAssciateRoom = getIntent().getBooleanExtra("isAssciateRoom", false);
		// initView must run first because it sets isapp, comboMaps and boxIndex, which
		// comboBoxInit reads.
		initView();
		comboBoxInit(isapp);
	}

	private void initView() {
		isapp = (iSmartApplication) getApplication();
		boxes = NetworkServiceConnector.getInstance(isapp)
				.getGatewayList();
		nameEdit = (EditText) findViewById(R.id.house_name_edit);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		boxList = GatewayManager.getInstance().getAllGateway();
		comboMaps = new ArrayList<Map<String, String>>();
		// comboMaps follows boxList's order, so a combo position indexes both lists.
		for(BoxModel model : boxList){
			comboMaps.add(model.getModelMap());
		}
		imgBg = (ImageView) findViewById(R.id.img_bg);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/iSmartAndroid/image/";
		// Besides creating the directory, mkdir sets tmpPath, inUri and outUri, which the camera,
		// crop and decode steps need.
		mkdir(path);
		if (title != null) {
			mainTitle.setText(R.string.modify_house);
		}
		imgCamera.setOnClickListener(this);
		imgPhoto.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button saveBtn = (Button) findViewById(R.id.save_Btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name shows add_house_tip and saves nothing.
				if (!nameEdit.getText().toString().equals("")) {
					GLog.d("sky",
							"room modify name :"
									+ Constant.isChineseDeviceName(nameEdit
											.getText().toString()));
					String local = getResources().getConfiguration().locale
							.getCountry();
					// When the name check fails, this handler does nothing more and the screen
					// stays open.
					if (Constant.checkDeviceName(isapp, local, nameEdit
							.getText().toString())) {
						if (editMode == false) {
							// listRoom is only used for its size, so the new room is appended:
							// with 3 rooms stored it gets orders 3.
							List<Map<String, String>> listRoom = new ArrayList<Map<String, String>>();
							List<RoomModel> list = RoomManager.getInstance()
									.getAllRoom();
							for (int i = 0; i < list.size(); i++) {
								listRoom.add(list.get(i).getModelMap());
							}
							// checkRoomMap compares against resolved display names, so a name
							// equal to a localized default room name also counts as taken.
							if (checkRoomMap(nameEdit.getText().toString()) == null) {
								RoomModel roommodel = new RoomModel();
								roommodel.setBoxID(selectBox);
								roommodel.setRoomName(nameEdit.getText().toString());
								roommodel.setImgIndex(ImgIndex);
								roommodel.setOrders(listRoom.size());
								// If the insert fails the handler returns before setResult,
								// leaving the activity open.
								if (RoomManager.getInstance().addRoom(roommodel)) {/*数据库创建房间成功*/
									// 在EnvironmentTB里创建对应环境信息
									EnviromentModel emodel = new EnviromentModel();
									emodel.setPmVisible(1);
									emodel.setGasVisible(0);
									emodel.setHumidityVisible(1);
									emodel.setIlluminationVisible(0);
									emodel.setTemperatureVisible(0);
									emodel.setRoom(nameEdit.getText().toString());
									emodel.setOrders(0);
									EnvironmentManager.getInstance().addEnvironment(emodel);
									
									isapp.setRoomFragmentsModify(true);
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.save_successful),
											Toast.LENGTH_SHORT).show();
								} else {
									return;
								}
								// The "name_bg" preference is what decodeUriAsBitmap looks up
								// later, and the crop file is moved to name.jpg to match it.
								if (customImage) {
									SharedPreferences.Editor editor = spf.edit();
									editor.putString(nameEdit.getText()
											.toString() + "_bg", nameEdit.getText()
											.toString());
									editor.commit();
									File file = new File(tmpPath);
									file.renameTo(new File(path + nameEdit.getText().toString() + ".jpg"));
								}
							} else {// 提示房间重名
								nameEdit.setText(null);
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(R.string.rename),
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							Map<String, String> roomMap = new HashMap<String, String>();
							List<RoomModel> list = RoomManager.getInstance().getAllRoomById(id);
							if (list.size() > 0) {
								roomMap = list.get(0).getModelMap();
							}
							// Here typedRoomName holds the text the user typed and newRoomName the
							// stored name of room id, resolved to its display string below.
							String typedRoomName = nameEdit.getText().toString();
							// A stored name containing "guogee_" is a field name in R.string;
							// reflection turns it into the display string, and if the lookup fails
							// the raw name is kept.
							String newRoomName = roomMap.get("room");
							if(newRoomName.contains("guogee_")){
								try {
									Class<R.string> cls = R.string.class;
									Field field = cls.getField(newRoomName);
									newRoomName = getString(field.getInt(null));
								} catch (Exception e) {
								}
							}
							// For example, a stored "guogee_x" that resolves to the text left in
							// the box counts as unchanged, and the raw key is kept in the database
							// so the name stays localized.
							if (!newRoomName.equals(typedRoomName)) {
								// Duplicates are checked only when the name really changed, so a
								// room never clashes with itself.
								if (checkRoomMap(nameEdit.getText().toString()) != null) {
									nameEdit.setText(null);
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.rename),
											Toast.LENGTH_SHORT).show();
									return;
								}
								newRoomName = typedRoomName;
								// The raw old name is passed on because device, environment and
								// scene rows hold the stored string, not the display string.
								updateDatabase(roomMap.get("room"), newRoomName);
							} else {
								newRoomName = roomMap.get("room");
							}
							RoomModel model = new RoomModel();
							model.setRoomName(newRoomName);
							model.setBoxID(selectBox);
							model.setImgIndex(ImgIndex);
							RoomManager.getInstance()
									.updateRoomById(model, id);
							isapp.setRoomFragmentsModify(true);
							// 修改房间。重命名用户编辑后的图片
							File file = new File(path + reTitle + ".jpg");
							File tmpFile = new File(path + "temp_scale_img" + ".jpg");
							// The temp crop file is used when a crop finished in this session;
							// otherwise the image saved under the old name is moved.
							if ((customImage && tmpFile.exists()) || file.exists()) {
								if (customImage && tmpFile.exists()) {
									tmpFile.renameTo(new File(path + newRoomName
											+ ".jpg"));
								}else{
									file.renameTo(new File(path + newRoomName
											+ ".jpg"));
								}
								GLog.d("", path + newRoomName + ".jpg");
								// 重命名后把图片设进imageCache
								int width = (int) getResources().getDimension(
										R.dimen.house_setting_imageview_width);
								// The cache entry is keyed by the file path, so it is refreshed
								// under the new path right after the rename.
								ImageCache.getInstance(AddHouseActivity.this)
										.addBitmapToCache(
												path + newRoomName + ".jpg",
												width, width);

								// The preference key moves with the file so decodeUriAsBitmap
								// finds the image under the new name.
								SharedPreferences.Editor editor = spf.edit();
								editor.remove(reTitle + "_bg");
								editor.putString(newRoomName + "_bg", newRoomName);
								editor.commit();
							}
						}
						// RESULT_OK is set only after an add or update has gone through.
						setResult(RESULT_OK);
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.add_house_tip),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Edit mode expects title and boxID to be present. boxIndex ends as the last stored gateway
		// whose MAC equals boxID, or stays -1.
		if (editMode) {
			// In edit mode title and boxID must both be non-null; title is resolved the same way
			// as in the save handler.
			if(title.contains("guogee_")){
				try {
					Class<R.string> cls = R.string.class;
					Field field = cls.getField(title);
					title = getString(field.getInt(null));
				} catch (Exception e) {
				}
			}
			nameEdit.setText(title);
			// Puts the cursor at the end of the prefilled name.
			nameEdit.setSelection(title.length());
			for (int i = 0; i < boxList.size(); i++) {
				if (boxID.equals(boxList.get(i).getBoxId())) {
					boxIndex = i;
				}
			}
		}
	}
	
	/**
	 * Returns the model map of the first stored room whose display name equals name, or null when
	 * none matches; an unresolvable resource key is compared as its raw text.
	 */
	private Map<String, String> checkRoomMap(String name) {
		Map<String, String> map = null;
		List<Map<String, String>> listRoom = new ArrayList<Map<String, String>>();
		List<RoomModel> list = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < list.size(); i++) {
			listRoom.add(list.get(i).getModelMap());
		}
		for (int i = 0; i < listRoom.size(); i++) {
			String oldRoomName = listRoom.get(i).get("room");
			GLog.v("LZP", "oldRoom:" + oldRoomName);
			if(oldRoomName.contains("guogee_")){
				try {
					Class<R.string> cls = R.string.class;
					Field field = cls.getField(oldRoomName);
					oldRoomName = getString(field.getInt(null));
				} catch (Exception e) {
					oldRoomName = listRoom.get(i).get("room");
				}
			}
			if(oldRoomName.equals(name)) {
				map = listRoom.get(i);
				break;
			}
		}
		return map;
	}

	 /**
	  * Builds {room, orders, id} from a room map; parseInt throws NumberFormatException when "id"
	  * or "orders" is absent or not a number.
	  */
	 private Object[] getParams(Map<String, String> map, String room){
		 int id = Integer.parseInt(map.get("id"));
		 int orders = Integer.parseInt(map.get("orders"));
		 return new Object[]{room, orders, id};
	 }
	
	/**
	 * Does nothing when the names are equal; otherwise moves the rows tied to the old room name
	 * over to the new one.
	 */
	private void updateDatabase(String oldRoom, String newRoom) {
		if (!oldRoom.equals(newRoom)) {
			List<DeviceModel> deviceModels = DeviceManager.getInstance().getDeviceAtRoom(oldRoom);
			for (int i = 0; i < deviceModels.size(); i++) {
				// Each device is updated by its id with a model that carries the new room and
				// keeps its current orders.
				DeviceModel model = new DeviceModel();
				model.setRoom(newRoom);
				model.setOrders(deviceModels.get(i).getOrders());
				DeviceManager.getInstance().updateDeviceById(model, deviceModels.get(i).getId());
			}
			// 更新环境表
			List<EnviromentModel> elist = EnvironmentManager.getInstance()
					.listEnvironmentMapsByRoom(oldRoom);
			// Only the first environment row found for the old name is renamed.
			if (elist != null && elist.size() > 0) {
				EnviromentModel emodel = new EnviromentModel();
				emodel.setRoom(newRoom);
				EnvironmentManager.getInstance().updateEnvironmentRoomById(emodel, Integer.valueOf(elist.get(0).getId()));
			}
			// 更新情景表
			SceneActionModel scene = new SceneActionModel();
			scene.setData(newRoom);
			SceneActionManager.getInstance().updateData(scene, oldRoom);
		}
	}

	private void comboBoxInit(final iSmartApplication isapp) {
		ComboRoomBox comboBox = (ComboRoomBox) findViewById(R.id.comboBox);
		if(isAssciateRoom){
			((LinearLayout) findViewById(R.id.bind_box_layout)).setVisibility(View.GONE);
		}
		// boxIndex preselects the matching gateway, and -1 leaves the combo without a selection.
		comboBox.setContents(comboMaps, boxIndex);
		comboBox.setItemClickListener(new ComboRoomBox.listItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes comboMaps, whose order follows boxList.
				selectBox = comboMaps.get(pos).get("boxId");

			}
		});
		// Preselecting also fills selectBox, so saving without touching the combo keeps the room's
		// gateway.
		if (boxIndex >= 0) {
			selectBox = comboMaps.get(boxIndex).get("boxId");
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The built-in background is set first; a decoded custom image below replaces it when
		// there is one.
		imgBg.setImageResource(Constant.roomBg(ImgIndex));
		// 设置imageview最小宽高，高为屏幕宽度的0.8
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		try {
			// For example, a 1080 px wide screen gives a minimum height of 864 px and a minimum
			// width of 1080 px.
			float i = (float) (dm.widthPixels * 0.8);
		    Float f = new Float(i);
			imgBg.setMinimumHeight(f.intValue());
			imgBg.setMinimumWidth(dm.widthPixels);
		} catch (Exception e) {
		}
		// This runs in onResume, after onActivityResult, so returning from the crop shows the new
		// image.
		Bitmap mBitmap = decodeUriAsBitmap();
		if (mBitmap != null) {
			imgBg.setImageBitmap(mBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the crop output when the screen closes; after a successful save with a new
		// picture it has already been renamed.
		File file = new File(path + "temp_scale_img" + ".jpg");
		if (file.exists()) {
			file.delete();
		}
		nameEdit = null;
		isapp = null;
		boxes = null;
		mainTitle = null;
		comboMaps = null;
		imgBg = imgCamera = imgPhoto = null;
		spf = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the camera finishes, the photo at inUri is sent to the crop, which writes to
		// outUri.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startImgResize(new Intent("com.android.camera.action.CROP"), inUri,
					outUri);
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			customImage = true;
		}
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.img_camera:
			startCamera(inUri);
			break;
		case R.id.img_photo:
			// A null input URI makes startImgResize set only the MIME type, so the picker lets the
			// user choose the source image.
			startImgResize(new Intent(Intent.ACTION_GET_CONTENT, null), null,
					outUri);
			break;
		}

	}

	/**
	 * Asks for a 100:81 crop at imgBg's current pixel size; with return-data false the result is
	 * written to outUri instead of being sent back in the intent.
	 */
	private void startImgResize(Intent inImg, Uri inUri, Uri outUri) {
		if (inUri == null) {
			inImg.setType("image/*");
		} else {
			inImg.setDataAndType(inUri, "image/*");
		}
		inImg.putExtra("crop", "true");
		inImg.putExtra("aspectX", 100);
		inImg.putExtra("aspectY", 81);
		inImg.putExtra("outputX", imgBg.getWidth());
		inImg.putExtra("outputY", imgBg.getHeight());
		inImg.putExtra("return-data", false);
		inImg.putExtra("scale", true);
		inImg.putExtra("scaleUpIfNeeded", true); // 设置是否允许超出实际大小
		inImg.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		inImg.putExtra("outputFormat",
				android.graphics.Bitmap.CompressFormat.JPEG.toString());
		inImg.putExtra("noFaceDetection", true);
		// Request code 3 is what onActivityResult treats as a finished crop.
		startActivityForResult(inImg, 3);
	}

	private void startCamera(Uri cameraUri) {
		// Request code 1 marks the capture; the photo goes to cameraUri instead of being returned
		// as a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
		startActivityForResult(intent, 1);
	}

	/**
	 * Picks the picture to show: the temp crop file when customImage is set, or else the image
	 * saved under the stored name.
	 */
	private Bitmap decodeUriAsBitmap() {
		String r = spf.getString(reTitle + "_bg", null);
		Bitmap mBitmap = null;
		Uri uri = null;
		if (!customImage) {
			if (r != null && reTitle != null) {
				uri = Uri.parse("file://" + path + r + ".jpg");
			} else {
				return null;
			}
		} else {
			uri = Uri.fromFile(new File(tmpPath));
		}
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// BitmapFactory returns null for a stream it cannot decode, such as the empty file
			// mkdir creates, so the built-in background stays.
			mBitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			// A missing file also yields null rather than an exception for onResume.
			mBitmap = null;
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return mBitmap;
	}

	/**
	 * The temp file fields are assigned before anything is checked, so they are set even when the
	 * directory cannot be created.
	 */
	private boolean mkdir(String dir) {
		boolean isExsit = false;
		File file = new File(dir + "temp_camera.jpg");
		tmpPath = dir + "temp_scale_img" + ".jpg";
		File destFile = new File(tmpPath);
		outUri = Uri.fromFile(destFile);
		inUri = Uri.fromFile(file);
		if (!file.getParentFile().exists()) {
			if (file.getParentFile().mkdirs()) {//并创建父目录
				File nomedia = new File(dir + ".nomedia");
				if (!nomedia.exists()) {
					nomedia.mkdir();
				}
			} else {
				// Returns false when the directory cannot be created and skips creating both temp
				// files.
				return false;
			}
		}
		// An empty crop target is created ahead of time so outUri points to an existing file.
		try {// 先创建一个图片文件，裁剪时用来保存缩放后的图片
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (!file.exists()) {// 拍照时用对应的Uri
			try {
				isExsit = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// True only when the camera file was newly created here, false when it already existed or
		// creation failed.
		return isExsit;
	}
}
