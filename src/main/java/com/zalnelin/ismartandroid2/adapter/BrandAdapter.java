/*
 * Builds list rows for infrared code models, each showing the model ID, a test control and a
 * download control whose visibility follows the model's TestStatu and DownloadStatu fields. Rows
 * are recycled through a ViewHolder stored in the row's tag. Every clickable part is tagged with
 * its position, so the one shared click listener can tell which model was pressed. setBrandType
 * picks the test button background, but only rows inflated after the call use it.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.model.IRCodesCacheModel;

import java.util.List;

public class BrandAdapter extends BaseAdapter {

    Activity activity;
    private LayoutInflater inflater;
    /**
     * Replaced by updateAdapter and read again on every getCount and getView.
     */
    private List<IRCodesCacheModel> modelList;

    private View.OnClickListener listener;
    private String brandType;

    public BrandAdapter(Activity activity, List<IRCodesCacheModel> items, View.OnClickListener mListener) {
        inflater = LayoutInflater.from(activity);
        modelList = items;
        this.activity = activity;
        listener = mListener;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void updateAdapter(List<IRCodesCacheModel> items) {
        modelList = items;
    }

    /**
     * Compared against "TV", "TVBOX", "STB" and "DVD" when a row is first inflated; null or any
     * other value selects the third background.
     */
    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model, matching getItemId.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView = null;
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = inflater.inflate(R.layout.brank_list_item, null);

            holderView.model_text = (TextView) convertView.findViewById(R.id.model_Name);

            holderView.chooseView = (RelativeLayout) convertView.findViewById(R.id.testImage_parent);
            holderView.downloadView = (RelativeLayout) convertView.findViewById(R.id.chooseImage_parent);

            holderView.download = (TextView) convertView.findViewById(R.id.chooseImage);
            holderView.downloading = (ProgressBar) convertView.findViewById(R.id.testImage_downloading);
            holderView.finishDownload = (ImageView) convertView.findViewById(R.id.chooseImage_down);

            holderView.imageLoading = (ProgressBar) convertView.findViewById(R.id.testImage_loading);
            holderView.buttonTest = (TextView) convertView.findViewById(R.id.testImage);

            // Runs only for new rows, so a recycled row keeps the background chosen when it was
            // inflated, even if brandType has changed since.
            if ("TV".equals(brandType) || "TVBOX".equals(brandType) || "STB".equals(brandType)) {
                holderView.buttonTest.setBackgroundResource(R.drawable.zq_cs_tv_btn);
            } else if ("DVD".equals(brandType)) {
                holderView.buttonTest.setBackgroundResource(R.drawable.zq_cs_jdh_btn);
            } else {
                holderView.buttonTest.setBackgroundResource(R.drawable.zq_cs_kt_btn);
            }

            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }
        // Concatenating with an empty string makes setText always receive a String, never an int
        // that it would read as a resource id.
        holderView.model_text.setText("" + modelList.get(position).getModelID());

        // Positions are set again on every bind because a recycled row may now show a different
        // model; the listener reads them back with getTag.
        holderView.chooseView.setTag(position);
        holderView.buttonTest.setTag(position);
        holderView.downloadView.setTag(position);

        // A nonzero TestStatu means a test is running, so the spinner replaces the test button.
        if (modelList.get(position).TestStatu == 0) {
            holderView.imageLoading.setVisibility(View.GONE);
            holderView.buttonTest.setVisibility(View.VISIBLE);
        } else {
            holderView.imageLoading.setVisibility(View.VISIBLE);
            holderView.buttonTest.setVisibility(View.GONE);
        }

        // DownloadStatu 0 shows the download button, 1 the progress bar and 2 the finished icon;
        // any other value is drawn like 0.
        if (modelList.get(position).DownloadStatu == 0) {
            holderView.download.setVisibility(View.VISIBLE);
            holderView.downloading.setVisibility(View.GONE);
            holderView.finishDownload.setVisibility(View.GONE);
        } else if (modelList.get(position).DownloadStatu == 1) {
            holderView.download.setVisibility(View.GONE);
            holderView.downloading.setVisibility(View.VISIBLE);
            holderView.finishDownload.setVisibility(View.GONE);
        } else if (modelList.get(position).DownloadStatu == 2) {
            holderView.download.setVisibility(View.GONE);
            holderView.downloading.setVisibility(View.GONE);
            holderView.finishDownload.setVisibility(View.VISIBLE);
        } else {
            holderView.download.setVisibility(View.VISIBLE);
            holderView.downloading.setVisibility(View.GONE);
            holderView.finishDownload.setVisibility(View.GONE);
        }

        // Both controls share one listener, which must tell them apart by view id; chooseView is
        // tagged but gets no listener here.
        holderView.buttonTest.setOnClickListener(listener);
        holderView.downloadView.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView model_text;

        TextView buttonTest;

        TextView download;

        ProgressBar downloading;

        ImageView finishDownload;

        ProgressBar imageLoading;

        RelativeLayout chooseView;

        RelativeLayout downloadView;
    }
}
