/*
 * Hosts the main screen: a row of radio-button tabs swaps home, scene, shop and setting fragments
 * into one container through a FragmentPagerAdapter keyed by the buttons' view IDs, while the
 * voice tab opens its own activity. It also runs gateway discovery. RefreshGateOnlineStatus
 * broadcasts a query packet, then callbackSuccess or callbackFail either opens AddBoxActivity for
 * an unbound gateway or dismisses the caller's dialog and optionally shows a no-network notice.
 * The progressDialog, showToast and isAlreadIntentAddBoxPage fields carry state from the request
 * to those callbacks.
 */
package com.zalnelin.ismartandroid2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.networkingProtocol.DeviceDefines;
import com.zalnelin.ismartandroid2.ui.activity.AddBoxActivity;
import com.zalnelin.ismartandroid2.ui.activity.BaseControlActivity;
import com.zalnelin.ismartandroid2.ui.activity.SyncActivity;
import com.zalnelin.ismartandroid2.ui.activity.VoiceControlActivity;
import com.zalnelin.ismartandroid2.ui.fragment.HomeContentfragment;
import com.zalnelin.ismartandroid2.ui.fragment.SceneFragment;
import com.zalnelin.ismartandroid2.ui.fragment.SettingFragment;
import com.zalnelin.ismartandroid2.ui.widge.CustomDialog;
import com.zalnelin.ismartandroid2.ui.widge.CustomerDialog;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.melbelia.browser.MelbeLiaShopFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The same tab buttons feed both listeners: checked changes swap fragments, and clicks record the
 * tab or launch voice control.
 */
