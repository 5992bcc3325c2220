/*
 * Shows a title-less screen with a back button and a radio group that swaps one of two fragments
 * into the container view. A fresh start adds the "shared to others" fragment. After that, each
 * checked radio button replaces whatever the container holds. Each fragment is created lazily on
 * first use and then reused, and every change starts and commits its own transaction in the shared
 * field.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.fragment.OthersForMyShareFragment;
import com.zalnelin.ismartandroid2.ui.fragment.SharedToOthersFragment;

public class SharedAccountActivity extends FragmentActivity {
	private FragmentTransaction transaction;// fragment控制

	private RadioGroup radioGroup;

	// 我共享给别人的fragment
	private SharedToOthersFragment sharedToOthersFragment;
	// 别人共享给我的fragment
	private OthersForMyShareFragment othersForMyShareFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shared_account_layout);
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 初始化控件
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);

		// 切换fragment
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		// 设置标签页中的内容
		if (arg0 == null) {
			initTabContent();
		}
	}

	/**
	 * 初始化标签页中的内容（显示fragment碎片）
	 */
	private void initTabContent() {
		// 获取fragment管理器
		transaction = getSupportFragmentManager().beginTransaction();
		// Kept non-null across tab switches so the same instance is swapped back in instead of
		// being rebuilt.
		if (sharedToOthersFragment == null) {
			sharedToOthersFragment = new SharedToOthersFragment();
		}
		// 通过事物开始添加fragment碎片
		transaction.add(R.id.container, sharedToOthersFragment);
		// 提交事物
		transaction.commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 导航栏点击监听
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_to_shared:
				// 实例化fragment事务管理器，可以进行添加，移除，替换一系列的fragment操作
				transaction = getSupportFragmentManager().beginTransaction();
				if (sharedToOthersFragment == null) {
					sharedToOthersFragment = new SharedToOthersFragment();
				}
				// 替换容器中的fragment
				transaction
						.replace(R.id.container, sharedToOthersFragment);
				// 提交事务
				transaction.commit();
				break;
			case R.id.radio_for_shared:
				transaction = getSupportFragmentManager().beginTransaction();
				if (othersForMyShareFragment == null) {
					othersForMyShareFragment = new OthersForMyShareFragment();
				}
				transaction
						.replace(R.id.container, othersForMyShareFragment);
				transaction.commit();
				break;
			// Any other checked id leaves the container as it is.
			default:
				break;
			}

		}
	};

}
