/*
 * Entry screen for location-based scene auto-run: it shows whether the back-home and leave-home
 * modes are on, the gateway's home address, and a distance picker. The distance options come from
 * initDistanceData and are preselected from the first schema row. Picking one writes the distance
 * through updateAllData and restarts the location service with a reload flag. onResume refreshes
 * the mode labels and address each time the screen returns, and it sets gMac and boxModel, which
 * onClick requires before opening either mode screen.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.ComboCameraBox;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SenceExcuteSettingActivity extends Activity  implements View.OnClickListener{
    
    /**
     * Gateway MAC taken from the first schema row in onResume.
     */
    private String gMac;
    /**
     * Distance choices, each with a display "name" and a numeric "type" string that is compared
     * with the stored distance.
     */
    private ArrayList<Map<String, String>> locationMap;
    private TextView homeLocationText;
    private BoxModel boxModel;
    private ComboCameraBox distance;
    
    private List<SchemaModel> modelSchemaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_excute_setting);
        RelativeLayout backMode = (RelativeLayout) findViewById(R.id.back_data_choose);
        backMode.setOnClickListener(this);
        RelativeLayout leaveMode = (RelativeLayout) findViewById(R.id.leave_data_choose);
        leaveMode.setOnClickListener(this);
        RelativeLayout homeLocation = (RelativeLayout) findViewById(R.id.home_location_choose);
        homeLocation.setOnClickListener(this);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        homeLocationText = (TextView) findViewById(R.id.home_location_standard);
        
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.sence_auto_excute_string);
        
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);
        
        distance = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
        distance.setContents(getResources().getString(R.string.setting_distance));
        this.initDistanceData();
        
        modelSchemaList = SchemaManager.getInstance().getAllData();
        // The stored distance is turned into text so it can be compared with the "type" strings.
        // The last match wins, and no match leaves index 0 (400m) selected. Example: a stored 80
        // selects index 2.
        String distanceTemp = modelSchemaList.get(0).getDistance()+"";
        int id =0;
        for(int i =0;i<locationMap.size();i++){
            if(locationMap.get(i).get("type").equals(distanceTemp)){
                id = i;
            }
        }
        distance.setContents(locationMap, id);
        distance.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The model carries only the chosen distance, parsed from the option's "type"
                // string, for example 200 for the second option.
                SchemaModel model = new SchemaModel();
                model.setDistance(Integer.valueOf(locationMap.get(position).get("type")));
                SchemaManager.getInstance().updateAllData(model);
                
                Intent Intentservice = new Intent(SenceExcuteSettingActivity.this, SenceAutoExcuteByLocationService.class);
                Intentservice.putExtra("NEED_RELOAD_DATA", true);
                startService(Intentservice);
            }
        });
    }
    
    private void initDistanceData(){
        locationMap = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "400m");
        map.put("type", "400");
        locationMap.add(map);
        
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("name", "200m");
        map2.put("type", "200");
        locationMap.add(map2);
        
        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("name", "80m");
        map3.put("type", "80");
        locationMap.add(map3);
        
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        modelSchemaList = SchemaManager.getInstance().getAllData();
        
        // Rows are matched by mode name, "back" or "leave". A turn-on value of 1 shows open and
        // any other value shows closed.
        for(int i = 0;i<modelSchemaList.size();i++){
            if(modelSchemaList.get(i).getModeName().equals("back")){
                String selectedBack = modelSchemaList.get(i).getTrunOn()+"";
                TextView backText = (TextView) findViewById(R.id.flag_back_text);
                backText.setText("1".equals(selectedBack)?R.string.open:R.string.close);
            }
            
            if(modelSchemaList.get(i).getModeName().equals("leave")){
                String selectedLeave = modelSchemaList.get(i).getTrunOn()+"";
                TextView leaveText = (TextView) findViewById(R.id.flag_leave_text);
                leaveText.setText("1".equals(selectedLeave)?R.string.open:R.string.close);
            }
        }
        
        // The first row's gateway MAC selects the gateway. Its Chinese or English address is shown
        // depending on the language, and nothing is set when the gateway is unknown.
        gMac = modelSchemaList.get(0).getGwMac();
        boxModel = GatewayManager.getInstance().getGatewyByMac(gMac);
        if(boxModel != null){
            if(ConvertUtils.isChineseLanguage(this)){
                homeLocationText.setText(boxModel.getAddressCN());
            }else{
                homeLocationText.setText(boxModel.getAddressEN());
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
            
        case R.id.back_data_choose:
            // Both mode screens require a known gateway. The mode resource id tells
            // SenceAutoExcuteModelActivity which schema row to edit.
            if(gMac!=null && boxModel != null){
                Intent intent = new Intent();
                intent.setClass(this, SenceAutoExcuteModelActivity.class);
                intent.putExtra("mode", R.string.back_home_model);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
            }
            
            break;
            
        case R.id.leave_data_choose:
            if(gMac!=null && boxModel != null){
                Intent intent = new Intent();
                intent.setClass(this, SenceAutoExcuteModelActivity.class);
                intent.putExtra("mode", R.string.leave_home_model);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
            }
            
            break;
            
        case R.id.home_location_choose:
            // Opens location choosing for the current gateway, passing gMac even when it is null.
            Intent intent3 = new Intent();
            intent3.setClass(this, LocationedCurrentLocationActivity.class);
            intent3.putExtra("gMac", gMac);
            startActivity(intent3);
            break;

        default:
            break;
        }
        
    }
}
