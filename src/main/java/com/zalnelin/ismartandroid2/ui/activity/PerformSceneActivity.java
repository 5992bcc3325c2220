/*
 * Shows the actions of one scene, lets the user add, swipe-delete and run them, and marks each row
 * with its send result. init reads the scene title from the intent, builds the SceneDevice,
 * registers this activity as its callback and loads the rows through getSceneAction. Pressing the
 * scene button posts an ActionExecuteRunable, which sends every row with sendSceneCmd, stores the
 * number of commands sent and disables the button. Each result that arrives through onCallBack,
 * callbackSuccess or callbackFail passes through setCallbackState, which marks rows by seq and
 * enables the button again once as many results as commands have come back. When the intent
 * carries a "devicesData" map, the rows start with the states from that map.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.SceneDevice;
import com.zalnelin.ismartandroid2.devices.SceneDevice.DeviceData;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.zalnelin.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.zalnelin.ismartandroid2.ui.widge.SwipeListView;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends results come in through onCallBack as the RemoteAsyhandlerCallBack set on sceneDevice, and
 * through the callbackSuccess and callbackFail overrides; all three lead to setCallbackState.
 */
public class PerformSceneActivity extends BaseControlActivity implements OnClickListener,
        RemoteAsyhandlerCallBack {
    private final static String TAG = "PerformSceneActivity";
    private Button sceneBtn;
    private SceneDevice sceneDevice;
    private String titlestr;
    /**
     * Maps a device type string to a drawable id. Wall switch keys are the type plus a key index,
     * such as "WallSwitch3" with index 1 giving "WallSwitch31". loadImage fills it once.
     */
    private final Map<String, Integer> deviceTypeImageMap = new HashMap<String, Integer>();
    private TextView sceneTip;
    /**
     * Rows of the current scene from SceneDevice.getSceneAction(titlestr). initView gives this
     * list to the adapter, and the swipe listener indexes it by list position.
     */
    private List<DeviceData> sceneDataList;
    private SwipeListView mSwipeListView;
    private SwipeAdapter mAdapter;
    private Handler handler;
    /**
     * The send task that was last posted. It is kept so it can be removed from the handler before
     * a new post, on cancel and in onDestroy.
     */
    private ActionExecuteRunable mrunable;
    /**
     * Number of commands that sendSceneCmd reports for the current run. setCallbackState compares
     * count with it to know when the run has finished.
     */
    private int sendCount = 0;
    /**
     * Device name mapped to send state, read from the "devicesData" extra. When it is non-null the
     * screen opens with those results already marked on the rows.
     */
    private Map<String, Integer> dataMap;
    /**
     * Results received since the current run started. It is reset when a run starts and again when
     * it reaches sendCount.
     */
    private int count = 0;
    /**
     * Set in onDestroy. It is volatile so a result delivered after destruction sees it and skips
     * the row and adapter updates.
     */
    private volatile boolean activityFinished = false;
    /**
     * Read from the "startNow" extra. onResume uses it once to run the scene without a tap.
     */
    private boolean startNow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // These flags make the window turn the screen on and show above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.perform_scene_layout);
        handler = new Handler();
        // getExtras() must not return null here, so the intent must always carry extras, while
        // "devicesData" may be absent. With it present, the title shows the auto-run result text
        // and the add button is hidden.
        dataMap = (Map<String, Integer>) getIntent().getExtras().getSerializable("devicesData");
        if (dataMap != null) {
            GLog.v("LZP", dataMap.toString());
            TextView mGuideTitle = (TextView) findViewById(R.id.mainTitle);
            mGuideTitle.setText(R.string.sence_auto_excute_result);
            Button add_button = (Button) findViewById(R.id.addBtn);
            add_button.setVisibility(View.INVISIBLE);
        }
        // This must come after dataMap is read, because initView uses dataMap to preset the row
        // states.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GLog.i(TAG, "onStart");
        // Recomputes list or tip visibility and the button state each time the activity becomes
        // visible, which also covers a return from AddActionActivity.
        checkVisibeState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Starts closing every row still marked open, so no row is left swiped open when the user
        // comes back.
        for (int i = 0; i < sceneDataList.size(); i++) {
            if (sceneDataList.get(i).getIsOpen()) {
                mSwipeListView.closeAnimate(i);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // The flag is cleared before the click so later resumes do not run the scene again. The
        // click goes through onClick to runSceneAction.
        if (startNow) {
            startNow = false;
            sceneBtn.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending sends are removed before handler is set to null. activityFinished is set so
        // results that arrive later leave the views alone.
        super.onDestroy();
        this.sceneBtn = null;
        this.sceneDevice = null;
        this.titlestr = null;
        this.sceneDataList = null;
        this.sceneTip = null;
        this.mSwipeListView = null;
        this.mAdapter = null;
        handler.removeCallbacks(mrunable);
        this.mrunable = null;
        this.handler = null;
        this.activityFinished = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:// 返回
                this.finish();
                break;
            case R.id.addBtn:// 添加
                // A pending send is cancelled before the add screen opens.
                this.runableCancel();
                gotoActivity();
                break;
            case R.id.scene_btn:// 执行情景
                this.runSceneAction();
                break;
        }
    }

    /**
     * At most one ActionExecuteRunable waits on the handler, because any pending one is removed
     * first. Posting instead of calling run directly moves the send to a later turn of the main
     * loop.
     */
    private void runSceneAction() {
        if (this.mrunable != null) {
            handler.removeCallbacks(this.mrunable);
            this.mrunable = null;
        }
        handler.post(this.mrunable = new ActionExecuteRunable());
    }

    private void runableCancel() {
        handler.removeCallbacks(this.mrunable);
        this.mrunable = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code. It reloads the scene's actions after
        // AddActionActivity closes.
        sceneDataList = sceneDevice.getSceneAction(titlestr);
        mAdapter.notifyDataSetChanged();
    }

    private void init() {
        // The SceneDevice and its callback must exist before initView, which reads the actions
        // from it. loadImage fills the icon map before the adapter draws rows.
        sceneDevice = new SceneDevice(getApplicationContext());
        sceneDevice.setRemoteAsyhandlerCallBack(this);
        loadImage();
        setTitle();
        initView();
    }

    // 设置标题
    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.mainTitle);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            titlestr = bundle.getString("title");
            String titleString = titlestr;
            if (titleString.contains("guogee_")) {
                titleString = replaceString(titleString);
            }
            title.setText(titleString);
            startNow = bundle.getBoolean("startNow", false);
        }
    }

    /***
     * 将资源文件下的名称拼成字符串
     ***/
    private String replaceString(String name) {
        String nameTemp = name;
        Class<R.string> res = R.string.class;
        Field field;
        try {
            field = res.getField(name);
            int resid = field.getInt(null);
            nameTemp = getString(resid);
        } catch (Exception e) {
        }
        return nameTemp;
    }

    /**
     * Keys are the devicetype strings of DeviceModel. Several types share one drawable, such as
     * all four curtain kinds.
     */
    private void loadImage() {
        deviceTypeImageMap.put("TV", R.drawable.zq_setting_icon_tv);
        deviceTypeImageMap.put("TVBOX",
                R.drawable.zq_setting_icon_tvbox);
        deviceTypeImageMap.put("FAN", R.drawable.zq_setting_icon_fan);
        deviceTypeImageMap.put("DVD", R.drawable.zq_setting_icon_cd);
        deviceTypeImageMap.put("KT",
                R.drawable.zq_setting_icon_aircond);
        deviceTypeImageMap.put("CUSTOM", R.drawable.zq_setting_icon_z);
        deviceTypeImageMap.put("RGBLIGHT",
                R.drawable.zq_setting_icon_light);
        deviceTypeImageMap.put("OUTLET",
                R.drawable.zq_setting_icon_socket);
        deviceTypeImageMap.put("IRMOTE", R.drawable.zq_setting_icon_box);
        deviceTypeImageMap.put("LAMPHOLDER",
                R.drawable.zq_setting_icon_lampholder);
        deviceTypeImageMap.put("WallSwitch10",
                R.drawable.zq_setting_icon_socket1);
        deviceTypeImageMap.put("WallSwitch20",
                R.drawable.zq_setting_icon_switch2_1);
        deviceTypeImageMap.put("WallSwitch21",
                R.drawable.zq_setting_icon_switch2_2);
        deviceTypeImageMap.put("WallSwitch30",
                R.drawable.zq_setting_icon_socket3_1);
        deviceTypeImageMap.put("WallSwitch31",
                R.drawable.zq_setting_icon_socket3_2);
        deviceTypeImageMap.put("WallSwitch32",
                R.drawable.zq_setting_icon_socket3_3);
        deviceTypeImageMap.put("WallSwitch40",
                R.drawable.zq_setting_icon_socket4_1);
        deviceTypeImageMap.put("WallSwitch41",
                R.drawable.zq_setting_icon_socket4_2);
        deviceTypeImageMap.put("WallSwitch42",
                R.drawable.zq_setting_icon_socket4_3);
        deviceTypeImageMap.put("WallSwitch43",
                R.drawable.zq_setting_icon_socket4_4);
        deviceTypeImageMap.put("YWLIGHT",
                R.drawable.zq_setting_icon_light);
        deviceTypeImageMap.put("YWLIGHTCONTROL",
                R.drawable.zq_setting_icon_light);
        deviceTypeImageMap.put("CURTAIN",
                R.drawable.zq_setting_icon_curtains);
        deviceTypeImageMap.put("POWERCONTROL1",
                R.drawable.zq_setting_icon_diany);
        deviceTypeImageMap.put("CELLING_LAMP",
                R.drawable.zq_setting_icon_xilight1);
        deviceTypeImageMap.put("SINGLE_CELLING_LAMP",
                R.drawable.zq_setting_icon_xilight);
        deviceTypeImageMap.put("CURTAIN_OPENCLOSE_DOUBLE",
                R.drawable.zq_setting_icon_curtains);
        deviceTypeImageMap.put("CURTAIN_OPENCLOSE_SINGLE",
                R.drawable.zq_setting_icon_curtains);
        deviceTypeImageMap.put("CURTAIN_ROLL_DOUBLE",
                R.drawable.zq_setting_icon_curtains);
        deviceTypeImageMap.put("CURTAIN_ROLL_SINGLE",
                R.drawable.zq_setting_icon_curtains);
        deviceTypeImageMap.put("SECURITY",
                R.drawable.zq_setting_icon_security);
        deviceTypeImageMap.put("POWERCONTROL_V2",
                R.drawable.zq_setting_icon_diany);
        deviceTypeImageMap.put("IPTV", R.drawable.ip_tv_red);
        deviceTypeImageMap.put("PROJECTOR",
                R.drawable.zq_setting_icon_projector);

    }

    private void initView() {
        // With dataMap present, every row is first set to state 3, the error icon, and then rows
        // whose device name is a key in the map take the map's value. A device missing from the
        // results therefore shows as failed, and rows with the same name all get the same state.
        sceneDataList = sceneDevice.getSceneAction(titlestr);
        if (dataMap != null) {
            for (int i = 0; i < sceneDataList.size(); i++) {
                sceneDataList.get(i).setSendState(3);
            }
            for (int i = 0; i < sceneDataList.size(); i++) {
                String name = sceneDataList.get(i).getDeviceModel().getName();
                if (dataMap.containsKey(name)) {
                    sceneDataList.get(i).setSendState(dataMap.get(name));
                }
            }
        }
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        Button addBtn = (Button) findViewById(R.id.addBtn);
        sceneTip = (TextView) findViewById(R.id.scene_tip);
        sceneBtn = (Button) findViewById(R.id.scene_btn);
        mSwipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
        // The adapter holds this same list instance, so removing rows from sceneDataList followed
        // by notifyDataSetChanged updates the view.
        mAdapter = new SwipeAdapter(this, R.layout.package_row, sceneDataList,
                mSwipeListView);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        mSwipeListView.setAdapter(mAdapter);
        // The left offset is four fifths of the display width, for example 864 px on a 1080 px
        // screen.
        mSwipeListView.setOffsetLeft(wm.getDefaultDisplay().getWidth() * 4 / 5);
        mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        sceneBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    /**
     * An empty scene shows the tip text instead of the list. The button state always follows
     * checkCanBeSend.
     */
    private void checkVisibeState() {
        if (sceneDataList.size() > 0) {
            mSwipeListView.setVisibility(View.VISIBLE);
            sceneTip.setVisibility(View.GONE);
        } else {
            mSwipeListView.setVisibility(View.GONE);
            sceneTip.setVisibility(View.VISIBLE);
        }
        this.updatePerformSceneBtn(checkCanBeSend(sceneDataList));
    }

    /**
     * Returns false while any row is swiped open. Otherwise it returns true when at least one row
     * is learned and has an IR address. An empty list returns false.
     */
    private boolean checkCanBeSend(List<DeviceData> deviceDatas) {
        boolean result = false;
        for (DeviceData data : deviceDatas) {
            if (data.getIsOpen()) {
                return false;
            }
        }
        for (DeviceData data : deviceDatas) {
            if (!data.getIsNoStudy() && data.getIrAddr() != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void updatePerformSceneBtn(boolean canBeSend) {
        // Clickability and background change together, so a disabled button also looks disabled.
        sceneBtn.setClickable(canBeSend);
        sceneBtn.setBackgroundResource(canBeSend ? R.drawable.zq_public_green_btn
                : R.drawable.zq_public_green_btn_c);
    }

    // 跳转到添加命令界面
    private void gotoActivity() {
        // Passes the raw title so the add screen works on the same scene. onActivityResult does
        // not check request code 10.
        Intent intent = new Intent(this, AddActionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", titlestr);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }

    /**
     * Keeps its own reference to the list and to the SwipeListView so a row's delete button can
     * close and dismiss that row by position.
     */
    public class SwipeAdapter extends ArrayAdapter<DeviceData> {
        private List<DeviceData> dataList;
        private LayoutInflater mInflater;
        private SwipeListView mSwipeListView;

        public SwipeAdapter(Context context, int textViewResourceId,
                            List<DeviceData> dataList, SwipeListView mSwipeListView) {
            super(context, textViewResourceId, dataList);
            this.dataList = dataList;
            this.mSwipeListView = mSwipeListView;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView reuses the ViewHolder stored in its tag. Only new rows are
            // inflated and looked up.
            final DeviceData deviceData = dataList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.package_row, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.mSceneImg = (ImageView) convertView.findViewById(R.id.scene_img);
                holder.mDeviceText = (TextView) convertView.findViewById(R.id.deviceName);
                holder.mRoomText = (TextView) convertView.findViewById(R.id.roomName);
                holder.mBackDelete = (Button) convertView.findViewById(R.id.del_btn);
                holder.mState = (ImageView) convertView
                        .findViewById(R.id.perform_scene_state);
                holder.mProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.progressBar1);
                holder.mOvertime = (TextView) convertView.findViewById(R.id.over_time);
                holder.mActionState = (TextView) convertView
                        .findViewById(R.id.action_state);
                holder.mActionImgState = (ImageView) convertView
                        .findViewById(R.id.action_state_img);
                convertView.setTag(holder);
            }
            SwipeAdapter.ViewHolder holder = (SwipeAdapter.ViewHolder) convertView
                    .getTag();
            // The listener is set again on every getView call so the captured position matches the
            // row this view now shows.
            holder.mBackDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mSwipeListView.closeAnimate(position);
                    mSwipeListView.dismiss(position);
                }
            });

            // Types WallSwitch1 to WallSwitch4 take the multi-key branch below. Every other type
            // shows its own name and room.
            if (!deviceData.getDeviceModel().getDevicetype()
                    .equals("WallSwitch2")
                    && !deviceData.getDeviceModel().getDevicetype()
                    .equals("WallSwitch1")
                    && !deviceData.getDeviceModel().getDevicetype()
                    .equals("WallSwitch3")
                    && !deviceData.getDeviceModel().getDevicetype()
                    .equals("WallSwitch4")) {
                holder.mDeviceText.setText(deviceData.getDeviceModel().getName());
                String roomName = deviceData.getDeviceModel().getRoom();
                // Security rows show a fixed label, and for the room text they show the name of
                // the gateway bound to the first room with that name. If no room or gateway is
                // found, the room text is left as it is.
                if (deviceData.getDeviceModel().getDevicetype()
                        .equals("SECURITY")) {
                    holder.mDeviceText
                            .setText(R.string.smart_security);
                    holder.mSceneImg
                            .setBackgroundResource(deviceTypeImageMap
                                    .get(deviceData.getDeviceModel().getDevicetype()));
                    List<RoomModel> list = RoomManager.getInstance().getAllRoomByName(
                            roomName);
                    if (list != null && list.size() > 0) {
                        BoxModel boxes = GatewayManager.getInstance().getGatewyByMac(
                                list.get(0).getBoxID());
                        if (boxes != null) {
                            holder.mRoomText.setText(boxes.getName());
                        }
                    }
                } else {

                    GLog.d("sky", "deviceData scene devicetype:"
                            + deviceData.getDeviceModel().getDevicetype()
                            + deviceData.getDeviceModel().getRcdeviceaddr());
                    holder.mSceneImg
                            .setBackgroundResource(deviceTypeImageMap
                                    .get(deviceData.getDeviceModel().getDevicetype()));
                    // 判断房间显示中文还是英文
                    if (roomName.contains("guogee_")) {
                        roomName = replaceString(roomName);
                    }
                    holder.mRoomText.setText(roomName);
                }

            } else {
                GLog.d("sky", "deviceData scene name:"
                        + deviceData.getDeviceModel().getName());
                GLog.d("sky", "deviceData scene devicetype:"
                        + deviceData.getDeviceModel().getDevicetype());
                GLog.d("sky", "deviceData scene data:"
                        + deviceData.getSceneActionModel().getData());
                try {
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher isNum = pattern.matcher(deviceData.getSceneActionModel()
                            .getData());
                    // Digits-only data is a key index. For example, a WallSwitch2 named
                    // "Hall&&Porch" with data "1" uses icon key "WallSwitch21" and shows "Porch".
                    // Other data uses the index-0 icon and the full name.
                    if (isNum.matches()) {
                        holder.mSceneImg
                                .setBackgroundResource(deviceTypeImageMap
                                        .get(deviceData.getDeviceModel()
                                                .getDevicetype()
                                                + deviceData.getSceneActionModel()
                                                .getData()));
                        holder.mDeviceText.setText(deviceData.getDeviceModel().getName()
                                .split("&&")[Integer.parseInt(deviceData
                                .getSceneActionModel().getData())]);
                    } else {
                        holder.mSceneImg
                                .setBackgroundResource(deviceTypeImageMap
                                        .get(deviceData.getDeviceModel()
                                                .getDevicetype()
                                        + 0));
                        holder.mDeviceText.setText(deviceData.getDeviceModel().getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this block, such as an index past the split name, deletes
                    // this scene action from storage by id. The row stays in the current list
                    // until the list is reloaded.
                    SceneActionManager.getInstance().deleSceneActionErrorDataById(
                            Integer.valueOf(deviceData.getSceneActionModel().getId()));
                }
            }
            // Light rows whose action is neither "open" nor "close" carry color data, so a color
            // swatch replaces the action text.
            if ((deviceData.getDeviceModel().getDevicetype()
                    .equals("RGBLIGHT")
                    || deviceData.getDeviceModel().getDevicetype()
                    .equals("YWLIGHT")
                    || deviceData.getDeviceModel().getDevicetype()
                    .equals("YWLIGHTCONTROL"))
                    && (!deviceData.getActionModel().getName().equals("open") && !deviceData
                    .getActionModel().getName().equals("close"))) {
                holder.mActionState.setVisibility(View.GONE);
                holder.mActionImgState.setVisibility(View.VISIBLE);
                GLog.d("sky",
                        "deviceData scene data:"
                                + deviceData.getSceneActionModel().getData());
                // The code below reads bytes up to index 7, so the hex data must decode to at
                // least 8 bytes.
                byte[] data = ConvertUtils.hexStringToBytes(deviceData
                        .getSceneActionModel().getData());
                if (deviceData.getDeviceModel().getDevicetype()
                        .equals("RGBLIGHT")) {
                    // When data[6] and data[7] are both zero, bytes 0-5 are three 16-bit big-endian
                    // channel values. They are scaled so the largest becomes 255. For example red
                    // 0x0200=512, green 0x0100=256 and blue 0 give rgb(255, 128, 0).
                    if (data[7] == 0 && data[6] == 0) {
                        int prevrednum = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
                        int prevgreennum = (data[2] & 0xFF) * 256 + (data[3] & 0xFF);
                        int prevbluenum = (data[4] & 0xFF) * 256 + (data[5] & 0xFF);
                        int prevnummax = prevrednum;
                        if (prevnummax <= prevgreennum)
                            prevnummax = prevgreennum;
                        if (prevnummax <= prevbluenum)
                            prevnummax = prevbluenum;
                        float redperc = (float) prevrednum / prevnummax;
                        float greenperc = (float) prevgreennum / prevnummax;
                        float blueperc = (float) prevbluenum / prevnummax;
                        holder.mActionImgState.setBackgroundColor(Color.rgb(
                                Math.round(255 * redperc), Math.round(255 * greenperc),
                                Math.round(255 * blueperc)));
                    } else {
                        // An RGB payload with a nonzero byte 6 or 7 is shown as plain white.
                        holder.mActionImgState.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    // Bytes 4-5 hold the yellow level and bytes 6-7 the white level, both 16-bit
                    // big-endian. rate is the total over 512. Alpha is 255 times rate, and the
                    // blue channel falls as the yellow share rises. For example, yellow 256 and
                    // white 256 give rate 1, alpha 255 and blue (1 - 256/512) * 255 = 127, which
                    // is argb(255, 255, 241, 127).
                    int yellownum = (data[4] & 0xFF) * 256 + (data[5] & 0xFF);
                    int whitenum = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
                    int total = yellownum + whitenum;
                    float rate = (float) total / 512;
                    float whitePercent = (float) whitenum / total;
                    int blue = (int) (yellownum / rate);
                    int alf = Math.round(255 * rate);
                    int color = Color.argb(alf, 255, 241, (int) ((1.0f - (blue / 512.0f)) * 255));
                    holder.mActionImgState.setBackgroundColor(color);
                }
            } else {
                holder.mActionState.setVisibility(View.VISIBLE);
                holder.mActionImgState.setVisibility(View.GONE);
                if (deviceData.getDeviceModel().getDevicetype()
                        .equals("KT")) {
                    GLog.v("LZP", "key:" + deviceData.getSceneActionModel().key);
                    String stateText;
                    // The key string must parse as an int, or getView throws. 100 shows the
                    // "close" text, a key above 200 shows key minus 200 in degrees, and any other
                    // key shows key minus 100. For example, 226 gives "26℃" and 125 gives "25℃".
                    int key = Integer.parseInt(deviceData.getSceneActionModel().key);
                    switch (key) {
                        case 100:
                            stateText = getResources().getString(R.string.close);
                            break;
                        default:
                            if (key > 200) {
                                stateText = (key - 200) + "℃";
                            } else {
                                stateText = (key - 100) + "℃";
                            }
                            break;

                    }
                    holder.mActionState.setText(stateText);
                } else if (deviceData.getDeviceModel().getDevicetype()
                        .equals("SECURITY")) {
                    if ("open".equals(deviceData.getActionModel()
                            .getName())) {
                        holder.mActionState.setText(R.string.set_up_defence);
                    } else {
                        holder.mActionState.setText(R.string.remove_defence);
                    }
                } else {
                    // The action name is shown translated when it names a string resource, and raw
                    // otherwise.
                    holder.mActionState.setText(replaceString(deviceData
                            .getActionModel().getName()));
                }
            }
            // A missing IR address always shows the error icon. A row with an address that is not
            // learned shows the "did not learn" text. Only rows that are learned and have an
            // address follow their send state.
            if (deviceData.getIsNoStudy() || deviceData.getIrAddr() == null) {
                if (deviceData.getIrAddr() == null) {
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mOvertime.setVisibility(View.INVISIBLE);
                    holder.mState.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                    holder.mState.setVisibility(View.VISIBLE);
                } else {
                    holder.mState.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mOvertime.setText(R.string.did_not_learn);
                    holder.mOvertime.setVisibility(View.VISIBLE);
                }
            } else {
                stateSeletor(holder, deviceData.getSendState());
            }
            return convertView;
        }

        private void stateSeletor(ViewHolder holder, int state) {
            // Each case shows at most one of progress bar, status icon and timeout text. Any value
            // other than 1, 2 or 3 hides all three.
            switch (state) {
                case 1:// sending
                    holder.mOvertime.setVisibility(View.INVISIBLE);
                    holder.mState.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:// ok
                case 3:// erro
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mOvertime.setVisibility(View.INVISIBLE);
                    holder.mState
                            .setBackgroundResource(state == 2 ? R.drawable.zq_setting_ok_icon
                                    : R.drawable.zq_setting_erro_icon);
                    holder.mState.setVisibility(View.VISIBLE);
                    break;
                default:// waiting
                    holder.mState.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mOvertime.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * Holds the views found once for each inflated row, so scrolling does not repeat
         * findViewById.
         */
        class ViewHolder {
            ImageView mSceneImg;
            TextView mDeviceText;
            TextView mRoomText;
            Button mBackDelete;
            ImageView mState;
            ProgressBar mProgressBar;
            TextView mOvertime;
            TextView mActionState;
            ImageView mActionImgState;
        }
    }

    /**
     * Runs on the main thread through handler. count is reset before sending so results from an
     * earlier run are not counted against the new sendCount. The button stays disabled until
     * setCallbackState sees every result.
     */
    class ActionExecuteRunable implements Runnable {
        @Override
        public void run() {
            count = 0;
            sendCount = sceneDevice.sendSceneCmd(sceneDataList, mSeqH, false);
            mAdapter.notifyDataSetChanged();
            updatePerformSceneBtn(false);
        }
    }

    /**
     * Keeps each row's isOpen flag in step with its swipe state. Opening any row disables the
     * scene button, and closing one recomputes it through checkVisibeState.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Only the first position is used, so each dismissal removes one row. That row's scene
            // action is then deleted from storage by id.
            DeviceData deviceData = sceneDataList.remove(reverseSortedPositions[0]);
            SceneActionManager.getInstance().deleSceneActionErrorDataById(
                    Integer.valueOf(deviceData.getSceneActionModel().getId()));
            checkVisibeState();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);
            if (sceneDataList != null) {
                // position indexes sceneDataList directly, so the list and the adapter must stay
                // in the same order.
                sceneDataList.get(position).setIsOpen(true);
                updatePerformSceneBtn(false);
            }
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
            super.onClosed(position, fromRight);
            if (sceneDataList != null) {
                sceneDataList.get(position).setIsOpen(false);
                checkVisibeState();
            }
        }
    }

    /**
     * Every result raises count, even after destruction. Each row whose seq matches is marked 2 on
     * success or 3 on failure. When count reaches sendCount, the button is enabled again and count
     * restarts. For example, with sendCount 3 the third result enables it, and with sendCount 0
     * the first one does.
     */
    private void setCallbackState(List<DeviceData> deviceDatas, int seq,
                                  boolean isOk) {
        count++;
        if (!this.activityFinished) {
            for (DeviceData data : deviceDatas) {
                if (data.getSeq() == seq) {
                    data.setSendState(isOk ? 2 : 3);
                }
            }
            mAdapter.notifyDataSetChanged();
            if (count >= sendCount) {
                updatePerformSceneBtn(true);
                count = 0;
            }
        }
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {
        // A success packet is matched to rows by its seq.
        setCallbackState(sceneDataList, dataPacket.getSeq(), true);
    }

    @Override
    protected void callbackFail(Packet dataPacket) {
        // A failure packet marks its matching rows with the error state.
        setCallbackState(sceneDataList, dataPacket.getSeq(), false);
    }

    @Override
    public void onCallBack(int seq, boolean isOk, boolean enable) {
        // On success, the enable flag is saved in the "CONFIG" preferences under the box ID of the
        // room of the row with this seq. If several rows match, the last one wins. An empty room
        // name, or one with no stored room, skips the save.
        setCallbackState(sceneDataList, seq, isOk);
        // sceneDataList is null after onDestroy, so a late result stops here once setCallbackState
        // has counted it.
        if (sceneDataList == null) {
            return;
        }
        SharedPreferences spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
        String roomName = "";
        for (int i = 0; i < sceneDataList.size(); i++) {
            if (seq == sceneDataList.get(i).getSeq()) {
                roomName = sceneDataList.get(i).getDeviceModel().getRoom();
            }
        }
        if (isOk && !"".equals(roomName)
                && !RoomManager.getInstance().getAllRoomByName(roomName).isEmpty()) {
            spf.edit()
                    .putBoolean(
                            RoomManager.getInstance().getAllRoomByName(roomName).get(0)
                                    .getBoxID(), enable).commit();
        }
    }
}
