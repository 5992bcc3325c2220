/*
 * Shows one page per room in a horizontal pager and fades the title indicator above it to match
 * the selected page. onViewCreated reads every RoomModel from RoomManager as a map and builds one
 * LivingRoomFragment per room in the static roomFragments list. It then wires that list to
 * HomeFragmentAdapter, the CustomViewPager and the TitlePageIndicator. onResume rebuilds all of
 * this when the application reports that the rooms changed. Page selection comes back from the
 * adapter into onExtraPageSelected and drives setTitleVisiable, while setTitleAlph sets the alpha
 * directly only when no fade or drag is running.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.ui.widge.CustomViewPager;
import com.evsabex.ismartandroid2.ui.widge.viewpagerindicator.PageIndicator;
import com.evsabex.ismartandroid2.ui.widge.viewpagerindicator.TitlePageIndicator;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeContentfragment extends Fragment implements HomeFragmentAdapter.OnExtraPageChangeListener{
	
	ViewPager mPager;
    PageIndicator mIndicator;
	HomeFragmentAdapter  mAdapter;
	private CustomViewPager viewPager;
	private TitlePageIndicator indicator;
	private iSmartApplication isapp;
	protected static final String TAG = "HomeContentfragment";
	private int currentPageIndex = 0;
	/**
	 * True after the last fade-in; while true, setTitleAlph ignores every request.
	 */
	private boolean isTitleVisiable = true; 
	/**
	 * Alpha the indicator was last sent to; the next fade starts from this value.
	 */
	private float alphDefault = 1.0f;
	/**
	 * Static, so every instance shares it; initFragments replaces its contents and onDestroy
	 * empties it, so indexing is only valid between onViewCreated and onDestroy.
	 */
	public static List<LivingRoomFragment> roomFragments = new ArrayList<LivingRoomFragment>();
	public static boolean ReadyReceiveFlag = false;

	/**
	 * Set while a fade runs or the user drags the pager, and setTitleAlph does nothing while it is
	 * set.
	 */
	private boolean isPageScrooled = false;

	public static HomeContentfragment instantiation(int page) {
		HomeContentfragment fragment = new HomeContentfragment();
		Bundle b = new Bundle();
		b.putInt("position", page);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		GLog.v("LZP", "HomeContentfragment onAttach Activity");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host application class to be iSmartApplication.
		isapp = (iSmartApplication) getActivity().getApplication();
		MobclickAgent.updateOnlineConfig(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewTmp = inflater.inflate(R.layout.fragment_content, container, false);
		return viewTmp;
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		GLog.v(TAG, "onViewCreated");
		List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		int len = listRoom.size();
		for (int i = 0; i < len; i++) {
			rooms.add(listRoom.get(i).getModelMap());
		}

		// Needs at least one room: with an empty list, get(0) throws IndexOutOfBoundsException.
		isapp.setCurrentRoom(rooms.get(0));
		indicator = (TitlePageIndicator)getView().findViewById(R.id.indicator);
		initFragments(rooms);
		
		// On first creation currentPageIndex is 0, so the first room's page is flagged before the
		// adapter exists.
		roomFragments.get(currentPageIndex).setFirstShown(true);
		viewPager = (CustomViewPager)getView().findViewById(R.id.pager);
		// The adapter gets the same static list, so later changes to roomFragments are visible to
		// it.
		mAdapter = new HomeFragmentAdapter(getChildFragmentManager(), roomFragments, getActivity().getApplicationContext(), isapp);
		mAdapter.setRooms(rooms);
		mAdapter.setOnExtraPageChangeListener(HomeContentfragment.this);
		viewPager.setAdapter(mAdapter);
		// The adapter also calls back this fragment's onExtra* methods through
		// setOnExtraPageChangeListener, so page events reach both.
		indicator.setOnPageChangeListener(mAdapter);

		indicator.setViewPager(viewPager);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the whole view when the fragment is not the visible page of an outer pager.
		if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeContentfragment");
		MobclickAgent.onResume(getActivity());
		// The rebuild runs once per modification, because the flag is reset at the end of this
		// block.
		if(isapp.getRoomFragmentsModify()) {
			List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
			List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
			int len = listRoom.size();
			for (int i = 0; i < len; i++) {
				rooms.add(listRoom.get(i).getModelMap());
			}
			
			// Removes every old page from the child FragmentManager before initFragments replaces
			// the list, so the old instances are no longer held there.
			for (int i = 0; i < roomFragments.size(); i++) {
				int distance = Math.abs(currentPageIndex - i);
					LivingRoomFragment fm = roomFragments.get(i);
					getChildFragmentManager().beginTransaction().remove(fm).commit();
			}
	
			initFragments(rooms);
			
			mAdapter.setFragments(roomFragments);
			mAdapter.setRooms(rooms);
			
			// Clearing the adapter first makes the pager drop its cached pages and ask the rebuilt
			// adapter again.
			viewPager.setAdapter(null);
			viewPager.setAdapter(mAdapter);
			// Clamps the index after rooms are removed, for example index 4 with 3 rooms left
			// becomes 2; with no rooms it becomes -1 and the get below throws.
			if(currentPageIndex >= rooms.size()) {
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
	/**
	 * 设置标题是否显示
	 * @param visiable
	 * @param alphs
	 */
	public void setTitleVisiable(boolean visiable,float...alphs) {
		// Does nothing until onViewCreated has found the indicator.
		if (indicator != null) {
			if (visiable) {
				GLog.v(TAG, "alphDefault:"+alphDefault+"---->1.0F");
				// Fades from the last alpha to fully shown over 500 ms; for example, from 0.3 the
				// fade goes 0.3 to 1.0. alphDefault is set to 1 at once, so onAnimationEnd leaves
				// alpha at 1.
				AlphaAnimation animation = new AlphaAnimation(alphDefault, 1.0f);
				alphDefault = 1.0f;
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						GLog.v(TAG, "onAnimationStart");
						// The view's own alpha is reset to 1 so that only the animation sets what
						// is drawn during the fade.
						ViewHelper.setAlpha(indicator, 1.0f);
						isPageScrooled = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						isPageScrooled = false;
						GLog.v(TAG, "onAnimationEnd:"+alphDefault);
						// After the fade, the view's own alpha is set to the target.
						ViewHelper.setAlpha(indicator, alphDefault);
					}
				});
				animation.setDuration(500);
				animation.setFillAfter(true);
				// Cancels any fade still running so that two fades never fight over the indicator.
				if (indicator.getAnimation() != null) {
					indicator.getAnimation().cancel();
					indicator.clearAnimation();
				}
				indicator.setAnimation(animation);
				animation.startNow();
				isTitleVisiable = true;
			} else {
				AlphaAnimation ani;
				// The target comes from the first extra argument, or 0 if none is given; for
				// example, setTitleVisiable(false, 0.4f) fades from alphDefault to 0.4 and stores
				// 0.4.
				if (alphs.length > 0) {
					GLog.v(TAG, "alphDefault:"+alphDefault+"----->"+ alphs[0]);
					ani = new AlphaAnimation(alphDefault, alphs[0]);
					alphDefault = alphs[0];
				} else {
					GLog.v(TAG, "alphDefault:"+alphDefault+"--->"+ 0);
					ani = new AlphaAnimation(alphDefault, 0);
					alphDefault = 0;
				}
				ani.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						GLog.v(TAG, "onAnimationStart");
						ViewHelper.setAlpha(indicator, 1.0f);
						isPageScrooled = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						GLog.v(TAG, "onAnimationEnd:"+alphDefault);
						isPageScrooled = false;
						ViewHelper.setAlpha(indicator, alphDefault);
					}
				});
				ani.setDuration(500);
				ani.setFillAfter(true);
				if (indicator.getAnimation() != null) {
					GLog.v(TAG, "上一次动画是否还在执行:"+indicator.getAnimation().hasStarted());
					indicator.getAnimation().cancel();
					indicator.clearAnimation();
				}
				indicator.setAnimation(ani);
				ani.startNow();
				isTitleVisiable = false;
			}
		}
	}
	
	/**
	 * 设置标题透明度
	 * @param alph
	 */
	public void setTitleAlph(float alph) {
		// A direct alpha applies only when the title is in its faded state and neither a fade nor
		// a drag is running.
		if (isTitleVisiable || isPageScrooled) {
			GLog.v(TAG, "isTitleVisiable:"+isTitleVisiable+" isPageScrooled:"+isPageScrooled);
		} else {
			if (indicator != null) {
				GLog.v(TAG, "setTitleAlph:"+alph+" alphDefault:"+alphDefault);
				// Removes the fill-after fade so the alpha set next is what shows.
				indicator.clearAnimation();
				ViewHelper.setAlpha(indicator, alph);
				alphDefault = alph;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the adapter's current page so onResume and onActivityResult act on the page the
		// user left.
		currentPageIndex = mAdapter.getCurrentPageIndex();
		roomFragments.get(currentPageIndex).onFragmentDeSelected();
		MobclickAgent.onPageEnd("HomeContentfragment"); 
	    MobclickAgent.onPause(getActivity());

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		roomFragments.clear();
		GLog.d("sky", "HomeContentFragment onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		GLog.v("LZP", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the page at the index saved in the last onPause.
		roomFragments.get(currentPageIndex).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Page i gets room map i, the same order the adapter receives through setRooms, so page and
	 * room indexes match.
	 */
	private void initFragments(List<Map<String, String>> rooms) {
		roomFragments.clear();
		for (int i = 0; i < rooms.size(); i++) {
			LivingRoomFragment lrf = LivingRoomFragment.getInstance(HomeContentfragment.this);
			lrf.setCurrentRoomMap(rooms.get(i));
			roomFragments.add(lrf);
		}
	}
	/* (non-Javadoc)
	 * @see com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter.OnExtraPageChangeListener#onExtraPageScrolled(int, float, int)
	 */
	@Override
	public void onExtraPageScrolled(int arg0, float arg1, int arg2) {
	}
	/* (non-Javadoc)
	 * @see com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter.OnExtraPageChangeListener#onExtraPageSelected(int)
	 */
	@Override
	public void onExtraPageSelected(int index) {
		// A page with ConmunicationFlag set fades the title to that page's own alpha; any other
		// page fades it fully back in if it is faded. The loop below only logs.
		if (roomFragments.get(index).ConmunicationFlag) {
			for (int i = 0; i < roomFragments.size(); i++) {
				GLog.v(TAG, "roomFragments.get(i).alph:" + roomFragments.get(i).alph);
			}
			setTitleVisiable(false, roomFragments.get(index).alph);
		} else {
			if (!isTitleVisiable) {
				setTitleVisiable(true);
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter.OnExtraPageChangeListener#onExtraPageScrollStateChanged(int)
	 */
	@Override
	public void onExtraPageScrollStateChanged(int state) {
		// Only dragging sets the flag. Settling and idle clear it.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isPageScrooled = true;
		} else {
			isPageScrooled = false;
		}
	}
}
