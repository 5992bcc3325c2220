/*
 * Lists LightDeviceStatus entries in a PinnedHeaderListView through a SectionListAdapter that
 * wraps an ArrayAdapter, and lets the user tick up to six lights. When clickable is false, a tap
 * opens a confirmation dialog instead. That dialog answers in onActivityResult under request code
 * 1, and the result goes to each registered DialogInterface together with this fragment's type.
 * getDeviceModelList exposes the fragment's list, and clearAllChoosedDevice unticks every entry.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class LightGroupFragment extends Fragment implements OnItemClickListener{


	public static final int RGBLight = 1;
	public static final int YELLOWLight = 2;
	private List<DialogInterface> dialogInterfaceList;
	private List<LightDeviceStatus> deviceModelList;
	private PinnedHeaderListView listView;
	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;
	/**
	 * Position tapped while clicks were blocked; it is ticked if the confirmation returns
	 * RESULT_OK.
	 */
	private int firstClick;
	private boolean clickable = true;
	/**
	 * Passed unchanged to every listener; it stays 0 when the no-argument constructor is used.
	 */
	private int type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Starts with an empty list and type 0.
	 */
	public LightGroupFragment() {
		this.deviceModelList = new ArrayList<LightDeviceStatus>();
		dialogInterfaceList = new ArrayList<DialogInterface>();
	}
	/**
	 * Only the list is copied: the LightDeviceStatus objects are shared, so isChecked changes here
	 * show in the caller's objects too.
	 */
	public LightGroupFragment(List<LightDeviceStatus> deviceModelList,int type) {
		this.type = type;
		this.deviceModelList = new ArrayList<LightDeviceStatus>();
		this.deviceModelList.addAll(deviceModelList);
		dialogInterfaceList = new ArrayList<DialogInterface>();
	}
	
	public void registerInterface(DialogInterface dialogInterface) {
		dialogInterfaceList.add(dialogInterface);
	}
	public void unregisterInterface(DialogInterface dialogInterface) {
		dialogInterfaceList.remove(dialogInterface);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new PinnedHeaderListView(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(layoutParams);
		listView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.list_section, listView, false));
		arrayAdapter = new StandardArrayAdapter(getActivity(), R.id.text, deviceModelList);
		sectionAdapter = new SectionListAdapter(getActivity(), getActivity()
				.getLayoutInflater(), arrayAdapter);
		
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
		return listView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With clicks allowed, a checked entry is always unticked, even at the limit, and an
		// unchecked one is ticked only while fewer than six are checked.
		if (clickable) {
			if (deviceModelList.get(position).isChecked) {
				deviceModelList.get(position).isChecked = false;
				CustomeImageView deviceIsChoosed = (CustomeImageView) view
						.findViewById(R.id.status);
				deviceIsChoosed.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
			} else if (getCheckedCount() >= 6) {
				FragmentManager fm = getFragmentManager();
				Bundle bundle = new Bundle();
				bundle.putString("replaceTip", getResources().getString(R.string.light_group_six));
				bundle.putString("cancleText", getResources().getString(R.string.yes));
				GsmartDialogFragment gsmartDialogFragment = GsmartDialogFragment.createDialog(bundle);
				gsmartDialogFragment.setTargetFragment(this, 2);
				gsmartDialogFragment.show(fm, "lightGroup");
			} else {
				deviceModelList.get(position).isChecked = true;
				CustomeImageView deviceIsChoosed = (CustomeImageView) view
						.findViewById(R.id.status);
				deviceIsChoosed.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
			}
			GLog.v("LightGroupFragment", "onItemClick:"+position);
		} else {
			// The tap is remembered and nothing is toggled until the dialog answers.
			firstClick = position;
			showWarnTips();
		}
	}
	
	/**
	 * Counts ticks over the whole list on every call.
	 */
	private int getCheckedCount() {
		int count = 0;
		for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
			if (lightDeviceStatus.isChecked) {
				count++;
			}
		}
		return count;
	}
	
	private void showWarnTips() {
		FragmentManager fm = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.change_light_group));
		bundle.putString("sureText", getResources().getString(R.string.yes));
		bundle.putString("cancleText", getResources().getString(R.string.no));
		GsmartDialogFragment gsmartDialogFragment = GsmartDialogFragment.createDialog(bundle);
		gsmartDialogFragment.setTargetFragment(this, 1);
		gsmartDialogFragment.show(fm, "lightGroup");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the change-group confirmation uses request code 1; the six-light tip uses 2.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// Ticks the remembered light, redraws the list, and then tells each listener that
				// the user confirmed.
				deviceModelList.get(firstClick).isChecked = true;
				((SectionListAdapter)listView.getAdapter()).notifiDataSetChanged();
				for (DialogInterface dialogInterface : dialogInterfaceList) {
					dialogInterface.onSure(type);
				}
			} else {
				for (DialogInterface dialogInterface : dialogInterfaceList) {
					dialogInterface.onCancled(type);
				}
			}
		}
	}
	
	public class StandardArrayAdapter extends ArrayAdapter<LightDeviceStatus> {

		/**
		 * Holds the same list reference the adapter was built with.
		 */
		public List<LightDeviceStatus> items;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				List<LightDeviceStatus> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}
	}
	
	public static interface DialogInterface{
		public void onCancled(int type);
		public void onSure(int type);
	}
	public List<LightDeviceStatus> getDeviceModelList() {
		return deviceModelList;
	}
	
	/**
	 * Uses listView, so it needs onCreateView to have run first.
	 */
	public void clearAllChoosedDevice() {
		for (LightDeviceStatus lightDeviceStatus : deviceModelList) {
			lightDeviceStatus.isChecked = false;
		}
		((SectionListAdapter)listView.getAdapter()).notifiDataSetChanged();
	}
	
	/**
	 * When false, taps open the change-group confirmation instead of toggling entries.
	 */
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
