/*
 * Holds one spinner entry: a display text returned by toString, which is what ArrayAdapter-based
 * spinners render, plus one or two key values. Static factories build entry lists from the device,
 * room and gateway managers or from fixed type tables. The position helpers map a stored key back
 * to a list index and fall back to 0 when nothing matches, so the first entry ends up preselected.
 * getSafetyTypes and getIRTypes return plain maps keyed "type" and "name" instead of entries.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.app.Activity;
import android.content.Context;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉框数据结构
 */
public class SpinnerListData {
    /**
     * Text shown in the list and returned by toString.
     */
    String spinnerText;//列表显示的数据
    /**
     * value is the key that getDataPosition compares. value2 holds a second key, such as the
     * device version in getIRBoxes, and is null from every other factory.
     */
    String value, value2;

    /**
     * Builds one entry per IR box across all rooms, since the room argument is null. value is the
     * box address, value2 is the device version as text, and the display text is the box name.
     */
    public static List<SpinnerListData> getIRBoxes(Activity activity) {

        List<DeviceModel> deviceBoxes = DeviceManager.getInstance().getIRBoxAtRoom(null);
        List<SpinnerListData> spinnerDatas = new ArrayList<SpinnerListData>();
        for (DeviceModel deviceModel : deviceBoxes) {
            spinnerDatas.add(new SpinnerListData(deviceModel.getRcdeviceaddr(), deviceModel.getDeviceversion() + "", deviceModel.getName()));
        }
        return spinnerDatas;
    }

