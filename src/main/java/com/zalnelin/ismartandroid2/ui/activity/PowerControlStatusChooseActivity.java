package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnelin.ismartandroid2.R;

/**
 * 选择定时的开/关状态：传入并以 RESULT_OK 返回 byte 型 "status"（1 开，0 关）
 */
public class PowerControlStatusChooseActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_status_choose);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.open_view).setOnClickListener(this);
		findViewById(R.id.close_view).setOnClickListener(this);
		boolean open = getIntent().getByteExtra("status", (byte) 0) == 1;
		findViewById(open ? R.id.open_view_flag : R.id.close_view_flag).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() != R.id.backBtn) {
			Intent intent = new Intent();
			intent.putExtra("status", (byte) (v.getId() == R.id.open_view ? 1 : 0));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
