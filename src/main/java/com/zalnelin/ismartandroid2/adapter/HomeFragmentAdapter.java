/*
 * Supplies one LivingRoomFragment per pager page and, when registered as the pager's page-change
 * listener, keeps the application's current room in step with the visible page. onPageSelected
 * records the index. When scrolling settles, the room map at that index becomes the current room
 * and its fragment is told it is selected and is enabled; a drag clears the current room and
 * deselects and disables the fragment. The rooms and roomFragments lists are matched by index, and
 * setRooms must be called before any scroll state change or title request.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.fragment.LivingRoomFragment;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragmentAdapter extends FragmentPagerAdapter implements  ViewPager.OnPageChangeListener{
	private FragmentManager fragmentManager;
	private List<LivingRoomFragment> roomFragments;
	private List<Map<String,String>> rooms;
	private Context context;
	private iSmartApplication isapp;
	
	
	public HomeFragmentAdapter(FragmentManager fm,List<LivingRoomFragment> frags,Context ctx,iSmartApplication isapp) {
		super(fm);
		this.fragmentManager = fm;
		this.roomFragments = frags;
		this.context = ctx;
		this.isapp = isapp;
	}

	@Override
	public int getCount() {
		return roomFragments.size();
	}
	
	/**
	 * Updated only in onPageSelected and starts at 0, the first page.
	 */
	private int currentPageIndex = 0; 
	public int getCurrentPageIndex(){
		return this.currentPageIndex;
	}
	
	/**
	 * A class with empty methods rather than an interface, so a subclass overrides only the
	 * callbacks it needs; each callback is forwarded after the adapter's own handling.
	 */
	public static class OnExtraPageChangeListener{
		public void onExtraPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}

		public void onExtraPageSelected(int position) {
		}
	};
	private OnExtraPageChangeListener onExtraPageChangeListener;
	
	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(onExtraPageChangeListener != null){
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int currentPageIndex) {
		GLog.d("HomeFragmentAdapter","onPageSelected:" + currentPageIndex);
		this.currentPageIndex = currentPageIndex;
		if(onExtraPageChangeListener != null){
			onExtraPageChangeListener.onExtraPageSelected(currentPageIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		GLog.d("HomeFragmentAdapter","onPageScrollStateChanged:" + state);
		if(state == ViewPager.SCROLL_STATE_IDLE){
			// Skips the update when the selected page has no matching room, for example page index
			// 3 with three rooms.
			if(currentPageIndex >= rooms.size()) return;
			isapp.setCurrentRoom(rooms.get(currentPageIndex));
			if(currentPageIndex >= rooms.size()) currentPageIndex = rooms.size() - 1;
			// The fragment is touched only once it is attached, since a fragment has no view
			// before that.
			if(roomFragments.get(currentPageIndex).isAdded()){
				roomFragments.get(currentPageIndex).onFragmentSelected();
				roomFragments.get(currentPageIndex).getView().setEnabled(true);
			}
		}else if(state == ViewPager.SCROLL_STATE_DRAGGING){
			// An empty map stands for no current room while the user drags between pages.
			isapp.setCurrentRoom(new HashMap<>());
			// Here the fragment at currentPageIndex is expected to be attached and to have a view.
			roomFragments.get(currentPageIndex).onFragmentDeSelected();
			roomFragments.get(currentPageIndex).getView().setEnabled(false);
		}
		if(onExtraPageChangeListener != null){
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	@Override
	public CharSequence getPageTitle(int index) {
		// Clamps an out-of-range index to the last room: with 3 rooms, index 5 yields the title of
		// room 2.
		if(index >= rooms.size()) index = rooms.size() - 1;
		String room = rooms.get(index).get("room");
		// built-in room names are keys of string resources
		if(room.startsWith("guogee_")){
			try{
				Class<R.string> cls = R.string.class;
		        Field field = cls.getField(room);
		        room = context.getString(field.getInt(null));
			}catch(Exception ex){
				room = rooms.get(index).get("room");
			}
		}
		return room;
	}
	
	/**
	 * Swaps the list without notifying, so call notifyDataSetChanged for the pager to see the new
	 * count.
	 */
	public void setFragments(List<LivingRoomFragment> frags){
		this.roomFragments = frags;
	}
	
	public void setRooms(List<Map<String,String>> rooms){
		this.rooms = rooms;
	}
	
	@Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
 
    @Override    
    public Fragment getItem(int index) { 
        // Returns null instead of throwing when no fragments are set.
        if(this.roomFragments == null  || roomFragments.size() == 0) return null; 
        return this.roomFragments.get(index);
    }


}