    /**
     * Scans the same getIRBoxAtRoom(null) list that getIRBoxes walks and returns the index of the
     * first box whose room equals the given room. When nothing matches or the list is empty it
     * returns 0, the same as a match at index 0. A box with a null room throws at equals.
     */
    public static int getIRBoxesPosition(Activity activity, String room) {
        int position = 0;
        List<DeviceModel> deviceBoxes = DeviceManager.getInstance().getIRBoxAtRoom(null);
        for (int i = 0; i < deviceBoxes.size(); i++) {
            if (deviceBoxes.get(i).getRoom().equals(room)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Collects each room's model map first, then makes one entry per map whose value and display
     * text are both the map's "room" value; value2 stays null.
     */
    public static List<SpinnerListData> getRooms(Activity activity) {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        List<RoomModel> roomModels = RoomManager.getInstance().getAllRoom();
        for (int i = 0; i < roomModels.size(); i++) {
            maps.add(roomModels.get(i).getModelMap());
        }
        List<SpinnerListData> spinnerDatas = new ArrayList<SpinnerListData>();
        for (Map<String, String> map : maps) {
            spinnerDatas.add(new SpinnerListData(map.get("room"), null, map.get("room")));
        }
        return spinnerDatas;
    }

    /**
     * One entry per gateway known to the network service connector, using the gateway name as both
     * value and display text.
     */
    public static List<SpinnerListData> getBoxes(Context context) {
        List<GatewayStatus> list = NetworkServiceConnector.getInstance(context).getGatewayList();
        List<SpinnerListData> spinnerDatas = new ArrayList<SpinnerListData>();
        for (GatewayStatus status : list) {
            spinnerDatas.add(new SpinnerListData(status.getName(), null, status.getName()));
        }
        return spinnerDatas;
    }

    /**
     * Linear search on value. For values [A, B, C], boxGuid "B" gives 1 and "D" gives 0. An entry
     * with a null value throws, because toString is called on it.
     */
    public static int getDataPosition(List<SpinnerListData> list, String boxGuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getValue().toString().equals(boxGuid)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fixed table from device type codes to localized labels, in display order. Several codes
     * share a label: RGBLIGHT and YWLIGHT both show Smart_bulb, and IRMOTE, IRRFMOTE and IRMOTE_V2
     * all show redbox. A label therefore does not identify a single code, so a selection has to be
     * read through getValue.
     */
    public static List<SpinnerListData> getDeviceTypes(Context context) {
        List<SpinnerListData> tmp = new ArrayList<SpinnerListData>();
        tmp.add(new SpinnerListData("GATEWAY", null, context.getString(R.string.zq_gateway)));
        tmp.add(new SpinnerListData("IRMOTE", null, context.getString(R.string.redbox)));
        tmp.add(new SpinnerListData("RGBLIGHT", null, context.getString(R.string.Smart_bulb)));
        tmp.add(new SpinnerListData("OUTLET", null, context.getString(R.string.smart_outlet)));
        tmp.add(new SpinnerListData("ENVSENSER", null, context.getString(R.string.pm2_5)));
        tmp.add(new SpinnerListData("LAMPHOLDER", null, context.getString(R.string.zq_lampholder)));
        tmp.add(new SpinnerListData("LIGHTCONTROL", null, context.getString(R.string.zq_lightcontrol)));
        tmp.add(new SpinnerListData("WallSwitch1", null, context.getString(R.string.one_touch_switch)));
        tmp.add(new SpinnerListData("WallSwitch2", null, context.getString(R.string.two_touch_switch)));
        tmp.add(new SpinnerListData("WallSwitch3", null, context.getString(R.string.three_touch_switch)));
        tmp.add(new SpinnerListData("WallSwitch4", null, context.getString(R.string.four_touch_switch)));
        tmp.add(new SpinnerListData("YWLIGHT", null, context.getString(R.string.Smart_bulb)));
        tmp.add(new SpinnerListData("YWLIGHTCONTROL", null, context.getString(R.string.dimmer_board)));
        tmp.add(new SpinnerListData("CURTAIN", null, context.getString(R.string.zq_smart_curtain)));
        tmp.add(new SpinnerListData("SECURITY", null, context.getString(R.string.smart_security)));
        tmp.add(new SpinnerListData("IRRFMOTE", null, context.getString(R.string.redbox)));
        tmp.add(new SpinnerListData("POWERCONTROL1", null, context.getString(R.string.power_control)));
        tmp.add(new SpinnerListData("CURTAIN_ELEC", null, context.getString(R.string.electric_curtains)));
        tmp.add(new SpinnerListData("POWERCONTROL_V2", null, context.getString(R.string.power_control)));
        tmp.add(new SpinnerListData("IRMOTE_V2", null, context.getString(R.string.redbox)));

        return tmp;
    }

    /**
     * Returns three maps, door, window and PIR sensor in that order, each holding a "type" code
     * and a localized "name".
     */
    public static List<Map<String, String>> getSafetyTypes(Context context) {
        List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
        Map<String, String> map_door = new HashMap<String, String>();
        map_door.put("type", "DOOR");
        map_door.put("name", context.getString(R.string.zq_smart_door));

        Map<String, String> map_window = new HashMap<String, String>();
        map_window.put("type", "WINDOW");
        map_window.put("name", context.getString(R.string.zq_smart_window));

        Map<String, String> map_people = new HashMap<String, String>();
        map_people.put("type", "PIR_SENSOR");
        map_people.put("name", context.getString(R.string.smart_human));

        Map<String, String> map_smoke = new HashMap<String, String>();
        map_smoke.put("type", "SMOKE");
        map_smoke.put("name", context.getString(R.string.smart_smoke));

        Map<String, String> map_gas = new HashMap<String, String>();
        map_gas.put("type", "GAS");
        map_gas.put("name", context.getString(R.string.smart_gas));

        Map<String, String> map_infrerd = new HashMap<String, String>();
        map_infrerd.put("type", "INFRARED");
        map_infrerd.put("name", context.getString(R.string.smart_infrared));

        Map<String, String> map_shock = new HashMap<String, String>();
        map_shock.put("type", "SHOCK");
        map_shock.put("name", context.getString(R.string.smart_shock));

        Map<String, String> map_liquid = new HashMap<String, String>();
        map_liquid.put("type", "LIQUID");
        map_liquid.put("name", context.getString(R.string.smart_liquid));

        Map<String, String> map_rain = new HashMap<String, String>();
        map_rain.put("type", "RAIN");
        map_rain.put("name", context.getString(R.string.smart_rain));


        tmp.add(map_door);
        tmp.add(map_window);
        tmp.add(map_people);

        return tmp;
    }

    /**
     * Returns twelve IR appliance types in a fixed order, from TV to the single ceiling lamp. Each
     * map holds a "type" code and a localized "name", and list index follows that order.
     */
    public static List<Map<String, String>> getIRTypes(Context context) {
        List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
        Map<String, String> map_tv = new HashMap<String, String>();
        map_tv.put("type", "TV");
        map_tv.put("name", context.getString(R.string.zq_tv));

        Map<String, String> map_tvbox = new HashMap<String, String>();
        map_tvbox.put("type", "TVBOX");
        map_tvbox.put("name", context.getString(R.string.zq_tvbox));

        Map<String, String> map_fan = new HashMap<String, String>();
        map_fan.put("type", "FAN");
        map_fan.put("name", context.getString(R.string.zq_fan));

        Map<String, String> map_dvd = new HashMap<String, String>();
        map_dvd.put("type", "DVD");
        map_dvd.put("name", context.getString(R.string.zq_dvd));

        Map<String, String> map_kt = new HashMap<String, String>();
        map_kt.put("type", "KT");
        map_kt.put("name", context.getString(R.string.zq_kt));

        Map<String, String> map_projector = new HashMap<String, String>();
        map_projector.put("type", "PROJECTOR");
        map_projector.put("name", context.getString(R.string.projector));

        Map<String, String> map_iptv = new HashMap<String, String>();
        map_iptv.put("type", "IPTV");
        map_iptv.put("name", context.getString(R.string.iptv));

        Map<String, String> map_light_group = new HashMap<String, String>();
        map_light_group.put("type", "RGBLIGHT_GROUP");
        map_light_group.put("name", context.getString(R.string.zq_light_group));

        Map<String, String> map_curtain = new HashMap<String, String>();
        map_curtain.put("type", "CURTAIN");
        map_curtain.put("name", context.getString(R.string.zq_smart_curtain));

        Map<String, String> map_custom = new HashMap<String, String>();
        map_custom.put("type", "CUSTOM");
        map_custom.put("name", context.getString(R.string.zq_custom));

        Map<String, String> map_celling_lamp = new HashMap<String, String>();
        map_celling_lamp.put("type", "CELLING_LAMP");
        map_celling_lamp.put("name", context.getString(R.string.title_activity_celling_lamp));

        Map<String, String> map_celling_lamp_single = new HashMap<String, String>();
        map_celling_lamp_single.put("type", "SINGLE_CELLING_LAMP");
        map_celling_lamp_single.put("name", context.getString(R.string.title_activity_celling_lamp_single));

        tmp.add(map_tv);
        tmp.add(map_tvbox);
        tmp.add(map_fan);
        tmp.add(map_dvd);
        tmp.add(map_kt);
        tmp.add(map_projector);
        tmp.add(map_iptv);
        tmp.add(map_light_group);
        tmp.add(map_curtain);
        tmp.add(map_custom);
        tmp.add(map_celling_lamp);
        tmp.add(map_celling_lamp_single);

        return tmp;
    }

    /**
     * Arguments come as value, value2 and then display text, which is not the order the fields are
     * declared in.
     */
    public SpinnerListData(String value, String value2, String spinnerText) {
        super();
        this.spinnerText = spinnerText;
        this.value = value;
        this.value2 = value2;
    }

    public String getSpinnerText() {
        return spinnerText;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return spinnerText;
    }

    public String getValue2() {
        return value2;
    }


}
