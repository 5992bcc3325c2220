/*
 * Lets the user choose which lamps belong to a light group, in a list of rooms with pinned section
 * headers and lamp rows, filtered by the RGB or yellow-white tab. With isLivingRoom or
 * isOtherControlPage set, it edits the existing group passed as "deviceinfo" and writes each tap
 * straight to LightGroupManager. Otherwise it gathers taps in selectItem, and on OK it creates the
 * group device and its members together. Each tab or type change rebuilds SimpleAdapter through
 * initializeAdapter, which reads the static tabFlag. Changing an existing group's type goes
 * through a DelDialog prompt and onActivityResult, which clear the members and give the device a
 * new address.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.LightGroupManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.LightGroupModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.PinnedSectionListView;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditLightGroupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Picks the lamp query in SimpleAdapter: 2 lists yellow-white lamps, 0 lists all lights, any
     * other value lists "RGBLIGHT" devices. Because it is static, it keeps its value across
     * instances, and the add flow's onCreate does not set it.
     */
    private static int tabFlag = 1;
    // 按钮
    private Button okBtn;
    private SimpleAdapter adapter;
    /**
     * Only set in the edit flows. It stays null in the add flow, which is why onKeyDown checks it.
     */
    private DeviceModel deviceModel;
    /**
     * Members of the group being edited, matched by checkEixstDevice to pre-mark rows. It is null
     * in the add flow.
     */
    private List<LightGroupModel> lightGroupList;
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    /**
     * Upper bound checked by beyondMaxLightGroup before a lamp is marked. With six rows already
     * marked, the seventh tap is refused.
     */
    private static final int MAXLIGHTGROUP = 6;
    /**
     * The name, room and version from the add-device screen, used only when OK builds the new
     * group device.
     */
    private String addGroupLightName;
    private String selectRooms;
    private int version;
    private RadioGroup radioGroup;
    private RadioButton yellowRadio;
    private RadioButton colorRadio;
    /**
     * The tab that matches the group's current type. onActivityResult checks it again when the
     * user cancels the type change.
     */
    private RadioButton preCheckedButton;
    private boolean isLivingRoom;
    private String selectedDeviceType;
    private boolean isOtherControlPage;
    // 列表
    private PinnedSectionListView listView;
    /**
     * Add flow only. Keyed by the lamp's "rcdeviceaddr", so a lamp is stored at most once.
     * initializeAdapter clears it on every rebuild.
     */
    private Map<String, Item> selectItem = new HashMap<String, Item>();
    /**
     * Becomes true once getView draws any marked lamp row. changeGroupTip reads it to decide
     * whether to pass "finishNow".
     */
    private boolean isDataSeted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_light_group_activity);
        Bundle bundle = getIntent().getExtras();

        ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        okBtn = (Button) this.findViewById(R.id.okBtn);
        isLivingRoom = getIntent().getBooleanExtra("isLivingRoom", false);
        isOtherControlPage = getIntent().getBooleanExtra("isOtherControlPage", false);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.light_main_radio);
        yellowRadio = (RadioButton) findViewById(R.id.radio_yellow);
        colorRadio = (RadioButton) findViewById(R.id.radio_color);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setClickable(true);

        // In the edit flows, the tab comes from the group's address: one containing
        // "RGBLIGHT_GROUP" opens the colour tab (tabFlag 1), any other opens yellow-white (tabFlag
        // 2).
        if (isLivingRoom || isOtherControlPage) {// 从进入客厅过来的
            GLog.d("sky", "is from livingroom");
            deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");
            GLog.d("sky", "device name:" + deviceModel.getRcdeviceaddr());
            lightGroupList = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());
            if (deviceModel.getRcdeviceaddr().contains("RGBLIGHT_GROUP")) {
                GLog.d("sky", "LIGHT_GROUP_RGBLIGHT_FALG");
                colorRadio.setChecked(true);
                preCheckedButton = colorRadio;
                tabFlag = 1;
            } else {
                GLog.d("sky", "LIGHT_GROUP_YWLIGHT_FALG");
                yellowRadio.setChecked(true);
                preCheckedButton = yellowRadio;
                tabFlag = 2;
            }
        } else {
            addGroupLightName = bundle.getString("deviceName");
            GLog.d("sky", "add device Name addGroupLightName  " + addGroupLightName);
            selectRooms = bundle.getString("selectRooms");
            version = bundle.getInt("version");
        }

        // The listener is attached only after the initial setChecked calls, so setting the
        // starting tab neither rebuilds the list nor shows the type-change prompt.
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        initializeAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceModel = null;
        listView = null;
        lightGroupList = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                backBtnJudge();
                break;
            case R.id.okBtn:
                okBtnJudge();
                break;
            default:
                break;
        }
    }

    /**
     * 回退按钮操作
     */
    public void backBtnJudge() {
        finish();
    }

    /**
     * 确认按钮操作
     */
    public void okBtnJudge() {
        // The outgoing intent carries the incoming extras plus the current deviceModel under
        // "deviceinfo", so the light screen gets the address as it is now, even after a type
        // change.
        Intent intent = new Intent();
        intent.putExtras(getIntent().getExtras());
        Bundle bundle = getIntent().getExtras();
        bundle.putSerializable("deviceinfo", deviceModel);
        intent.putExtras(bundle);
        if (isLivingRoom) {
            // Any address containing "RGBLIGHT_GROUP" opens the RGB screen; every other address
            // opens the yellow-white screen.
            if (deviceModel.getRcdeviceaddr().indexOf("RGBLIGHT_GROUP") != -1) {
                intent.setClass(this, RGBLightActivity.class);
            } else {
                intent.setClass(this, YWLightActivity.class);
            }
            startActivity(intent);
            finish();
        } else if (!isOtherControlPage) {
            // 从添加设备（添加灯光组）界面过来的
            if (tabFlag == 2)
                selectedDeviceType = "YWLIGHT_GROUP";
            else
                selectedDeviceType = "RGBLIGHT_GROUP";

            // The group type follows the current tab: tabFlag 2 gives "YWLIGHT_GROUP", any other
            // value gives "RGBLIGHT_GROUP".
            String address = getIRAddress(selectedDeviceType);

            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setName(addGroupLightName);
            deviceModel.setDevicetype(selectedDeviceType);
            deviceModel.setRctype("IR");
            deviceModel.setDeviceversion(version);
            deviceModel.setRcdeviceaddr(address);
            deviceModel.setSystemid("0");
            deviceModel.setVisible(1);
            deviceModel.setRoom(selectRooms);
            List<DeviceModel> deviceModels = DeviceManager.getInstance().getAllDevice();
            // The new device's order is the current device count, so it sorts after the existing
            // ones. For example, 7 devices give order 7.
            deviceModel.setOrders(deviceModels.size());
            DeviceManager.getInstance().addDevice(deviceModel);

            Iterator<Map.Entry<String, Item>> it = selectItem.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Item> entry = it.next();
                Item item = entry.getValue();
                // Each member row is keyed by the new group's address and the lamp's address. This
                // runs only after addDevice, once the group address is fixed.
                LightGroupManager.getInstance().addLightGroup(address, item.getDataMap().get("rcdeviceaddr"));
            }
            iSmartApplication.getApp().setRoomFragmentsModify(true);
            Intent mainIntent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings up MainActivity and removes the activities above it,
            // if it is already in the task. This branch does not call finish itself.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        } else {
            if (deviceModel.getRcdeviceaddr().indexOf("RGBLIGHT_GROUP") != -1) {
                intent.setClass(this, RGBLightActivity.class);
            } else {
                intent.setClass(this, YWLightActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Numbers group addresses per type by taking the last device that getDeviceByType returns,
     * splitting its address on "-" and adding one to the final segment. With no devices of the
     * type, it returns "IR-YWLIGHT_GROUP-0" for that type. If the last address is
     * "IR-RGBLIGHT_GROUP-3", it returns "IR-RGBLIGHT_GROUP-4". If the final segment is not
     * numeric, parseInt throws NumberFormatException.
     */
    private String getIRAddress(String devicetype) {
        List<DeviceModel> irdevices = DeviceManager.getInstance().getDeviceByType(devicetype);
        String deviceAddress;
        if (irdevices.size() == 0) {
            deviceAddress = "IR-" + devicetype + "-0";
        } else {
            String[] part = irdevices.get(irdevices.size() - 1).getRcdeviceaddr().split("-");
            String lastPart = part[part.length - 1];
            int num = Integer.parseInt(String.valueOf(lastPart));
            num++;
            deviceAddress = "IR-" + devicetype + "-" + num;
        }
        return deviceAddress;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Section headers and null rows are skipped. Only ITEM rows toggle membership.
        Item item = (Item) listView.getAdapter().getItem(position);
        if (item != null && item.type == ITEM) {
            // The status icon is updated on the tapped view directly. getView draws the same state
            // from isExist when the row is redrawn.
            ImageView state = (ImageView) view.findViewById(R.id.status);
            if (!isLivingRoom) {
                // 添加设备
            }

            // Unmarking never checks the limit. Marking checks it first, so the limit only blocks
            // growth.
            if (item.getIsExist()) {
                item.setIsExist(false);
                state.setBackgroundResource(R.drawable.zq_radius);
                if (isLivingRoom || isOtherControlPage) {
                    // 删除灯光组
                    LightGroupManager.getInstance().deleteByMainAndMember(deviceModel.getRcdeviceaddr(), item.getDataMap().get("rcdeviceaddr"));
                } else {
                    // 从添加列表中移除
                    selectItem.remove(item.getDataMap().get("rcdeviceaddr"));
                }
            } else {
                // The check runs before isExist is set, so it counts the rows marked before this
                // tap.
                if (beyondMaxLightGroup()) {
                    Toast.makeText(getApplicationContext(), R.string.maximum_of_headlamp_unit, Toast.LENGTH_SHORT).show();
                    return;
                }
                item.setIsExist(true);
                state.setBackgroundResource(R.drawable.zq_add_choose_selected_icon);
                if (isLivingRoom || isOtherControlPage) {
                    // 添加灯光组
                    LightGroupManager.getInstance().addLightGroup(deviceModel.getRcdeviceaddr(), item.getDataMap().get("rcdeviceaddr"));
                } else {
                    // 向添加列表中加入
                    selectItem.put(item.getDataMap().get("rcdeviceaddr"), item);
                }
            }
            // Either branch flags the room fragments as modified, including the add flow, which
            // has not saved anything yet.
            iSmartApplication.getApp().setRoomFragmentsModify(true);
        }
    }

    /**
     * Counts the marked lamp rows in the whole adapter. The adapter only holds the current tab's
     * lamps, so the count is per tab.
     */
    private boolean beyondMaxLightGroup() {
        int count = 0;
        int num = listView.getAdapter().getCount();
        Item item;
        for (int i = 0; i < num; i++) {
            item = (Item) listView.getAdapter().getItem(i);
            if (item.type == ITEM && item.getIsExist())
                count++;
        }

        return count >= MAXLIGHTGROUP ? true : false;
    }

    /**
     * A new adapter is built on every call, which reloads the rooms and lamps for the current
     * tabFlag. This is how a tab switch or a type change refreshes the list. It also empties
     * selectItem, so lamps picked on another tab are not added.
     */
    private void initializeAdapter() {
        listView.setFastScrollEnabled(false);
        selectItem.clear();
        adapter = new SimpleAdapter(this, R.layout.notifications_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Compares addresses case-insensitively against the loaded members and returns false when
     * lightGroupList is null.
     */
    private boolean checkEixstDevice(String mac) {
        boolean result = false;
        if (lightGroupList != null) {
            for (LightGroupModel model : lightGroupList) {
                if (model.getMemberAddr().equalsIgnoreCase(mac)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds its rows in the constructor. A room with no matching lamps gets no header, and each
     * non-empty room adds a header followed by its lamp rows.
     */
    public class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
        private Context mContext;
        private int resource;

        public SimpleAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
            this.resource = resource;

            // 获取房间
            List<Map<String, String>> rooms = new ArrayList<Map<String, String>>();
            List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
            for (int i = 0; i < listRoom.size(); i++) {
                rooms.add(listRoom.get(i).getModelMap());
            }

            // sectionPosition counts only non-empty rooms, while listPosition counts every row.
            // Rooms A (2 lamps), B (none) and C (1 lamp) give: header A (0,0), lamps (0,1) and
            // (0,2), header C (1,3), lamp (1,4).
            prepareSections(rooms.size());
            int sectionPosition = 0, listPosition = 0;
            // 循环添加列表
            for (int i = 0; i < rooms.size(); i++) {
                List<DeviceModel> deviceModels;
                if (tabFlag == 0) {
                    deviceModels = DeviceManager.getInstance().getAllLightAtRoom(rooms.get(i).get("room"));
                } else if (tabFlag == 2) {
                    deviceModels = DeviceManager.getInstance().getYWLightAtRoom(rooms.get(i).get("room"));
                } else {
                    deviceModels = DeviceManager.getInstance().getDeviceByTypeAtRoom("RGBLIGHT", rooms.get(i).get("room"));
                }
                if (deviceModels.size() != 0) {
                    Item section = new Item(SECTION, rooms.get(i), replaceName(rooms.get(i).get("room")));
                    section.sectionPosition = sectionPosition;
                    section.listPosition = listPosition++;
                    onSectionAdded(section, sectionPosition);
                    this.add(section);

                    Item item = null;
                    for (int j = 0; j < deviceModels.size(); j++) {
                        item = new Item(ITEM, deviceModels.get(j).getModelMap(), deviceModels.get(j).getName());
                        // Rows are pre-marked only in the edit flows. In the add flow every lamp
                        // starts unmarked.
                        if ((isLivingRoom || isOtherControlPage) && checkEixstDevice(deviceModels.get(j).getRcdeviceaddr())) {
                            item.setIsExist(true);
                        }
                        item.sectionPosition = sectionPosition;
                        item.listPosition = listPosition++;
                        this.add(item);
                    }
                    sectionPosition++;
                }
            }
        }

        protected void prepareSections(int sectionsNumber) {
        }

        protected void onSectionAdded(Item section, int sectionPosition) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView only hands back a recycled view of the same type, so a header view with
            // hidden icons never ends up in a lamp row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, null);
                convertView.setPadding(5, 5, 5, 5);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView state = (ImageView) convertView.findViewById(R.id.status);
            Item item = getItem(position);
            text.setText(item.toString());
            // Tags the row with its adapter position as a string.
            convertView.setTag("" + position);
            if (item.type == SECTION) {
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                image.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.rgb(226, 226, 226));
            } else {
                if (item.getIsExist()) {
                    isDataSeted = true;
                    state.setBackgroundResource(R.drawable.zq_add_choose_selected_icon);
                } else {
                    state.setBackgroundResource(R.drawable.zq_radius);
                }
            }

            return (convertView);
        }

        @Override
        public int getViewTypeCount() {
            // Returns two types, so the ITEM (0) and SECTION (1) constants must stay in the range
            // 0 to 1 for getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // PinnedSectionListView keeps the header of the visible room pinned at the top while
            // scrolling.
            return viewType == SECTION;
        }

    }

    /**
     * One list row. dataMap is the room's or device's model map, and for lamps its "rcdeviceaddr"
     * entry is the membership key. toString supplies the displayed text.
     */
    public class Item {

        public final int type;
        public final Map<String, String> dataMap;
        public final String textName;
        public int sectionPosition;
        public int listPosition;
        /**
         * Whether the lamp is marked: saved as a member in the edit flows, or held in selectItem
         * in the add flow.
         */
        public boolean isExist;

        public Item(int type, Map<String, String> dataMap, String textName) {
            this.type = type;
            this.dataMap = dataMap;
            this.textName = textName;
        }

        public void setIsExist(boolean isExist) {
            this.isExist = isExist;
        }

        public boolean getIsExist() {
            return isExist;
        }

        public Map<String, String> getDataMap() {
            return dataMap;
        }

        @Override
        public String toString() {
            return textName;
        }
    }

    /**
     * 名称含 "guogee_" 时按字符串资源名取本地化文本，取不到则保留原名
     */
    private String replaceName(String name) {
        String tempName = name;
        if (name.contains("guogee_")) {
            try {
                Class<R.string> res = R.string.class;
                Field field = res.getField(name);
                // The R.string fields are static, so getInt(null) reads the resource id. A missing
                // field or lookup error leaves the name unchanged.
                name = this.getApplicationContext().getString(field.getInt(null));
            } catch (Exception e) {
                name = tempName;
            }
        }
        return name;
    }

    /**
     * 灯光组分类
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_yellow:
                    GLog.d("sky", "tabflag==2");
                    // In the edit flows, leaving the tab of the group's current type asks for
                    // confirmation and leaves tabFlag as it is. In the add flow, switching tabs
                    // simply rebuilds the list, which also drops any lamps already picked.
                    if ((isLivingRoom || isOtherControlPage) && tabFlag == 1)
                        changeGroupTip();
                    else {
                        tabFlag = 2;
                        initializeAdapter();
                    }
                    break;
                case R.id.radio_color:
                    GLog.d("sky", "tabflag==1");
                    if ((isLivingRoom || isOtherControlPage) && tabFlag == 2)
                        changeGroupTip();
                    else {
                        tabFlag = 1;
                        initializeAdapter();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void changeGroupTip() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.change_light_group));
        bundle.putString("sureText", getResources().getString(R.string.yes));
        bundle.putString("cancleText", getResources().getString(R.string.no));
        // "finishNow" is only sent when no marked lamp row has been drawn yet.
        if (!isDataSeted)
            bundle.putBoolean("finishNow", true);
        Intent intent = new Intent(this, DelDialog.class);
        intent.putExtras(bundle);
        // The same constant serves as request code and expected result code, and onActivityResult
        // requires both to match.
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            if (isLivingRoom || isOtherControlPage) {
                // 修改设备类型
                if (deviceModel.getRcdeviceaddr().contains("RGBLIGHT_GROUP")) {
                    String selectedDeviceType = "YWLIGHT_GROUP";
                    // The new address is worked out before this device is updated, so numbering
                    // follows the devices already of the target type.
                    String address = getIRAddress(selectedDeviceType);
                    GLog.d("sky", "delete LightGroupdata   " + deviceModel.getRcdeviceaddr());
                    // Members are stored under the old address, so they are deleted before the
                    // address changes. The group starts the new type with no members.
                    LightGroupManager.getInstance().deleteByMain(deviceModel.getRcdeviceaddr());
                    DeviceManager.getInstance().updateLightGroupDeviceTypeAndRceiveAddrById(selectedDeviceType,
                            address, deviceModel.getId());

                    deviceModel.setDevicetype(selectedDeviceType);
                    deviceModel.setRcdeviceaddr(address);
                    lightGroupList = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());

                    // The user's tap already checked this tab, so this call does not fire the
                    // listener. tabFlag is then set by hand before the rebuild.
                    yellowRadio.setChecked(true);
                    preCheckedButton = yellowRadio;
                    tabFlag = 2;
                    initializeAdapter();
                } else {
                    String selectedDeviceType = "RGBLIGHT_GROUP";
                    String address = getIRAddress(selectedDeviceType);
                    LightGroupManager.getInstance().deleteByMain(deviceModel.getRcdeviceaddr());
                    DeviceManager.getInstance().updateLightGroupDeviceTypeAndRceiveAddrById(selectedDeviceType,
                            address, deviceModel.getId());

                    deviceModel.setDevicetype(selectedDeviceType);
                    deviceModel.setRcdeviceaddr(address);
                    lightGroupList = LightGroupManager.getInstance().getByMain(deviceModel.getRcdeviceaddr());

                    colorRadio.setChecked(true);
                    preCheckedButton = colorRadio;
                    tabFlag = 1;
                    initializeAdapter();
                }
            }
        } else {
            // On cancel, the tab of the group's current type is checked again. This fires the
            // listener, which rebuilds the list for that tab.
            preCheckedButton.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 添加灯光组流程中没有 deviceModel，交给默认返回处理
        if (keyCode == KeyEvent.KEYCODE_BACK && deviceModel != null) {
            Intent intent = new Intent();
            intent.putExtras(getIntent().getExtras());
            Bundle bundle = getIntent().getExtras();
            bundle.putSerializable("deviceinfo", deviceModel);
            intent.putExtras(bundle);

            if (deviceModel.getRcdeviceaddr().indexOf("RGBLIGHT_GROUP") != -1) {
                intent.setClass(this, RGBLightActivity.class);
            } else {
                intent.setClass(this, YWLightActivity.class);
            }
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
