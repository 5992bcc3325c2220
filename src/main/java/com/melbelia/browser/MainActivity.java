/*
 * Hosts one shop fragment in the fl_notice_list_container view and passes it the login name and
 * password from the launching intent as arguments. The fragment is created and added only on a
 * fresh start. When savedInstanceState is present, the fragment manager restores the fragment and
 * lexiagnFragment stays null. Fragments are looked up by tag, and only "brower" maps to anything.
 */
package com.melbelia.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.melbelia.browser.util.MResource;

public class MainActivity extends FragmentActivity {

    private FragmentManager mFragMgr;
    private FragmentTransaction transaction;

    private MelbeLiaShopFragment lexiagnFragment;

    private Button door_brower_btn, door_menu_btn;
    private MResource mResource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResource = new MResource(getApplicationContext());
        setContentView(mResource.getLayout("activity_main"));

        mFragMgr = getSupportFragmentManager();

        Intent intent = getIntent();
        String login_name = intent.getStringExtra("shop_loginName");
        String login_pwd = intent.getStringExtra("shop_loginPwd");

        // Skips setup when the loaded layout has no container view.
        if (findViewById(mResource.getId("fl_notice_list_container")) != null) {
            if (savedInstanceState == null) {
                lexiagnFragment = new MelbeLiaShopFragment();
                Bundle args = new Bundle();
                args.putString("shop_loginName", login_name);
                args.putString("shop_loginPwd", login_pwd);
                lexiagnFragment.setArguments(args);
                showFragments("brower", true);
            }
        }
    }

    /**
     * Ignores its argument and always replaces the container with the "brower" fragment.
     */
    private void showFragments(String tag) {
        showFragments("brower", false);
    }

    private void showFragments(String tag, boolean isFirst) {

        FragmentTransaction trans = mFragMgr.beginTransaction();
        // The first show adds the fragment; later shows replace whatever the container holds.
        if (isFirst) {
            trans.add(mResource.getId("fl_notice_list_container"), getFragmentByTag(tag), tag);
        } else {
            trans.replace(mResource.getId("fl_notice_list_container"), getFragmentByTag(tag), tag);
        }
        trans.commit();
    }

    private Fragment getFragmentByTag(String tag) {
        Fragment frag = null;
        // Any other tag yields null.
        if ("brower".equals(tag)) {
            frag = lexiagnFragment;
        }
        return frag;
    }
}
