/*
 * Asks for a name for a gateway. Once the name passes the checks, it opens AssociateRoomActivity
 * with that name plus the gateway address, IP and port from the incoming extras. An empty field
 * falls back to the default_gate string, while a typed name must pass Constant.checkDeviceName for
 * the current country. Either name is rejected with a toast when a gateway or device already uses
 * it. The activity registers itself with the application in onCreate, and the ignore link finishes
 * it.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

public class AddBoxActivity extends Activity implements OnClickListener {

	private EditText boxEditText;
	private int gateport;
	/**
	 * Gateway details from the extras, passed on unchanged to the next screen; they stay null or 0
	 * when there are no extras.
	 */
	private byte[] gateaddr;
	private String gateipaddr;
	private int bindBoxSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);
		iSmartApplication app = (iSmartApplication) getApplication();
		app.setBoxActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {

			gateaddr = bundle.getByteArray("gateaddr");
			gateipaddr = bundle.getString("gateipaddr");
			gateport = bundle.getInt("gateport");

			GLog.d("TAG", "gateaddr ======= " + gateaddr + "  gateipaddr==== "
					+ gateipaddr + "   gateport===== " + gateport
					+ " bindBoxSize===" + bindBoxSize);
		}


		initView();
	}

	private void initView() {

		Button nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		boxEditText = (EditText) findViewById(R.id.box_name_edit);

		TextView ignoreView = (TextView) findViewById(R.id.ignore_gateway);
		ignoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.next_btn:
			gotoActivity();
			break;
		}
	}

	private void gotoActivity() {

		Bundle bundle = new Bundle();
		String title = null;

		// Empty input uses the default name, which goes through the duplicate check but not
		// through checkDeviceName.
		if (boxEditText.getText().toString().equals("")) {
			title = getResources().getString(
					R.string.default_gate);
			if (isHasBoxName(title)) {
				Toast.makeText(AddBoxActivity.this,
						getResources().getString(R.string.same_device),
						Toast.LENGTH_SHORT).show();
				return;
			}
			bundle.putString("boxTitle", title);

		} else {
			title = boxEditText.getText().toString();
			String country = getResources().getConfiguration().locale
					.getCountry();
			if (Constant.checkDeviceName(
					(iSmartApplication) (getApplication()), country, title)) {
				if (isHasBoxName(title)) {
					Toast.makeText(AddBoxActivity.this,
							getResources().getString(R.string.same_device),
							Toast.LENGTH_SHORT).show();
					return;
				}
				bundle.putString("boxTitle", title);
			} else {
				// A name rejected by checkDeviceName stops here without opening the next screen.
				return;
			}
		}

		bundle.putByteArray("gateaddr", gateaddr);
		bundle.putString("gateipaddr", gateipaddr);
		bundle.putInt("gateport", gateport);

		Intent i = new Intent(AddBoxActivity.this, AssociateRoomActivity.class);
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * 判断是否已经存在相同名称的网关或设备
	 * 
	 * @param name
	 *            名称
	 * @return 是否已存在
	 */
	private boolean isHasBoxName(String name) {

		boolean lockFlag = !(GatewayManager.getInstance().getGatewayByName(name) == null);
		// The device lookup runs only when no gateway has the name, so a gateway match returns
		// true without querying devices.
		boolean deviceLockFlag = !lockFlag && !(DeviceManager.getInstance().getDeviceByName(name) == null);
		return lockFlag || deviceLockFlag;
	}
}
