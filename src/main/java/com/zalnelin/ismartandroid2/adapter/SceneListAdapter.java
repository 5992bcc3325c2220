/*
 * Feeds a DraggableGridView with scene tiles. Each tile is inflated from scene_item and gets a
 * background drawable picked by the item's icon index, a display name, and a status image. That
 * image reflects the item's check mode while the grid's status flag is on. setSelect and
 * getStateView let the grid update or reach that status image later without rebuilding the tile.
 * Names containing "guogee_" are looked up as string resource fields by reflection, so they show
 * localized text.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.widge.DragGridViewItem;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridView;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridViewAdapter;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 场景
 */
public class SceneListAdapter extends DraggableGridViewAdapter<DragGridViewItem> {
    /**
     * Background drawables indexed by an item's icon number; the last entry is the add tile. With
     * 13 entries, valid indexes are 0 to 12, and any other value except -1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] icons = {
            R.drawable.zq_scene_icon1,
            R.drawable.zq_scene_icon2,
            R.drawable.zq_scene_icon3,
            R.drawable.zq_scene_icon4,
            R.drawable.zq_scene_icon5,
            R.drawable.zq_scene_icon6,
            R.drawable.zq_scene_icon7,
            R.drawable.zq_scene_icon8,
            R.drawable.zq_scene_icon9,
            R.drawable.zq_scene_icon10,
            R.drawable.zq_scene_icon11,
            R.drawable.zq_scene_icon12,
            R.drawable.zq_scene_add_icon
    };

    private Context mContext;

    public  SceneListAdapter(Context context, List<DragGridViewItem> items) {
        mContext = context;
        setItemData(items);
    }


    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated view is filled in; a recycled convertView is returned as it is
        // and keeps whatever item it showed before.
        if (convertView ==  null) {
            LayoutInflater layoutIn = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DragGridViewItem item = mItems.get(position);
            convertView = layoutIn.inflate(R.layout.scene_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.scene_name);
            ImageView imgState = (ImageView) convertView.findViewById(R.id.status_img);
            imgState.setImageResource(R.drawable.zq_scene_unselect_icon);
            // Throws ClassCastException if the parent is not a DraggableGridView; its status flag
            // decides whether the check image is shown.
            DraggableGridView dg = (DraggableGridView) parent;
            if (dg.getStatus()) {
                imgState.setVisibility(View.VISIBLE);
                imgState.setImageResource((mItems.get(position).getCheckMode()) ? R.drawable.zq_add_choose_selected_icon : R.drawable.zq_scene_unselect_icon);
            }

            int icon = item.getItemIcon();

            // An icon of -1 maps to the last entry: icons.length 13 gives index 12, the add icon.
            if (icon == -1) {
                icon = icons.length - 1;
            }

            convertView.setBackgroundResource(icons[icon]);
            name.setText(replaceName(item.getItemName()));

            GLog.d("", item.getItemName() + "," + name.getWidth() + "," + name.getHeight());
        }

        return convertView;
    }


    /**
     * Treats only names containing "guogee_" as R.string field names and swaps in the matching
     * string. Any lookup failure, such as no field by that name, falls back to the name unchanged.
     * A null name throws at contains.
     */
    private String replaceName(String name) {

        String tempName = name;
        if (name.contains("guogee_")) {
            try {
                Class res = R.string.class;
                Field field = res.getField(name);
                name = mContext.getString(field.getInt(null));
            } catch (Exception e) {
                name = tempName;
            }
        }

        return name;
    }


    /**
     * Refreshes only the status image of an existing tile from the item's check mode, then returns
     * that mode so the grid knows the current state.
     */
    @Override
    public boolean setSelect(int position, View convertView) {
        ImageView imgState = (ImageView) convertView.findViewById(R.id.status_img);
        imgState.setImageResource((mItems.get(position).getCheckMode()) ? R.drawable.zq_add_choose_selected_icon : R.drawable.zq_scene_unselect_icon);
        return mItems.get(position).getCheckMode();
    }

    /**
     * Hands the grid the status image view, so it can show, hide or animate the check mark
     * directly.
     */
    @Override
    public View getStateView(int position, View convertView) {
        return convertView.findViewById(R.id.status_img);
    }
}
