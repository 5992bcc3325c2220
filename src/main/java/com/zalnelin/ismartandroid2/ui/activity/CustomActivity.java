/*
 * Lets the user pick extra keys for one remote device and stores each pick as a custom entry under
 * that device's address. init reads the device from the launching intent, loads the names already
 * stored for it into maps, and builds a three-page pager: an image-key grid, a number-key grid and
 * a page for typing a free-text key. Both grids draw their cells through the shared adapterService
 * and show already-stored keys as selected and locked. saveDataBase writes each newly selected key
 * and any typed name through CustomManager, opens CustomDeviceActivity unless that activity
 * started this one, and finishes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ItemAdapter;
import com.zalnelin.ismartandroid2.adapter.MyArrayAdapter;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.model.CustomModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.service.ArrayAdapterService;
import com.zalnelin.ismartandroid2.ui.widge.ResizeLayout;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends Activity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ImageView mPage1, mPage2, mPage3;
    private Button addBtn;
    private EditText addText;
    private TextView textView;
    private ResizeLayout resizeLayout;
    private LinearLayout linPageState;
    private MyArrayAdapter imgArrayAdapter;
    private MyArrayAdapter numArrayAdapter;
    /**
     * One entry per title in custom_img_array, in array order, so a grid click position indexes
     * straight into it; numList does the same for custom_num_array.
     */
    private List<ItemAdapter> imgList = new ArrayList<ItemAdapter>();
    private List<ItemAdapter> numList = new ArrayList<ItemAdapter>();
    /**
     * Set when an image key is toggled and whenever adapterService draws a cell; saveDataBase
     * writes grid selections only while it is true and then clears it.
     */
    private boolean isChange = false;
    private DeviceModel device;
    /**
     * Names already stored for this device; only the presence of a key is read, the value is a
     * fixed marker. A name found here makes its grid key start selected and ignore clicks.
     */
    private Map<String, String> maps = new HashMap<String, String>();
    private iSmartApplication isapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_save:
                saveDataBase();
                break;
            case R.id.btn_custom:
                // Acts only while the text field is hidden, so a second tap changes nothing. It
                // swaps the label for the editable field, hides the page dots and moves focus to
                // the field, so showSoftInput has a focused view to open the keyboard for.
                if (addText.getVisibility() == View.GONE) {
                    addBtn.setBackgroundResource(R.drawable.zq_add_ab);
                    linPageState.setVisibility(View.GONE);
                    textView.setVisibility(View.INVISIBLE);
                    addText.setVisibility(View.VISIBLE);
                    addText.setFocusable(true);
                    addText.setFocusableInTouchMode(true);
                    addText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) addText
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(addText, 0);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the held views, adapters, lists and application reference; device, maps and
        // isChange are left as they are.
        mViewPager = null;
        mPage1 = null;
        mPage2 = null;
        mPage3 = null;
        addBtn = null;
        addText = null;
        textView = null;
        resizeLayout = null;
        linPageState = null;
        imgArrayAdapter = null;
        numArrayAdapter = null;
        imgList = null;
        numList = null;
        isapp = null;
    }

    private void init() {
        isapp = (iSmartApplication) getApplication();
        linPageState = (LinearLayout) findViewById(R.id.lin_page_state);
        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        Button saveBtn = (Button) findViewById(R.id.btn_save);
        // Requires a "deviceinfo" extra holding a DeviceModel; its address keys both the lookup of
        // stored keys here and every model saved later.
        device = (DeviceModel) getIntent().getExtras().getSerializable(
                "deviceinfo");
        // maps must be filled before the grids are built, because each item's starting state is
        // read from it.
        initMaps(CustomManager.getInstance().getCustomByAddress(
                device.getRcdeviceaddr()));
        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPage1 = (ImageView) findViewById(R.id.page1);
        mPage2 = (ImageView) findViewById(R.id.page2);
        mPage3 = (ImageView) findViewById(R.id.page3);
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.custom_activity_gridview, null);
        View view2 = mLi.inflate(R.layout.custom_activity_gridview, null);
        View view3 = mLi.inflate(R.layout.custom_activity_gridview_add, null);
        // The third page's widgets are kept in fields because onClick, the page listener, the text
        // watcher and saveDataBase all use them.
        addBtn = (Button) view3.findViewById(R.id.btn_custom);
        addText = (EditText) view3.findViewById(R.id.edit_custom);
        textView = (TextView) view3.findViewById(R.id.text_custom);
        addBtn.setOnClickListener(this);
        // The watcher is given the field's id so its switch reacts only to edit_custom.
        addText.addTextChangedListener(new TextWatcherListener(addText.getId()));
        // Page index equals list index: 0 is the image grid, 1 the number grid, 2 the text page.
        // The list is final so the pager adapter below can capture it.
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        setImgGridView(view1);
        setNumGridView(view2);
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so an identity check is enough to
                // match a page to its view.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            // The same three views live for the whole activity; pages are only detached and
            // re-attached, never rebuilt.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }
        };
        mViewPager.setAdapter(mPagerAdapter);
        // The page listener keeps the dots in step and closes the text field when the user moves
        // off the text page.
        mViewPager.setOnPageChangeListener(new PageOnPageChangeListener());
    }

    private void setImgGridView(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        String[] titles = getResources().getStringArray(R.array.custom_img_array);
        for (int i = 0; i < titles.length; i++) {
            ItemAdapter itemAdapter = new ItemAdapter();
            itemAdapter.setTitle(titles[i]);
            // A key is selected from the start exactly when its title is already stored.
            itemAdapter.setState(maps.get(itemAdapter.getTitle()) != null);
            try {
                Class res = R.drawable.class;
                // The background drawable is found by name: the title up to and including its last
                // underscore plus "bg", so "vol_up" would look up field "vol_bg". A title without
                // an underscore gives index -1 and the name is just "bg".
                int index = itemAdapter.getTitle().lastIndexOf("_");
                int resId = res.getField(itemAdapter.getTitle().substring(0, index + 1) + "bg").getInt(null);
                itemAdapter.setBgId(resId);
            } catch (Exception e) {
                GLog.d("Tag", "Failure to get drawable id.");
            }
            imgList.add(itemAdapter);
        }
        imgArrayAdapter = new MyArrayAdapter(getApplicationContext(), R.layout.custom_activity_gridview_item, imgList, adapterService);
        gridView.setAdapter(imgArrayAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ItemAdapter itemAdapter = imgList.get(position);
                // Stored keys ignore clicks, so they cannot be deselected on this screen. The
                // toggle updates the item and the clicked cell's tick directly, without telling
                // the adapter.
                if (maps.get(itemAdapter.getTitle()) == null) {
                    itemAdapter.setState(!itemAdapter.getState());
                    ImageView imgState = (ImageView) itemView.findViewById(R.id.img_state);
                    imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE : View.GONE);
                    isChange = true;
                }
            }
        });
    }

    /**
     * Handed to both grids' MyArrayAdapter instances to fill in the cell view for list[pos].
     */
    private ArrayAdapterService adapterService = new ArrayAdapterService() {

        @Override
        public void getView(List<ItemAdapter> list, int pos, View view, ViewGroup parent) {
            ItemAdapter itemAdapter = list.get(pos);
            ImageView imgState = (ImageView) view.findViewById(R.id.img_state);
            ImageView imageBg = (ImageView) view.findViewById(R.id.img_bg);
            // Only keys not yet stored get the zq_select image; stored keys keep whatever
            // img_state background the item layout gives them.
            if (maps.get(itemAdapter.getTitle()) == null) {
                imgState.setBackgroundResource(R.drawable.zq_select);
            }
            imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE : View.GONE);
            imageBg.setBackgroundResource(itemAdapter.getBgId());
            // Because this runs on every draw, once either grid has shown a cell saveDataBase
            // treats the selections as changed even if nothing was tapped; it still writes only
            // selected keys that are not yet stored.
            isChange = true;
        }
    };

    private void setNumGridView(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        String[] titles = getResources().getStringArray(R.array.custom_num_array);
        for (int i = 0; i < titles.length; i++) {
            ItemAdapter itemAdapter = new ItemAdapter();
            itemAdapter.setTitle(titles[i]);
            itemAdapter.setState(maps.get(itemAdapter.getTitle()) != null);
            try {
                Class res = R.drawable.class;
                int index = itemAdapter.getTitle().lastIndexOf("_");
                int resId = res.getField(itemAdapter.getTitle().substring(0, index + 1) + "bg").getInt(null);
                itemAdapter.setBgId(resId);
            } catch (Exception e) {
                GLog.d("Tag", "Failure to get drawable id.");
            }
            numList.add(itemAdapter);
        }
        numArrayAdapter = new MyArrayAdapter(getApplicationContext(), R.layout.custom_activity_gridview_item, numList, adapterService);
        gridView.setAdapter(numArrayAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ItemAdapter itemAdapter = numList.get(position);
                // Same locking rule as the image grid; this listener leaves isChange alone and
                // relies on cell drawing having set it.
                if (maps.get(itemAdapter.getTitle()) == null) {
                    itemAdapter.setState(!itemAdapter.getState());
                    ImageView imgState = (ImageView) itemView.findViewById(R.id.img_state);
                    imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void saveDataBase() {
        if (isChange) {
            // New image keys are laid out three to a row: x cycles through 1, 3, 5 and y moves to
            // the next lineArr entry every three keys. The first three get y=1; the fourth has
            // rowNum reset to 0 and lineNum 3, giving x=1, y=3. lineArr holds ten rows, thirty
            // positions per save.
            int[] rowArr = {1, 3, 5};
            int[] lineArr = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19};
            int rowNum = 0 , lineNum = 0;
            for (ItemAdapter itemAdapter : imgList) {
                // Only keys that are selected and not already stored are written.
                if (itemAdapter.getState() && maps.get(itemAdapter.getTitle()) == null) {
                    CustomModel model = new CustomModel();
                    model.setName(itemAdapter.getTitle());
                    model.setRcdeviceaddr(device.getRcdeviceaddr());
                    // The reset comes before use, so rowNum stays within 0 to 2 when indexing
                    // rowArr.
                    if (rowNum == 3)
                        rowNum = 0;
                    model.setX(rowArr[rowNum ++]);
                    model.setY(lineArr[lineNum/3]);
                    // The tag is the title's hash; CustomDeviceActivity passes this tag when
                    // deleting the matching device key.
                    model.setTag(itemAdapter.getTitle().hashCode());
                    // Type 0 marks a key drawn from a named drawable; type 1 below marks a text
                    // key.
                    model.setType(0);
                    CustomManager.getInstance().addCustom(model);
                    lineNum ++;
                }
            }
            for (ItemAdapter itemAdapter : numList) {
                if (itemAdapter.getState() && maps.get(itemAdapter.getTitle()) == null) {
                    CustomModel model = new CustomModel();
                    model.setName(itemAdapter.getTitle());
                    model.setRcdeviceaddr(device.getRcdeviceaddr());
                    // Number keys are stored at 0,0; CustomDeviceActivity treats an x of 0 or less
                    // as unplaced and picks a free cell when it shows them.
                    model.setX(0);
                    model.setY(0);
                    model.setTag(itemAdapter.getTitle().hashCode());
                    model.setType(0);
                    CustomManager.getInstance().addCustom(model);
                }
            }
        }
        // Cleared whether or not anything was written.
        isChange = false;
        // A typed name is saved only when it is non-empty and not already stored; the field, label
        // and add button are then reset for the next entry.
        if (addText.getText().toString().length() > 0 && maps.get(addText.getText().toString()) == null) {
            CustomModel model = new CustomModel();
            model.setName(addText.getText().toString());
            model.setRcdeviceaddr(device.getRcdeviceaddr());
            model.setX(0);
            model.setY(0);
            model.setTag(addText.getText().toString().hashCode());
            model.setType(1);
            CustomManager.getInstance().addCustom(model);
            addText.setText("");
            textView.setText("");
            addBtn.setBackgroundResource(R.drawable.zq_add_bg);
        }
        // CustomDeviceActivity sets this flag when it opens this screen, so then finishing alone
        // returns to it and its onStart reloads the grid; otherwise a new one is opened for the
        // same device.
        if (!getIntent().getBooleanExtra("CustomDeviceActivity", false)) {
            gotoActivity(CustomDeviceActivity.class);
        }
        finish();
    }

    private void initMaps(List<CustomModel> list) {
        // Duplicate names collapse into one key.
        for (CustomModel customModel : list) {
            maps.put(customModel.getName(), "name");
        }
    }

    /**
     * Passes the device under the same key init reads, without the CustomDeviceActivity flag.
     */
    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", device);
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
    }

    /*************************************** ViewPager Listener *************************************/
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The selected page's dot shows zq_page_a and its neighbours zq_page_b; pages 0 and 2
            // only reset page 1's dot since page 1 is their only neighbour.
            switch (arg0) {
                case 0:
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_a));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_b));
                    break;
                case 1:
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_a));
                    mPage1.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_b));
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_b));
                    // Page 2 can only be left for page 1, so the text field is closed here: hide
                    // it, restore the dots and label, and dismiss the keyboard. The add button
                    // keeps showing the typed text unless the field is empty.
                    if (addText.getVisibility() != View.GONE) {
                        if (addText.getText().toString().length() <= 0) {
                            addBtn.setBackgroundResource(R.drawable.zq_add_bg);
                        }
                        addText.setVisibility(View.GONE);
                        linPageState.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(addText.getWindowToken(), 0);
                    }
                    break;
                case 2:
                    mPage3.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_a));
                    mPage2.setImageDrawable(getResources().getDrawable(
                            R.drawable.zq_page_b));
                    break;
            }
        }
    }

    /*************************************** EditText Listener *************************************/
    private class TextWatcherListener implements TextWatcher {
        private int id;

        public TextWatcherListener(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            switch (id) {
                case R.id.edit_custom:
                    // Mirrors each edit into the add button's label.
                    addBtn.setText(addText.getText().toString());
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
