/*
 * Lets the user bind up to three channels of a touch switch, identified by a scanned barcode, to
 * existing devices, and packs those bindings into a byte array. onCreate reads the barcode's "tp"
 * value to decide how many rows to show. Tapping a row opens AddActionActivity with the row number
 * as request code, and onActivityResult stores the returned DeviceModel in the matching field and
 * labels the row. toMatch then encodes each chosen device into a 13-byte block and hands the array
 * plus the barcode to SetTouchSwitchActivity. Rows can be picked in any order and re-picked, and
 * the latest pick replaces the earlier one.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.AddActionActivity;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;

/**
 * 对触控开关配置各路所要关联的设备
 * @see SetTouchSwitchActivity
 * @see AddActionActivity
 */
public class AddTouchSwitchActivity extends Activity implements View.OnClickListener {
    /**
     * Raw barcode string from the launching intent; it is parsed here for the type and passed on
     * unchanged as the "code" extra.
     */
    private String mBarcode;
    /**
     * Barcode "tp" value: "TouchSwitch2" reveals row 2, "TouchSwitch3" reveals rows 2 and 3, and
     * any other value leaves the layout's default visibility.
     */
    private String mDeviceType;
    private TextView rowOnew;
    private TextView rowTwo;
    private TextView rowThree;
    /**
     * Devices picked for rows one to three; each stays null until its row's picker returns
     * RESULT_OK, and toMatch leaves the block of a null one all zero.
     */
    private DeviceModel selectDeviceOne;
    private DeviceModel selectDeviceTwo;
    private DeviceModel selectDeviceThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_device_touchswitch);
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.zq_touch_title);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        Bundle bundle = this.getIntent().getExtras();
        mBarcode = bundle.getString("barcode");
        GLog.i("", mBarcode);
        mDeviceType = JSONParsing.GetBarCodeContent(mBarcode).get("tp");

        if (mDeviceType.equalsIgnoreCase("TouchSwitch2")) {
            findViewById(R.id.row2).setVisibility(View.VISIBLE);
        } else if ("TouchSwitch3".equalsIgnoreCase(mDeviceType)) {
            findViewById(R.id.row2).setVisibility(View.VISIBLE);
            findViewById(R.id.row3).setVisibility(View.VISIBLE);
        }

        // Each row label forwards to onClick, which maps the view id to request code 1, 2 or 3.
        rowOnew = (TextView) findViewById(R.id.comboBox1);
        rowOnew.setOnClickListener(this);
        rowTwo = (TextView) findViewById(R.id.comboBox2);
        rowTwo.setOnClickListener(this);
        rowThree = (TextView) findViewById(R.id.comboBox3);
        rowThree.setOnClickListener(this);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTouchSwitchActivity.this.finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the row's previous device and label untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The request code is the row number set in onClick, so it selects which field and label
        // receive the device.
        switch (requestCode) {
            case 1:
                selectDeviceOne = (DeviceModel) data.getExtras()
                        .getSerializable("DeviceMap");
                // Only wall switches carry a channel index, taken from the "switchNum" extra (-1
                // if absent); every other type is stored as "-1", meaning the whole device.
                if ("WallSwitch1".equalsIgnoreCase(selectDeviceOne.getDevicetype()) || "WallSwitch2".equalsIgnoreCase(selectDeviceOne.getDevicetype()) ||
                        "WallSwitch3".equalsIgnoreCase(selectDeviceOne.getDevicetype()) || "WallSwitch4".equalsIgnoreCase(selectDeviceOne.getDevicetype())) {
                    selectDeviceOne.switchNum = new StringBuilder(String.valueOf(data
                            .getExtras().getInt("switchNum", -1))).toString();
                } else {
                    selectDeviceOne.switchNum = "-1";
                }

                // With a channel index, the label is that segment of the "&&"-separated device
                // name, falling back to the full name when the index is past the end: for name
                // "Hall&&Porch", switchNum 1 shows "Porch" and switchNum 2 shows "Hall&&Porch".
                int openOne = Integer.valueOf(selectDeviceOne.switchNum);
                if (openOne != -1) {
                    String names[] = selectDeviceOne.getName().split("&&");
                    if (names.length <= openOne) {
                        rowOnew.setText(selectDeviceOne.getName());
                    } else {
                        rowOnew.setText(names[openOne]);
                    }
                } else {
                    rowOnew.setText(selectDeviceOne.getName());
                }
                break;
            // Same steps as row one, writing into selectDeviceTwo and the second label; case 3
            // repeats them for the third row.
            case 2:
                selectDeviceTwo = (DeviceModel) data.getExtras().getSerializable(
                        "DeviceMap");
                if ("WallSwitch1".equalsIgnoreCase(selectDeviceTwo.getDevicetype()) || "WallSwitch2".equalsIgnoreCase(selectDeviceTwo.getDevicetype()) ||
                        "WallSwitch3".equalsIgnoreCase(selectDeviceTwo.getDevicetype()) || "WallSwitch4".equalsIgnoreCase(selectDeviceTwo.getDevicetype())) {
                    selectDeviceTwo.switchNum = new StringBuilder(String.valueOf(data
                            .getExtras().getInt("switchNum", -1))).toString();
                } else {
                    selectDeviceTwo.switchNum = "-1";
                }

                int openTwo = Integer.valueOf(selectDeviceTwo.switchNum);
                if (openTwo != -1) {
                    String names[] = selectDeviceTwo.getName().split("&&");
                    if (names.length <= openTwo) {
                        rowTwo.setText(selectDeviceTwo.getName());
                    } else {
                        rowTwo.setText(names[openTwo]);
                    }
                } else {
                    rowTwo.setText(selectDeviceTwo.getName());
                }
                break;
            case 3:
                selectDeviceThree = (DeviceModel) data.getExtras().getSerializable(
                        "DeviceMap");
                if ("WallSwitch1".equalsIgnoreCase(selectDeviceThree.getDevicetype()) || "WallSwitch2".equalsIgnoreCase(selectDeviceThree.getDevicetype()) ||
                        "WallSwitch3".equalsIgnoreCase(selectDeviceThree.getDevicetype()) || "WallSwitch4".equalsIgnoreCase(selectDeviceThree.getDevicetype())) {
                    selectDeviceThree.switchNum = new StringBuilder(String.valueOf(data
                            .getExtras().getInt("switchNum", -1))).toString();
                } else {
                    selectDeviceThree.switchNum = "-1";
                }

                int openThree = Integer.valueOf(selectDeviceThree.switchNum);
                if (openThree != -1) {
                    String names[] = selectDeviceThree.getName().split("&&");
                    if (names.length <= openThree) {
                        rowThree.setText(selectDeviceThree.getName());
                    } else {
                        rowThree.setText(names[openThree]);
                    }
                } else {
                    rowThree.setText(selectDeviceThree.getName());
                }
                break;
            // Fallback for any other request code writes into row one; it compares the index with
            // 0 rather than -1, so index 0 shows the full name.
            default:
                selectDeviceOne = (DeviceModel) data.getExtras()
                        .getSerializable("DeviceMap");
                if ("WallSwitch1".equalsIgnoreCase(selectDeviceOne.getDevicetype()) || "WallSwitch2".equalsIgnoreCase(selectDeviceOne.getDevicetype()) ||
                        "WallSwitch3".equalsIgnoreCase(selectDeviceOne.getDevicetype()) || "WallSwitch4".equalsIgnoreCase(selectDeviceOne.getDevicetype())) {
                    selectDeviceOne.switchNum = new StringBuilder(String.valueOf(data
                            .getExtras().getInt("switchNum", -1))).toString();
                } else {
                    selectDeviceOne.switchNum = "-1";
                }

                int openOne2 = Integer.valueOf(selectDeviceOne.switchNum);
                if (openOne2 != 0) {
                    String names[] = selectDeviceOne.getName().split("&&");
                    if (names.length <= openOne2) {
                        rowOnew.setText(selectDeviceOne.getName());
                    } else {
                        rowOnew.setText(names[openOne2]);
                    }
                } else {
                    rowOnew.setText(selectDeviceOne.getName());
                }
                break;
        }

    }

    /**
     * Opens AddActionActivity in device-picking mode ("isGetDevice" true); swichRom becomes the
     * request code that onActivityResult uses to choose the row.
     */
    private void gotoChooseDeviceActivity(int swichRom) {
        Intent intent = new Intent(this, AddActionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGetDevice", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, swichRom);

    }

    /**
     * Needs at least one row chosen, otherwise shows a toast and stops. Builds a 39-byte array of
     * three 13-byte blocks, with block k starting at 13*(k-1); unchosen rows and the last two
     * bytes of each block stay zero.
     */
    public void toMatch(View view) {

        if (selectDeviceOne == null && selectDeviceTwo == null
                && selectDeviceThree == null) {
            Toast.makeText(AddTouchSwitchActivity.this,
                    getResources().getString(R.string.zq_add_touch_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 13 bytes per channel: type, version, switch number, 8-byte address
        byte[] data = new byte[(12 + 1) * 3];

        if (null != selectDeviceOne) {
            data[0] = ConvertUtils
                    .deviceTypeToByte(selectDeviceOne.getDevicetype());
            data[1] = (byte) selectDeviceOne.getDeviceversion();
            // Byte.valueOf parses the stored index string and 17 is added: index 2 encodes as 19,
            // and a whole-device "-1" as 16.
            data[2] = (byte) (Byte.valueOf(selectDeviceOne.switchNum)
                    .byteValue() + 16 + 1);
            // The returned array must hold at least 8 bytes; only the first 8 are copied.
            byte[] mac = ConvertUtils
                    .boxAddrStringToByteArray(selectDeviceOne.getRcdeviceaddr());
            // i runs from 3 to 10, placing the 8 address bytes at offsets 3 to 10 of block one.
            for (int i = 3; i < 9 + 2; i++) {
                data[i] = mac[i - 3];
            }

        }
        if (null != selectDeviceTwo) {
            // Block two starts at offset 13; start steps past the type, version and switch bytes,
            // so the address lands at offsets 16 to 23.
            int start = 12 + 1;
            data[start] = ConvertUtils.deviceTypeToByte(selectDeviceTwo
                    .getDevicetype());
            start++;
            data[start] = (byte) selectDeviceTwo.getDeviceversion();
            start++;
            data[start] = (byte) (Byte.valueOf(selectDeviceTwo.switchNum)
                    .byteValue() + 16 + 1);
            start++;
            byte[] mac = ConvertUtils
                    .boxAddrStringToByteArray(selectDeviceTwo.getRcdeviceaddr());
            for (int i = 0, count = start; i < 8; i++) {
                data[count] = mac[i];
                count++;
            }

        }
        if (null != selectDeviceThree) {
            // Block three starts at offset 26, with its address at offsets 29 to 36.
            int start = (12 + 1) + (12 + 1);
            data[start] = ConvertUtils.deviceTypeToByte(selectDeviceThree
                    .getDevicetype());
            start++;
            data[start] = (byte) selectDeviceThree.getDeviceversion();
            start++;
            data[start] = (byte) (Byte.valueOf(selectDeviceThree.switchNum)
                    .byteValue() + 16 + 1);
            start++;
            byte[] mac = ConvertUtils
                    .boxAddrStringToByteArray(selectDeviceThree.getRcdeviceaddr());
            for (int i = 0, count = start; i < 8; i++) {
                data[count] = mac[i];
                count++;
            }
        }
        // The packed bytes travel as the "data" extra alongside the barcode as "code"; this
        // activity is not finished and stays underneath.
        Intent it = new Intent(this, SetTouchSwitchActivity.class);
        it.putExtra("data", data);
        it.putExtra("code", mBarcode);
        startActivity(it);

    }

    /**
     * Row labels route here; an unrecognised id also opens the picker for row one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comboBox1:
                gotoChooseDeviceActivity(1);
                break;
            case R.id.comboBox2:
                gotoChooseDeviceActivity(2);
                break;
            case R.id.comboBox3:
                gotoChooseDeviceActivity(3);
                break;
            default:
                gotoChooseDeviceActivity(1);
                break;
        }
    }
}
