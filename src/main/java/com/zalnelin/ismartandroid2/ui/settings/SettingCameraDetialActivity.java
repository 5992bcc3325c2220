/*
 * Shows and edits the settings of one camera. onCreate reads the camera's DID, credentials, name
 * and vendor from the launching intent. When the current room has any CAMERA device, the first
 * one's name replaces the intent name. onResume fills in the DID, name and local screenshot count.
 * For vendor 1 only, it also builds three combo boxes (image quality, motion detection, recording
 * mode) whose taps call into the base class. SetSystemParamsResult moves each box's selection to
 * match a reported value. Row clicks open sub-screens with the same camera extras, and the result
 * codes they return either close this screen, pass data upward or rename the camera.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.zalnelin.ismartandroid2.ui.activity.ModyfiyDeviceNameActivity;
import com.zalnelin.ismartandroid2.ui.fragment.HomeContentfragment;
import com.zalnelin.ismartandroid2.ui.widge.ComboCameraBox;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the camera base activity, which supplies the inherited calls used here
 * (initCameraSetting, rebootCamera, setEvent, setRecoringMode, formatSD_Card and the two
 * get…Setting/Alert calls) and the camera callbacks overridden at the end.
 */
public class SettingCameraDetialActivity extends CameraWifiScanControlActivity implements
        View.OnClickListener {

    /**
     * Request code for the rename screen. Its value 1 equals the request code used for every other
     * sub-screen, so onActivityResult tells the cases apart by result code alone.
     */
    public static final int CHANGE_CAMERA_STATU = 1;
    /**
     * Result code from a sub-screen that is passed to this screen's own caller as result 3.
     */
    public static final int OTHER = 2;
    private String strDID = null;
    private String uerName = null;
    private String password = null;
    private String cameraName = null;
    private TextView cameraNameView;
    private iSmartApplication isapp;
    private List<DeviceModel> cameraModel;
    /**
     * Default also used as the getIntExtra fallback. Only vendor 1 shows the combo boxes and hides
     * the reboot button.
     */
    private int vendor = 256;
    private String[] textQualityShow;
    private ComboCameraBox box;
    private ComboCameraBox move_scan_event_box;
    /**
     * Each entry holds a display "name" and a 1-based "type" string. eventMaps and recoringData
     * use the same shape.
     */
    private List<Map<String, String>> typeMaps;
    private List<Map<String, String>> eventMaps;
    private List<Map<String, String>> recoringData;
    private ComboCameraBox video_recoring_mode_box;
    private TextView qualityText;
    private TextView localScreenshotNumber;
    private TextView cameraVideoNumber;
    private TextView text;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_camera_detial);

        isapp = (iSmartApplication) this.getApplication();

        strDID = this.getIntent().getStringExtra("DID");
        uerName = this.getIntent().getStringExtra("username");
        password = this.getIntent().getStringExtra("password");
        cameraName = this.getIntent().getStringExtra("cameraName");
        vendor = this.getIntent().getIntExtra("vendor", 256);
        // Only the first camera in the current room is ever used, for its name, for the rename
        // screen and for the rename result.
        cameraModel = DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA", isapp.getCurrentRoom().get("room"));

        if (cameraModel.size() > 0) {
            cameraName = cameraModel.get(0).getName();
        }
        // Must run after vendor is read at the line above, because setLisetner uses it to decide
        // whether the reboot button is hidden.
        setLisetner();
    }

    private void initPictureQualityData() {
        textQualityShow = new String[]{getResources().getString(R.string.zq_camera_image_quality_highest),
                getResources().getString(R.string.zq_camera_image_quality_high),
                getResources().getString(R.string.zq_camera_image_quality_mid),
                getResources().getString(R.string.zq_camera_image_quality_low),
                getResources().getString(R.string.zq_camera_image_quality_lowest)};

        typeMaps = new ArrayList<Map<String, String>>();

        // Builds types "1" to "5" in the order highest to lowest, so "high" gets "2". Combo
        // position p therefore corresponds to type p+1.
        for (int i = 1; i < 6; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", textQualityShow[i - 1]);
            map.put("type", String.valueOf(i));
            typeMaps.add(map);
        }
    }


    private void initEventData() {
        eventMaps = new ArrayList<Map<String, String>>();
        String[] arr = getResources().getStringArray(R.array.motion_detection);
        // Same 1-based numbering as the quality list, with the entry count taken from the
        // motion_detection resource array.
        for (int i = 1; i < arr.length + 1; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", arr[i - 1]);
            map.put("type", String.valueOf(i));
            eventMaps.add(map);
        }
        // Called only after eventMaps is filled; the 807 branch of SetSystemParamsResult passes
        // eventMaps to its box.
        getCameraEventAlert();
    }


    private void initRecoringModeData() {

        recoringData = new ArrayList<Map<String, String>>();
        String arr[] = getResources().getStringArray(R.array.recording_mode);
        for (int i = 1; i < arr.length + 1; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", arr[i - 1]);
            map.put("type", String.valueOf(i));
            recoringData.add(map);
        }
        // Called after recoringData exists, which the 787 branch of SetSystemParamsResult passes
        // to its box.
        getCameraRecoringSetting();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up and filled on every resume, so a name changed in onActivityResult
        // shows once the screen returns.
        TextView cameraDIDView = (TextView) findViewById(R.id.zq_camera_did);
        cameraDIDView.setText(strDID);

        cameraNameView = (TextView) findViewById(R.id.zq_camera_name);
        cameraNameView.setText(cameraName);

        localScreenshotNumber = (TextView) this.findViewById(R.id.zq_camera_screenshot_number);
        cameraVideoNumber = (TextView) this.findViewById(R.id.zq_camera_video_number);


        // Per-camera folder under external storage: iSmartAndroid/Camera Screenshot/<DID>. It is
        // recounted on each resume, so images deleted in the screenshot screen are reflected.
        String localFileString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iSmartAndroid" + File.separator + "Camera Screenshot" + File.separator + strDID;
        File fileTest = new File(localFileString);

        if (fileTest.exists()) {
            File[] files = new File(localFileString).listFiles();
            // listFiles returns null when the path is not a readable directory; that case shows 0.
            // Every entry counts, subdirectories included.
            localScreenshotNumber.setText((files != null ? files.length : 0) + "");
        } else {
            localScreenshotNumber.setText("0");
        }

        // The combo boxes are rebuilt on every resume, and their listeners are replaced, so each
        // return starts again at index 0 until a reply arrives.
        if (vendor == 1) {

            // Same base call as setCameraImageQuality but with 1 and 255 as the last two arguments
            // instead of 0 and a quality type.
            super.initCameraSetting(strDID, vendor, 1, 255);

            RelativeLayout quelityView = (RelativeLayout) this.findViewById(R.id.camera_video_quality);
            quelityView.setVisibility(View.VISIBLE);
            box = (ComboCameraBox) this.findViewById(R.id.redBox);
            // The string overload sets the box's label. The list overload below sets its entries
            // and the selected index.
            box.setContents(getResources().getString(R.string.zq_camera_image_quality));
            initPictureQualityData();
            box.setContents(typeMaps, 0);
            box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    // Converts the 0-based tap position to the 1-based "type". Tapping "mid" at
                    // position 2 sends 3.
                    setCameraImageQuality(position+1);
                }
            });
            move_scan_event_box = (ComboCameraBox) this.findViewById(R.id.camera_video_move_scan_box);
            move_scan_event_box.setContents(getResources().getString(R.string.move_observize));
            initEventData();
            move_scan_event_box.setContents(eventMaps, 0);
            move_scan_event_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    // Passes the raw 0-based position, unlike the quality box.
                    setEvent(position);
                }
            });

            video_recoring_mode_box = (ComboCameraBox) this.findViewById(R.id.camera_video_recoring_mode_box);
            video_recoring_mode_box.setContents(getResources().getString(R.string.camera_recoring_setting));
            initRecoringModeData();
            video_recoring_mode_box.setContents(recoringData, 0);
            video_recoring_mode_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GLog.v("LZP", position + "");
                    // Raw 0-based position, the same index that the 787 reply uses to select an
                    // entry.
                    setRecoringMode(position);
                }
            });
        }
    }

    private void setCameraImageQuality(int position) {

        super.initCameraSetting(strDID, vendor, 0, position);
    }

    public void setLisetner() {
        LinearLayout nameLayout = (LinearLayout) this.findViewById(R.id.name_layout);
        nameLayout.setOnClickListener(this);

        LinearLayout wifi = (LinearLayout) this.findViewById(R.id.camera_wifi_setting);
        LinearLayout clock = (LinearLayout) this.findViewById(R.id.camera_time_setting);
        LinearLayout password = (LinearLayout) this.findViewById(R.id.camera_password_setting);
        Button button = (Button) this.findViewById(R.id.reboot_camera);
        LinearLayout sd_card_format = (LinearLayout) this.findViewById(R.id.camera_video_sd_card_format);

        LinearLayout localScreenshot = (LinearLayout) this.findViewById(R.id.camera_screenshot_local);
        LinearLayout cameraVideo = (LinearLayout) this.findViewById(R.id.camera_video_view);
        cameraVideo.setOnClickListener(this);
        localScreenshot.setOnClickListener(this);
        sd_card_format.setOnClickListener(this);

        // The button is hidden for vendor 1 but still gets the click listener below.
        if (vendor == 1) {
            button.setVisibility(View.GONE);
        }

        ImageButton backButton = (ImageButton) this.findViewById(R.id.backBtn);
        wifi.setOnClickListener(this);
        clock.setOnClickListener(this);
        password.setOnClickListener(this);
        button.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches. Only the sub-screen branches fill and start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.name_layout:
                // No camera device in the room means there is no model to rename, so the click
                // does nothing.
                if (cameraModel.isEmpty()) {
                    break;
                }
                Bundle bundle = new Bundle();
                // The model map is wrapped in SerializableMap so it can travel as the "DeviceData"
                // bundle extra.
                SerializableMap map = new SerializableMap(cameraModel.get(0).getModelMap());
                bundle.putSerializable("DeviceData", map);
                intent.setClass(this, ModyfiyDeviceNameActivity.class);
                intent.putExtra("from", "SettingCameraDetialActivity");
                intent.putExtras(bundle);
                // The rename screen reports back with result code 10, handled in onActivityResult.
                startActivityForResult(intent, CHANGE_CAMERA_STATU);
                break;
            case R.id.camera_screenshot_local:
                intent.setClass(this, CameraScreenshotImagesActivity.class);
                // Sub-screens receive the DID under "strDID", while this screen itself reads
                // "DID".
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, 1);
                break;
            case R.id.camera_video_view:
                intent.setClass(this, CameraVideosListActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, 1);
                break;
            // The Wi-Fi and time screens get no cameraName extra, unlike the screenshot, video and
            // password screens.
            case R.id.camera_wifi_setting:
                intent.setClass(this, CameraWifiSettingActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, 1);
                break;
            case R.id.camera_password_setting:

                intent.setClass(this, ResetCameraPasswordActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("cameraName", cameraName);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, 1);
                break;
            case R.id.camera_time_setting:

                intent.setClass(this, CameraTimeSettingActivity.class);
                intent.putExtra("strDID", strDID);
                intent.putExtra("username", uerName);
                intent.putExtra("password", password);
                intent.putExtra("vendor", vendor);
                startActivityForResult(intent, 1);
                break;
            case R.id.camera_video_sd_card_format:
                // Formatting runs only from the positive button. The negative button just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.formate_sd_card_message);
                builder.setTitle(R.string.formate_sd_card_notify);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formatSD_Card();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.reboot_camera:
                // After the reboot call, the static HomeContentfragment.ReadyReceiveFlag is
                // cleared and the screen closes at once, without waiting for any reply.
                super.rebootCamera(strDID, vendor);
                HomeContentfragment.ReadyReceiveFlag = false;
                Toast.makeText(this, R.string.zq_camera_is_rebooting,
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is examined; requestCode is ignored.
        switch (resultCode) {
            case 1:
                // A sub-screen returning 1 closes this screen as well.
                finish();
                break;
            case OTHER:
                setResult(3, data);
                finish();
                break;
            case 10:
                GLog.v("LZP", data.getStringExtra("cameraName"));
                // Updates both the in-memory model and cameraName. The name view picks it up
                // because onActivityResult runs before onResume on return.
                cameraModel.get(0).setName(data.getStringExtra("cameraName"));
                cameraName = data.getStringExtra("cameraName");
                break;
            default:
                break;
        }
    }

    /**
     * Wi-Fi scan results are not used on this screen.
     */
    @Override
    public void WifiScanResult(String did, String ssid, String mac,
            int security, int dbm0, int dbm1, int mode, int channel, int bEnd,
            byte[] ssidByte) {

    }

    /**
     * Wi-Fi parameter reports are ignored here.
     */
    @Override
    public void WifiParams(String did, int enable, String ssid, int channel,
            int mode, int authtype, int encryp, int keyformat, int defkey,
            String key1, String key2, String key3, String key4, int key1_bits,
            int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {

    }

    /**
     * Connection notifications are ignored here.
     */
    @Override
    public void PPPPMsgNotifyData(String did, int type, int param) {
    }

    /**
     * paramType selects which box to update. Quality (1) reports a 1-based type, so result 3
     * selects index 2, "mid". Recording mode (787) uses result directly as the index.
     */
    @Override
    public void SetSystemParamsResult(String did, int paramType, int result) {
        switch (paramType) {
            case 1:
                box.setContents(typeMaps, result - 1);
                break;
            case 787:
                video_recoring_mode_box.setContents(recoringData, result);
                break;
            case 807:
                // map motion sensitivity (0/25/50/75/100) to its list index
                int md = 0;
                if (result == 0) {
                    md = 0;
                } else if (result == 25) {
                    md = 1;
                } else if (result == 50) {
                    md = 2;
                } else if (result == 75) {
                    md = 3;
                } else if (result == 100) {
                    md = 4;
                }
                // Any value other than the five listed leaves md at 0, so a reported 30 selects
                // the first entry.
                move_scan_event_box.setContents(eventMaps, md);
                break;
            default:
                break;
        }
    }

    /**
     * Streamed video data is not displayed on this screen.
     */
    @Override
    public void sendCameraVideoData(byte[] data) {

    }

}
