/*
 * Lets the user type a device code, sends it to a remote code query and, on a positive reply,
 * opens AddProductDeviceActivity with the returned QR code. The OK button and the keyboard's
 * editor action both go through netCheck. netCheck rejects empty input with a toast; otherwise it
 * shows a blocking progress dialog and calls queryCodes. The asynchronous handler dismisses that
 * dialog through the shared progressDialog field, which onDestroy sets to null. A one-shot layout
 * listener places the hint text over the image once the image has a size.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.ui.settings.AddProductDeviceActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ManuallyEnterCodeActivity extends Activity implements View.OnClickListener
{
	private ImageView imgLight;
	private TextView textCode;
	private EditText editText;
	private Button okBtn;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.manuallyentercode_activity) ;
		imgLight = (ImageView)findViewById(R.id.imgLight);
		textCode = (TextView)findViewById(R.id.textCode);
		editText = (EditText)findViewById(R.id.editText);
		okBtn = (Button)findViewById(R.id.okBtn);
		ImageButton backImg = (ImageButton)findViewById(R.id.backBtn);
 		// Runs netCheck for every editor callback without checking the action id, so each one
 		// starts a query; returning false leaves the default editor handling in place.
 		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
			{		
				netCheck();
				return false;
			}
		});
		// Center the hint text horizontally over the image once its size is known
		imgLight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() 
			{
				int[] location = {0, 0};
				int height = imgLight.getHeight();
				int width = imgLight.getWidth();
				imgLight.getLocationOnScreen(location);
				AbsoluteLayout.LayoutParams lParams = null;
				// The listener removes itself before positioning, so the text is placed only on
				// the first layout pass.
				imgLight.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Paint paint = new Paint();
				paint.setStrokeWidth(0);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setTextSize(getResources().getDimension(R.dimen.manually_enter_code_activity));

				// The hint is measured with the same typeface and size, so its pixel width can be
				// used to center it.
				float tempWidth = paint.measureText(getString(R.string.enter_code));
				
				lParams = (AbsoluteLayout.LayoutParams)textCode.getLayoutParams();
				
				// Example: an image 600 wide with text 200 wide gives x = 300 - 100 = 200; an
				// image 400 high gives y = 298. Both values are relative to the AbsoluteLayout,
				// not to the screen location read above.
				lParams.x= (int) ((width/2) - tempWidth/2);
				lParams.y= (int) (height*0.745);
				
				textCode.setLayoutParams(lParams);
				textCode.setVisibility(View.VISIBLE);
			}
		});
 		backImg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imgLight = null;
		textCode = null;
		editText = null;
		okBtn = null;
		// Once progressDialog is null, a late network callback skips the dismiss.
		progressDialog = null;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.backBtn:
			finish();
			break;
		case R.id.okBtn:
			netCheck();
			break;
		}
	}
	private void netCheck()
	{
		// Only an empty string is rejected; input that is all spaces is sent unchanged.
		if (editText.getText().toString().equals("")) 
		{
			Toast.makeText(getApplicationContext(),R.string.zq_code_query,
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The dialog is indeterminate and cannot be cancelled, so only a server reply closes
			// it.
			progressDialog =ProgressDialog.show(ManuallyEnterCodeActivity.this,
					getResources().getString(R.string.zq_code_query),
					getResources().getString(R.string.please_wait), true, false);
			RemoteDeviceControlService.getinstance().queryCodes(editText.getText().toString(),
					new AsyncHttpResponseHandler() 
			{
				@Override
				public void onFailure(Throwable error,String content) 
				{
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.load_fail,
							Toast.LENGTH_LONG).show();
				}
				@Override
				public void onSuccess(int statusCode, String content) 
				{
					try {
						// The dialog is dismissed before parsing, so a malformed reply still
						// closes it. A JSONException, including a missing "result", is only logged
						// and shows no toast. The field is null once the screen is destroyed.
						if (progressDialog != null)
							progressDialog.dismiss();
						JSONObject object = new JSONObject(content);
						boolean result = object.getBoolean("result");
						if (result == true) 
						{
							// The reply is parsed a second time to read qrCode, which is passed as
							// the "barcode" extra. finish() takes this screen off the stack, so
							// Back from the next screen skips it.
							content = new JSONObject(content).
									getString("qrCode");
							Intent intent = new Intent();
							intent.putExtra("barcode", content);
							intent.setClass(ManuallyEnterCodeActivity.this,
									AddProductDeviceActivity.class);
							startActivity(intent);
							finish();
						} else 
						{
							Toast.makeText(getApplicationContext(),
									R.string.device_not_exist,
									Toast.LENGTH_LONG).show();

						}


					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			});
		}
	}
}
