/*
 * Binds a location received in the intent extras (coordinates plus Chinese and English names) to
 * one chosen gateway. The name for the current language is shown in an editable field, and a
 * dropdown lists all gateways with the first one preselected. Pressing complete stores the
 * location on the chosen gateway, updates the schema data with that gateway's MAC, and returns the
 * MAC as the activity result. It then restarts the location scene service with a reload flag and
 * closes.
 */
package com.evsabex.ismartandroid2.ui.activity;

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

import com.evsabex.ismartandroid2.manager.GatewayManager;
import com.evsabex.ismartandroid2.manager.SchemaManager;
import com.evsabex.ismartandroid2.model.BoxModel;
import com.evsabex.ismartandroid2.model.SchemaModel;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationBindGatewayActivity extends Activity implements
		View.OnClickListener {

	private EditText locationAddress;
	/**
	 * Coordinates are kept as received and copied unchanged onto the saved gateway.
	 */
	String longitude;
	String latitude;
	String altitude;
	String nameCN;
	String nameEN;
	/**
	 * The names actually saved start equal to the received names and are replaced by any text the
	 * user types.
	 */
	String nameSelfCN;
	String nameSelfEN;
	/**
	 * One map per gateway, in getAllGateway order, so a dropdown position indexes both this list
	 * and its "boxId" MAC.
	 */
	private List<Map<String, String>> gateWayMap;

	private ComboCameraBox gateWayView;

	private List<BoxModel> boxes;

	/**
	 * MAC of the selected gateway; it stays null when there are no gateways.
	 */
	private String chooseedGmac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_bind_get_way);
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
		altitude = getIntent().getExtras().getString("altitude");
		nameCN = getIntent().getExtras().getString("nameCN");
		nameSelfCN = nameCN;
		nameEN = getIntent().getExtras().getString("nameEN");
		nameSelfEN = nameEN;

		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText(R.string.location);
		locationAddress = (EditText) findViewById(R.id.loaction);
		// The language only picks which name is displayed; typed text is later stored for both
		// languages.
		if (ConvertUtils.isChineseLanguage(this)) {
			locationAddress.setHint(nameCN);
			locationAddress.setText(nameCN);
		} else {
			locationAddress.setHint(nameEN);
			locationAddress.setText(nameEN);
		}
		locationAddress.addTextChangedListener(new TextWatcher() {

			// Clearing the field falls back to the geocoded names. Any other change copies
			// the text into both custom names.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field falls back to the received names, so an empty name is never
				// saved.
				if (s.length() == 0) {
					nameSelfCN = nameCN;
					nameSelfEN = nameEN;
				} else if (s.length() > 0) {
					nameSelfCN = s.toString();
					nameSelfEN = s.toString();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button conpleteView = (Button) findViewById(R.id.editBtn);
		conpleteView.setOnClickListener(this);
		boxes = GatewayManager.getInstance().getAllGateway();
		gateWayMap = new ArrayList<Map<String, String>>();
		for (final BoxModel boxModel : boxes) {
			gateWayMap.add(boxModel.getModelMap());
		}
		gateWayView = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
		gateWayView
				.setContents(getResources().getString(R.string.choose_gateway));
		gateWayView.setContents(gateWayMap, 0);
		// Matches the dropdown's initial first entry, so saving without touching it uses the first
		// gateway.
		if (gateWayMap.size() > 0) {
			chooseedGmac = gateWayMap.get(0).get("boxId");
		}
		gateWayView
				.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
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
			// Both checks stop a save when no gateway can be targeted.
			if (gateWayMap.size() < 1 || chooseedGmac == null) {
				Toast.makeText(this, R.string.please_add_a_gateway, Toast.LENGTH_SHORT).show();
			} else {
				// Only the location fields are set; updateBoxLocation applies them to the gateway
				// with this MAC. Its result is only logged, and the flow continues either way.
				BoxModel boxmodel = new BoxModel();
				boxmodel.setLongitude(longitude);
				boxmodel.setLatitude(latitude);
				boxmodel.setAltitude(altitude);
				boxmodel.setAddressCN(nameSelfCN);
				boxmodel.setAddressEN(nameSelfEN);
				boolean isSaved = GatewayManager.getInstance().updateBoxLocation(
						boxmodel, chooseedGmac);

				// The schema update carries only the gateway MAC.
				SchemaModel model = new SchemaModel();
				model.setGwMac(chooseedGmac);
				SchemaManager.getInstance().updateAllData(model);
				GLog.v("LZP",
						"isSaved:" + isSaved + " chooseedGmac:" + chooseedGmac
								+ " longitude:" + " nameCN:" + nameSelfCN
								+ " nameEN:" + nameSelfEN);
				// The caller receives the chosen MAC together with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("chooseedGmac", chooseedGmac);
				setResult(RESULT_OK, intent);
				
				// NEED_RELOAD_DATA tells the location service to reload its data after the change.
				Intent Intentservice=new Intent(this, SenceAutoExcuteByLocationService.class);
				Intentservice.putExtra("NEED_RELOAD_DATA", true);
				this.startService(Intentservice);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
