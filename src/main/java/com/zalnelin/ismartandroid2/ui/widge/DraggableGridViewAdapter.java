/*
 * Base adapter for a draggable grid that tracks changes with a flag instead of callbacks:
 * notifyDataSetChanged only sets it, and the grid is expected to poll isNeedUpdate and clear it
 * with setNeedUpdate(false).
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

abstract public class DraggableGridViewAdapter<E> {

	/**
	 * Starts true so the first poll builds the views.
	 */
	private boolean mNeedUpdate=true; 
	protected List<E> mItems;
	
	abstract public int getCount();
	abstract public View getView(int position, View convertView, ViewGroup parent);
	abstract public boolean setSelect(int position, View sameType);
	public abstract View getStateView(int position, View convertView);

	public void notifyDataSetChanged(){
		mNeedUpdate=true; 
	}
	
	public boolean isNeedUpdate(){
		return mNeedUpdate; 
	}
	
	public void setNeedUpdate(boolean needUpdate){
		mNeedUpdate=needUpdate; 
	}
	
	/**
	 * Stores the list reference without setting the update flag.
	 */
	public void setItemData(List<E> items){
		mItems=items; 
	}
	
	public List<E> getItemData(){
		return mItems; 
	}
}
