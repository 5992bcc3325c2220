package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.settings.AddProductDeviceActivity;
import com.zalnelin.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A product's code typed by hand is looked up in the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = iSmartApplication.class)
public class ManuallyEnterCodeActivityTest {

	@Test
	public void aTypedCodeOpensTheProductItStandsFor() throws Exception {
		CloudServer cloud = new CloudServer();
		cloud.start(0, 0);
		String url = System.getProperty("ismart.cloud.url");
		System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
		try {
			ManuallyEnterCodeActivity typed = Robolectric.buildActivity(ManuallyEnterCodeActivity.class).setup().get();
			((EditText) typed.findViewById(R.id.editText)).setText("10001");
			typed.findViewById(R.id.okBtn).performClick();
			for (int i = 0; i < 300 && !typed.isFinishing(); i++) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue(typed.isFinishing());
			Intent add = shadowOf(typed).getNextStartedActivity();
			assertEquals(AddProductDeviceActivity.class.getName(), add.getComponent().getClassName());
			assertEquals("OUTLET", new JSONObject(add.getStringExtra("barcode")).getString("tp"));
		} finally {
			System.setProperty("ismart.cloud.url", url);
			cloud.stop();
		}
	}
}
