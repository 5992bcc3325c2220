/*
 * Backs a draggable grid of room tiles held in the inherited mItems list. Each getView inflates a
 * new tile, loads its picture through ImageCache from a file path or the item's icon id, and shows
 * the title, resolving names that contain guogee_ as string resources. Edit mode shows a check
 * cover on every tile except the last and hides the last. Outside edit mode, a tile just moved by
 * exchange, a tile marked by setRemove, or the last tile while isVisible is false is drawn with
 * its picture cleared. setSelect and getStateView let the grid toggle a tile's status icon.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.activity.RoomSettingActivity;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridViewAdapter;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.ImageCache;

import java.lang.reflect.Field;
import java.util.List;

public class RoomSettingAdapter extends DraggableGridViewAdapter<RoomSettingActivity.RoomItem> {
    private boolean isEditMode = false;

    private boolean isItemShow = false;

    private boolean isChanged = false;

    /**
     * These view fields are reassigned on every getView call, so they refer only to the tile built
     * last.
     */
    private ImageView gridBg;

    private TextView titleText;

    private ImageView gridCover;

    private RelativeLayout perentView;

    private Context context;

    /**
     * Target of the last exchange; together with isChanged it picks the one tile drawn blank on
     * the next redraw.
     */
    private int holdPosition;
    
    /**
     * -1 means no tile is marked; setRemove sets it and remove resets it.
     */
    public int remove_position = -1;

    public RoomSettingAdapter(Context mContext) {
        this.context = mContext;
    }

    public RoomSettingAdapter(Context mContext, List<RoomSettingActivity.RoomItem> mItemss) {
        this.context = mContext;
        this.setItemData(mItemss);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Passing true changes nothing, while false clears the check mark on every item.
     */
    public void setCheckMode(boolean isCheck) {
        if (!isCheck) {
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setCheckMode(false);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Swaps two items in place: for items [A, B, C], exchange(0, 2) gives [C, B, A] with
     * holdPosition 2.
     */
    public void exchange(int startPosition, int endPosition) {
        holdPosition = endPosition;
        Object giStart = mItems.get(startPosition);
        Object giEndtime = mItems.get(endPosition);
        Log.d("LZP", "startPostion=" + startPosition + ";endPosition=" + endPosition);
        mItems.set(endPosition, (RoomSettingActivity.RoomItem) giStart);
        mItems.set(startPosition, (RoomSettingActivity.RoomItem) giEndtime);
        isChanged = true;
        notifyDataSetChanged();
    }
    
    public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}
    
    /**
     * setRemove must have marked a position first, because removing index -1 throws
     * IndexOutOfBoundsException.
     */
    public void remove() {
    	mItems.remove(remove_position);
    	remove_position = -1;
        notifyDataSetChanged();
    }

    boolean isVisible = true;

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.house_setting_grid_item, null);
        perentView = (RelativeLayout) view.findViewById(R.id.grid_item);
        perentView.setVisibility(View.VISIBLE);
        gridBg = (ImageView) view.findViewById(R.id.grid_bg);
        gridBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridCover = (ImageView) view.findViewById(R.id.grid_cover);

        int width = (int) context.getResources().getDimension(R.dimen.house_setting_imageview_width);

        // The path takes priority; otherwise the icon id is passed as decimal text to the same
        // path-based loader, and both are sampled to a square of the dimension width.
        if (mItems.get(position).getPath() != null) {
            GLog.d("", "path:" + mItems.get(position).getPath());
            Bitmap bitmap = ImageCache.getInstance(context).getSampleBitmapByPath(
                    mItems.get(position).getPath(), width, width);
            gridBg.setImageBitmap(bitmap);
        } else {
            String iconId = mItems.get(position).getGridViewItemIcon() + "";
            Bitmap bitmap = ImageCache.getInstance(context).getSampleBitmapByPath(iconId, width, width);
            gridBg.setImageBitmap(bitmap);
        }

        titleText = (TextView) view.findViewById(R.id.text);

        String room = mItems.get(position).getGridViewItemTitle();
        // built-in room names are keys of string resources
        if (room.contains("guogee_")) {
            try {
                Class<R.string> cls = R.string.class;
                Field field = cls.getField(room);
                room = context.getString(field.getInt(null));
            } catch (Exception ex) {
                room = mItems.get(position).getGridViewItemTitle();
            }
        }
        titleText.setText(room);
        if (isEditMode) {
            // The last tile gets no check cover and is hidden entirely in edit mode.
            if (position != mItems.size() - 1) {
                gridCover
                        .setImageResource(mItems.get(position).getCheckMode() ? R.drawable.zq_scene_cover_b
                                : R.drawable.zq_house_setting_no_select);
            }
            gridCover.setVisibility(View.VISIBLE);

            if (position == mItems.size() - 1) {
                view.setVisibility(View.GONE);
            }
        } else {
            gridBg.setVisibility(View.VISIBLE);
            gridCover.setVisibility(View.INVISIBLE);
            if (position == mItems.size() - 1) {
                view.setVisibility(View.VISIBLE);
            }
            // isChanged is cleared only when the held tile is actually drawn with isItemShow
            // false, so a pending swap survives redraws while a dropped item is shown.
            if (isChanged && (position == holdPosition) && !isItemShow) {
                gridBg.setImageBitmap(null);
                gridBg.setSelected(true);
                gridBg.setEnabled(true);
                isChanged = false;
            }
            if (!isVisible && (position == mItems.size() - 1)) {
                gridBg.setImageBitmap(null);
                gridBg.setSelected(true);
                gridBg.setEnabled(true);
            }
            
            if (remove_position == position) {
            	gridBg.setImageBitmap(null);
            }
        }

        return view;
    }

    @Override
    public boolean setSelect(int position, View view) {
        ImageView imgState = (ImageView) view.findViewById(R.id.status_img);
        imgState.setImageResource(mItems.get(position).getCheckMode() ? R.drawable.zq_add_choose_selected_icon
                : R.drawable.zq_scene_unselect_icon);
        return mItems.get(position).getCheckMode();
    }

    @Override
    public View getStateView(int position, View view) {
        return view.findViewById(R.id.status_img);
    }
}
