/*
 * Holds cameras as maps with the keys camera_name and cameraid and binds each to a row that shows
 * the name and the id. The list is synchronized so a background thread can add while the UI reads.
 * The adapter never calls notifyDataSetChanged itself, so the caller must do that on the UI thread
 * after adding or clearing.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cameras found by a LAN search; filled from the search thread.
 */
public class SearchListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> cameras = Collections
			.synchronizedList(new ArrayList<Map<String, Object>>());

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void ClearAll() {
		cameras.clear();
	}

	/**
	 * image is not stored. A camera with a uid already in the list is added again as a second row.
	 */
	public void AddCamera(String image, String name, String uid) {
		Map<String, Object> camera = new HashMap<String, Object>();
		camera.put("camera_name", name);
		camera.put("cameraid", uid);
		cameras.add(camera);
	}

	public Map<String, Object> getItemContent(int position) {
		return cameras.get(position);
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move when the list is cleared and refilled.
		return position;
	}

	/** The choosed_flag mark is left to the screen that shows the list. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its text is replaced.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.search_list_item, parent, false);
		((TextView) row.findViewById(R.id.camera_name)).setText(cameras.get(position).get("camera_name") + "  "
				+ cameras.get(position).get("cameraid"));
		return row;
	}
}
