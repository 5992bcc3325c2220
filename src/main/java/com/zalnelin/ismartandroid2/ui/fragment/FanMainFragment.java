/*
 * Holds five fan control buttons. Each long press passes the pressed button's tag string to
 * showReDialog on the activity supplied through setDeviceAc. setAlpha applies one flag to all five
 * buttons through that same activity, and a content string round-trips through the saved instance
 * state under KEY_CONTENT.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.activity.FanDeviceActivity;
import com.zalnelin.ismartandroid2.utils.GLog;

public class FanMainFragment extends Fragment implements View.OnLongClickListener
{
	private static final String KEY_CONTENT = "TVMainFragment";
	private ImageButton fanPowerBtn;
	private ImageButton fanMovingBtn;
	private ImageButton fanWind1Btn;
	private ImageButton fanWind2Btn;
	private ImageButton fanWind3Btn;
	public FanDeviceActivity ac;
    iSmartApplication isapp;
    Handler myHandler;
	/**
	 * Must be called before any long press or setAlpha call, since both use the stored activity
	 * without a null check.
	 */
	public void setDeviceAc(FanDeviceActivity ac)
	{
		this.ac = ac;
	}


	private String mContent = "???";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GLog.v(KEY_CONTENT, "onCreate");
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT))
		{
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		GLog.v(KEY_CONTENT, "onCreateView");
        isapp = (iSmartApplication) getActivity().getApplication();
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.device_fan_main_fragment, container, false);
		
		fanPowerBtn = (ImageButton) root.findViewById(R.id.fan_power_btn);
		fanPowerBtn.setOnLongClickListener(this);
		fanMovingBtn = (ImageButton) root.findViewById(R.id.fan_moving_btn);
		fanMovingBtn.setOnLongClickListener(this);
		fanWind1Btn = (ImageButton) root.findViewById(R.id.fan_wind1_btn);
		fanWind1Btn.setOnLongClickListener(this);
		fanWind2Btn = (ImageButton) root.findViewById(R.id.fan_wind2_btn);
		fanWind2Btn.setOnLongClickListener(this);
		fanWind3Btn = (ImageButton) root.findViewById(R.id.fan_wind3_btn);
		fanWind3Btn.setOnLongClickListener(this);

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}


	@Override
	public boolean onLongClick(View view)
	{
		// Each button needs a tag set in the layout, since the tag's string form is what
		// identifies the button to the dialog.
		String btn =  view.getTag().toString();
		GLog.d("TAG", "power btn onLongClick.....................btn==" + btn);
		ac.showReDialog(btn);
		// Returning false leaves the long press unconsumed, so the framework does not suppress
		// other handling of the touch.
		return false;
	}
	
	public  void setAlpha(boolean enSet)
	{
		ac.setAlpha(fanPowerBtn, enSet);
		ac.setAlpha(fanMovingBtn, enSet);
		ac.setAlpha(fanWind1Btn, enSet);
		ac.setAlpha(fanWind2Btn, enSet);
		ac.setAlpha(fanWind3Btn, enSet);
	}

}
