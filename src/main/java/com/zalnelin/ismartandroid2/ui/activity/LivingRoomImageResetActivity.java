/*
 * Replaces a room's background image. The camera button captures to temp_camera.jpg, and the
 * result handler then passes that file to the system crop action. The gallery button goes straight
 * to a GET_CONTENT pick carrying the same crop extras. Both paths write the crop to
 * temp_scale_img.jpg. On success it is renamed to <name>.jpg, recorded in CONFIG, cached in
 * ImageCache, and the screen finishes with RESULT_OK.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.ImageCache;

import java.io.File;

/**
 * Changes a room's background: the user takes a photo or picks one, crops it to the extras
 * "width":"height", and it is saved as <external>/iSmartAndroid/image/<name>.jpg with the CONFIG
 * preference "<name>_bg". Returns RESULT_OK once saved.
 */
public class LivingRoomImageResetActivity extends Activity implements View.OnClickListener {
	private static final int CAMERA = 1, CROP = 3;
	private int width, height;
	private String name, path;
	private Uri inUri, outUri;
	private ImageButton camera, photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width and height set both the crop ratio and the output size. For example, 640 and 360
		// give a 16:9 crop saved at 640x360; both default to 0 when the extra is absent.
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		name = getIntent().getStringExtra("name");
		path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
		// The camera app and the crop write their temporary files into this folder. mkdirs does
		// nothing when the folder already exists.
		new File(path).mkdirs();
		inUri = Uri.fromFile(new File(path + "temp_camera.jpg"));
		outUri = Uri.fromFile(new File(path + "temp_scale_img.jpg"));
		LinearLayout root = new LinearLayout(this);
		root.setGravity(Gravity.CENTER);
		camera = new ImageButton(this);
		camera.setImageResource(android.R.drawable.ic_menu_camera);
		camera.setOnClickListener(this);
		root.addView(camera);
		photo = new ImageButton(this);
		photo.setImageResource(android.R.drawable.ic_menu_gallery);
		photo.setOnClickListener(this);
		root.addView(photo);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, inUri);
			startActivityForResult(intent, CAMERA);
		} else {
			startCrop(new Intent(Intent.ACTION_GET_CONTENT, null), null);
		}
	}

	/**
	 * A null source means the gallery path, where only the type is set and the picker chooses the
	 * image. Otherwise the given file is cropped.
	 */
	private void startCrop(Intent intent, Uri in) {
		if (in == null) {
			intent.setType("image/*");
		} else {
			intent.setDataAndType(in, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// With return-data false and EXTRA_OUTPUT set, the cropped image is written to outUri
		// instead of coming back as a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling at any step leaves the temporary files, the saved image and the preference
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA) {
			startCrop(new Intent("com.android.camera.action.CROP"), inUri);
		} else if (requestCode == CROP && new File(outUri.getPath()).renameTo(new File(path + name + ".jpg"))) {
			// This runs only when the rename succeeded; if it fails, nothing is saved and the
			// screen stays open. The preference value stored is the name itself.
			getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putString(name + "_bg", name).commit();
			int w = (int) getResources().getDimension(R.dimen.house_setting_imageview_width);
			// Caches a square thumbnail sized by house_setting_imageview_width.
			ImageCache.getInstance(this).addBitmapToCache(path + name + ".jpg", w, w);
			setResult(RESULT_OK);
			finish();
		}
	}
}
