/*
 * ArrayAdapter of ItemAdapter objects that inflates or reuses each row from the given layout and
 * hands the row to an ArrayAdapterService to fill in. Without a service, rows are shown exactly as
 * inflated.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalnelin.ismartandroid2.service.ArrayAdapterService;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<ItemAdapter> {
	private LayoutInflater mInflater;
	private int resource;
	private ArrayAdapterService adapterService;
	private List<ItemAdapter> list;
	
	public MyArrayAdapter(Context ctx,int resource,List<ItemAdapter> list,ArrayAdapterService adapterService){
		super(ctx, resource, list);
		mInflater = LayoutInflater.from(ctx);
		this.resource = resource;
		// The same list given to the superclass, passed to the service together with the position.
		this.list = list;
		this.adapterService = adapterService;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without adding the row to it.
            convertView = mInflater.inflate(
                    resource, parent,false);
        }
		if(adapterService != null){
			adapterService.getView(list, position, convertView, parent);
		}
        return convertView;
    }
	
}
