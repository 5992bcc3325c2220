/*
 * Lets the user pick one action for one device and saves it as a scene action. onCreate reads the
 * device type, name, address, scene and device map from the intent extras. initView then calls
 * loadData, which fills the grid with icons and titles for that type and loads the matching
 * ActionModel list, and setActionTag(0) preselects the first cell. Each grid tap or popup runs
 * setActionTag, which writes the shared fields actionData and actionOrder; the colour and
 * temperature popups rewrite actionData live, and SceneSelectDevice also sends each light colour
 * to the device at once. The sure button stores the current field values through
 * SceneActionManager and closes the screen.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.ColorObj;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.ActionManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.model.ActionModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.ui.activity.BaseControlActivity;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click, touch, long-click and radio-check listener for the dialog and all three
 * popups, and tells the controls apart by view id.
 */
public class AddActionDialog extends BaseControlActivity implements
        View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener{

    /**
     * Made visible only for RGB, warm/cold white and KT devices; a tap opens the popup that
     * matches deviceMap's devicetype.
     */
    private Button custom;
    private Button btnSure;
    private Button btnCancle;
    /**
     * Confirm button of whichever popup was opened last; each show method looks it up again in its
     * own layout.
     */
    private Button confirm;

    /**
     * Device address saved with the action. setActionTag clears it for SECURITY, and for ceiling
     * lamps parses it into two address bytes.
     */
    private String deviceMac;
    private String devicename;

    /**
     * Title arrays are indexed with the icon index in loadData, so each array must hold at least
     * as many entries as the icon array it is paired with.
     */
    private String[] tvArrayStrs;
    private String[] lightArrayStrs;
    private String[] airArrayStrs;
    private String[] curtainArrayStrs;
    private String[] securityArrayStrs;

    /**
     * Taken from the extras; onCreate rewrites LAMPHOLDER and LIGHTCONTROL to OUTLET, and nothing
     * else assigns it, so later code sees neither of those two values.
     */
    private String devicetype;
    private String sceneName;
    /**
     * Type code that loadData passes to ActionManager as a decimal string; it keeps 16, the light
     * code, when no branch in loadData matches.
     */
    private int deviceTypeNum = 16;
    /**
     * Device attributes from the SerializableMap extra; this class reads the keys devicetype,
     * deviceversion, rcdeviceaddr and room.
     */
    Map<String, String> deviceMap;
    /**
     * Copied from the base class's mSeqH when the service connects, and passed to getSeq for every
     * packet SceneSelectDevice builds.
     */
    private byte seqH;

    /**
     * Grid adapter; its stored index decides which cell shows the highlight background.
     */
    private ActionAdapter dapter;
    private GridView gridview;
    private TextView deviceTitle;
    private iSmartApplication isapp;
    /**
     * Actions for deviceTypeNum, in grid-cell order. setActionTag reads getCmd and getOrders from
     * it by position, so it must be at least as long as the cells used.
     */
    private List<ActionModel> actionModelList;
    /**
     * Icon ids per cell. For light types it gets only two entries while actionTitle gets three,
     * because the third cell draws a colour swatch instead of an icon.
     */
    private ArrayList<Integer> actionImg = new ArrayList<Integer>();
    private ArrayList<String> actionTitle = new ArrayList<String>();
    /**
     * Created lazily by whichever listener first needs to send a colour, then reused for every
     * later send.
     */
    private SceneSelectDevice rgbDevice;
    /**
     * Per-type icon lists; their lengths set how many cells loadData adds for most device types.
     */
    private int[] tvIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close, R.drawable
            .zq_cool_action_mute};
    private int[] airIcons = {R.drawable.zq_light_action_open, R.drawable.zq_scene_control};
    private int[] dvdIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close, R.drawable
            .zq_cool_action_mute};
    private int[] tvboxIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close, R.drawable
            .zq_cool_action_mute};
    private int[] fanIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close};
    private int[] lightIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close};
    private int[] outIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close};
    private int[] touchSwitchIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close};
    private int[] curtainIcons = {R.drawable.zq_light_action_open, R.drawable.zq_light_action_close,
            R.drawable.zq_light_action_close};

    /**
     * Gets one entry from loadColorData; getView reads index position minus 2, so the custom cell
     * at position 2 uses index 0.
     */
    private ArrayList<ColorObj> colorObjs = new ArrayList<ColorObj>();
    /**
     * Key index on a wall-switch panel, from the extras. It becomes the action data, and for
     * panels with two or more keys it also shifts the action row.
     */
    private int switchNum = 0;

    private RelativeLayout parent;
    private View popLayout;
    private PopupWindow popupWindow;
    private ImageView colorPickerCircle, colorPickerWhite, lightCurrentColor, calibration, pointer;
    private SeekBar yellowSeekbar, lightSeekbar;
    private RelativeLayout controlLin;
    private SeekBar rgbSeekBar;
    private ScrollViewForLight scrollView;
    private TextView showtemp;

    /**
     * Payload stored with the scene action. setActionTag sets it, and the colour, brightness, dial
     * and mode handlers overwrite it, so the last writer before saving wins.
     */
    private String actionData;
    /**
     * Action id taken from the chosen ActionModel's orders value.
     */
    private int actionOrder;

    /**
     * Set to true by a long press on a coloured wheel pixel; while it is true, moves over the
     * wheel send colours, and scrollView.setIsTouch receives its negation.
     */
    private boolean isLongClick;
    /**
     * red, green, blue and white hold the committed RGB colour, and the Temp fields hold the
     * popup's pending pick, copied over on confirm. yellow is written by setYwLightColor;
     * pixelColor is the last sampled wheel pixel, or 0 when the touch missed or hit black.
     */
    private int red = 255, blue = 255, green = 255, white = 255, redTemp = 255, blueTemp = 255, greenTemp = 255,
            whiteTemp = 255, yellow, pixelColor;
    private float brightPerc = 0.0f, yellowPerc = 0.0f;
    /**
     * Last light payload built by SceneSelectDevice. While it is empty, setActionTag uses a
     * default full-white payload for the custom cell.
     */
    private String lightTmpData = "";

    /**
     * Codes that loadData assigns to deviceTypeNum; ActionManager receives them as decimal
     * strings, so TV_FALG is looked up as "61728".
     */
    public static final int LIGHT_FALG = 0x0010;//16
    public static final int AIR_FALG = 0xF220;//61984
    public static final int TV_FALG = 0xF120;//61728
    public static final int CURTAIN_FLAG = 0xF820;//63520
    public static final int SECURITY_FLAG = 0xF732;//63282
    public static final int DVD_FALG = 0xF320;//62240
    public static final int TVBOX_FALG = 0xF420;//62496
    public static final int FAN_FALG = 0xF520;//62752
    public static final int PROJECTOR_FALG = 0xF920;//63776
    public static final int IPTV_FLAG = 0xFA20;//64032
    public static final int CELLING_LAMP = 0xF222;  //吸顶灯
    public static final int LIGHTCONTROL_SINGLE = 0xF221; //单控灯
    public static final int OUTLET_FALG = 0x0040;//64
    public static final int OUTLET_FALG1 = 0x0041;//65
    public static final int SWITCH_ONE_FALG1 = 29;//平板面板1键
    public static final int SWITCH_TWO_FALG1 = 30;//平板面板2键
    public static final int SWITCH_THREE_FALG1 = 31;//平板面板3键
    public static final int SWITCH_FOUR_FALG1 = 28;//平板面板4键
    public static final int CURTAIN_ELEC_FLAG = 0x0042;//66


    /**
     * Brightness bar of the RGB popup. Each change resends the committed red, green, blue and
     * white with the new progress, so the light follows the bar while it is dragged.
     */
    SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

        // All three bar listeners vibrate at the start and end of a drag as touch feedback; only
        // onProgressChanged sends data.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            GLog.d("coco", "progress " + progress);
            if (rgbDevice == null) {
                rgbDevice = new SceneSelectDevice(AddActionDialog.this);
            }
            // setColor also rewrites actionData and lightTmpData, so moving this bar changes what
            // will be saved.
            rgbDevice.setColor(red, green, blue, white, progress, deviceMap);
            lightCurrentColor.setBackgroundColor(pixelColor);
            // Cell index 2 is the custom-colour cell that loadData adds for light types; its
            // swatch shows the committed RGB colour, not the pending one.
            gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(Color.rgb(red, green,
                    blue));


        }

    };

    /**
     * Colour-temperature bar of the warm/cold popup. setYwLightColor reads both bars itself, so a
     * change on either one sends the full warm/cold pair.
     */
    SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (rgbDevice == null) {
                rgbDevice = new SceneSelectDevice(AddActionDialog.this);
            }
            rgbDevice.setYwLightColor(yellowSeekbar, lightSeekbar, deviceMap);
            // The popup preview and the custom cell both get getCurrentBgColor, which is computed
            // from the same two bars.
            controlLin.setBackgroundColor(getCurrentBgColor());
            gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(getCurrentBgColor());
        }

    };
    /**
     * Brightness bar of the warm/cold popup; it is handled exactly like yellowbar, since the same
     * call reads both bars.
     */
    SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (rgbDevice == null) {
                rgbDevice = new SceneSelectDevice(AddActionDialog.this);
            }
            rgbDevice.setYwLightColor(yellowSeekbar, lightSeekbar, deviceMap);
            controlLin.setBackgroundColor(getCurrentBgColor());
            gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(getCurrentBgColor());
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_action_dialog);

        // Loaded before initView because loadData indexes these arrays.
        tvArrayStrs = getResources().getStringArray(R.array.tv_string_array);
        airArrayStrs = getResources().getStringArray(R.array.air_string_array_new);
        lightArrayStrs = getResources().getStringArray(R.array.light_string_array);
        curtainArrayStrs = getResources().getStringArray(R.array.curtain_string_array);
        securityArrayStrs = getResources().getStringArray(R.array.security_string_array);
        // Without extras, devicetype and deviceMap stay null and initView dereferences deviceMap,
        // so callers are expected to always pass the bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            devicetype = bundle.getString("devicetype");
            devicename = bundle.getString("devicename");
            sceneName = bundle.getString("scene");
            deviceMac = bundle.getString("deviceMac");
            switchNum = bundle.getInt("switchNum");
            GLog.v("LZP", deviceMac.toString());
            // The map arrives wrapped in SerializableMap, and getMap returns the wrapped map.
            this.deviceMap = ((SerializableMap) bundle.get("DeviceMap"))
                    .getMap();
            // Lamp holders and light controls share the outlet path: the same cells, type code and
            // empty action data.
            if (devicetype.equals("LAMPHOLDER")
                    || devicetype.equals("LIGHTCONTROL")) {
                devicetype = "OUTLET";

            }
            // Only security linkage shows the extra tip text in the layout.
            if (devicetype.equals("SECURITY")) {
                TextView textTips = (TextView) findViewById(R.id.showText);
                textTips.setVisibility(View.VISIBLE);
            }
            GLog.v("LZP", "devicetype:" + devicetype);
        }
        // initView must run first, because its loadData call fills actionModelList, which
        // setActionTag(0) reads. The grid draws only after onCreate returns, so colorObjs already
        // holds its entry when getView asks for it.
        initView();
        loadColorData();
        setActionTag(0);
    }

    /**
     * Seeds colorObjs with one entry so the custom light cell has an element at index 0.
     */
    private void loadColorData() {
        ColorObj obj = new ColorObj(255, 255, 255, 0, 1.0f);
        colorObjs.add(obj);
    }

    private void initView() {
        gridview = (GridView) findViewById(R.id.gridview);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnCancle = (Button) findViewById(R.id.btn_cancel);
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);

        deviceTitle = (TextView) findViewById(R.id.deviceName);
        deviceTitle.setText(devicename);
        isapp = (iSmartApplication) getApplicationContext();

        custom = (Button) findViewById(R.id.customButton);
        // Only these types show the custom button, labelled for colour or for temperature; for
        // other types it keeps the visibility set in the layout.
        if (deviceMap.get("devicetype").equals("RGBLIGHT") || deviceMap.get
                ("devicetype").equals("YWLIGHT") || deviceMap.get("devicetype").equals("YWLIGHTCONTROL")) {
            custom.setVisibility(View.VISIBLE);
            custom.setText(getResources().getString(R.string.scene_custom_color));
        } else if (deviceMap.get("devicetype").equals("KT")) {
            custom.setVisibility(View.VISIBLE);
            custom.setText(getResources().getString(R.string.scene_custom_temperature));
        }

        // Chooses the popup by the same devicetype test as above: RGB colour wheel, warm/cold
        // bars, or temperature dial.
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceMap.get("devicetype").equals("RGBLIGHT")) {
                    showPopWindow();
                } else if (deviceMap.get("devicetype").equals("YWLIGHT") || deviceMap.get("devicetype").equals
                        ("YWLIGHTCONTROL")) {
                    showYwLightWindow();
                } else if (deviceMap.get("devicetype").equals("KT")) {
                    showAirPopWindow();
                }
            }
        });

        // The adapter keeps these same list objects, because its constructor only stores the
        // references, so loadData fills what the grid will show.
        loadData();

        try {
            dapter = new ActionAdapter(AddActionDialog.this, actionImg,
                    actionTitle);
            gridview.setAdapter(dapter);
            // The default selector is hidden because the adapter draws the selected cell itself
            // through grid_bg.
            gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview.setOnItemClickListener(new ItemClickListener());
        } catch (Exception e) {
        }
    }

    /**
     * Opens the RGB popup across the screen width, wires the wheel, the white button and the
     * brightness bar to this activity, and selects cell 2 so the custom action becomes current.
     */
    public void showPopWindow() {
        popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .scene_rgb_pop, null);
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        // 获取控件的位置x，y
        int[] location = new int[2];
        // Screen position and height of the dialog's root layout, used to place the popup.
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        // 获取屏幕的高、宽
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Space left below the dialog. For example, a 1920 px tall screen with the layout at y=400
        // and 1000 px high gives gap 520, used as the negative y offset for the bottom-gravity
        // popup.
        int gap = height - location[1] - parent_height;

        popupWindow = new PopupWindow(popLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popuStyle);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        popupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);

        colorPickerCircle = (ImageView) popLayout.findViewById(R.id.colorPickerCircle);
        colorPickerWhite = (ImageView) popLayout.findViewById(R.id.colorPickerWhite);
        lightCurrentColor = (ImageView) popLayout.findViewById(R.id.lightCurrentColor);
        rgbSeekBar = (SeekBar) popLayout.findViewById(R.id.seekBar);
        scrollView = (ScrollViewForLight) popLayout.findViewById(R.id.scrollView);
        confirm = (Button) popLayout.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnTouchListener(this);
        colorPickerCircle.setOnLongClickListener(this);
        colorPickerWhite.setOnClickListener(this);
        colorPickerWhite.setOnTouchListener(this);
        rgbSeekBar.setOnSeekBarChangeListener(osbcl);
        // Selecting cell 2 sets actionData to lightTmpData, or to the default white payload when
        // nothing has been sent yet.
        setActionTag(2);
        dapter.setClickBackgroud(2);
        dapter.notifyDataSetChanged();
    }

    /**
     * Builds the cell icons and titles for devicetype and sets deviceTypeNum, then loads that
     * type's actions. A type that matches no branch adds no cells.
     */
    private void loadData() {
        if (devicetype.equals("TV")) {
            for (int i = 0; i < tvIcons.length; i++) {
                actionImg.add(tvIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = TV_FALG;
        } else if (devicetype.equals("KT")) {
            for (int i = 0; i < airIcons.length; i++) {
                actionImg.add(airIcons[i]);
                actionTitle.add(airArrayStrs[i]);
            }
            deviceTypeNum = AIR_FALG;
        } else if (devicetype.equals("DVD")) {
            for (int i = 0; i < dvdIcons.length; i++) {
                actionImg.add(dvdIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = DVD_FALG;
        } else if (devicetype.equals("TVBOX")) {
            // TVBOX, IPTV, FAN and PROJECTOR each add two cells, because their loops are bounded
            // by fanIcons.length.
            for (int i = 0; i < fanIcons.length; i++) {
                actionImg.add(tvboxIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = TVBOX_FALG;
        } else if (devicetype.equals("IPTV")) {
            for (int i = 0; i < fanIcons.length; i++) {
                actionImg.add(fanIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = IPTV_FLAG;
        } else if (devicetype.equals("FAN")) {
            for (int i = 0; i < fanIcons.length; i++) {
                actionImg.add(fanIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = FAN_FALG;
        } else if (devicetype.equals("PROJECTOR")) {
            for (int i = 0; i < fanIcons.length; i++) {
                actionImg.add(fanIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = PROJECTOR_FALG;
        } else if (devicetype.equals("RGBLIGHT")) {
            // Light types get three titles but only two icons; the third title is the
            // custom-colour cell, which getView draws as a swatch.
            for (int i = 0; i < 3; i++) {
                if (i < 2) {
                    actionImg.add(lightIcons[i]);
                    actionTitle.add(lightArrayStrs[i]);
                } else {
                    actionTitle.add(getResources().getString(R.string.custom_color));
                }
            }
            deviceTypeNum = LIGHT_FALG;
        } else if (devicetype.equals("OUTLET") || devicetype.equals("POWERCONTROL1")) {
            // OUTLET and POWERCONTROL1 use type code 0x41, while POWERCONTROL_V2 below uses 0x40;
            // both get the same two on/off cells.
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = OUTLET_FALG1;
        } else if (devicetype.equals("POWERCONTROL_V2")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = OUTLET_FALG;
        } else if (devicetype.equals("WallSwitch1")) {
            // All wall-switch panels show the same two cells; only the type code changes with the
            // key count, and setActionTag maps key and cell to a row.
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = SWITCH_ONE_FALG1;
        } else if (devicetype.equals("WallSwitch2")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = SWITCH_TWO_FALG1;
        } else if (devicetype.equals("WallSwitch3")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = SWITCH_THREE_FALG1;
        } else if (devicetype.equals("WallSwitch4")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = SWITCH_FOUR_FALG1;
        } else if (devicetype.equals("YWLIGHT")) {
            for (int i = 0; i < 3; i++) {
                if (i < 2) {
                    actionImg.add(lightIcons[i]);
                    actionTitle.add(lightArrayStrs[i]);
                } else {
                    actionTitle.add(getResources().getString(R.string.custom_color));
                }
            }
            deviceTypeNum = LIGHT_FALG;
        } else if (devicetype.equals("YWLIGHTCONTROL")) {
            for (int i = 0; i < 3; i++) {
                if (i < 2) {
                    actionImg.add(lightIcons[i]);
                    actionTitle.add(lightArrayStrs[i]);
                } else {
                    actionTitle.add(getResources().getString(R.string.custom_color));
                }
            }
            deviceTypeNum = LIGHT_FALG;
        } else if (devicetype.equals("CURTAIN")) {
            // Curtains get three cells, but getView hides the second one.
            for (int i = 0; i < curtainIcons.length; i++) {
                actionImg.add(curtainIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = CURTAIN_FLAG;
        } else if (devicetype.equals("CELLING_LAMP")) {//吸顶灯
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = CELLING_LAMP;
        } else if (devicetype.equals("SINGLE_CELLING_LAMP")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = LIGHTCONTROL_SINGLE;
        } else if (devicetype.equals("SECURITY")) {//安防联动
            // Security cells take their titles from securityArrayStrs instead of tvArrayStrs.
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(securityArrayStrs[i]);
            }
            deviceTypeNum = SECURITY_FLAG;
        } else if (devicetype.equals("CURTAIN_OPENCLOSE_DOUBLE") || devicetype.equals("CURTAIN_OPENCLOSE_SINGLE")
                || devicetype.equals("CURTAIN_ROLL_DOUBLE") || devicetype.equals("CURTAIN_ROLL_SINGLE")) {
            for (int i = 0; i < outIcons.length; i++) {
                actionImg.add(outIcons[i]);
                actionTitle.add(tvArrayStrs[i]);
            }
            deviceTypeNum = CURTAIN_ELEC_FLAG;
        }


        // Actions are fetched by the numeric code as a string; for TV this is "61728".
        actionModelList = ActionManager.getInstance().listActionFromDeviceType(deviceTypeNum + "");
        //如果是空调，交换前两个动作的顺序
        if (deviceTypeNum == AIR_FALG) {
            // The swap needs at least two actions for the KT code, or get(1) throws.
            ActionModel modelOne = actionModelList.get(0);
            ActionModel modelTwo = actionModelList.get(1);
            actionModelList.set(0, modelTwo);
            actionModelList.set(1, modelOne);

        }
    }

    /**
     * Dial readings count down from this value: the shown temperature is 30 minus the number of
     * intervals from the left bound.
     */
    private final int Air_temp_top = 30;//空调最高温度30

    /**
     * Packs red, green and blue as big-endian 16-bit values into the first six of eight bytes and
     * returns them as hex, leaving the last two bytes zero; red 300 gives bytes 01 2C.
     */
    private String getColorData(int red, int green, int blue, float perc) {
        byte barr[] = new byte[8];
        barr[0] = (byte) ((red >> 8) & 0xff);
        barr[1] = (byte) (red & 0xff);
        barr[2] = (byte) ((green >> 8) & 0xff);
        barr[3] = (byte) (green & 0xff);
        barr[4] = (byte) ((blue >> 8) & 0xff);
        barr[5] = (byte) (blue & 0xff);

        return ConvertUtils.bytesToHexString(barr);
    }

    /**
     * Sets actionData and actionOrder for the cell at position. Each device type builds its data
     * its own way; for remote-controlled types, a stored device key's controlcmd replaces the data
     * at the end.
     */
    private void setActionTag(int position) {
        GLog.v("LZP", "position:" + position);
        Map<String, String> deviceKeyMap = null;
        // Remote-control key lookup uses the command of the action at the chosen position.
        // actionModelList must reach position here and for the get at the end.
        int key = actionModelList.get(position).getCmd();
        // Positions 0 and 1 are the on and off cells and carry no data; position 2 uses the last
        // colour sent or the default.
        if (devicetype.equals("RGBLIGHT")) {
            if (position == 0 || position == 1) {
                actionData = "";
            } else {
                if ("".equals(lightTmpData)) {
	                // The default custom payload puts white 512, the 0x200 full scale, in the last
	                // two bytes and leaves the rest zero: bytes 00 00 00 00 00 00 02 00.
	                int white = 512;
                    byte whitemsb = (byte) (white >> 8);
                    byte whitelsb = (byte) white;
                    byte barr[] = new byte[8];
                    barr[6] = whitemsb;
                    barr[7] = whitelsb;
                    actionData = ConvertUtils.bytesToHexString(barr);

                } else {
                    actionData = lightTmpData;
                }

            }
        } else if (devicetype.equals("OUTLET")) {
            actionData = "";
        } else if (devicetype.equals("TV")) {
            // Remote-controlled types leave actionData as it was here; it changes only if a key
            // named by the command and device name is found, which sets deviceKeyMap.
            DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName
                    (key + "", devicename);
            if (modelDeviceKey != null) {
                deviceKeyMap = modelDeviceKey.getModelMap();
            } else {
                deviceKeyMap = null;
            }
        } else if (devicetype.equals("TVBOX")) {
            DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName
                    (key + "", devicename);
            if (modelDeviceKey != null) {
                deviceKeyMap = modelDeviceKey.getModelMap();
            } else {
                deviceKeyMap = null;
            }
        } else if (devicetype.equals("FAN")) {
            DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName
                    (key + "", devicename);
            if (modelDeviceKey != null) {
                deviceKeyMap = modelDeviceKey.getModelMap();
            } else {
                deviceKeyMap = null;
            }
        } else if (devicetype.equals("DVD")) {
            DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName
                    (key + "", devicename);
            if (modelDeviceKey != null) {
                deviceKeyMap = modelDeviceKey.getModelMap();
            } else {
                deviceKeyMap = null;
            }
        } else if (devicetype.equals("KT")) {
            // KT position 0 stores "100"; any other cell stores tempTag, which defaults to 223,
            // the cooling offset 200 plus 23.
            if (position == 0) {
                actionData = "100";
            } else {
                actionData = tempTag + "";
                GLog.d("coco", "actionData " + tempTag);
            }
        } else if (devicetype.equals("CURTAIN")) {
            DeviceKeysModel modelDeviceKey = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName
                    (key + "", devicename);
            if (modelDeviceKey != null) {
                deviceKeyMap = modelDeviceKey.getModelMap();
            } else {
                deviceKeyMap = null;
            }
        } else if (devicetype.equals("WallSwitch1")) {
            // A one-key panel stores the key index as data and reads the action row directly by
            // position.
            actionData = switchNum + "";
        } else if (devicetype.equals("WallSwitch2")) {
            actionData = switchNum + "";
            // Larger panels move two rows per key: key 1 with cell 1 reads row 3, so the action
            // list needs two rows for each key.
            position = position + switchNum * 2;
        } else if (devicetype.equals("WallSwitch3")) {
            actionData = switchNum + "";
            position = position + switchNum * 2;
        } else if (devicetype.equals("WallSwitch4")) {
            actionData = switchNum + "";
            position = position + switchNum * 2;
        } else if (devicetype.equals("YWLIGHT") || devicetype.equals("YWLIGHTCONTROL")) {
            if (position == 0 || position == 1) {
                actionData = "";
            } else {
                if ("".equals(lightTmpData)) {
	                int white = 512;
                    byte whitemsb = (byte) (white >> 8);
                    byte whitelsb = (byte) white;
                    byte barr[] = new byte[8];
                    barr[6] = whitemsb;
                    barr[7] = whitelsb;
                    actionData = ConvertUtils.bytesToHexString(barr);
                } else {
                    actionData = lightTmpData;
                }
            }
        } else if (devicetype.equals("CURTAIN")) {
            actionData = "";
        } else if (devicetype.equals("CURTAIN_OPENCLOSE_DOUBLE") || devicetype.equals("CURTAIN_OPENCLOSE_SINGLE")
                || devicetype.equals("CURTAIN_ROLL_DOUBLE") || devicetype.equals("CURTAIN_ROLL_SINGLE")) {
            // Electric curtains store "0" for the first cell and "64" for the second; any other
            // position keeps the previous actionData.
            if (position == 0) {
                actionData = "0";
            } else if (position == 1) {
                actionData = "64";
            }
        } else if (devicetype.equals("CELLING_LAMP")) {
            // Builds an eight-byte frame: two fixed header bytes, a command byte chosen by
            // position, two zero bytes, the two-byte box address, and a one-byte sum of the first
            // seven bytes.
            byte barr[] = new byte[8];
            barr[0] = 0x53;
            barr[1] = 0x50;
            if (position == 0) {
                barr[2] = 0x25;

            } else if (position == 1) {
                barr[2] = 0x29;
            } else {
                barr[2] = 0x25;
            }
            barr[3] = (byte) 0x00;
            barr[4] = (byte) 0x00;
            // deviceMac must parse to at least two bytes, because both are copied into the frame.
            byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(deviceMac);
            Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
            barr[5] = addTemp[0];
            barr[6] = addTemp[1];
            // The sum is taken over signed bytes, but only its low byte is kept, which equals the
            // unsigned sum modulo 256; a sum of 0x1A5 stores A5.
            int sum = barr[0] + barr[1] + barr[2] + barr[3] + barr[4] + barr[5] + barr[6];
            barr[7] = (byte) sum;

            actionData = ConvertUtils.bytesToHexString(barr);
        } else if (devicetype.equals("SINGLE_CELLING_LAMP")) {
            // Same frame layout as the ceiling lamp, with a different second header byte and
            // different command bytes per position.
            byte barr[] = new byte[8];
            barr[0] = 0x53;
            barr[1] = 0x4D;
            if (position == 0) {
                barr[2] = 0x26;

            } else if (position == 1) {
                barr[2] = 0x22;
            } else {
                barr[2] = 0x25;
            }
            barr[3] = (byte) 0x00;
            barr[4] = (byte) 0x00;
            byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(deviceMac);
            Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
            barr[5] = addTemp[0];
            barr[6] = addTemp[1];
            int sum = barr[0] + barr[1] + barr[2] + barr[3] + barr[4] + barr[5] + barr[6];
            barr[7] = (byte) sum;

            actionData = ConvertUtils.bytesToHexString(barr);
        } else if (devicetype.equals("SECURITY")) {
            //安防联动：动作数据取房间，不带设备地址
            actionData = deviceMap.get("room");
            // deviceMac is a field, so clearing it here means saveAction stores an empty address
            // for security actions.
            deviceMac = "";
        }
        //遥控器实际的操作指令
        if (deviceKeyMap != null) {
            // For remote-controlled types this overrides any data set above whenever a matching
            // key exists.
            actionData = deviceKeyMap.get("controlcmd");
        }
        //动作ID
        actionOrder = actionModelList.get(position).getOrders();
    }

    /**
     * Dispatches clicks for the dialog buttons and for the popup wheel, white button and confirm
     * button by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                saveAction();
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.colorPickerCircle:
                GLog.d("coco", "onclick pixelColor " + pixelColor);
                // A tap on the wheel uses the pixel that onTouch stored for the same press; 0
                // means that press missed the bitmap or hit black, so nothing is sent.
                if (pixelColor != 0) {
                    if (rgbDevice == null) {
                        rgbDevice = new SceneSelectDevice(AddActionDialog.this);
                    }
                    GLog.d("coco", "onclick setColor");
                    InteractionUtils.vibrator(getApplicationContext());
                    // The pick goes into the pending Temp fields with white 0, so setColor takes
                    // its colour branch, and the cell swatch keeps the committed colour until
                    // confirm.
                    redTemp = Color.red(pixelColor);
                    greenTemp = Color.green(pixelColor);
                    blueTemp = Color.blue(pixelColor);
                    whiteTemp = 0;
                    rgbDevice.setColor(redTemp, greenTemp, blueTemp, whiteTemp, rgbSeekBar.getProgress(), deviceMap);
                    lightCurrentColor.setBackgroundColor(pixelColor);
                    gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(Color.rgb(red,
                            green, blue));
                }
                break;
            case R.id.colorPickerWhite:
                // Repeated taps that isFastDoubleFired reports are dropped before anything is
                // sent.
                if (InteractionUtils.isFastDoubleFired()) {
                    return;
                }
                if (rgbDevice == null) {
                    rgbDevice = new SceneSelectDevice(AddActionDialog.this);
                }
                redTemp = 255;
                greenTemp = 255;
                blueTemp = 255;
                whiteTemp = 255;
                // Sending white 255 with zero RGB makes setColor take its white-only branch; the
                // pending fields are set to all 255 so confirm commits them.
                rgbDevice.setColor(0, 0, 0, whiteTemp, rgbSeekBar.getProgress(), deviceMap);
                lightCurrentColor.setBackgroundColor(Color.WHITE);
                gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(Color.WHITE);
                InteractionUtils.vibrator(getApplicationContext());
                break;
	        case R.id.confirm:
                // Confirm closes the popup first, then commits according to device type; the
                // warm/cold type needs no commit, because its bars already wrote actionData.
                popupWindow.dismiss();
		        if (deviceMap.get("devicetype").equals("KT")) {
			        ((TextView) gridview.getChildAt(1).findViewById(R.id.text)).setText(tempTag + "");
			        // Rebuilding the grid redraws the KT temperature cell from tempTag through
			        // getView.
			        dapter.notifyDataSetChanged();
		        } else if (deviceMap.get("devicetype").equals("RGBLIGHT")) {
			        // Commits the pending pick and resends it, so actionData and lightTmpData
			        // match the confirmed colour.
			        red = redTemp;
			        green = greenTemp;
			        blue = blueTemp;
			        white = whiteTemp;
			        if (rgbDevice == null) {
				        rgbDevice = new SceneSelectDevice(AddActionDialog.this);
			        }
			        rgbDevice.setColor(red, green, blue, white, rgbSeekBar.getProgress(), deviceMap);
			        gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(Color.rgb(red,
					        green, blue));
		        }
		        break;
        }

    }

    /**
     * Saves whatever deviceMac, actionOrder, actionData and sceneName hold at tap time, with
     * orders 0, then shows a toast; onCreate has already selected cell 0, so some action is always
     * set.
     */
    private void saveAction() {
        Object[] os = {deviceMac, actionOrder, actionData, sceneName, 0};
        GLog.v("LZP", deviceMac + " " + actionOrder + " actionData:" + actionData + " " + sceneName);
        SceneActionModel model = new SceneActionModel();
        model.setDevMac(deviceMac);
        model.setActionId(actionOrder);
        model.setData(actionData);
        model.setScene(sceneName);
        model.setOrders(0);
        SceneActionManager.getInstance().addSceneAction(model);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_successful), Toast
                .LENGTH_SHORT).show();
    }

    /**
     * Handles touches on the colour wheel and drags on the temperature dial; returning true
     * consumes the event, and false lets the view's click and long-click handling run too.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.colorPickerCircle:
                // Touch coordinates are used directly as bitmap pixel coordinates, so the sample
                // matches the image only while the wheel is drawn unscaled.
                int x = (int) event.getX();
                int y = (int) event.getY();
                ImageView imageView = (ImageView) v;
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
                        .getBitmap();
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // A touch outside the bitmap clears the sampled colour and ends long-press mode.
                if (x < 0 || y < 0 || x >= bitmapWidth || y >= bitmapHeight) {
                    pixelColor = 0;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    return false;
                }
                pixelColor = bitmap.getPixel(x, y);

                // Black pixels, whose channels sum to zero, are treated like a miss, so the wheel
                // never sends black.
                if (Color.red(pixelColor) + Color.green(pixelColor)
                        + Color.blue(pixelColor) <= 0) {
                    pixelColor = 0;

                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    return false;
                }

                // onTouch runs before onClick and onLongClick, so pixelColor is already fresh when
                // they check it.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        isLongClick = false;
                        scrollView.setIsTouch(!isLongClick);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        GLog.d("tag", "action down");

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves send colours only in long-press mode, throttled by
                        // isFastDoubleFired. They write the committed red, green and blue directly
                        // rather than the Temp fields.
                        if (isLongClick) {
                            if (InteractionUtils.isFastDoubleFired()) {
                                return false;
                            }
                            red = Color.red(pixelColor);
                            green = Color.green(pixelColor);
                            blue = Color.blue(pixelColor);
                            white = 0;
                            if (rgbDevice == null) {
                                rgbDevice = new SceneSelectDevice(AddActionDialog.this);
                            }
                            rgbDevice.setColor(red, green, blue, white, rgbSeekBar.getProgress(), deviceMap);
                            lightCurrentColor.setBackgroundColor(pixelColor);
                            gridview.getChildAt(2).findViewById(R.id.lightCurrentColor).setBackgroundColor(Color.rgb
                                    (red, green, blue));
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isLongClick = false;
                        scrollView.setIsTouch(!isLongClick);
                        break;
                }

                return false;
            // Temperature dial: the image is dragged sideways in steps of one sixty-sixth of its
            // width, within 7.5 steps either side of centred.
            case R.id.calibration:

                //刻度图按66等分
                int intervalWidth = calibration.getWidth() / 66;
                // 获取控件的位置x，y
                int[] location = new int[2];
                // Current screen x of the dial, which is the base for the new left edge.
                calibration.getLocationOnScreen(location);
                // 可拖动的范围
                int min_x = (int) Math.round(screenWidth / 2 - calibration.getWidth() / 2 - 7.5 * intervalWidth);
                // For example, a 1080 px screen and a 660 px dial give a 10 px step, min_x 135 and
                // max_x 285; screenWidth is set only in showAirPopWindow.
                int max_x = (int) Math.round(screenWidth / 2 - calibration.getWidth() / 2 + 7.5 * intervalWidth);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The drag is measured from the last event, not from the press, because
                        // startX is reset after every move.
                        int offsetX = (int) event.getRawX();
                        int tempx = (int) (offsetX - startX);

                        // Moves of 7.5 steps or more in one event are ignored, and the new edge
                        // must stay strictly between the bounds.
                        if (Math.abs(tempx) < 7.5 * intervalWidth) {
                            int newLeft = location[0] + tempx;
                            if (newLeft > min_x && newLeft < max_x) {
                                ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams
                                        (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                                newLeft, 20);
                                // For example, newLeft 205 with min_x 135 and step 10 gives 7
                                // steps, so the dial shows 23 and cool mode stores 223.
                                int temperature = (newLeft - min_x) / intervalWidth;
                                showtemp.setText("" + (Air_temp_top - temperature));
                                int temptag = isCool ? 200 : 100;
                                tempTag = Air_temp_top - temperature + temptag;
                                actionData = (Air_temp_top - temperature + temptag) + "";
                                calibration.setLayoutParams(lp);
                                calibration.invalidate();
                            }
                        }

                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    default:
                        break;

                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Enters long-press mode only when the press sampled a coloured pixel; otherwise it returns
     * false, so the press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.colorPickerCircle:
                if (pixelColor != 0) {
                    isLongClick = true;
                    scrollView.setIsTouch(!isLongClick);
                    InteractionUtils.vibrator(getApplicationContext());
                } else {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }


    /**
     * Sequence bytes for packets are copied once the base class's service connection is up.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        seqH = mSeqH;
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {

    }

    @Override
    protected void callbackFail(Packet dataPacket) {

    }

    /**
     * Turns colour values into eight-byte light payloads and sends each one as a packet through
     * NetworkServiceConnector. Each payload is also written to actionData and lightTmpData, so
     * whatever was last sent is what gets saved.
     */
    public class SceneSelectDevice {
        private Context context;
        private NetworkServiceConnector mNetworkService;

        private SceneSelectDevice(Context context) {
            this.context = context;
            mNetworkService = NetworkServiceConnector.getInstance(context);
        }

        /**
         * Full scale of each channel in the payload, 0x200 or 512.
         */
        public int whitefixfull = 0x200;
        public int redfixfull = 0x200;
        public int greenfixfull = 0x200;
        public int bluefixfull = 0x200;

        /**
         * Acts only for RGBLIGHT. The brightness scale is (progress + 11) / 100, so progress 39
         * gives 0.5; values above 89 exceed 1 and are capped by the clamps.
         */
        public void setColor(int red, int green, int blue, int white, int
                progress, Map<String, String> dev) {
            if (dev.get("devicetype").equals("RGBLIGHT")) {
                double progressf = progress + 11;
                float perc = (float) progressf / 100;
                int prevrednum = red;
                int prevgreennum = green;
                int prevbluenum = blue;
                // White branch: progress 39 gives round(512 * 0.5) = 256, sent in the last two
                // bytes as 01 00, with the value kept between 1 and 512.
                if (white > 0) {

	                int num = Math.round(whitefixfull * perc);
                    if (num > whitefixfull) {
                        num = whitefixfull;
                    }
                    if (num <= 0) {
                        num = 0x01;
                    }
	                byte whitemsb = (byte) (num >> 8);
	                byte whitelsb = (byte) num;
                    byte barr[] = new byte[8];
                    barr[6] = whitemsb;
                    barr[7] = whitelsb;

                    sendCmd(true, dev, (byte) 3,
                            barr);
                    actionData = ConvertUtils.bytesToHexString(barr);
                    lightTmpData = actionData;
                } else {
                    // Colour branch: each channel is scaled by its share of the largest channel,
                    // so the strongest channel gets 512 times the brightness scale and the hue is
                    // kept.
                    float redperc, greenperc, blueperc;
                    int prevnummax = prevrednum;
                    if (prevnummax <= prevgreennum) {
                        prevnummax = prevgreennum;
                    }
                    if (prevnummax <= prevbluenum) {
                        prevnummax = prevbluenum;
                    }

                    // If all three inputs are 0, these ratios are NaN, Math.round turns the
                    // products into 0, and an all-zero colour is sent.
                    redperc = (float) prevrednum / prevnummax;
                    greenperc = (float) prevgreennum / prevnummax;
                    blueperc = (float) prevbluenum / prevnummax;



                    // For example, red 255, green 128, blue 0 at progress 89 gives red 512, green
                    // round(512 * 128 / 255) = 257 and blue 0.
                    int rednum = Math.round(redfixfull * perc);
                    rednum = Math.round(rednum * redperc);
                    if (rednum < 0) {
                        rednum = 0;
                    }
                    if (rednum > redfixfull) {
                        rednum = redfixfull;
                    }

                    int greennum = Math.round(greenfixfull * perc);
                    greennum = Math.round(greennum * greenperc);
                    if (greennum < 0) {
                        greennum = 0;
                    }
                    if (greennum > greenfixfull) {
                        greennum = greenfixfull;
                    }

                    int bluenum = Math.round(bluefixfull * perc);
                    bluenum = Math.round(bluenum * blueperc);
                    if (bluenum < 0) {
                        bluenum = 0;
                    }
                    if (bluenum > bluefixfull) {
                        bluenum = bluefixfull;
                    }
                    GLog.d("coco", "r  g   b : " + rednum + " " + greennum + " " + bluenum);

                    // Each channel is split big-endian into bytes 0-5: 512 becomes 02 00 and 257
                    // becomes 01 01, while bytes 6 and 7 stay zero.
                    byte redmsb = (byte) (rednum >> 8);
                    byte redlsb = (byte) rednum;
                    byte greenmsb = (byte) (greennum >> 8);
                    byte greenlsb = (byte) greennum;
                    byte bluemsb = (byte) (bluenum >> 8);
                    byte bluelsb = (byte) bluenum;
                    byte barr[] = new byte[8];
                    barr[0] = redmsb;
                    barr[1] = redlsb;
                    barr[2] = greenmsb;
                    barr[3] = greenlsb;
                    barr[4] = bluemsb;
                    barr[5] = bluelsb;
                    sendCmd(true, dev,
                            (byte) 3, barr);
                    actionData = ConvertUtils.bytesToHexString(barr);
                    lightTmpData = actionData;

                }
            }
        }

        /**
         * Builds the warm/cold payload from both bars. Warm and cold always add up to 512 before
         * brightness scaling, and the result is sent in bytes 4 to 7.
         */
        public void setYwLightColor(SeekBar yellowbar, SeekBar bright, Map<String, String> dev) {

            float yellowPerc = ((float) yellowbar.getProgress()
                    / yellowbar.getMax());

            int yellownum = Math.round(whitefixfull * yellowPerc);
            if (yellownum > whitefixfull) {
                yellownum = whitefixfull;
            }

            // These assign the activity's yellow and white fields, not locals, so the committed
            // white value of the RGB path is replaced too.
            yellow = yellownum;
            white = whitefixfull - yellownum;//暖光+冷光=0x200
            // For example, warm bar 25 of 100 gives yellow 128 and white 384; brightness 40 gives
            // a scale of 0.5, so 64 and 192 are sent as 00 40 00 C0.
            float brightPerc = (((float) bright.getProgress()) / 100) + 0.1f;
            int yellowTmp = Math.round(brightPerc * yellow);
            int whiteTmp = Math.round(brightPerc * white);

	        byte yellowmsb = (byte) (yellowTmp >> 8);
	        byte yellowlsb = (byte) yellowTmp;

	        byte whitemsb = (byte) (whiteTmp >> 8);
	        byte whitelsb = (byte) whiteTmp;

            GLog.d("coco", "changeLight yellow : " + yellow
                    + " white  : " + white);

            byte barr[] = new byte[8];
            barr[4] = yellowmsb;
            barr[5] = yellowlsb;
            barr[6] = whitemsb;
            barr[7] = whitelsb;
            sendCmd(true, dev, (byte) 3, barr);
            actionData = ConvertUtils.bytesToHexString(barr);
            lightTmpData = actionData;
            GLog.d("coco", "actiondata :" + actionData);
        }

        /**
         * Sends one packet to the device's remote address, using the version from the device map
         * and the next sequence number from the service; synchronized so concurrent sends run one
         * at a time.
         */
        private synchronized void sendCmd(boolean isClear, Map<String, String> deviceMap, byte func, byte[] data) {
            // deviceversion must be a decimal string in byte range, or Byte.parseByte throws.
            byte deviceVer = Byte.parseByte(deviceMap.get("deviceversion"));
            String moteAddr = deviceMap.get("rcdeviceaddr");
            Packet pkt = new Packet((byte) 16, deviceVer, func,
                    mNetworkService.getSeq(seqH), ConvertUtils
                            .boxAddrStringToByteArray(moteAddr), data, null);

            pkt.setIsClearSameTypePacket(isClear);
            mNetworkService.sendPkt(pkt, deviceMap);
            GLog.d("tag", "seq---->" + pkt.getSeq());
        }
    }

    /**
     * A grid tap selects that cell's action and moves the highlight to it.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
                                // click happened
                                View view,// The view within the AdapterView that
                                // was clicked
                                int position,// The position of the view in the
                                // adapter
                                long id// The row id of the item that was clicked
        ) {

            setActionTag(position);
            dapter.setClickBackgroud(position);
            dapter.notifyDataSetChanged();

        }
    }

    /**
     * Grid adapter over the shared title and icon lists. The cell count comes from the titles, so
     * the light custom cell exists even though it has no icon.
     */
    public class ActionAdapter extends BaseAdapter {
        private Context context;
        private ImageView gridBg;
        private TextView titleStr;
        private TextView temperatureStr;
        private ArrayList<Integer> imgDate;
        private ArrayList<String> actionTitle;
        private ImageView lightCurrentColor;
        private int index;

        public ActionAdapter(Context mContext) {
            context = mContext;
        }

        public ActionAdapter(Context mContext, ArrayList<Integer> list, ArrayList<String> actionTitle) {

            context = mContext;
            imgDate = list;
            this.actionTitle = actionTitle;
        }

        @Override
        public int getCount() {
            return actionTitle.size();
        }

        @Override
        public Object getItem(int position) {
            return actionTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the selected position; callers then call notifyDataSetChanged so the highlight
         * redraws.
         */
        public void setClickBackgroud(int position) {
            index = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh cell and ignores convertView, so nothing carries over
            // from an earlier cell.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.add_action_dialog_grid, null);
            gridBg = (ImageView) view.findViewById(R.id.grid_bg);
            titleStr = (TextView) view.findViewById(R.id.text);
            lightCurrentColor = (ImageView) view.findViewById(R.id.lightCurrentColor);
            temperatureStr = (TextView) view.findViewById(R.id.temperature);
            titleStr.setText(actionTitle.get(position));
            // RGB custom cell: if colorObjs' entry has all-zero RGB the swatch is white; otherwise
            // it shows the committed colour under a mask image.
            if (devicetype.equals("RGBLIGHT")) {
                //当点击自定义后，图标变色
                if (position > 1) {
                    if (colorObjs.get(position - 2).getRedValue() == 0 && colorObjs.get(position - 2)
                            .getGreenValue() == 0 && colorObjs.get(position - 2).getBlueValue() == 0) {
                        lightCurrentColor.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else {
                        lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
                    }
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(imgDate.get(position));
                }

            } else if (devicetype.equals("YWLIGHT") || devicetype.equals("YWLIGHTCONTROL")) {
                //当点击自定义后，图标变色
                if (position > 1) {
                    // Warm/cold custom cell: the swatch takes the preview colour from the two bars
                    // under the same mask.
                    if (colorObjs.get(position - 2).getRedValue() == 0 && colorObjs.get(position - 2)
                            .getGreenValue() == 0 && colorObjs.get(position - 2).getBlueValue() == 0) {
                        lightCurrentColor.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else {
                        lightCurrentColor.setBackgroundColor(getCurrentBgColor());
                    }
                    lightCurrentColor.setImageResource(R.drawable.zq_light_current_action_color_mask);
                } else {
                    lightCurrentColor.setImageResource(imgDate.get(position));
                }

            } else if (devicetype.equals("KT")) {
                // KT cells after the first show tempTag minus the mode offset; 223 in cool mode
                // shows 23 ℃ in both text views.
                if (position > 0) {
                    lightCurrentColor.setTag(tempTag);
                    int temptag = isCool ? 200 : 100;
                    titleStr.setText((tempTag - temptag) + " \u2103");
                    temperatureStr.setText((tempTag - temptag) + " \u2103");
                    temperatureStr.setVisibility(View.VISIBLE);
                }
                lightCurrentColor.setImageResource(imgDate.get(position));
            } else {
                lightCurrentColor.setImageResource(imgDate.get(position));
            }
            // Only the cell stored by setClickBackgroud shows the highlight image.
            if (position == index) {
                gridBg.setVisibility(View.VISIBLE);
            } else {
                gridBg.setVisibility(View.INVISIBLE);
            }

            //如果是窗帘，隐藏第二个按钮
            if (devicetype.equals("CURTAIN")) {
                // The second curtain cell is hidden, while its slot and its action row remain.
                if (position == 1) {
                    view.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Opens the warm/cold popup in the same place as the RGB popup and wires both bars. It also
     * selects cell 2, whose data stays the default or last payload until a bar moves.
     */
    public void showYwLightWindow() {
        popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .scene_ywlight_pop, null);
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        // 获取控件的位置x，y
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        // 获取屏幕的高、宽
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int gap = height - location[1] - parent_height;

        popupWindow = new PopupWindow(popLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popuStyle);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        popupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);

        confirm = (Button) popLayout.findViewById(R.id.confirm);
        lightSeekbar = (SeekBar) popLayout.findViewById(R.id.seekBar);
        yellowSeekbar = (SeekBar) popLayout.findViewById(R.id.yellowseekBar);
        controlLin = (RelativeLayout) popLayout.findViewById(R.id.rgb_light_rel);
        confirm.setOnClickListener(this);
        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);

        setActionTag(2);
        dapter.setClickBackgroud(2);
        dapter.notifyDataSetChanged();
    }

    /**
     * Opens the temperature popup, records the screen width for the dial bounds, wires the mode
     * buttons and the dial, and selects cell 1.
     */
    public void showAirPopWindow() {
        popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .scene_air_pop, null);
        parent = (RelativeLayout) findViewById(R.id.flipper_tip_dialog);
        // 获取控件的位置x，y
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int parent_height = parent.getHeight();
        // 获取屏幕的高、宽
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int gap = height - location[1] - parent_height;

        popupWindow = new PopupWindow(popLayout, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popuStyle);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        popupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, -gap);

        confirm = (Button) popLayout.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        pointer = (ImageView) popLayout.findViewById(R.id.pointer);
        calibration = (ImageView) popLayout.findViewById(R.id.calibration);
        showtemp = ((TextView) popLayout.findViewById(R.id.showTemp));
        BtnCool = (RadioButton) popLayout.findViewById(R.id.radio_cool);
        BtnHot = (RadioButton) popLayout.findViewById(R.id.radio_hot);

        BtnCool.setOnCheckedChangeListener(this);
        BtnHot.setOnCheckedChangeListener(this);
        // If this changes the check state, onCheckedChanged runs now and parses showtemp's text,
        // so that text must be an integer.
        BtnCool.setChecked(true);

        calibration.setOnTouchListener(this);
        // Selecting cell 1 makes actionData the current tempTag.
        setActionTag(1);
        dapter.setClickBackgroud(1);
        dapter.notifyDataSetChanged();
    }

    /**
     * Raw pointer position at the last dial event, reset on each move so drags add up step by
     * step.
     */
    float startX;
    float startY;
    int tempTag = 223;//空调动作数据：温度 + 200(制冷) 或 + 100(制热)

    /**
     * Preview colour for the warm/cold popup: the warm bar lowers the blue channel by up to 90,
     * and the brightness bar sets the alpha.
     */
    private int getCurrentBgColor() {
        if (yellowSeekbar == null) {
            return Color.rgb(0xFF, 0xFF, 0xFF);
        }

        int progress = yellowSeekbar.getProgress();
        //区域0-90
        float scopeVal = progress / (float) yellowSeekbar.getMax();
        // For example, warm bar 50 of 100 gives 45, so blue is 210, and full brightness gives
        // argb(255, 255, 241, 210).
        int draftVal = (int) (scopeVal * 90);
        //基色
        int draftColorVal = 0x66;

        int colorG = 0xf1;
        int colorB = 0xff;
        int colorR = 0xff;
        int lightpecent = lightSeekbar == null ? 100 : lightSeekbar.getProgress();
        int currentBgColor = Color.rgb(draftColorVal, draftColorVal, draftColorVal);
        // At brightness 0 the preview falls back to opaque grey 0x666666 instead of a transparent
        // colour.
        if (lightpecent > 0) {
            int colorA = 0xFF * lightpecent / lightSeekbar.getMax();
            currentBgColor = Color.argb(colorA, colorR, colorG, colorB - draftVal);
        }
        return currentBgColor;
    }

    private RadioButton BtnCool;
    private RadioButton BtnHot;

    /**
     * Only the newly checked button acts. The mode offset is added to the temperature shown on the
     * dial, so 26 with heating gives 126.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_cool:
                    tempTag = Integer.parseInt(showtemp.getText().toString()) + 200;
                    actionData = (Integer.parseInt(showtemp.getText().toString()) + 200) + "";
                    isCool = true;
                    break;
                case R.id.radio_hot:
                    tempTag = Integer.parseInt(showtemp.getText().toString()) + 100;
                    actionData = (Integer.parseInt(showtemp.getText().toString()) + 100) + "";
                    isCool = false;
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Chooses the 200 offset for cooling or 100 for heating in the dial, the mode buttons and
	 * getView.
	 */
	private boolean isCool=true;
    /**
     * Set by showAirPopWindow and read by the dial drag to centre its bounds.
     */
    int screenWidth;
    int caliwidth;
    int intervalWidth;
    int max_x;
    int min_x;

}
