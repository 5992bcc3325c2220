/*
 * Shows the snapshots stored under iSmartAndroid/Camera Screenshot/<strDID> on external storage in
 * a three-column grid. The files are sorted by path, and each image is decoded at a quarter of its
 * width and height.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * The snapshots that the full screen saved for one camera (extra "strDID"), oldest first.
 */
public class CameraScreenshotImagesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "iSmartAndroid" + File.separator + "Camera Screenshot" + File.separator
				+ getIntent().getStringExtra("strDID")).listFiles();
		// listFiles returns null when the folder is missing or unreadable. An empty array keeps
		// the sort and the adapter working and leaves the grid empty.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		final BitmapFactory.Options small = new BitmapFactory.Options();
		// A sample size of 4 keeps one pixel in four along each side. For example, a 1280x720
		// snapshot decodes to 320x180, about a sixteenth of the memory.
		small.inSampleSize = 4;
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<File>(this, 0, files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, but every call still decodes the file again from
				// disk.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), small));
				return image;
			}
		});
		setContentView(grid);
	}
}
