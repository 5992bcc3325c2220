/*
 * Shows the stored custom keys of one remote device on a DragGridLayout and lets the user press,
 * re-learn, move and delete them. deviceModel, createIRView, reStudyKeyCustom and
 * irbtnClickListenerCustom come from IRDeviceBaseActivity. onStart rebuilds the whole grid from
 * CustomManager each time the screen becomes visible, so keys added in CustomActivity appear on
 * return. Keys without a position get the next free cell, computed from maxX, maxY and tempY,
 * which childViewOnLayoutMax derives from the stored positions. An edit mode, toggled by the edit
 * button, is left on back press and on stop.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.model.CustomModel;
import com.zalnelin.ismartandroid2.ui.widge.DragGridLayout;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.List;

public class CustomDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {
    private Button editBtn;
    private DragGridLayout dragGridLayout;
    private int maxY = 0, maxX = 0, tempY = 0;
    private iSmartApplication isapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_device_activity);
        createIRView();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_edit:
                // The mode is read from the button's label: showing the edit text means not
                // editing yet.
                if (editBtn.getText().toString().equals(getString(R.string.edit))) {
                    editBtn.setText(R.string.complete);
                    dragGridLayout.setEditMode(true);
                } else {
                    editBtn.setText(R.string.edit);
                    dragGridLayout.setEditMode(false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode; the next one closes the screen.
        if (dragGridLayout.isEditMode()) {
            dragGridLayout.setEditMode(false);
            editBtn.setText(R.string.edit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding here rather than in onCreate picks up keys saved while this screen was
        // hidden.
        setViewGroupData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dragGridLayout.isEditMode()) {
            dragGridLayout.setEditMode(false);
            editBtn.setText(R.string.edit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isapp = null;
        dragGridLayout = null;
        editBtn = null;
        maxY = 0;
        maxX = 0;
        tempY = 0;
    }

    private void init() {
        isapp = (iSmartApplication)getApplication();
        editBtn = (Button)findViewById(R.id.btn_edit);
        ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
        dragGridLayout = (DragGridLayout)findViewById(R.id.grid_view);
        dragGridLayout.setData(deviceModel.getModelMap());
        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
    }

    private void setViewGroupData() {
        // Reset because the rebuild runs on every start and the counters only ever grow within one
        // pass.
        maxY = 0;
        maxX = 0;
        tempY = 0;
        List<CustomModel> list = CustomManager.getInstance().getCustomByAddress(deviceModel.getRcdeviceaddr());
        GLog.v("LZP", list.toString());
        // Must run before any free point is requested, as getChildViewFreePoint starts from these
        // bounds.
        childViewOnLayoutMax(list);
        dragGridLayout.removeAllViews();
        // Image keys are added before text keys, so child order follows type, not stored position.
        for (CustomModel map : list) {
            if (map.getType() == 0) {
                Button view = new Button(this);
                int x = map.getX(), y = map.getY();
                // An x of 0 or less marks an unplaced key; the chosen point is stored only on the
                // model that becomes the view's tag, and this method does not save it.
                if (x <= 0) {
                    Point point = getChildViewFreePoint();
                    map.setX(point.x);
                    map.setY(point.y);
                }
                try {
                    Class res = R.drawable.class;
                    int index = map.getName().lastIndexOf("_");
                    // Same drawable-by-name rule as CustomActivity: title up to its last
                    // underscore plus "bg".
                    int resId = res.getField(map.getName().substring(0, index + 1) + "bg").getInt(null);
                    view.setBackgroundResource(resId);
                } catch (Exception e) {
                    GLog.d("Tag", "Failure to get drawable id.");
                }
                DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
                // Every key spans 2 by 2 cells, matching the step of 2 used when choosing free
                // points.
                lp.setVerticalSize(2);
                lp.setHorizontalSize(2);
                view.setLayoutParams(lp);
                view.setTag(map);
                dragGridLayout.addView(view);
            }
        }
        for (CustomModel map : list) {
            if (map.getType() == 1) {
                Button view = new Button(this);
                int x = map.getX(), y = map.getY();
                if (x <= 0) {
                    Point point = getChildViewFreePoint();
                    map.setX(point.x);
                    map.setY(point.y);
                }
                view.setBackgroundResource(R.drawable.zq_ww_bg);
                view.setText(map.getName());
                view.setTextSize(20);
                view.setTextColor(getResources().getColor(R.color.zq_custom_text_color));
                DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
                lp.setVerticalSize(2);
                lp.setHorizontalSize(2);
                view.setLayoutParams(lp);
                view.setTag(map);
                dragGridLayout.addView(view);
            }
        }
        // The add tile is not stored; it is named "add", typed 3 and placed after all keys. With
        // an empty list maxY stays 0, so it lands at 0,0.
        CustomModel map = new CustomModel();
        Point point = getChildViewFreePoint();
        map.setName("add");
        map.setRcdeviceaddr(deviceModel.getRcdeviceaddr());
        map.setX(point.x);
        map.setY(point.y);
        map.setType(3);
        Button view = new Button(this);
        view.setBackgroundResource(R.drawable.zq_add_icon_bg);
        DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
        lp.setVerticalSize(2);
        lp.setHorizontalSize(2);
        view.setLayoutParams(lp);
        view.setTag(map);
        dragGridLayout.setEditView(view);
        // maxY is passed after the add tile has been placed, so it includes that tile's row.
        dragGridLayout.setParameters(isapp, getChildViewWidth(), maxY);
        dragGridLayout.setOnChildClickListener(new DragGridLayout.OnChildClickListener() {

            @Override
            public boolean OnLongClickListener(View child) {
                CustomModel map = (CustomModel)child.getTag();
                if (!map.getName().equals("add")) {
                    reStudyKeyCustom(child);
                }
                return true;
            }

            @Override
            public void OnClickListener(View child) {
                CustomModel map = (CustomModel)child.getTag();
                if (!map.getName().equals("add")) {
                    irbtnClickListenerCustom(child);
                } else {
                    gotoActivity(CustomActivity.class);
                }
            }
        });
        dragGridLayout.setRemoveListener(new DragGridLayout.OnViewRemoveListener() {

            @Override
            public void onRemove(View view, DragGridLayout parent) {
                CustomModel map = (CustomModel)view.getTag();
                // A removed key loses its device key, looked up by its tag text and the device
                // name; every removed view, the add tile included, triggers the delete by name and
                // address.
                if (!map.getName().equals("add")) {
                    DeviceKeyManager.getInstance().deleteDeviceKey(map.getTag() + "", deviceModel.getName());
                }
                CustomManager.getInstance().deleteCustomeByNameAddress(map.getName(), map.getRcdeviceaddr());
            }
        });
    }

    private Point getChildViewFreePoint() {
        Point point = new Point(0, 0);
        // With nothing placed the point stays 0,0. Otherwise a new row starts at x=1 two steps
        // down when maxX divides evenly by cell count minus 1 or minus 2, or when tempY is one
        // below maxY; else x moves two right. With a cell count above 3, maxY 3, maxX 1 and tempY
        // 1, the result is 3,3.
        if (maxY > 0) {
            if (maxX % (dragGridLayout.getCellCount() - 1) == 0 || maxX % (dragGridLayout.getCellCount() - 2) == 0) {
                maxX = 1;
                maxY += 2;
            } else {
                if (tempY + 1 == maxY) {
                    maxX = 1;
                    maxY += 2;
                } else {
                    maxX += 2;
                }
            }
            point.x = maxX;
            point.y = maxY;
        }
        return point;
    }

    private void childViewOnLayoutMax(List<CustomModel> list) {
        // The first loop finds the lowest row and its rightmost x; the second puts the largest y
        // above that row into tempY. For positions 1,1 then 3,1 then 1,3 this gives maxY 3, maxX
        // 1, tempY 1.
        for (CustomModel model : list) {
            if (maxY < model.getY()) {
                maxY = model.getY();
                maxX = model.getX();
            } else if (maxY == model.getY() && maxX < model.getX()) {
                maxX = model.getX();
            }
        }
        for (CustomModel model : list) {
            if (tempY < model.getY() && model.getY() != maxY) {
                tempY = model.getY();
            }
        }
    }

    private int getChildViewWidth() {
        // The bitmap is decoded only to read its width and is recycled right away.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_0_a);
        int width = bitmap.getWidth();
        bitmap.recycle();
        return width;
    }

    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(this, cls);
        // The flag tells CustomActivity not to open another copy of this screen after saving.
        mainIntent.putExtra("CustomDeviceActivity", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", deviceModel);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }
}
