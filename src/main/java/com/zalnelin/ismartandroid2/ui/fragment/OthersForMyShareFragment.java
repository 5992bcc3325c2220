package com.zalnelin.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;

/**
 * 别人共享给我的帐号: the second tab of SharedAccountActivity. It lists the accounts that share with
 * the user, or says that nothing is shared.
 */
public class OthersForMyShareFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.others_for_my_share_fragment, container, false);
		RemoteUserService.requestOthersForMyShare(SharedToOthersFragment.listAccounts(view));
		return view;
	}
}
