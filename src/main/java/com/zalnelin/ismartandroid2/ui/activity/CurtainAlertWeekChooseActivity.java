/*
 * Lets the user pick the weekdays a curtain timer repeats on and returns them as a seven-bit mask.
 * onCreate wires every day row, the back button and the complete button to onClick, which passes
 * the view id to setVisiable; that method both toggles days and handles the two buttons. The
 * incoming "weekly" extra is replayed through the same toggles, so choose and the check marks
 * start out together. Complete returns choose as the "weekly" byte extra with RESULT_OK, while
 * back finishes with no result set.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CurtainAlertWeekChooseActivity extends Activity implements View.OnClickListener
{
	/**
	 * Selected days as bits: 0x1 Sunday, 0x2 Monday, and so on through 0x40 Saturday; no path sets
	 * bit 0x80.
	 */
	byte choose = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_alert_week_choose);
		TextView title= (TextView) findViewById(R.id.title);
		title.setText(R.string.repeat);
		Button bt = (Button) findViewById(R.id.editBtn);
		bt.setText(R.string.complete);
		bt.setOnClickListener(this);
		ImageButton bt1 = (ImageButton) findViewById(R.id.backBtn);
		bt1.setOnClickListener(this);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.sunday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.monday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.tuesday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.wednesday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.thursday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.friday_view);
		relativeLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.saturday_view);
		relativeLayout.setOnClickListener(this);
		// 按传入的星期位掩码预选对应的日期
		byte weekly =getIntent().getByteExtra("weekly",(byte)0);
		if((weekly&0x40)!=0){
			setVisiable(R.id.saturday_view);
		}
		if((weekly&0x20)!=0){
			setVisiable(R.id.friday_view);
		}
		if((weekly&0x10)!=0){
			setVisiable(R.id.thursday_view);
		}
		if((weekly&0x8)!=0){
			setVisiable(R.id.wednesday_view);
		}
		if((weekly&0x4)!=0){
			setVisiable(R.id.tuesday_view);
		}
		if((weekly&0x2)!=0){
			setVisiable(R.id.monday_view);
		}
		if((weekly&0x1)!=0){
			setVisiable(R.id.sunday_view);
		}
	}
	/**
	 * Serves as the click dispatcher for all nine registered views: back and complete finish the
	 * activity, and each day id flips its flag image and bit.
	 */
	private void setVisiable(int id){
		ImageView imageView;
		switch (id)
		{
		case R.id.backBtn:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no "weekly"
			// extra.
			finish();
			break;

		case R.id.editBtn:
			Intent intent = new Intent();
			intent.putExtra("weekly", choose);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.sunday_view:
			imageView = (ImageView) findViewById(R.id.sunday_view_flag);
			// An INVISIBLE flag means the day is off, so the tap turns it on; any other visibility
			// counts as on and turns it off.
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x1;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				// Each clear mask is 0x7f minus the day's bit, so 0x7e drops only Sunday, and
				// clearing a bit already unset leaves choose as it was.
				choose &= 0x7e;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case R.id.monday_view:
			imageView = (ImageView) findViewById(R.id.monday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x2;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				choose &= 0x7d;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case R.id.tuesday_view:
			imageView = (ImageView) findViewById(R.id.tuesday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x4;
				GLog.v("LZP", "choose:"+choose);
			imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				choose &= 0x7b;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case R.id.wednesday_view:

			imageView = (ImageView) findViewById(R.id.wednesday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x8;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				// 0x77 is 0x7f minus 0x8: on choose 0x0a, tapping a shown Wednesday flag gives
				// 0x02, keeping Monday.
				choose &= 0x77;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case R.id.thursday_view:
			imageView = (ImageView) findViewById(R.id.thursday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x10;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				choose &= 0x6f;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}

			break;

		case R.id.friday_view:
			imageView = (ImageView) findViewById(R.id.friday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x20;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				choose &= 0x5f;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}

			break;

		case R.id.saturday_view:
			imageView = (ImageView) findViewById(R.id.saturday_view_flag);
			if (imageView.getVisibility() == android.view.View.INVISIBLE)
			{
				choose |= 0x40;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.VISIBLE);
			} else
			{
				// 0x3f drops Saturday and also bit 0x80, which no path sets anyway.
				choose &= 0x3f;
				GLog.v("LZP", "choose:"+choose);
				imageView.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		}	
	}
	@Override
	public void onClick(View v)
	{
		// Every registered view arrives here, so a new day row or button needs its own case in
		// setVisiable.
		setVisiable(v.getId());
	}

}
