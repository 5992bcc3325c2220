/*
 * Lets the user pick which scene runs automatically for the back-home or leave-home location mode,
 * and turn that auto-run on or off. onCreate reads the mode's schema row and wraps every scene
 * from SceneManager with a selection flag. MyAdapter renders those wrappers. The switch and row
 * taps persist through savaDatabase, which writes the schema row and restarts
 * SenceAutoExcuteByLocationService with a reload flag. Dialogs are started for a result, and
 * onActivityResult either acts on the confirmation or forces the switch back off.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SenceAutoExcuteModelActivity extends Activity implements AdapterView.OnItemClickListener {
    
    /**
     * One wrapper per scene, in the manager's order; the selected flags drive both the check mark
     * in each row and the value of scenceName.
     */
    private List<SceneModelUnion> sceneUnion;
    private MyAdapter adapter;
    private Switch switchBtn;
    /**
     * Whether auto-run is on for this mode; it is stored as 1 or 0 by onResume and savaDatabase,
     * and it also decides whether the scene list is visible.
     */
    private boolean open = false;
    private ListView list;
    private LocationManager locationManager;
    /**
     * Name of the chosen scene that gets persisted; it stays null only when no scenes exist.
     */
    private String scenceName = null;
    /**
     * String resource id passed by the caller; back_home_model selects the "back" schema row and
     * any other value selects "leave". The same id is shown as the title and the switch label.
     */
    private int mode;
    private List<SchemaModel> schemaList;
    private String selectedScenceName;
    
    /**
     * Request codes for dialogs started for a result; onActivityResult matches them.
     */
    private static final int GPS = 1;
    private static final int WIFI = 2;
    private static final int SAVE = 3;
    private static final int SAVE_HOME_LOCATION = 4;
    private static final int SAVA_FAILED = 5;
    
    /**
     * A scene's image value is parsed and used as an index into this array, so 0 maps to the first
     * icon and 11 to the twelfth.
     */
    private int[] icons = new int[]{
            R.drawable.zq_cover_small_icon1,
            R.drawable.zq_cover_small_icon2,
            R.drawable.zq_cover_small_icon3,
            R.drawable.zq_cover_small_icon4,
            R.drawable.zq_cover_small_icon5,
            R.drawable.zq_cover_small_icon6,
            R.drawable.zq_cover_small_icon7,
            R.drawable.zq_cover_small_icon8,
            R.drawable.zq_cover_small_icon9,
            R.drawable.zq_cover_small_icon10,
            R.drawable.zq_cover_small_icon11,
            R.drawable.zq_cover_small_icon12
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_auto_excute_model);
        // When the caller passes no mode extra, back-home mode is used.
        mode = getIntent().getIntExtra("mode",R.string.back_home_model);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        schemaList = SchemaManager.getInstance().getSchemaByModelName((mode==R.string.back_home_model)?"back":"leave");
        // The first schema row for the mode supplies the stored scene name and the on/off flag.
        selectedScenceName = schemaList.get(0).getSenceName();
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(mode);
        
        textView = (TextView) findViewById(R.id.switch_text);
        textView.setText(mode);
        
        list = (ListView) findViewById(R.id.sence_perent_view);
        List<SceneModel> sceneModels = SceneManager.getInstance().listScenesMapsOrderByOrders();
        sceneUnion = new ArrayList<SenceAutoExcuteModelActivity.SceneModelUnion>();
        for (SceneModel sceneModel : sceneModels) {
            SceneModelUnion union = new SceneModelUnion();
            union.model = sceneModel;
            union.selected = false;
            sceneUnion.add(union);
        }
        // Marks the scene whose name matches the stored one. If none matches, scenceName remains
        // null and the fallback below picks the first scene.
        for(SceneModelUnion model : sceneUnion){
            if(selectedScenceName !=null && selectedScenceName.equals(model.model.getName())){
                model.selected = true;
                scenceName = selectedScenceName;
            }else{
                model.selected = false;
            }
        }
        
        // Example: with three scenes and a stored name that matches none of them, index 0 becomes
        // the chosen scene. A non-empty list therefore always ends up with a chosen scene.
        if(scenceName == null && sceneUnion.size()>0){
            scenceName = sceneUnion.get(0).model.getName();
            sceneUnion.get(0).selected = true;
        }
        
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ConvertUtils.setListViewHeight(list);
        
        switchBtn = (Switch) findViewById(R.id.vibratorBtn);
        
        // The stored flag only turns the switch on if scenes exist and at least one of the GPS or
        // network location providers is enabled; otherwise the screen starts with auto-run off.
        open = (schemaList.get(0).getTrunOn()==1)?true:false;
        if (sceneUnion == null || sceneUnion.size() < 1) {
            open = false;
        }
        if(!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) 
                && !locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)){
            open = false;
        }
        
        list.setVisibility(open? View.VISIBLE : View.GONE);
        switchBtn.setChecked(open);
        // With no scenes, the handler only shows an informational dialog, and its result resets
        // the switch. Turning on requires a location provider. Turning off saves immediately.
        switchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                if (sceneUnion == null || sceneUnion.size() < 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("replaceTip", getResources().getString(R.string.have_no_sence));
                    bundle.putString("cancleText", getResources().getString(R.string.ok));
                    Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,SAVA_FAILED);
                } else {
                    if(isChecked){
                        GLog.v("LZP", "isChecked:"+isChecked);
                        if(!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) 
                                && !locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)){
                            // The switch is forced back off here. Confirming the dialog only calls
                            // ConvertUtils.turnOnGPS, so auto-run stays off until the user toggles
                            // it again.
                            switchBtn.setChecked(false);
                            open = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("replaceTip", getResources().getString(R.string.gps_not_avliable));
                            bundle.putString("cancleText", getResources().getString(R.string.cancle));
                            bundle.putString("sureText", getResources().getString(R.string.ok));
                            Intent intent = new Intent(getApplicationContext(), DelDialog.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,GPS);
                        } else {
                            // A provider is available, so auto-run is enabled and saved.
                            sendAlertManager();
                        }
                    } else {
                        open = false;
                        savaDatabase();
                        GLog.v("LZP", "isChecked:"+isChecked);
                    }
                    list.setVisibility(open? View.VISIBLE : View.GONE);
                    
                    ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
                    // Scrolls near the top after the list is shown or hidden, matching what
                    // onWindowFocusChanged does.
                    scrollView.scrollTo(10, 10);
                }
            }
        });
        
        ImageButton bakcBtn = (ImageButton) findViewById(R.id.backBtn);
        bakcBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Re-saves the current scene and on/off flag on every resume, including right after
        // onCreate. Corrections made there, such as being forced off with no provider, therefore
        // reach the schema; unlike savaDatabase, this does not restart the service.
        SchemaModel model = new SchemaModel();
        model.setSenceName(scenceName);
        model.setTrunOn((open==true)?1:0);
        
        SchemaManager.getInstance().updateSchemaByModelName(model, (mode==R.string.back_home_model)?"back":"leave");
    }
    
    /**
     * Writes the scene name and on/off flag to the mode's schema row. It shows a failure dialog
     * when the update returns false, then starts the location service with NEED_RELOAD_DATA so it
     * reloads its data. The service is started whether or not the update succeeded.
     */
    private void savaDatabase(){
        
        SchemaModel model = new SchemaModel();
        model.setSenceName(scenceName);
        model.setTrunOn((open==true)?1:0);
        
        if(!SchemaManager.getInstance().updateSchemaByModelName(model, (mode==R.string.back_home_model)?"back":"leave")){
            Bundle bundle = new Bundle();
            bundle.putString("replaceTip", getResources().getString(R.string.zq_add_camera_failed));
            bundle.putString("cancleText", getResources().getString(R.string.ok));
            Intent intent = new Intent(getApplicationContext(), CustomDialog.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        
        Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
        Intentservice.putExtra("NEED_RELOAD_DATA", true);
        startService(Intentservice);
    }
    
    /**
     * Sets auto-run on, saves it, then calls setTimer(3) on the application object.
     */
    private void sendAlertManager() {
        open = true;
        savaDatabase();
        iSmartApplication.getApp().setTimer(3);
    }
    
    
    /**
     * For any request, a result code other than CustomDialog.RESULTCODE turns the switch off. With
     * that code, each request code gets its own action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == CustomDialog.RESULTCODE){
            if(requestCode == GPS){
                ConvertUtils.turnOnGPS(this);
            }else if(requestCode == WIFI){
                ConvertUtils.turnOnWIFI(this);
            }else if(requestCode == SAVE){
                
            }else if(requestCode == SAVE_HOME_LOCATION){
                // Starts the service with SAVE_GMAC_LOCATION set, then enables and saves auto-run.
                Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
                Intentservice.putExtra("SAVE_GMAC_LOCATION", true);
                startService(Intentservice);
                sendAlertManager();
            }else if(requestCode == SAVA_FAILED){
                // The no-scenes dialog was acknowledged, and auto-run cannot stay on without
                // scenes.
                open=false;
                switchBtn.setChecked(open);
            }
            
        }else{
            open=false;
            switchBtn.setChecked(open);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.scrollTo(10, 10);
    }
    
    /**
     * Pairs a scene with whether it is the one chosen for this mode.
     */
    private class SceneModelUnion{
        public SceneModel model;
        public boolean selected = false;
    }
    
    /**
     * Looks up the scene name as a field name in R.string and returns that resource's localized
     * text. If the field is missing or the lookup fails, the exception is swallowed and the name
     * comes back unchanged.
     */
    private String replaceString(String name){
        int id;
        String nameTemp = name;
        try {
            Class<R.string> res = R.string.class;
            Field field;
            field = res.getField(name);
            id = field.getInt(null);
            nameTemp = getString(id);
        } catch (Exception e) {
        }
        return nameTemp;
    }
    
    /**
     * Adapter over sceneUnion that builds each row from the wrapper at its position; onItemClick
     * also works from the position alone.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return sceneUnion.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Reuses the recycled row's ViewHolder, so the child view lookups happen only when a
            // row is first inflated.
            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SenceAutoExcuteModelActivity.this).inflate(R.layout.zq_sence_auto_item, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.imageFlag = (ImageView) convertView.findViewById(R.id.image_flag);
                viewHolder.perent = (RelativeLayout) convertView.findViewById(R.id.parent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // The scene's image value is turned into text, parsed as an integer and used as the
            // index into icons.
            int icon = Integer.valueOf(sceneUnion.get(position).model.getImg().toString());
            
            viewHolder.image.setImageResource(icons[icon]);
            viewHolder.text.setText(replaceString(sceneUnion.get(position).model.getName()));
            viewHolder.imageFlag.setVisibility(sceneUnion.get(position).selected?View.VISIBLE:View.INVISIBLE);
            
            // Chooses a top, bottom or middle background by position so the rows form one grouped
            // block. With a single row, position 0 takes the top background.
            if(position == 0){
                viewHolder.perent.setBackgroundDrawable(getResources().getDrawable(R.drawable.zq_setting_top));
            } else if (position == sceneUnion.size()-1) {
                viewHolder.perent.setBackgroundDrawable(getResources().getDrawable(R.drawable.zq_setting_bottom));
            } else {
                viewHolder.perent.setBackgroundDrawable(getResources().getDrawable(R.drawable.zq_setting_mid));
            }
            
            return convertView;
        }
        
        private class ViewHolder{
            ImageView image;
            TextView  text;
            ImageView imageFlag;
            RelativeLayout perent;
            
        }
    }
    
    /**
     * Clears every flag, selects the tapped row, redraws and saves; arg2 is the row's position in
     * sceneUnion.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        for(int i = 0;i<sceneUnion.size();i++){
            sceneUnion.get(i).selected = false;
        }
        
        sceneUnion.get(arg2).selected = true;
        scenceName = sceneUnion.get(arg2).model.getName();
        
        adapter.notifyDataSetChanged();
        
        // Each tap saves and restarts the service with the reload flag, even when the already
        // chosen scene is tapped again.
        savaDatabase();
    }
}
