/*
 * Activity shown as a dialog that displays the "TipMessage" extra and closes on OK or Back. If a
 * message was passed, OK reports SUCCESS (1) or FAIL (2) as the activity result, according to the
 * "success" extra.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;

public class TipDialog extends Activity{
	private Button ok;
	private TextView tip_text;
	private String message=null;
	private boolean status=false;
	/**
	 * Result codes returned to the caller through setResult when OK is pressed.
	 */
	public static int SUCCESS=1;
	public static int FAIL=2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
        	message=bundle.getString("TipMessage");
        	status=bundle.getBoolean("success");
        }
        init();
	}

	public void init(){
		ok=(Button)findViewById(R.id.btn_sure);
		tip_text=(TextView)findViewById(R.id.tip_text);
		
		// With no message, the layout's own text stays in place.
		if(message!=null){
			tip_text.setText(message);
		}
		
		 ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					case R.id.btn_sure:			
						// Without a message no result is set, so the caller gets the Activity
						// default result instead of SUCCESS or FAIL.
						if(message!=null){
							if(status){
								setResult(SUCCESS);
								}else{
								setResult(FAIL);
							}
						}
						finish();
						break;

					default:
						break;
					}
					
				}
			});
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes without setting a result, so the caller cannot tell it apart from OK with
		// no message.
		finish();
	}
}
