/*
 * Shows a fixed list of time zones and hands the chosen one back to the activity that started it.
 * onCreate fills timeZoneData and passes that same list to TimeZoneListAdapter for display, then
 * registers the activity as the row and back-button listener. Tapping a row returns index 0 of the
 * pair at that position as the "timeZone" extra and finishes. The back button finishes with
 * RESULT_CANCELED. Only the list order decides which pair a tapped position maps to.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public ListView timeZoneList;
    /**
     * Each entry has two elements: index 0 is the integer returned to the caller, and index 1 is
     * the string resource id shown as the row label. List-view positions index straight into this
     * list.
     */
    private List<int[]> timeZoneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        timeZoneList = (ListView) findViewById(R.id.time_zone_list);
        timeZoneData = new ArrayList<int[]>();
        initTimeZoneData();
        TimeZoneListAdapter adapter = new TimeZoneListAdapter(this, timeZoneData);
        timeZoneList.setAdapter(adapter);
        timeZoneList.setOnItemClickListener(this);
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // RESULT_CANCELED tells the caller nothing was picked; no extra is set.
        setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("timeZone", timeZoneData.get(position)[0]);
        // The result code is the literal 1, not RESULT_OK (which is -1), so the caller's
        // onActivityResult must test for 1 before reading the "timeZone" integer.
        setResult(1, intent);
        this.finish();
    }

    /**
     * Entries are added in display order, and the index-0 values fall from the top row to the
     * bottom one. Inserting or reordering entries changes which value each position returns.
     */
    private void initTimeZoneData() {
        timeZoneData.add(new int[]{39600, R.string.date_middle_island});
        timeZoneData.add(new int[]{36000, R.string.date_hawaii});
        timeZoneData.add(new int[]{32400, R.string.date_alaska});
        timeZoneData.add(new int[]{28800, R.string.date_pacific_time});
        timeZoneData.add(new int[]{25200, R.string.date_mountain_time});
        timeZoneData.add(new int[]{21600, R.string.date_middle_part_time});
        timeZoneData.add(new int[]{18000, R.string.date_eastern_time});
        timeZoneData.add(new int[]{14400, R.string.date_atlantic_time});
        timeZoneData.add(new int[]{12600, R.string.date_newfoundland});
        timeZoneData.add(new int[]{10800, R.string.date_brasilia});
        timeZoneData.add(new int[]{7200, R.string.date_center_ocean});
        timeZoneData.add(new int[]{3600, R.string.date_cape_verde_island});
        timeZoneData.add(new int[]{0, R.string.date_greenwich});
        timeZoneData.add(new int[]{-3600, R.string.date_brussels});
        timeZoneData.add(new int[]{-7200, R.string.date_athens});
        timeZoneData.add(new int[]{-10800, R.string.date_nairobi});
        timeZoneData.add(new int[]{-12600, R.string.date_tehran});
        timeZoneData.add(new int[]{-14400, R.string.date_baku});
        timeZoneData.add(new int[]{-16200, R.string.date_kebuer});
        timeZoneData.add(new int[]{-18000, R.string.date_islamabad});
        timeZoneData.add(new int[]{-19800, R.string.date_calcutta});
        timeZoneData.add(new int[]{-21600, R.string.date_alamotu});
        timeZoneData.add(new int[]{-25200, R.string.date_bangkok});
        timeZoneData.add(new int[]{-28800, R.string.date_beijing});
        timeZoneData.add(new int[]{-32400, R.string.date_seoul});
        timeZoneData.add(new int[]{-34200, R.string.date_darwin});
        timeZoneData.add(new int[]{-36000, R.string.date_guam});
        timeZoneData.add(new int[]{-39600, R.string.date_suolumen});
        timeZoneData.add(new int[]{-43200, R.string.date_auckland});
    }

    /**
     * Adapter over the entry list it shares with the activity. Each row shows only the index-1
     * label, and its background depends on its position so the rows look like one grouped block.
     */
    public class TimeZoneListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<int[]> timeZoneData;
        private Context context;

        /**
         * Keeps the activity's own list rather than a copy, so clearTimeZones also empties what
         * onItemClick reads.
         */
        public TimeZoneListAdapter(Context context, List<int[]> timeZoneData) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.timeZoneData = timeZoneData;
        }

        @Override
        public int getCount() {
            return timeZoneData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the entry; getTimeZone returns the data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared across getView calls, but each call reassigns it, either to a new holder or to
         * the recycled view's tag, before setting the text.
         */
        private ViewHolder holder;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag, so findViewById runs only
            // when a row is inflated for the first time.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.time_zone_list_item, null);
                holder = new ViewHolder();
                holder.timeZone = (TextView) convertView.findViewById(
                        R.id.time_zone_item_name);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            if (timeZoneData.size() == 0)
                convertView.setBackgroundResource(R.drawable.zq_setting_item_bg);
            else {
                // Position 0 gets the top background even when it is also the last row. With the
                // 29 entries here, position 28 gets the bottom background and positions 1 to 27
                // get the middle one.
                if (position == 0)
                    convertView.setBackgroundResource(R.drawable.zq_setting_top);
                else {
                    if (position == timeZoneData.size() - 1)
                        convertView
                                .setBackgroundResource(R.drawable.zq_setting_bottom);
                    else
                        convertView
                                .setBackgroundResource(R.drawable.zq_setting_mid);
                }
            }

            int[] data = timeZoneData.get(position);
            // data[1] is a resource id, so the label is looked up through the activity's resources
            // each time a row is bound.
            holder.timeZone.setText(TimeZoneActivity.this.getResources().getString(data[1]));
            return convertView;
        }
        private class ViewHolder {
            TextView timeZone;
        }

        /**
         * Does not call notifyDataSetChanged, so the list view shows the change only once a caller
         * notifies it.
         */
        public void clearTimeZones() {
            timeZoneData.clear();
        }

        /**
         * Returns the stored array itself: index 0 is the value onItemClick returns and index 1 is
         * the label id. A position out of range makes the list throw IndexOutOfBoundsException.
         */
        public int[] getTimeZone(int position) {
            return timeZoneData.get(position);
        }

    }
}