public class MainActivity extends BaseControlActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private FrameLayout mContainer;
    /**
     * Home, scene, setting and mall switch fragments through onCheckedChanged; tabVoice only has a
     * click listener.
     */
    private RadioButton tabHome, tabMall, tabScene, tabSetting, tabVoice;
    public CompoundButton currentButtonView;
    /**
     * Application object shared across activities; its newVersion and isJustOpen flags steer the
     * startup prompts and the first gateway refresh.
     */
    iSmartApplication isapp;

    /**
     * Dialog handed in by the caller of RefreshGateOnlineStatus; null means the refresh runs
     * silently, and the discovery callbacks dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long firstime = 0;

    /**
     * Set on each refresh; when true, the first no-new-gateway outcome posts the notice and then
     * clears the flag, so the notice appears only once.
     */
    private boolean showToast;

    private Context mContext;
    private static final String TAG = "MainActivity";

    /**
     * Holds a tab's view ID rather than an index; it stays 0 until a tab is clicked, and onResume
     * treats 0 like home.
     */
    private int currentTabId = 0;//记录当前tab位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLog.d("sky", "oncreat");

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        isapp = (iSmartApplication) getApplication();
        setContentView(R.layout.activity_main);
        // initView clicks the home tab, so the home fragment is added here before mContext is
        // assigned; nothing that click triggers reads mContext.
        initView();
        mContext = this;
        // Turns off automatic activity duration tracking, so page timing comes from the
        // onPageStart and onPageEnd calls in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        // Paired with the unregisterReceiver call in onDestroy.
        registerLanguageChange();
        SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // A pending sync prompt takes priority: when local data changed, the update notice is
        // skipped on this launch even if isapp.newVersion is set.
        if (mPreferences.getBoolean("localDataChanged", false)) {
            showUpLoadLocalData();
        } else {
            if (isapp.newVersion) {
                showUpdateDialog();
            }
        }
        //getuisdk
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
        GLog.d(TAG, "onresume");
        //重新选中当前tab
        switch (currentTabId) {
            case R.id.radio_scene:
                tabScene.performClick();
                break;
            case R.id.radio_market:
                tabMall.performClick();
                break;
            case R.id.radio_setting:
                tabSetting.performClick();
                break;
            // Covers both 0 and radio_home.
            default:
                tabHome.performClick();
        }

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Passing no dialog and false runs the refresh silently. Flipping isJustOpen afterwards
        // limits this to the first service connection in the app process, because the flag lives
        // on the application object.
        if (isapp.isJustOpen) {//刚打开应用时需要更新网关连接或断线状态
            RefreshGateOnlineStatus(null, false);

            isapp.isJustOpen = !isapp.isJustOpen;
        }
    }

    /**
     * Page name reported to the analytics page start and end calls.
     */
    private final String mPageName = "MainActivity";

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
        GLog.d("sky", "onpause");
    }

    /**
     * Looks up the five tab buttons and wires the listeners: checked-change on the four fragment
     * tabs and clicks on all five. It then clicks home so a fragment is visible from the start.
     */
    private void initView() {
        tabHome = (RadioButton) findViewById(R.id.radio_home);
        tabScene = (RadioButton) findViewById(R.id.radio_scene);
        tabSetting = (RadioButton) findViewById(R.id.radio_setting);
        tabVoice = (RadioButton) findViewById(R.id.radio_voice);
        tabMall = (RadioButton) findViewById(R.id.radio_market);

        mContainer = (FrameLayout) findViewById(R.id.container);
        tabHome.setOnCheckedChangeListener(this);
        tabScene.setOnCheckedChangeListener(this);
        tabSetting.setOnCheckedChangeListener(this);
        tabMall.setOnCheckedChangeListener(this);
        tabVoice.setOnClickListener(this);
        tabMall.setOnClickListener(this);

        tabHome.setOnClickListener(this);
        tabScene.setOnClickListener(this);
        tabSetting.setOnClickListener(this);
        tabHome.performClick();
    }

    /**
     * Serves only as a fragment cache and transaction helper for a FrameLayout, not a ViewPager.
     * The position argument is a tab's view ID and becomes part of the fragment tag, so each tab's
     * fragment is built once and reattached on later selections.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Unmatched IDs, including radio_home, fall through to the home fragment.
            switch (position) {
                case R.id.radio_scene:
                    fragment = SceneFragment.instantiation(2);
                    break;
                case R.id.radio_market:
                    // The shop fragment receives the saved login name and password from the CONFIG
                    // preferences, empty strings when none are stored, plus a fixed position of 4.
                    SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
                    String userName = mPreferences.getString("login_name", "");
                    String userPwd = mPreferences.getString("login_password", "");
                    MelbeLiaShopFragment melbeLiaShopFragment = new MelbeLiaShopFragment();
                    fragment = melbeLiaShopFragment;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("shop_loginName", userName);
                    mBundle.putString("shop_loginPwd", userPwd);
                    mBundle.putInt("position", 4);
                    melbeLiaShopFragment.setArguments(mBundle);
                    break;
                case R.id.radio_setting:
                    fragment = SettingFragment.instantiation(3);
                    break;
                default:
                    fragment = HomeContentfragment.instantiation(1);
                    break;
            }
            return fragment;
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the unchecked button's callback is ignored.
        // instantiateItem finds the tab's fragment by tag or builds it through getItem,
        // setPrimaryItem marks it as the current one, and finishUpdate commits the pending
        // fragment transaction, without which nothing would be shown.
        if (isChecked) {
            Fragment f1 = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, buttonView.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, f1);
            mFragmentPagerAdapter.finishUpdate(mContainer);
        }
    }

    @Override
    public void onClick(View arg0) {
        // Records which tab onResume should restore. The voice button instead opens
        // VoiceControlActivity with custom transition animations and leaves the recorded tab
        // unchanged; any other ID is recorded as home.
        switch (arg0.getId()) {

            case R.id.radio_scene:
                currentTabId = R.id.radio_scene;
                break;
            case R.id.radio_voice:
                Intent intentVoice = new Intent(this, VoiceControlActivity.class);
                startActivity(intentVoice);
                overridePendingTransition(R.anim.voice_activity_enter_anim, R.anim.home_activity_exit_anim);
                break;
            case R.id.radio_market:
                currentTabId = R.id.radio_market;
                break;
            case R.id.radio_setting:
                currentTabId = R.id.radio_setting;
                break;
            default:
                currentTabId = R.id.radio_home;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        GLog.i(TAG, "main activity ondestroy.");
        super.onDestroy();
        // Matches the registration made in onCreate; without it the receiver would leak once the
        // activity is destroyed.
        unregisterReceiver(languageReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果是返回键,直接返回到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 3000 ms send the user to the launcher. For example, with the last
            // toast at 5000 ms, a press at 10000 ms differs by 5000, so it only shows the toast
            // and stores 10000; a press at 11500 ms then differs by 1500 and goes home. Both
            // branches return true to consume the key.
            long secondtime = System.currentTimeMillis();
            if (secondtime - firstime > 3000) {
                Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                firstime = System.currentTimeMillis();
                return true;
            } else {
                // Launching the home category with FLAG_ACTIVITY_NEW_TASK moves the app to the
                // background without calling finish on this activity.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts one gateway search: it stores the caller's dialog and notice choice for the
     * callbacks, re-arms the one-time AddBoxActivity launch and broadcasts the query. It always
     * returns true, and the results arrive later through callbackSuccess or callbackFail.
     */
    public boolean RefreshGateOnlineStatus(ProgressDialog dialog, boolean showToast2) {
        progressDialog = dialog;
        showToast = showToast2;
        isAlreadIntentAddBoxPage = false;

        GLog.d("RefreshGateOnlineStatus", "gateStatusRefreshSteps == GateStatusRefreshSteps.SEND_ACK_TO_LAN_BOX");
        sentAckToBox();
        return true;
    }

    /**
     * Bound to the thread that created the activity. Message 1 opens the CustomDialog activity
     * with a no-network notice and a single OK button; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
                    bundle.putString("replaceTip", getResources().getString(R.string.no_check_network));
                    bundle.putString("cancleText", getResources().getString(R.string.ok));
                    Intent intent2 = new Intent(getApplicationContext(), CustomDialog.class);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles the no-new-gateway outcome. It acts only when there is no caller dialog or the
     * dialog is still showing, so a dialog the user already closed suppresses the notice. It then
     * dismisses the dialog and, if a notice was requested, posts message 1 once.
     */
    private void noNewGateway() {
        if (progressDialog == null || progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (showToast) {
                mHandler.sendEmptyMessage(1);
                showToast = false;
            }
        }
    }

    /* 显示软件更新的Dialog*/
    private void showUpdateDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateVersion", true);
        SharedPreferences mPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // Falls back to the bundled new-version text when no description is stored.
        String s = mPreferences.getString("description", getResources().getString(R.string.zq_has_new_version));

        char temp[] = s.toCharArray();
        int i;
        // 把描述中的 "\n" 转义序列换成换行
        StringBuilder stringbuf = new StringBuilder();
        // Each backslash is written as a pair, an n right after a backslash is dropped, and the
        // replace below turns each pair into a newline. For the characters a, backslash, n, b the
        // buffer holds a, two backslashes, b, which becomes a, newline, b. A backslash before any
        // other letter also becomes a newline, and that letter is kept.
        for (i = 0; i < temp.length; i++) {
            switch (temp[i]) {
                case '\\':
                    stringbuf.append("\\\\");
                    break;
                case 'n':
                    // The i == 0 test keeps a leading n and avoids reading before the start of the
                    // array.
                    if (i == 0 || temp[i - 1] != '\\') {
                        stringbuf.append(temp[i]);
                    }
                    break;
                default:
                    stringbuf.append(temp[i]);
            }
        }
        GLog.v("LZP", stringbuf.toString().replace("\\\\", "\n"));
        // The dialog shows the converted text, with a later button and an update-now button.
        bundle.putString("replaceTip", stringbuf.toString().replace("\\\\", "\n"));
        bundle.putString("cancleText", getResources().getString(R.string.next_time));
        bundle.putString("sureText", getResources().getString(R.string.update_now));
        bundle.putString("headTitle", getResources().getString(R.string.zq_has_new));
        Intent intent2 = new Intent(getApplicationContext(), CustomDialog.class);
        intent2.putExtras(bundle);
        startActivity(intent2);
    }

    /**
     * Offers to sync locally modified data. Confirming opens SyncActivity with startNow set to
     * true, while dismissing does nothing here.
     */
    public void showUpLoadLocalData() {
        CustomerDialog mCustomerDialog = new CustomerDialog(this,
                new CustomerDialog.onDialog() {
                    @Override
                    public void onDialogEnsure() {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SyncActivity.class);
                        intent.putExtra("startNow", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onDialogDismiss() {
                    }
                }, getResources().getString(R.string.zq_nitoce_title),
                getResources().getString(R.string.local_data_modified), getResources().getString(R.string.goto_sys),
                getResources().getString(R.string.next_time));

        mCustomerDialog.show();
    }

    /**
     * Builds the gateway query from three parts: a sequence number taken from the shared
     * NetworkServiceConnector for this activity's mSeqH, a zero-filled 8-byte payload, and the
     * broadcast IP and port from Constant. Replies come back through the callbackSuccess and
     * callbackFail overrides.
     */
    private void sentAckToBox() {
        NetworkServiceConnector nsc = NetworkServiceConnector.getInstance(getApplicationContext());
        int seq = nsc.getSeq(mSeqH);
        byte[] DATA = new byte[8];

        Packet pkt = new Packet(DeviceDefines.DEVICE_BOX, (byte) 0x00, (byte) -1, seq, DATA, null, null);
        pkt.setDestIp(Constant.BROADCAST_IP);
        pkt.setDestPort(Constant.BROADCAST_DEST_PORT);

        GLog.d("", "发送查找网关请求,seq:" + pkt.getSeq());

        nsc.sendPkt(pkt, null);
    }

    /**
     * Cleared by each RefreshGateOnlineStatus call and set when AddBoxActivity is scheduled, so
     * several unbound-gateway replies to one broadcast open that page only once.
     */
    private boolean isAlreadIntentAddBoxPage = false;

    /**
     * A gateway counts as bound when GatewayManager has an entry for its MAC bytes converted to
     * string form.
     */
    private boolean isBoxInBinddingList(byte[] gateaddr) {

        String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(gateaddr);
        BoxModel boxes = GatewayManager.getInstance().getGatewyByMac(gateaddrstr);
        return boxes != null;
    }

    /**
     * Uses the same dialog guard as noNewGateway. An unbound gateway dismisses the dialog and,
     * once per refresh, opens AddBoxActivity with its MAC, IP and port; an already bound gateway
     * is treated as nothing new found.
     */
    private void GetBoxSuccessed(byte[] gateaddr, String gateipaddr, int gateport) {
        GLog.d("sxx", "GetBoxSuccessed enter.");
        if (progressDialog == null || progressDialog.isShowing()) {
            if (!isBoxInBinddingList(gateaddr)) {
                GLog.d("GetBoxSuccessed", "isBoxInBinddingList(gateaddr) = false");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                GLog.v("LZP", "isAlreadIntentAddBoxPage:" + isAlreadIntentAddBoxPage);
                if (!isAlreadIntentAddBoxPage) {
                    isAlreadIntentAddBoxPage = true;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("gateaddr", gateaddr);
                    bundle.putString("gateipaddr", gateipaddr);
                    bundle.putInt("gateport", gateport);
                    final Intent mainIntent = new Intent(MainActivity.this, AddBoxActivity.class);
                    mainIntent.putExtras(bundle);

                    // The launch runs on mHandler's thread 400 ms after this call rather than
                    // immediately.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContext.startActivity(mainIntent);
                        }
                    }, 400);
                }
            } else {
                GLog.d("sxx", "GetBoxSuccessed  noNewGateway");
                noNewGateway();
            }
        }
    }

    @Override
    protected void callbackSuccess(Packet dataPacket) {
        byte[] src_mac = dataPacket.getSrcMac();
        String gateipaddr = dataPacket.getDestIp();
        int gateport = dataPacket.getDestPort();

        GLog.d("tag", "boxStatus ==>Lan");
        GetBoxSuccessed(src_mac, gateipaddr, gateport);
    }

    @Override
    protected void callbackFail(Packet dataPacket) {
        noNewGateway();
    }

    /**
     * Finishes this activity on any system locale change, so views built with the old language's
     * strings are discarded.
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GLog.i(TAG, "ACTION_LOCALE_CHANGED");
            finish();
        }
    };

    /**
     * Registered from onCreate and removed in onDestroy, so it fires only while this activity
     * exists.
     */
    private void registerLanguageChange() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageReceiver, mFilter);
    }
}
