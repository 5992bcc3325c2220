/*
 * Backs up and restores the app's SQLite configuration as JSON. The get...Data methods each ask
 * one manager singleton for its models and turn them into JSONObjects of mostly string fields.
 * getAllData gathers those lists under fixed section keys, and getJSONData serializes the result.
 * updateDataBase takes the parsed form of such a document, a map from section key to a list of
 * string maps, and passes each section to an update method that rebuilds ContentValues. Most
 * sections then replace their whole table through clearAndInsertWithTransaction, while scene
 * actions and light groups are merged through their managers. clearAllTableData empties a fixed
 * set of tables and can seed default rooms and scenes.
 */
package com.zalnelin.ismartandroid2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnelin.ismartandroid2.db.DbHelper;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.ColorManager;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.EnvironmentManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.LightGroupManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneActionManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.manager.TimerManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.model.ColorModel;
import com.zalnelin.ismartandroid2.model.CustomModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.EnviromentModel;
import com.zalnelin.ismartandroid2.model.LightGroupModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SafetyDeviceGetwayRelationModel;
import com.zalnelin.ismartandroid2.model.SceneActionModel;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.model.TimesModel;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds only the Context used to build DbHelper; each direct database call in this class opens its
 * own connection and closes it when done, so no connection is shared between calls.
 */
public class SysData {
    /**
     * Public, insertion-ordered map with the same shape as the argument of updateDataBase: section
     * key to a list of string-keyed rows.
     */
    public Map<String, List<Map<String, String>>> allDatas = new LinkedHashMap<String, List<Map<String, String>>>();
    private Context context;
    /**
     * Parallel to deviceTypeInt: the name at index i pairs with the code at index i, so both
     * arrays must keep the same length and order when a type is added. Several names share one
     * code; OUTLET, LAMPHOLDER, LIGHTCONTROL and POWERCONTROL1 all map to 0x0041, so the reverse
     * lookup cannot tell them apart by itself.
     */
    private String[] deviceTypeStr = { "IRMOTE", "RGBLIGHT", "OUTLET",
            "ENVSENSER", "TV", "KT", "DVD", "TVBOX", "FAN", "CUSTOM",
            "RGBLIGHT_GROUP", "WallSwitch1", "WallSwitch2", "WallSwitch3",
            "WallSwitch4", "LAMPHOLDER", "LIGHTCONTROL", "YWLIGHT",
            "YWLIGHTCONTROL", "YWLIGHT_GROUP", "CAMERA", "CURTAIN", "IRRFMOTE",
            "CELLING_LAMP", "POWERCONTROL1", "SINGLE_CELLING_LAMP",
            "CURTAIN_ELEC", "CURTAIN_OPENCLOSE_DOUBLE",
            "CURTAIN_OPENCLOSE_SINGLE", "CURTAIN_ROLL_DOUBLE",
            "CURTAIN_ROLL_SINGLE", "ROBOT", "DOOR", "WINDOW","POWERCONTROL_V2","PIR_SENSOR","IRMOTE_V2","IPTV","PROJECTOR"};
    /**
     * Codes are written to the export's deviceType field as decimal text: 0x0041 goes out as "65",
     * 0x0010 as "16" and 0xF720 as "63264". When a code is shared, converting it back yields the
     * first matching name in deviceTypeStr.
     */
    private int[] deviceTypeInt = { 0x0020, 0x0010, 0x0041, 0x0030, 0xf120,
            0xf220, 0xf320, 0xf420, 0xF520, 0xF620, 0xF720, 0x001d, 0x001e,
            0x001f, 0x001c, 0x0041, 0x0041, 0x0010, 0x0010, 0xF720, 0xF730,
            0xF820, 0x0001, 0xF222, 0x0041, 0xF221, 0x0042, 0xF710, 0xF610,
            0xF510, 0xF410, 0x0050, 0xF231, 0xF331, 0x0040, 0x0033, 0x0020,0xFa20,0xf920};

    /**
     * Keeps the context only; nothing is read from the database until a getter or update method
     * runs.
     */
    public SysData(Context cx) {
        this.context = cx;
    }

    /**
     * Maps a stored type name to its code as decimal text by linear search. A name not in
     * deviceTypeStr yields "0", and a null name throws, which the calling getter catches. Example:
     * "TV" matches index 4, giving 0xf120, returned as "61712".
     */
    private String deviceConvertToInt(String strType) {
        int type = 0;
        for (int i = 0; i < deviceTypeStr.length; i++) {
            if (strType.equals(deviceTypeStr[i])) {
                type = deviceTypeInt[i];
                break;
            }
        }
        return Integer.toString(type);
    }

    /**
     * Reverse of deviceConvertToInt: returns the first name whose code equals intType, or an empty
     * string when none does. No code in the table is 0, so a "0" exported for an unknown name
     * comes back as "". For shared codes only the first name is reachable (16 gives RGBLIGHT),
     * which is why updateDeviceDataBaseWithTransaction resolves 65, 16, 63264 and 32 itself before
     * falling back here.
     */
    private String deviceConvertToString(int intType) {
        String type = "";
        for (int i = 0; i < deviceTypeInt.length; i++) {
            if (intType == deviceTypeInt[i]) {
                type = deviceTypeStr[i];
                break;
            }
        }
        return type;
    }

