package com.zalnelin.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.R;

/**
 * 别人共享给我的帐号: the second tab of SharedAccountActivity. The program has no request for shared
 * accounts, so the tab says that nothing is shared.
 */
public class OthersForMyShareFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.others_for_my_share_fragment, container, false);
	}
}
