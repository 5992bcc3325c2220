/*
 * Adapter for the voice dialogue list. Each VoiceItemAdapter is drawn with one of two layouts,
 * chosen by whether the item sits on the left, and its content goes into the text_content view.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

import java.util.List;

public class VoiceArrayAdapter extends ArrayAdapter<VoiceItemAdapter> {
    private LayoutInflater mInflater;
    /**
     * Layout ids for left-side and right-side rows; the constructor also passes resourceRight to
     * ArrayAdapter in its text view id argument.
     */
    private int resourceLeft, resourceRight;
    private List<VoiceItemAdapter> list;

    public VoiceArrayAdapter(Context context, int resourceLeft, int resourceRight, List<VoiceItemAdapter> objects) {
        super(context, resourceLeft, resourceRight, objects);
        this.mInflater = LayoutInflater.from(context);
        this.resourceLeft = resourceLeft;
        this.resourceRight = resourceRight;
        this.list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获得当前项的数据项
        VoiceItemAdapter voiceItem = list.get(position);
        int resource;
        // Left items use resourceLeft, all others resourceRight.
        if (voiceItem.getIsLeft())
            resource = resourceLeft;
        else
            resource = resourceRight;
        // convertView is never reused; each call inflates a fresh row, so a row never keeps the
        // other side's layout.
        convertView = mInflater.inflate(resource, parent, false);
        TextView tvName = (TextView) convertView.findViewById(R.id.text_content);
        tvName.setText(voiceItem.getContent());

        return convertView;
    }
}