    /**
     * Exports light group pairs as mainAddr and memberAddr strings. As in the other getters, the
     * manager call sits outside the try, so its exceptions reach the caller, while an exception
     * inside the loop returns the rows built so far.
     */
    public List<JSONObject> getLightGroupData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<LightGroupModel> all = LightGroupManager.getInstance().getAll();
        try {

            for (LightGroupModel model : all) {
                JSONObject tempMap = new JSONObject();
                String value = model.getMainAddr();
                tempMap.put("mainAddr", value);
                value = model.getMemberAddr();
                tempMap.put("memberAddr", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports the rows from getHxwIRData, turning the numeric id, deviceId and codeGroup into
     * text. The list becomes the controlCmdHdx section, and the import writes id back explicitly,
     * so these ids survive a round trip.
     */
    private List<JSONObject> getHxwIrDatanData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<DeviceKeysHxwModel> list = DeviceKeyManager.getInstance().getHxwIRData();
        try {
            for (DeviceKeysHxwModel item : list) {
                JSONObject tempMap = new JSONObject();
                String value = item.getId() +"";
                tempMap.put("id", value);
                value = item.getDeviceId() +"";
                tempMap.put("deviceId", value);
                value = item.getData();
                tempMap.put("data", value);
                value = item.getCodeGroup()+"";
                tempMap.put("codeGroup", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Builds one JSON row per device with every value as text. The key names, including
     * "visiable", must match what updateDeviceDataBaseWithTransaction reads, because that method
     * looks fields up by these exact strings.
     */
    public List<JSONObject> getDevicesData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<DeviceModel> allDevice = DeviceManager.getInstance().getAllDevice();
        try {
            for (DeviceModel dataMap : allDevice) {
                JSONObject tempMap = new JSONObject();
                String value = dataMap.getId() + "";
                tempMap.put("id", value);
                value = dataMap.getName();
                tempMap.put("name", value);
                value = dataMap.getDevicetype();
                // The stored type name goes out as a decimal code. Names that share a code, like
                // YWLIGHT and RGBLIGHT at 16, are told apart on import by deviceVersion and, for
                // the group code, by deviceAddr.
                tempMap.put("deviceType", deviceConvertToInt(value));
                value = dataMap.getRctype();
                tempMap.put("rcType", value);
                value = dataMap.getDeviceversion() + "";
                tempMap.put("deviceVersion", value);
                value = dataMap.getRcdeviceaddr();
                tempMap.put("deviceAddr", value);
                value = dataMap.getRoom();
                tempMap.put("roomName", value);
                value = dataMap.getSystemid() + "";
                tempMap.put("systemId", value);
                value = dataMap.getVisible() + "";
                tempMap.put("visiable", value);
                value = dataMap.getOrders() + "";
                tempMap.put("orders", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports IR key records. The controlcmd column holds a hex string, and the export writes it
     * in the text form that boxAddrByteArrayToString produces.
     */
    public List<JSONObject> getDeviceKeyData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<DeviceKeysModel> allDeviceKeys = DeviceKeyManager.getInstance().getAllDeviceKeys();
        try {
            for (DeviceKeysModel model : allDeviceKeys) {
                JSONObject tempMap = new JSONObject();
                String value = model.getName();
                tempMap.put("name", value);
                value = model.getDeviceName();
                tempMap.put("deviceName", value);
                value = model.getIrmoteBoxType();
                tempMap.put("irmoteBoxType", value);
                // hexStringToBytes then boxAddrByteArrayToString; the import runs
                // boxAddrStringToByteArray then bytesToHexString, so the two pairs must stay
                // inverse for a key to round-trip unchanged.
                tempMap.put(
                        "controlCmd",
                        ConvertUtils.boxAddrByteArrayToString(ConvertUtils
                                .hexStringToBytes(model.getControlcmd())));
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports rooms, replacing the stored image index with its name from Constant.roomBgStr so the
     * backup carries names rather than array positions; getRoomImageIndex reverses this on import.
     */
    public List<JSONObject> getRoomsData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<RoomModel> list = RoomManager.getInstance().getAllRoom();

        try {
            for (RoomModel room : list) {
                JSONObject tempMap = new JSONObject();
                String value = room.getRoomName();
                tempMap.put("name", value);
                int index = room.getImgIndex();
                // Only indexes past the end fall back to 0: if roomBgStr held five names, an index
                // of 7 would be exported as roomBgStr[0]. A negative index throws, and the list
                // ends at that room.
                if (index >= Constant.roomBgStr.length) {
                    index = 0;
                }
                tempMap.put("img", Constant.roomBgStr[index]);
                value = room.getBoxID();
                tempMap.put("gateway", value);
                value = room.getOrders() + "";
                tempMap.put("orders", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports custom layout entries, converting x, y, tag and type to text under the same keys
     * that updateCustomDataBaseWithTransaction reads back into its columns.
     */
    public List<JSONObject> getCustomsData() {
        List<JSONObject> result = new ArrayList<JSONObject>();
        List<CustomModel> allCustom = CustomManager.getInstance().getAllCustom();
        try {
            for (CustomModel model : allCustom) {
                JSONObject tempMap = new JSONObject();
                String value = model.getRcdeviceaddr();
                tempMap.put("rcdeviceaddr", value);
                value = model.getName();
                tempMap.put("name", value);
                value = model.getX() + "";
                tempMap.put("x", value);
                value = model.getY() + "";
                tempMap.put("y", value);
                value = model.getTag() + "";
                tempMap.put("tag", value);
                value = model.getType() + "";
                tempMap.put("type", value);
                result.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Exports gateways with the box id under the key "mac", which the import writes back into the
     * boxId column. The five location fields go out as returned, and on import each is set only
     * when its key is present in the row.
     */
    public List<JSONObject> getBoxsData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<BoxModel> allGateway = GatewayManager.getInstance().getAllGateway();
        try {
            for (BoxModel model : allGateway) {
                JSONObject tempMap = new JSONObject();
                String value = model.getBoxId();
                tempMap.put("mac", value);
                value = model.getName();
                tempMap.put("name", value);
                value = model.getOrders() + "";
                tempMap.put("orders", value);
                value = model.getLongitude();
                tempMap.put("longitude",value);
                value = model.getLatitude();
                tempMap.put("latitude",value);
                value = model.getAltitude();
                tempMap.put("altitude",value);
                value = model.getAddressCN();
                tempMap.put("addressCN",value);
                value = model.getAddressEN();
                tempMap.put("addressEN",value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports timers into the "timer" section; updateDataBase does not read that section, so this
     * class does not restore timers.
     */
    private List<JSONObject> getTimesData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<TimesModel> allTimes = TimerManager.getInstance().getAllTimes();
        try {
            for (TimesModel model : allTimes) {
                JSONObject tempMap = new JSONObject();
                String value = model.getDevMac();
                tempMap.put("devMac", value);
                value = model.getTimeOpen();
                tempMap.put("timeOpen", value);
                value = model.getTimeClose();
                tempMap.put("timeClose", value);
                value = model.getOrders() + "";
                tempMap.put("orders", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Uses the manager's list ordered by orders, so the scene array comes out in display order.
     * The stored img is numeric text that is used as an index into Constant.iconsStr.
     */
    public List<JSONObject> getScenesData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<SceneModel> list = SceneManager.getInstance().listScenesMapsOrderByOrders();
        try {
            for (SceneModel datamodel : list) {
                JSONObject tempMap = new JSONObject();
                String value = datamodel.getName();
                tempMap.put("name", value);

                value = datamodel.getImg();
                // A non-numeric or out-of-range img throws, and the catch below returns only the
                // scenes before it. Example: img "3" is exported as iconsStr[3], and
                // getSceneImageIndex maps that name back to 3 on import.
                tempMap.put("img", Constant.iconsStr[Integer.parseInt(value)]);

                value = datamodel.getOrders() + "";
                tempMap.put("orders", value);

                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports scene actions. The data is normally a hex string converted to the box text form, but
     * actions 59, 60 and 28 keep it verbatim, and so does any one-character value.
     */
    public List<JSONObject> getScenesActionData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<SceneActionModel> list = SceneActionManager.getInstance().listScenesActionMaps();
        try {
            for (SceneActionModel model : list) {
                JSONObject tempMap = new JSONObject();
                String value = model.getDevMac();
                tempMap.put("devMac", value);
                value = model.getActionId() + "";
                tempMap.put("actionId", value);
                value = model.getScene();
                tempMap.put("sceneName", value);
                value = model.getData();
                String actionId = model.getActionId() + "";
                // these actions keep their data as plain text instead of hex
                if (actionId.equals("59")
                        || actionId.equals("60")
                        || actionId.equals("28")) {
                    tempMap.put("data", value);
                } else {
                    tempMap.put("data", ConvertUtils
                            .boxAddrByteArrayToString(ConvertUtils
                                    .hexStringToBytes(value)));
                }
                // Runs after the branch above and overwrites its result, so a one-character value
                // such as "5" is exported as "5" whatever the actionId. updateActionDataBase
                // checks the same length-one rule first, keeping such values as they are.
                if ((value != null) && (value.length() == 1)) {
                    tempMap.put("data", value);
                }
                value = model.getOrders() + "";
                tempMap.put("orders", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports per-room sensor visibility flags and orders, passing the model values through
     * without the + "" text conversion that most other getters apply.
     */
    public List<JSONObject> getEnvironmentData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<EnviromentModel> list = EnvironmentManager.getInstance()
                .listEnvironmentMaps();
        try {
            for (EnviromentModel model : list) {
                JSONObject tempMap = new JSONObject();
                tempMap.put("pmVisible", model.getPmVisible());
                tempMap.put("gasVisible", model.getGasVisible());
                tempMap.put("humidityVisible", model.getHumidityVisible());
                tempMap.put("illuminationVisible",
                        model.getIlluminationVisible());
                tempMap.put("temperatureVisible",
                        model.getTemperatureVisible());
                String str = model.getRoom();
                tempMap.put("roomName", str);
                tempMap.put("orders", model.getOrders());
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports saved RGBW colors as the RGBLightColor section, which updateDataBase does not read
     * back.
     */
    public List<JSONObject> getColorsData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<ColorModel> allColor = ColorManager.getInstance().getAllColor();
        try {
            for (ColorModel model : allColor) {
                JSONObject tempMap = new JSONObject();
                tempMap.put("red", model.getRed());
                tempMap.put("green", model.getGreen());
                tempMap.put("blue", model.getBlue());
                tempMap.put("white", model.getWhite());
                String str = model.getPerc();
                tempMap.put("perc", str);
                tempMap.put("orders", model.getOrders());
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports camera records, including the login name and password as stored; the import writes
     * the same five keys back into the camera table.
     */
    public List<JSONObject> getCameraData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<CameraModel> allCamera = CameraManager.getInstance().getAllCamera();
        try {
            for (CameraModel model : allCamera) {
                JSONObject tempMap = new JSONObject();
                String value = model.getCameraID();
                tempMap.put("cameraID", value);
                value = model.getLoginName();
                tempMap.put("loginName", value);
                value = model.getLoginPwd();
                tempMap.put("loginPwd", value);
                value = model.getReserve();
                tempMap.put("reserve", value);
                value = model.getVendor() + "";
                tempMap.put("vendor", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports device-to-gateway address pairs for the rl_device_gateway section; the import copies
     * them straight into the table of that name.
     */
    private List<JSONObject> getSecurityGetwayRationData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<SafetyDeviceGetwayRelationModel> list = DeviceManager.getInstance().getRelationMACList();
        try {
            for (SafetyDeviceGetwayRelationModel item : list) {
                JSONObject tempMap = new JSONObject();
                String value = item.getDeviceAddr();
                tempMap.put("deviceAddr", value);
                value = item.getGatewayAddr();
                tempMap.put("gatewayAddr", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Exports schema rows, renaming fields on the way out: modeID becomes schemaID, modeName
     * becomes schemaName and senceName becomes sceneName. updateSchemaWithTransaction maps them
     * back to the ModeID, ModeName and SenceName columns.
     */
    public List<JSONObject> getSchemaData() {
        List<JSONObject> returnDevice = new ArrayList<JSONObject>();
        List<SchemaModel> allData = SchemaManager.getInstance().getAllData();
        try {
            for (SchemaModel model : allData) {
                JSONObject tempMap = new JSONObject();
                String value = model.getModeID()+"";
                tempMap.put("schemaID", value);
                value = model.getModeName();
                tempMap.put("schemaName", value);
                value = model.getGwMac();
                tempMap.put("gwMac", value);
                value = model.getDistance()+"";
                tempMap.put("distance", value);
                value = model.getSenceName();
                tempMap.put("sceneName", value);
                value = model.getTrunOn()+"";
                tempMap.put("turnOn", value);
                returnDevice.add(tempMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return returnDevice;
        }
        return returnDevice;
    }

    /**
     * Collects fifteen sections into one JSONObject. Each getter catches failures inside its own
     * loop, so this outer catch mostly sees exceptions from the manager calls, and it returns the
     * sections added before the failure. json-simple's JSONObject is a HashMap, so the section
     * order in the output is not the order of these put calls.
     */
    public JSONObject getAllData() {
        JSONObject resultJs = new JSONObject();
        try {
            // Copies the list into a JSONArray so that the section serializes as a JSON array.
            JSONArray deviceJsonArray = new JSONArray();
            for (JSONObject js : getDevicesData()) {
                deviceJsonArray.add(js);
            }
            GLog.v("LZP", "device deviceJsonArray:" + deviceJsonArray);
            resultJs.put("device", deviceJsonArray);

            JSONArray deviceKeyJsonArray = new JSONArray();
            for (JSONObject js : getDeviceKeyData()) {
                deviceKeyJsonArray.add(js);
            }
            GLog.v("LZP", "deviceKeyJsonArray:" + deviceKeyJsonArray.toString());
            resultJs.put("deviceKey", deviceKeyJsonArray);

            JSONArray deviceKeyHxwJsonArray = new JSONArray();
            for (JSONObject js : getHxwIrDatanData()) {
                deviceKeyHxwJsonArray.add(js);
            }
            GLog.v("LZP", "device controlCmdHdx:" + deviceKeyHxwJsonArray);
            resultJs.put("controlCmdHdx", deviceKeyHxwJsonArray);

            JSONArray roomJsonArray = new JSONArray();
            for (JSONObject js : getRoomsData()) {
                roomJsonArray.add(js);
            }
            resultJs.put("room", roomJsonArray);

            JSONArray boxJsonArray = new JSONArray();
            for (JSONObject js : getBoxsData()) {
                boxJsonArray.add(js);
            }
            resultJs.put("gateway", boxJsonArray);

            JSONArray scenesArray = new JSONArray();
            for (JSONObject js : getScenesData()) {
                scenesArray.add(js);
            }
            resultJs.put("scene", scenesArray);

            JSONArray scenesActionArray = new JSONArray();
            for (JSONObject js : getScenesActionData()) {
                scenesActionArray.add(js);
            }
            resultJs.put("sceneAction", scenesActionArray);

            JSONArray environmentArray = new JSONArray();
            for (JSONObject js : getEnvironmentData()) {
                environmentArray.add(js);
            }
            resultJs.put("environment", environmentArray);

            JSONArray RGBLightColorArray = new JSONArray();
            for (JSONObject js : getColorsData()) {
                RGBLightColorArray.add(js);
            }
            resultJs.put("RGBLightColor", RGBLightColorArray);

            JSONArray timerArray = new JSONArray();
            for (JSONObject js : getTimesData()) {
                timerArray.add(js);
            }
            resultJs.put("timer", timerArray);
            JSONArray customArray = new JSONArray();
            for (JSONObject js : getCustomsData()) {
                customArray.add(js);
            }
            resultJs.put("custom", customArray);
            JSONArray lightGroupArray = new JSONArray();
            for (JSONObject js : getLightGroupData()) {
                lightGroupArray.add(js);
            }
            resultJs.put("lightGroup", lightGroupArray);

            JSONArray cameraJsonArray = new JSONArray();
            for (JSONObject js : getCameraData()) {
                cameraJsonArray.add(js);
            }
            resultJs.put("camera", cameraJsonArray);

            JSONArray schemaJsonArray = new JSONArray();
            for (JSONObject js : getSchemaData()) {
                schemaJsonArray.add(js);
            }
            resultJs.put("schema", schemaJsonArray);

            JSONArray relationJsonArray = new JSONArray();
            for (JSONObject js : getSecurityGetwayRationData()) {
                relationJsonArray.add(js);
            }
            GLog.v("LZP", "rl_device_gateway:" + relationJsonArray.toString());
            // The section key equals the table name that updateSecurityGetwayRelationTransaction
            // writes to.
            resultJs.put("rl_device_gateway", relationJsonArray);

        } catch (Exception e) {
            e.printStackTrace();
            return resultJs;
        }
        return resultJs;
    }

    /**
     * Serializes getAllData to JSON text. An empty database still yields an object with an empty
     * array for each section.
     */
    public String getJSONData() {
        JSONObject jsonobj = getAllData();
        return jsonobj.toString();
    }

    /**
     * Restores a backup section by section. Each update method commits on its own, so a failure
     * partway leaves earlier sections already replaced. Exceptions while building rows, such as a
     * non-numeric deviceType, propagate out and skip the remaining sections. A missing section
     * comes back null and its method skips it, except "device", whose list is logged with toString
     * first and so must be present. RGBLightColor and timer are not read.
     */
    public void updateDataBase(Map<String, List<Map<String, String>>> sysData) {
        List<Map<String, String>> devicedata = sysData.get("device");
        GLog.v("LZP", "devicedata:" + devicedata.toString());
        // Devices go first, so a parse failure in the device rows stops the import before any
        // table is touched.
        updateDeviceDataBaseWithTransaction(devicedata);

        List<Map<String, String>> roomdata = sysData.get("room");
        updateRoomDataBaseWithTransaction(roomdata);

        List<Map<String, String>> boxdata = sysData.get("gateway");
        updateBoxDataBaseWitchTransaction(boxdata);

        List<Map<String, String>> scenedata = sysData.get("scene");
        updateSceneDataBaseWithTransaction(scenedata);

        List<Map<String, String>> sceneActiondata = sysData.get("sceneAction");
        // Scene actions are merged rather than replaced; see updateActionDataBase.
        updateActionDataBase(sceneActiondata);

        List<Map<String, String>> environdata = sysData.get("environment");
        updateEnvironmentDataBaseWithTransaction(environdata);

        List<Map<String, String>> devicekeydata = sysData.get("deviceKey");
        updateDeviceKeyDataBaseWithTransaction(devicekeydata);

        List<Map<String, String>> devicekeyHxwdata = sysData.get("controlCmdHdx");
        updateDeviceHxwKeyDataBaseWithTransaction(devicekeyHxwdata);

        List<Map<String, String>> customdata = sysData.get("custom");
        updateCustomDataBaseWithTransaction(customdata);

        List<Map<String, String>> lightGroupdata = sysData.get("lightGroup");
        updateLightGroupDataBase(lightGroupdata);

        List<Map<String, String>> cameraData = sysData.get("camera");
        updateCameraDataBaseWithTransaction(cameraData);

        List<Map<String, String>> schemaData = sysData.get("schema");
        updateSchemaWithTransaction(schemaData);

        List<Map<String, String>> rl_device_gateway = sysData.get("rl_device_gateway");
        updateSecurityGetwayRelationTransaction(rl_device_gateway);

    }

    /**
     * Unlike the other table methods, this one also returns early on an empty list, so an empty
     * schema section leaves the existing schema rows in place instead of clearing them.
     */
    private void updateSchemaWithTransaction(List<Map<String, String>> schema) {
        if (schema == null || schema.size() == 0) {
            GLog.v("LZP", "updateSchemaWithTransaction schemaData is null");
            return;
        }
        List<ContentValues> insertList = new ArrayList<ContentValues>();
        for (int i = 0; i < schema.size(); i++) {
            Map<String, String> tempdata = schema.get(i);
            ContentValues value = new ContentValues();
            value.put("ModeID",tempdata.get("schemaID"));
            value.put("ModeName",tempdata.get("schemaName"));
            value.put("SenceName",tempdata.get("sceneName"));

            // Rows without distance get 80. Rows without gwMac get an empty gwMac and TrunOn "0",
            // and turnOn is read only when gwMac is present. Example: {schemaID:"2",
            // schemaName:"a", sceneName:"b"} is stored with distance 80, gwMac "" and TrunOn "0".
            if (tempdata.containsKey("distance")){
                value.put("distance",tempdata.get("distance"));
            }else {
            value.put("distance",80);
            }
            if (tempdata.containsKey("gwMac")){
                value.put("gwMac",tempdata.get("gwMac"));
                value.put("TrunOn",tempdata.get("turnOn"));
            }else {
                value.put("gwMac","");
                value.put("TrunOn","0");
            }
            insertList.add(value);
        }
        clearAndInsertWithTransaction("schema", insertList);
    }

    /**
     * Replaces the camera table with the given rows. A null section is skipped, but an empty list
     * clears the table.
     */
    private void updateCameraDataBaseWithTransaction(List<Map<String, String>> cameraData) {
        if (cameraData != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < cameraData.size(); i++) {
                Map<String, String> cameraTempdata = cameraData.get(i);
                ContentValues value = new ContentValues();
                value.put("cameraID", cameraTempdata.get("cameraID"));
                value.put("loginName", cameraTempdata.get("loginName"));
                value.put("loginPwd", cameraTempdata.get("loginPwd"));
                value.put("reserve", cameraTempdata.get("reserve"));
                value.put("vendor", cameraTempdata.get("vendor"));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("camera", insertList);
        }
    }

    /**
     * Merges light groups: a pair is added only if no stored row has the same mainAddr and
     * memberAddr, and this method deletes no rows.
     */
    private void updateLightGroupDataBase(List<Map<String, String>> lightdata) {
        if (lightdata != null) {
            List<LightGroupModel> listModel = LightGroupManager.getInstance().getAll();

            for (int i = 0; i < lightdata.size(); i++) {
                Map<String, String> deviceTempdata = lightdata.get(i);
                // When the table started empty there is nothing to compare against, so the pair is
                // added and listModel is reloaded; from the next row on, the other branch compares
                // against what was just stored.
                if (listModel.size() != 0) {
                    boolean isExist = false;
                    for (int index = 0; index < listModel.size(); index++) {
                        LightGroupModel device = listModel.get(index);
                        if (deviceTempdata.get("mainAddr").equals(
                                device.getMainAddr())
                                && deviceTempdata.get("memberAddr").equals(
                                        device.getMemberAddr())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        LightGroupManager.getInstance().addLightGroup(
                                deviceTempdata.get("mainAddr"),
                                deviceTempdata.get("memberAddr"));
                    }
                } else {
                    LightGroupManager.getInstance().addLightGroup(
                            deviceTempdata.get("mainAddr"),
                            deviceTempdata.get("memberAddr"));
                    listModel = LightGroupManager.getInstance().getAll();
                }
            }
        }
    }

    /**
     * Merges scene actions by scene: all stored actions of every scene named in the input are
     * deleted, then the input actions are inserted through the manager. Actions of scenes absent
     * from the input stay as they are, and no transaction wraps the deletes and inserts.
     */
    private void updateActionDataBase(List<Map<String, String>> actiondata) {
        if (actiondata != null) {
            GLog.v("LZP", actiondata.toString());
            List<SceneActionModel> allAction = SceneActionManager.getInstance().listScenesActionMaps();
            int i;
            // With an empty table there is nothing to delete, so the else branch goes straight to
            // inserting.
            if (allAction.size() != 0) {
                // The lookup runs once per incoming action, so a scene with three actions is
                // queried three times; after the first pass its actions are gone and later queries
                // return nothing.
                for (i = 0; i < actiondata.size(); i++) {
                    List<SceneActionModel> allTempAction = SceneActionManager
                            .getInstance().listScenesActionMapsBySenceName(
                                    actiondata.get(i).get("sceneName"));
                    for (int index = 0; index < allTempAction.size(); index++) {
                        SceneActionManager.getInstance()
                                .deleSceneActionErrorDataById(
                                        allTempAction.get(index).getId());
                    }
                }
                // All deletes finish before any insert, so an action added here is not removed by
                // a later row with the same scene name.
                for (i = 0; i < actiondata.size(); i++) {
                    String datastr;
                    Map<String, String> action = actiondata.get(i);
                    // Only this branch skips empty action maps.
                    if (!action.isEmpty()) {
                        // Reverses the conversion in getScenesActionData: one-character values and
                        // actions 59, 60 and 28 are stored verbatim, and all other data is turned
                        // from the box text form back into a hex string.
                        if ((action.get("data") != null)
                                && (action.get("data").length() == 1)) {
                            datastr = action.get("data");
                        } else if (action.get("actionId").equals("59")
                                || action.get("actionId").equals("60")
                                || action.get("actionId").equals("28")) {
                            datastr = action.get("data");
                        } else {
                            byte[] data = ConvertUtils
                                    .boxAddrStringToByteArray(action
                                            .get("data"));
                            datastr = ConvertUtils.bytesToHexString(data);
                        }
                        // Actions 26 and 27 are rewritten as action 28 with fixed data "118" and
                        // "120", and 29 keeps its id with data "100"; this replaces whatever
                        // conversion ran above. Example: {actionId:"27", data:"..."} is stored as
                        // actionId 28 with data "120".
                        if (action.get("actionId").equals("26")) {
                            datastr = "118";
                            action.put("actionId", "28");
                        } else if (action.get("actionId").equals("27")) {
                            datastr = "120";
                            action.put("actionId", "28");
                        } else if (action.get("actionId").equals("29")) {
                            datastr = "100";
                        }
                        Object[] os = new Object[] { action.get("devMac"),
                                action.get("actionId"), datastr,
                                action.get("sceneName"), action.get("orders") };
                        SceneActionModel model = new SceneActionModel();
                        model.setDevMac(action.get("devMac"));
                        // actionId and orders go through Integer.valueOf, so a missing or
                        // non-numeric value throws and stops the import of the remaining sections.
                        model.setActionId(Integer.valueOf(action.get("actionId")));
                        model.setData(datastr);
                        model.setScene(action.get("sceneName"));
                        model.setOrders(Integer.valueOf(action.get("orders")));
                        SceneActionManager.getInstance().addSceneAction(model);
                    }
                }
            } else {
                // Same data conversion and id rewriting as above, for a table that held no
                // actions.
                for (i = 0; i < actiondata.size(); i++) {
                    String datastr;
                    Map<String, String> action = actiondata.get(i);
                    if ((action.get("data") != null)
                            && (action.get("data").length() == 1)) {
                        datastr = action.get("data");
                    } else if (action.get("actionId").equals("59")
                            || action.get("actionId").equals("60")
                            || action.get("actionId").equals("28")) {
                        datastr = action.get("data");
                    } else {
                        byte[] data = ConvertUtils
                                .boxAddrStringToByteArray(action.get("data"));
                        datastr = ConvertUtils.bytesToHexString(data);
                    }
                    if (action.get("actionId").equals("26")) {
                        datastr = "118";
                        action.put("actionId", "28");
                    } else if (action.get("actionId").equals("27")) {
                        datastr = "120";
                        action.put("actionId", "28");
                    } else if (action.get("actionId").equals("29")) {
                        datastr = "100";
                    }
                    SceneActionModel model = new SceneActionModel();
                    model.setDevMac(action.get("devMac"));
                    model.setActionId(Integer.valueOf(action.get("actionId")));
                    model.setData(datastr);
                    model.setScene(action.get("sceneName"));
                    model.setOrders(Integer.valueOf(action.get("orders")));
                    SceneActionManager.getInstance().addSceneAction(model);
                }
            }
        }
    }

    /**
     * Returns the position of imgStr in Constant.roomBgStr, or 0 when it is not found, so an
     * unknown image name imports as the first background.
     */
    private int getRoomImageIndex(String imgStr) {
        int imageIndex = 0;
        for (int i = 0; i < Constant.roomBgStr.length; i++) {
            if (imgStr.equals(Constant.roomBgStr[i])) {
                imageIndex = i;
                break;
            }
        }
        return imageIndex;
    }

    /**
     * Same lookup over Constant.iconsStr for scene icons; an unknown name maps to index 0.
     */
    private int getSceneImageIndex(String imgStr) {
        int imageIndex = 0;
        for (int i = 0; i < Constant.iconsStr.length; i++) {
            if (imgStr.equals(Constant.iconsStr[i])) {
                imageIndex = i;
                break;
            }
        }
        return imageIndex;
    }

    /**
     * Replaces the boxes table, storing the exported "mac" value as boxId.
     */
    private void updateBoxDataBaseWitchTransaction(List<Map<String, String>> boxdata) {
        if (boxdata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < boxdata.size(); i++) {
                Map<String, String> boxTempdata = boxdata.get(i);
                ContentValues value = new ContentValues();
                value.put("boxId", boxTempdata.get("mac"));//mac
                value.put("name", boxTempdata.get("name"));
                value.put("orders", boxTempdata.get("orders"));
                // The location fields are optional so that rows exported without them still
                // import; absent ones are not put into ContentValues and are left to the table's
                // default.
                if(boxTempdata.containsKey("longitude")){
                    value.put("longitude",boxTempdata.get("longitude"));
                }
                if(boxTempdata.containsKey("latitude")){
                    value.put("latitude",boxTempdata.get("latitude"));
                }
                if(boxTempdata.containsKey("altitude")){
                    value.put("altitude",boxTempdata.get("altitude"));
                }
                if(boxTempdata.containsKey("addressCN")){
                    value.put("addressCN",boxTempdata.get("addressCN"));
                }
                if(boxTempdata.containsKey("addressEN")){
                    value.put("addressEN",boxTempdata.get("addressEN"));
                }
                insertList.add(value);
            }
            clearAndInsertWithTransaction("boxes", insertList);
        }
    }

    /**
     * Replaces the scenes table. Ids are regenerated from list position, so the first scene gets
     * id 1 and the second id 2, whatever ids the scenes had before export.
     */
    private void updateSceneDataBaseWithTransaction(List<Map<String, String>> scenedata) {
        if (scenedata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < scenedata.size(); i++) {
                Map<String, String> sceneTempdata = scenedata.get(i);
                ContentValues value = new ContentValues();
                value.put("id", i + 1);
                value.put("name", sceneTempdata.get("name"));
                // Turns the exported icon name back into its index in Constant.iconsStr.
                value.put("img", getSceneImageIndex(sceneTempdata.get("img")));
                value.put("orders", sceneTempdata.get("orders"));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("scenes", insertList);
        }
    }

    /**
     * Replaces the environment table, mapping roomName back to the room column.
     */
    private void updateEnvironmentDataBaseWithTransaction(List<Map<String, String>> environdata) {
        if (environdata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < environdata.size(); i++) {
                Map<String, String> environTempdata = environdata.get(i);
                ContentValues value = new ContentValues();
                value.put("pmVisible", environTempdata.get("pmVisible"));
                value.put("gasVisible", environTempdata.get("gasVisible"));
                value.put("humidityVisible",
                        environTempdata.get("humidityVisible"));
                value.put("illuminationVisible",
                        environTempdata.get("illuminationVisible"));
                value.put("temperatureVisible",
                        environTempdata.get("temperatureVisible"));
                value.put("room", environTempdata.get("roomName"));
                value.put("orders", environTempdata.get("orders"));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("environment", insertList);
        }
    }

    /**
     * Replaces the rooms table. The exported name and gateway keys go back into the room and boxID
     * columns, and the image name is turned back into an index.
     */
    private void updateRoomDataBaseWithTransaction(List<Map<String, String>> roomdata) {
        if (roomdata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < roomdata.size(); i++) {
                Map<String, String> roomTempdata = roomdata.get(i);
                ContentValues value = new ContentValues();
                value.put("room", roomTempdata.get("name"));
                value.put("boxID", roomTempdata.get("gateway"));
                value.put("imgIndex", getRoomImageIndex(roomTempdata.get("img")));
                value.put("orders", roomTempdata.get("orders"));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("rooms", insertList);
        }
    }

    /**
     * Replaces rl_device_gateway with the given address pairs.
     */
    private void updateSecurityGetwayRelationTransaction(List<Map<String, String>> relation) {
            if (relation != null) {
                List<ContentValues> insertList = new ArrayList<ContentValues>();
                for (int i = 0; i < relation.size(); i++) {
                    Map<String, String> KeyTempdata = relation.get(i);
                    ContentValues value = new ContentValues();
                    value.put("gatewayAddr", KeyTempdata.get("gatewayAddr"));
                    value.put("deviceAddr", KeyTempdata.get("deviceAddr"));
                    insertList.add(value);
                }
                clearAndInsertWithTransaction("rl_device_gateway", insertList);
            }
    }
    /**
     * Replaces deviceKeys, converting controlCmd from the exported text form back into the hex
     * string kept in the controlcmd column.
     */
    private void updateDeviceKeyDataBaseWithTransaction(List<Map<String, String>> devicekeydata) {
        if (devicekeydata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < devicekeydata.size(); i++) {
                Map<String, String> KeyTempdata = devicekeydata.get(i);
                byte[] data = ConvertUtils.boxAddrStringToByteArray(KeyTempdata.get("controlCmd"));
                ContentValues value = new ContentValues();
                value.put("name", KeyTempdata.get("name"));
                value.put("deviceName", KeyTempdata.get("deviceName"));
                value.put("irmoteBoxType", KeyTempdata.get("irmoteBoxType"));
                value.put("controlcmd", ConvertUtils.bytesToHexString(data));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("deviceKeys", insertList);
        }
    }

    /**
     * Replaces deviceKeysHxw, writing id explicitly so that rows keep the ids they had at export.
     */
    private void updateDeviceHxwKeyDataBaseWithTransaction(List<Map<String, String>> deviceHxwkeydata) {
        if (deviceHxwkeydata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < deviceHxwkeydata.size(); i++) {
                Map<String, String> KeyTempdata = deviceHxwkeydata.get(i);
                ContentValues value = new ContentValues();
                value.put("id", KeyTempdata.get("id"));
                value.put("deviceId", KeyTempdata.get("deviceId"));
                value.put("codeGroup", KeyTempdata.get("codeGroup"));
                value.put("data", KeyTempdata.get("data"));
                insertList.add(value);
            }
            clearAndInsertWithTransaction("deviceKeysHxw", insertList);
        }
    }
    /**
     * Replaces the devices table, turning each exported numeric type back into a stored type name
     * and keeping the exported id.
     */
    private void updateDeviceDataBaseWithTransaction(List<Map<String, String>> devicedata) {
        if (devicedata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < devicedata.size(); i++) {
                Map<String, String> deviceTempdata = devicedata.get(i);
                String deviceType = "";
                // Code 65 (0x0041) is shared by four names, so deviceVersion picks one: 16 gives
                // LAMPHOLDER, 48 LIGHTCONTROL, 32 POWERCONTROL1 and anything else OUTLET. Example:
                // deviceType "65" with deviceVersion "48" is stored as LIGHTCONTROL.
                if (Integer.parseInt(deviceTempdata.get("deviceType")) == 65) {
                    if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 16) {
                        deviceType = "LAMPHOLDER";
                    } else if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 48) {
                        deviceType = "LIGHTCONTROL";
                    } else if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 32) {
                        deviceType = "POWERCONTROL1";
                    } else {
                        deviceType = "OUTLET";
                    }
                } else if (Integer.parseInt(deviceTempdata.get("deviceType")) == 16) {
                    // Code 16 (0x0010) covers three light names: version 16 is YWLIGHT, 32 is
                    // YWLIGHTCONTROL and any other is RGBLIGHT.
                    if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 16) {
                        deviceType = "YWLIGHT";
                    } else if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 32) {
                        deviceType = "YWLIGHTCONTROL";
                    } else {
                        deviceType = "RGBLIGHT";
                    }
                } else if (Integer.parseInt(deviceTempdata.get("deviceType")) == 63264) {
                    // 63264 is 0xF720, which both group types share, so the group kind comes from
                    // whether deviceAddr contains the text YWLIGHT_GROUP.
                    GLog.d("coco","light_group " + deviceTempdata.get("deviceAddr"));
                    if(deviceTempdata.get("deviceAddr").contains("YWLIGHT_GROUP"))
                        deviceType = "YWLIGHT_GROUP";
                    else
                        deviceType = "RGBLIGHT_GROUP";
                } else if (deviceTempdata.get("rcType").equals("IRRFMOTE")) {
                    // rcType IRRFMOTE is checked only after the three shared codes above, so it
                    // takes precedence over code 32 and the generic lookup but not over 65, 16 or
                    // 63264.
                    deviceType = "IRRFMOTE";
                } else if (Integer.parseInt(deviceTempdata.get("deviceType")) == 32) {
                    // Code 32 (0x0020) is IRMOTE_V2 at version 16 and IRMOTE otherwise.
                    if (Integer.parseInt(deviceTempdata.get("deviceVersion")) == 16) {
                        deviceType = "IRMOTE_V2";
                    }else {
                        deviceType = "IRMOTE";
                    }
                } else {
                    // The remaining codes appear only once in the table; for example 61712
                    // (0xF120) gives TV. An unknown code gives an empty type name.
                    deviceType = deviceConvertToString(Integer
                            .parseInt(deviceTempdata.get("deviceType")));
                }
                ContentValues value = new ContentValues();
                value.put("id", deviceTempdata.get("id"));
                value.put("name", deviceTempdata.get("name"));
                value.put("deviceType", deviceType);
                value.put("rctype", deviceTempdata.get("rcType"));
                value.put("deviceversion", deviceTempdata.get("deviceVersion"));
                value.put("rcdeviceaddr", deviceTempdata.get("deviceAddr"));
                value.put("systemid", deviceTempdata.get("systemId"));
                // Reads the export's "visiable" key into the visible column.
                value.put("visible", deviceTempdata.get("visiable"));
                value.put("room", deviceTempdata.get("roomName"));
                value.put("orders", deviceTempdata.get("orders"));
                insertList.add(value);
            }
            this.clearAndInsertWithTransaction("devices", insertList);
        }
    }

    /**
     * Replaces the custom table with the exported layout entries.
     */
    private void updateCustomDataBaseWithTransaction(List<Map<String, String>> customdata) {
        if (customdata != null) {
            List<ContentValues> insertList = new ArrayList<ContentValues>();
            for (int i = 0; i < customdata.size(); i++) {
                Map<String, String> deviceTempdata = customdata.get(i);
                ContentValues value = new ContentValues();
                value.put("name", deviceTempdata.get("name"));
                value.put("rcdeviceaddr", deviceTempdata.get("rcdeviceaddr"));
                value.put("x", deviceTempdata.get("x"));
                value.put("y", deviceTempdata.get("y"));
                value.put("tag", deviceTempdata.get("tag"));
                value.put("type", deviceTempdata.get("type"));
                insertList.add(value);
            }
            this.clearAndInsertWithTransaction("custom", insertList);
        }
    }

    /**
     * Empties tableName and inserts data inside one transaction. If the delete or an insert
     * throws, setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old
     * rows. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
     * such a row is dropped while the rest commit. An empty list commits an empty table.
     */
    private void clearAndInsertWithTransaction(String tableName, List<ContentValues> data) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            // A null where clause deletes every row of the table.
            database.delete(tableName, null, null);
            for (int i = 0; i < data.size(); i++) {
                database.insert(tableName, null, data.get(i));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction must run before close; it commits only if setTransactionSuccessful
            // was reached.
            database.endTransaction();
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes all rows from a fixed set of tables without a transaction. If one statement throws,
     * the tables before it stay emptied and the rest, including any seeding, are skipped. With
     * isRegister true it then seeds four default rooms and twelve default scenes.
     */
    public void clearAllTableData(boolean isRegister) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase database = db.getWritableDatabase();
        try {
            String sql1 = "DELETE from devices";
            String sql2 = "DELETE from deviceKeys";
            String sql3 = "DELETE from rooms";
            String sql4 = "DELETE from boxes";
            String sql5 = "DELETE from sceneAction";
            String sql6 = "DELETE from custom";
            String sql7 = "DELETE from lightgroup";
            String sql9 = "DELETE from times";
            String sql10 = "DELETE from lightgroup";
            String sql11 = "DELETE from scenes";
            String sql15 = "DELETE from camera ";
            String sql16 = "DELETE from alarmHistory";

            database.execSQL(sql1);
            database.execSQL(sql2);
            database.execSQL(sql3);
            database.execSQL(sql4);
            database.execSQL(sql5);
            database.execSQL(sql6);
            database.execSQL(sql7);
            database.execSQL(sql9);
            database.execSQL(sql10);
            database.execSQL(sql11);
            database.execSQL(sql15);
            database.execSQL(sql16);
            // Seeded rooms use imgIndex 1 to 4 and orders 0 to 3, with an empty gateway.
            if (isRegister) {
                String sql31 = "insert into rooms (room, boxId, imgIndex, orders) values ('guogee_parlor','',1,0)";
                String sql32 = "insert into rooms (room, boxId, imgIndex, orders) values ('guogee_bedroom','',2,1)";
                String sql33 = "insert into rooms (room, boxId, imgIndex, orders) values ('guogee_kitchen','',3,2)";
                String sql34 = "insert into rooms (room, boxId, imgIndex, orders) values ('guogee_toilet','',4,3)";

                database.execSQL(sql31);
                database.execSQL(sql32);
                database.execSQL(sql33);
                database.execSQL(sql34);

                // Seeded scenes store the icon indexes "0" to "11" as text, which matches how
                // getScenesData parses img with Integer.parseInt, and use orders 0 to 11.
                String sqlscence1 = "insert into scenes (name, img, orders) values ('guogee_home','0',0)";
                String sqlscence2 = "insert into scenes (name, img, orders) values ('guogee_party','1',1)";
                String sqlscence3 = "insert into scenes (name, img, orders) values ('guogee_out','2',2)";
                String sqlscence4 = "insert into scenes (name, img, orders) values ('guogee_sleep','3',3)";
                String sqlscence5 = "insert into scenes (name, img, orders) values ('guogee_read','4',4)";
                String sqlscence6 = "insert into scenes (name, img, orders) values ('guogee_romantic','5',5)";
                String sqlscence7 = "insert into scenes (name, img, orders) values ('guogee_eat','6',6)";
                String sqlscence8 = "insert into scenes (name, img, orders) values ('guogee_rest','7',7)";
                String sqlscence9 = "insert into scenes (name, img, orders) values ('guogee_movie','8',8)";
                String sqlscence10 = "insert into scenes (name, img, orders) values ('guogee_shower','9',9)";
                String sqlscence11 = "insert into scenes (name, img, orders) values ('guogee_music','10',10)";
                String sqlscence12 = "insert into scenes (name, img, orders) values ('guogee_game','11',11)";

                database.execSQL(sqlscence1);
                database.execSQL(sqlscence2);
                database.execSQL(sqlscence3);
                database.execSQL(sqlscence4);
                database.execSQL(sqlscence5);
                database.execSQL(sqlscence6);
                database.execSQL(sqlscence7);
                database.execSQL(sqlscence8);
                database.execSQL(sqlscence9);
                database.execSQL(sqlscence10);
                database.execSQL(sqlscence11);
                database.execSQL(sqlscence12);
            }
            GLog.d("sky", "truncate table data");

        } catch (Exception e) {
            GLog.d("sxx", "sqlite exception" + e.getMessage() + e.toString());
            e.printStackTrace();
        } finally {
            // The connection is closed whether or not a statement failed.
            if (database != null) {
                database.close();
            }
        }
    }
}
