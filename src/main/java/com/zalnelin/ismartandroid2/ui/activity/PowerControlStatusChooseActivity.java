/*
 * Lets the user choose open or close for a timing, starting from the "status" extra (default 1).
 * Tapping a row moves the visible flag, the edit button returns the choice, and back closes with
 * no result.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnelin.ismartandroid2.R;

/**
 * Picks the power state of a timing, 1 open and 0 close. The choice is returned as the
 * "status" byte extra with RESULT_OK.
 */
public class PowerControlStatusChooseActivity extends Activity implements View.OnClickListener
{
	/**
	 * Stays 1 until onCreate applies the extra.
	 */
	byte status = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_status_choose);
		Button bt = (Button) findViewById(R.id.editBtn);
		bt.setOnClickListener(this);
		ImageButton bt1 = (ImageButton) findViewById(R.id.backBtn);
		bt1.setOnClickListener(this);
		findViewById(R.id.open_view).setOnClickListener(this);
		findViewById(R.id.close_view).setOnClickListener(this);
		setStatus(getIntent().getByteExtra("status", (byte)1));
	}

	private void setStatus(byte s){
		status = s;
		// Any value other than 1 shows the close flag. An incoming 2 would display as close, yet
		// it is still returned as 2 unless a row is tapped.
		findViewById(R.id.open_view_flag).setVisibility(s == 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.close_view_flag).setVisibility(s == 1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			// Finishing without setResult gives RESULT_CANCELED and no intent.
			finish();
			break;
		case R.id.editBtn:
			Intent intent = new Intent();
			intent.putExtra("status", status);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.open_view:
			setStatus((byte)1);
			break;
		case R.id.close_view:
			setStatus((byte)0);
			break;
		}
	}
}
