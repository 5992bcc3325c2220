/*
 * Shows one page per room. It reads all rooms from RoomManager, turns each into a string map,
 * creates a LivingRoomFragment per room in the static roomFragments list, and hands the list and
 * maps to a HomeFragmentAdapter that drives the ViewPager and title indicator. On resume, if the
 * application flags the rooms as modified, it removes the old child fragments, rebuilds the lists,
 * resets the pager, clamps the page index and clears the flag. The page index is captured from the
 * adapter on pause and selects which room fragment is marked first shown and receives activity
 * results.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.HomeFragmentAdapter;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.viewpagerindicator.PageIndicator;
import com.zalnelin.ismartandroid2.ui.widge.viewpagerindicator.TitlePageIndicator;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeContentfragment extends Fragment {
	protected static final String TAG = "HomeContentfragment";
	/**
	 * Static, so every instance shares it; initFragments and onDestroy clear it, and the adapter
	 * receives this same list.
	 */
	public static List<LivingRoomFragment> roomFragments = new ArrayList<LivingRoomFragment>();
	public static boolean ReadyReceiveFlag = false;
	private iSmartApplication isapp;
	HomeFragmentAdapter mAdapter;
	PageIndicator mIndicator;
	ViewPager mPager;
	private TitlePageIndicator indicator;
	private ViewPager viewPager;
	private int currentPageIndex = 0; // 当前页面所对应的roomFragments索引

	public static HomeContentfragment instantiation(int position) {
		HomeContentfragment f = new HomeContentfragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		GLog.v("LZP", "HomeContentfragment onAttach Activity");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isapp = (iSmartApplication) getActivity().getApplication();
		MobclickAgent.updateOnlineConfig(getActivity());// 加载友盟配置
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		GLog.v(TAG, "onViewCreated");
		List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();

		for (int i = 0; i < listRoom.size(); i++) {
			rooms.add(listRoom.get(i).getModelMap());
		}
		// Assumes at least one room exists, since the first room becomes the application's current
		// room.
		isapp.setCurrentRoom(rooms.get(0));
		initFragments(rooms);
		roomFragments.get(currentPageIndex).setFirstShown(true);
		indicator = (TitlePageIndicator) getView().findViewById(R.id.indicator);
		viewPager = (ViewPager) getView().findViewById(R.id.pager);
		mAdapter = new HomeFragmentAdapter(getChildFragmentManager(),
				roomFragments, getActivity().getApplicationContext(), isapp);
		mAdapter.setRooms(rooms);
		viewPager.setAdapter(mAdapter);
		// The adapter is registered as the indicator's page listener, and onPause reads the
		// current page index back from it.
		indicator.setOnPageChangeListener(mAdapter);
		indicator.setViewPager(viewPager);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(getActivity()); // 统计时长
		if (isapp.getRoomFragmentsModify()) {
			List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
			List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
			LivingRoomFragment fm;
			for (int i = 0; i < listRoom.size(); i++) {
				rooms.add(listRoom.get(i).getModelMap());
			}
			int n = roomFragments.size();
			for (int i = 0; i < n; i++) {
				// Example: with five pages and currentPageIndex 2, the distances are 2,1,0,1,2, so
				// pages 0 and 4 release their room image and the neighbouring pages keep theirs;
				// all five are removed either way.
				int m = Math.abs(currentPageIndex - i);
				fm = roomFragments.get(i);
				if (m > 1) {
					fm.releaseRoomImg(false);
				}
				getChildFragmentManager().beginTransaction().remove(fm)
						.commit();
			}
			// Runs the removals now, so the old fragments are gone before the rebuilt list is
			// handed to the adapter.
			getChildFragmentManager().executePendingTransactions();
			initFragments(rooms);
			mAdapter.setFragments(roomFragments);
			mAdapter.setRooms(rooms);
			// Setting the adapter to null and back makes the pager repopulate from the new lists
			// instead of keeping its old pages.
			viewPager.setAdapter(null);
			viewPager.setAdapter(mAdapter);
			// Clamps the saved index when rooms were removed; for example, index 4 with three
			// rooms becomes 2. At least one room is still required.
			if (currentPageIndex >= rooms.size()) {
				currentPageIndex = rooms.size() - 1;
			}
			isapp.setCurrentRoom(rooms.get(currentPageIndex));
			viewPager.setCurrentItem(currentPageIndex);
			mAdapter.notifyDataSetChanged();
			isapp.setRoomFragmentsModify(false);
		}
		// Runs on every resume, not only after a rebuild.
		roomFragments.get(currentPageIndex).setFirstShown(true);
		GLog.v("LZP", "Call HomeContentFragment Resume!");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Captured here so the next onResume and onActivityResult act on the page the user left.
		currentPageIndex = mAdapter.getCurrentPageIndex();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static list so it no longer holds this destroyed instance's fragments.
		roomFragments.clear();
		GLog.d("sky", "HomeContentFragment onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLog.v("LZP", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the current page's room fragment.
		LivingRoomFragment f = roomFragments.get(currentPageIndex);
		f.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the shared list, then adds fragments in room order, so index i in roomFragments
	 * matches room i in the maps given to the adapter.
	 */
	private void initFragments(List<Map<String, String>> rooms) {
		roomFragments.clear();
		for (int i = 0; i < rooms.size(); i++) {
			LivingRoomFragment f = new LivingRoomFragment();
			f.setCurrentRoomMap(rooms.get(i));
			roomFragments.add(f);
		}
	}

}
