/*
 * Adds an electric curtain as a device by pairing it with a scanned code for the cloth layer and,
 * for double-layer curtains, a second code for the yarn layer. onCreate fills three ComboBoxes
 * (roll or folding type, single or double layer, room) and may accept a code passed in the
 * "barcode" extra as the cloth layer. Tapping a layer field opens MipcaActivityCapture.
 * onActivityResult parses the scan, rejects wrong or already used codes, and stores the address
 * and parsed map for that layer. The save button calls save, which combines type, layer and
 * addresses into one DeviceModel and then returns to MainActivity.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.ComboBox;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCurtainProductDevicesActivity extends Activity implements View.OnClickListener {
    /**
     * Internal keys for the type and layer choices; save maps each type-and-layer pair to one of
     * four stored device type names.
     */
    private static final String ROOL = "ROOL";
    private static final String FLODING = "FLODING";
    private static final String SINGLE = "SINGLE";
    private static final String DOUBLE = "DOUBLE";
    private iSmartApplication isapp;
    /**
     * Parsed code contents for each layer; of these, save reads only the "ver" entry of
     * barcodeCloth.
     */
    private Map<String, String> barcodeCloth;
    private Map<String, String> barcodeYarn;
    /**
     * Address taken from the "ad" entry of each layer's parsed code; it stays null until a code is
     * accepted, and save uses that null to tell whether a layer was scanned.
     */
    private String qrCloth;
    private String qrYarn;
    private String selectedCurtainLayer;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private int recordID = 0;   //用于保存点击的布联或者纱联的ID
    /**
     * selectedDeviceType, selectedCurtainLayer and selectedRooms follow the ComboBoxes; each Bind
     * method sets a starting value, so save never finds them unset.
     */
    public String selectedDeviceType;
    public String selectedDeviceTypeName;
    public String selectedRooms;
    public String devicetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_curtain_product_devices);
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setText(getResources().getString(R.string.add) + getResources().getString(R.string.zq_smart_curtain));
        isapp = (iSmartApplication) getApplication();
        Button savebtn = (Button) findViewById(R.id.editBtn);
        savebtn.setOnClickListener(this);

        TextView cloth = (TextView) findViewById(R.id.cloth_layer_code);
        cloth.setOnClickListener(this);

        TextView yarn = (TextView) findViewById(R.id.yarn_layer_code);
        yarn.setOnClickListener(this);

        BindDeviceTypeSpinner();
        BindDeviceLayerSpinner();
        BindRoomsSpinner();
        ImageButton imageback = (ImageButton) findViewById(R.id.backBtn);
        imageback.setOnClickListener(this);

        // A code passed in by the caller becomes the cloth layer; if its address is already
        // stored, the screen shows a toast and closes immediately.
        String passQrCode = getIntent().getStringExtra("barcode");
        if (passQrCode != null)
        {
            Map<String, String> pdata = JSONParsing.GetBarCodeContent(passQrCode);
            String moteaddr = pdata.get("ad");
            GLog.v("LZP", pdata.toString());
            if (isDeviceExist(moteaddr)) {
                Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                finish();
            } else {
                cloth.setText("");//清空
                qrCloth = moteaddr;
                ((ImageView) findViewById(R.id.cloth_layer_code_image)).setVisibility(View.VISIBLE);
                barcodeCloth = pdata;
            }
        }
    }


    private void BindDeviceTypeSpinner() {
        ComboBox comboBox = (ComboBox) findViewById(R.id.curtain_typeBox);
        final List<Map<String, String>> typeMaps = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", ROOL);
        map.put("name", getString(R.string.rool_curtain));
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("type", FLODING);
        map1.put("name", getString(R.string.folding_curtain));
        typeMaps.add(map);
        typeMaps.add(map1);
        // The first entry is the default, matching the index 0 given to setContents.
        selectedDeviceType = typeMaps.get(0).get("type");
        comboBox.setContents(typeMaps, 0);
        comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedDeviceType = typeMaps.get(position).get("type");
            }
        });
    }


    private void BindDeviceLayerSpinner() {
        ComboBox comboBox = (ComboBox) findViewById(R.id.curtain_layer_roomBox);
        final List<Map<String, String>> typeMaps = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", SINGLE);
        map.put("name", getString(R.string.signal_layer));
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("type", DOUBLE);
        map1.put("name", getString(R.string.double_layer));
        typeMaps.add(map);
        typeMaps.add(map1);
        // SINGLE is the default, matching the yarn input being hidden until DOUBLE is picked.
        selectedCurtainLayer = typeMaps.get(0).get("type");
        comboBox.setContents(typeMaps, 0);
        comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedCurtainLayer = typeMaps.get(position).get("type");
                if (DOUBLE.equals(selectedCurtainLayer))//双层窗帘时显示纱联输入，否则隐藏
                {
                    ((LinearLayout) findViewById(R.id.yarn_layout)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.yarn_layout)).setVisibility(View.GONE);
                }
            }
        });
    }

    private void BindRoomsSpinner() {
        ComboBox comboBox = (ComboBox) findViewById(R.id.roomBox);
        final List<Map<String, String>> roomMaps = new ArrayList<Map<String, String>>();
        List<RoomModel> roomModels = RoomManager.getInstance().getAllRoom();
        for (int i = 0; i < roomModels.size(); i++) {
            roomMaps.add(roomModels.get(i).getModelMap());
        }

        // Preselects the current room; selectedRooms holds its "room" value until the user picks
        // another entry.
        int selected = AddProductDeviceActivity.getRoomIndex(roomMaps,
                isapp.getCurrentRoom().get("room"));
        selectedRooms = isapp.getCurrentRoom().get("room");
        comboBox.setContents(roomMaps, selected);
        comboBox.setItemClickListener(new ComboBox.listItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedRooms = roomMaps.get(position).get("room");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.cloth_layer_code:
            case R.id.yarn_layer_code:
                recordID = v.getId();
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent(
                        AddCurtainProductDevicesActivity.this,
                        MipcaActivityCapture.class);
                // Both layer fields share one request code, so onActivityResult relies on recordID
                // to know which layer the scan belongs to.
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openCameraIntent.putExtra("type", "CURTAIN_ELEC");//用来区分调用者
                startActivityForResult(openCameraIntent,
                        SCANNIN_GREQUEST_CODE);
                break;
            case R.id.editBtn:
                boolean flag = save();
                // On success the toast reuses the camera success string, the room views are
                // flagged for a reload, and CLEAR_TOP returns to MainActivity and finishes this
                // screen.
                if (flag) {
                    Toast.makeText(this, R.string.zq_add_camera_success, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    isapp.setRoomFragmentsModify(true);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan leaves every field as it was.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String barcode = bundle.getString("result");

                    Intent intent = new Intent();
                    intent.putExtra("barcode", barcode);
                    Map<String, String> pdata = JSONParsing.GetBarCodeContent(barcode);
                    String moteaddr = pdata.get("ad");
                    GLog.v("LZP", pdata.toString());
                    // Rejections are tried in order: a "tp" other than CURTAIN_ELEC, then an
                    // address already stored, then an address already held by the other layer on
                    // this screen. Rescanning the same layer replaces its own address without a
                    // clash.
                    if (!"CURTAIN_ELEC".equals(pdata.get("tp"))) {
                        Toast.makeText(this, R.string.please_scan_right_code, Toast.LENGTH_LONG).show();
                    } else if (isDeviceExist(moteaddr)) {
                        Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    } else if (moteaddr.equals(qrYarn) && recordID == R.id.cloth_layer_code)//如果扫描到的是之前 纱联的mac地址
                    {
                        Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    }
                    //如果扫描到的是之前 布联的mac地址
                    else if (recordID == R.id.yarn_layer_code && moteaddr.equals(qrCloth)) {
                        Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                    } else {
                        ((TextView) findViewById(recordID)).setText("");
                        if (recordID == R.id.yarn_layer_code)//记录当前 ID是 纱联的，需要把所有的关于纱联的信息都保存起来
                        {
                            qrYarn = moteaddr;
                            ((ImageView) findViewById(R.id.yarn_layer_code_image)).setVisibility(View.VISIBLE);
                            barcodeYarn = pdata;
                        } else {
                            qrCloth = moteaddr;
                            ((ImageView) findViewById(R.id.cloth_layer_code_image)).setVisibility(View.VISIBLE);
                            barcodeCloth = pdata;
                        }
                    }
                }
                break;
        }
    }

    private boolean save() {
        // The cloth code is always required, but the yarn code is required only when DOUBLE is
        // selected, so a yarn code left over after switching back to SINGLE is ignored below.
        if (qrCloth == null) {
            Toast.makeText(this, R.string.please_add_cloth_qrcode_first, Toast.LENGTH_LONG).show();
            return false;
        } else if (selectedCurtainLayer.equals(DOUBLE)) {
            if (qrYarn == null) {
                Toast.makeText(this, R.string.please_add_yarn_qrcode_first, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        EditText deviceName = (EditText) findViewById(R.id.device_name_edit);
        Editable name = deviceName.getText();
        // An empty name is rejected, and so is a name that any stored device already uses.
        if (name == null || name.length() < 1) {
            Toast.makeText(this, R.string.input_same_device, Toast.LENGTH_LONG).show();
            return false;
        }
        DeviceModel exsitModel = DeviceManager.getInstance().getDeviceByName(name.toString());
        if (exsitModel != null) {
            Toast.makeText(this, R.string.same_device, Toast.LENGTH_LONG).show();
            return false;
        }
        String deivcesTypeTemp;  //该设备会有四个 类型
        String mac;
        // Type and layer give four combinations; for example, folding plus double stores
        // CURTAIN_OPENCLOSE_DOUBLE with the cloth address, then "&", then the yarn address as its
        // address.
        if (selectedDeviceType.equals(ROOL))//如果是卷帘窗帘
        {
            if (selectedCurtainLayer.equals(SINGLE))//如果是单层
            {
                mac = qrCloth;
                deivcesTypeTemp = "CURTAIN_ROLL_SINGLE";
            } else {
                mac = qrCloth + "&" + qrYarn;
                deivcesTypeTemp = "CURTAIN_ROLL_DOUBLE";
            }
        } else {
            if (selectedCurtainLayer.equals(SINGLE))//如果是单层
            {
                mac = qrCloth;
                deivcesTypeTemp = "CURTAIN_OPENCLOSE_SINGLE";
            } else {
                mac = qrCloth + "&" + qrYarn;
                deivcesTypeTemp = "CURTAIN_OPENCLOSE_DOUBLE";
            }
        }
        boolean flag;
        // The version comes from the cloth code's "ver" entry, which must parse as a decimal
        // integer, and Constant.getDeviceVersion then adjusts it using the chosen device type.
        int DeviceVersion = Integer.parseInt(barcodeCloth.get("ver"));
        DeviceVersion = Constant.getDeviceVersion(deivcesTypeTemp, DeviceVersion);
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setName(name.toString());
        deviceModel.setDevicetype(deivcesTypeTemp);
        // Every combination shares the remote type CURTAIN_ELEC, the same value the scan check
        // expects in "tp", and the entry is stored as visible.
        deviceModel.setRctype("CURTAIN_ELEC");
        deviceModel.setDeviceversion(DeviceVersion);
        deviceModel.setRcdeviceaddr(mac);
        deviceModel.setSystemid("0");
        deviceModel.setVisible(1);
        deviceModel.setRoom(selectedRooms);
        List<DeviceModel> deviceModels = DeviceManager.getInstance()
                .getAllDevice();
        // The order equals the current device count, so with 7 devices stored the new one gets
        // order 7 and comes after them.
        int order = deviceModels.size();
        deviceModel.setOrders(order);
        flag = DeviceManager.getInstance()
                .addDevice(deviceModel);
        return flag;
    }


    /**
     * Returns true when the manager's fuzzy MAC query finds at least one device, and false when
     * the returned list is empty.
     */
    private boolean isDeviceExist(String macAddr) {
        List<DeviceModel> RemoteDevices = DeviceManager.getInstance()
                .fuzzyQueryDeviceByMac(macAddr);
        if (RemoteDevices.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

}
