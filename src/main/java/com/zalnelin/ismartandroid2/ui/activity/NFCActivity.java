/*
 * Runs a scene stored on an NFC tag. onCreate finishes at once with a toast if the device has no
 * NFC adapter or NFC is disabled. onResume reads the tag only when the launching intent is an NDEF
 * discovery and the network service is connected; otherwise it finishes. readTag decodes the
 * payload of the first record of the first NDEF message as UTF-8, lets SceneDevice parse it into
 * actions and sends them with the service's current sequence value, then always finishes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.SceneDevice;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NFCActivity extends Activity {
	private NetworkServiceConnector mNetService;
	NfcAdapter nfcAdapter; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetService = NetworkServiceConnector.getInstance(getApplicationContext());
		nfcAdapter  = NfcAdapter.getDefaultAdapter(this);  
		if (nfcAdapter  == null) {  
		    GLog.d("xgw", "设备不支持NFC！");  
		    Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_SHORT).show();  
		    finish();  
		    return;  
		}  
		if (!nfcAdapter .isEnabled()) {  
			GLog.d("xgw", "请在系统设置中先启用NFC功能！");  
		    Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();  
		    finish();  
		    return;  
		}  
	}
	@Override
	protected void onResume() {
		super.onResume();
 		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())){
 			if(!mNetService.isConnected()){
 				finish();
 			}else{
 				readTag(getIntent());
 			}
 		}
	}
	
	//读取NFC
	public void readTag(Intent intent){
		Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage mNdefMsg = (NdefMessage) parcelables[0];  
		NdefRecord mNdefRecord = mNdefMsg.getRecords()[0];  
		
		String readResult;
		if (mNdefRecord != null) {  
			try {  
				readResult = new String(mNdefRecord.getPayload(), "UTF-8");  
		        GLog.d("xgw", readResult);
				SceneDevice sd = new SceneDevice(this);
				List<SceneDevice.DeviceData> sceneActions = sd.getSceneAction(readResult);
				GLog.d("xgw", "场景动作个数："+sceneActions.size());
				sd.sendSceneCmd(sceneActions, mNetService.getSeqH(), false);
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();
	        }
		}
	    finish();
	}
}
