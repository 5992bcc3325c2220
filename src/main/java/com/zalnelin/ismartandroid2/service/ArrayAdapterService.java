package com.zalnelin.ismartandroid2.service;

import android.view.View;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.adapter.ItemAdapter;

import java.util.List;

/**
 * 列表适配器
 */
public interface ArrayAdapterService {
	/**
	 * getView
	 * @param items
	 * @param position
	 * @param itemView
	 * @param parent
	 */
	void getView(final List<ItemAdapter> items,int position,View itemView, ViewGroup parent);
}
