/*
 * Lets the user name a location and bind it to one gateway. The coordinates and the default
 * Chinese and English names come from the intent extras. The text field edits the names that will
 * be saved, and the gateway choices come from GatewayManager, with the first one selected by
 * default. The edit button writes the location to the chosen gateway, updates schema data for its
 * MAC, returns that MAC as the result and starts the location service with a reload flag.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationBindGatewayActivity extends Activity implements
		View.OnClickListener {
	private EditText locationAddress;
        /**
         * Longitude, latitude and altitude are copied unchanged into the saved BoxModel.
         */
        String longitude;
	String latitude;
	String altitude;
	/**
	 * nameCN and nameEN are the defaults from the intent. The Self pair are the values saved, and
	 * they start equal to the defaults.
	 */
	String  nameCN; 
	String  nameSelfCN;
	String  nameEN;
	String  nameSelfEN;
	private ComboCameraBox gateWayView;
	private List<BoxModel> boxes;
	private List<Map<String, String>> gateWayMap;
	private String chooseedGmac;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_bind_get_way);
		longitude = this.getIntent().getExtras().getString("longitude");
		latitude = this.getIntent().getExtras().getString("latitude");
		altitude = this.getIntent().getExtras().getString("altitude");
		nameCN = this.getIntent().getExtras().getString("nameCN");
		nameSelfCN = nameCN;
		nameEN = this.getIntent().getExtras().getString("nameEN");
		nameSelfEN = nameEN;
		((TextView)findViewById(R.id.title)).setText(R.string.location);
		locationAddress = (EditText) findViewById(R.id.loaction);
		// The field starts with the name in the device language, as both hint and text, so an
		// emptied field still shows the default.
		if (ConvertUtils.isChineseLanguage(this)) {
			locationAddress.setHint(nameCN);
			locationAddress.setText(nameCN);
		} else {
			locationAddress.setHint(nameEN);
			locationAddress.setText(nameEN);
		}
		locationAddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field restores the passed names. Any other edit copies the text
				// into the names. The same text is used for both languages.
				if(s.length()==0){
					nameSelfCN=nameCN ;
					nameSelfEN=nameEN ;
				}else{
					if(s.length()>0){
						nameSelfCN=s.toString();
						nameSelfEN=s.toString();
					}
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button conpleteView = (Button)findViewById(R.id.editBtn);
		conpleteView.setOnClickListener(this);
		boxes = GatewayManager.getInstance().getAllGateway();
		gateWayMap = new ArrayList<Map<String,String>>();
		// Each gateway becomes a string map. A row's position in gateWayMap must match its row in
		// the combo box, because the click listener indexes by position.
		for (BoxModel boxmodel : boxes) {
			gateWayMap.add(boxmodel.getModelMap());
		}
		gateWayView = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
		gateWayView.setContents(getResources().getString(R.string.choose_gateway));
		gateWayView.setContents(gateWayMap,0);;
		// Defaults to the first gateway, so saving works without an explicit choice; the value
		// stays null when there are no gateways.
		if(gateWayMap.size()>0){
			chooseedGmac = gateWayMap.get(0).get("boxId");
		}
		gateWayView.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes gateWayMap, so the list must not change after it is
				// handed to the combo box.
				chooseedGmac = gateWayMap.get(position).get("boxId");
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// Saving is blocked when there is no gateway or none has been chosen.
			if(gateWayMap.size()<1||null==chooseedGmac){
				Toast.makeText(this, R.string.please_add_a_gateway, Toast.LENGTH_SHORT).show();;
				return ;
			}
			BoxModel boxmodel  = new BoxModel(); 
			boxmodel.setLongitude(longitude);
			boxmodel.setLatitude(latitude);
			boxmodel.setAltitude(altitude);
			boxmodel.setAddressCN(nameSelfCN);
			boxmodel.setAddressEN(nameSelfEN);
			// isSaved is only logged; the screen still returns RESULT_OK whatever it holds.
			boolean isSaved = GatewayManager.getInstance().updateBoxLocation(boxmodel,chooseedGmac);
			SchemaModel model = new SchemaModel();
			model.setGwMac(chooseedGmac);
			SchemaManager.getInstance().updateAllData(model);
			
			GLog.v("LZP", "isSaved:"+isSaved+" chooseedGmac:"+chooseedGmac+" longitude:"+" nameCN:"+nameSelfCN+" nameEN:"+nameSelfEN);
			// The caller receives the chosen MAC under "chooseedGmac". The service is started with
			// NEED_RELOAD_DATA set to true after the gateway and schema updates, before the screen
			// closes.
			Intent intent = new Intent();
			intent.putExtra("chooseedGmac", chooseedGmac);
			setResult(RESULT_OK, intent);
		  Intent Intentservice = new Intent(this,SenceAutoExcuteByLocationService.class);
		  Intentservice.putExtra("NEED_RELOAD_DATA", true);
		  this.startService(Intentservice);

			finish();
			break;
		default:
			break;
		}
		
	}
}
