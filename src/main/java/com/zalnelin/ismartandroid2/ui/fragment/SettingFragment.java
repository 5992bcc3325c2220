/*
 * Settings page that turns taps on its rows into screen launches and drives the account logout
 * flow. Logout passes through two dialogs started for a result: one to confirm leaving the
 * account, then one offering to upload local configuration to the cloud first. onActivityResult
 * tells them apart by request code and either uploads through GetLocalData before calling logOut,
 * or calls logOut directly. A static progress dialog is shown before each remote call, and
 * whichever response handler ends the flow dismisses it. onResume shows the stored login name and
 * the exit button only while the application holds a current user.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.activity.AboutActivity;
import com.zalnelin.ismartandroid2.ui.activity.LoginActivity;
import com.zalnelin.ismartandroid2.ui.activity.RedBoxActivity;
import com.zalnelin.ismartandroid2.ui.activity.ResetPasswordActivity;
import com.zalnelin.ismartandroid2.ui.activity.RoomSettingActivity;
import com.zalnelin.ismartandroid2.ui.activity.SettingItemActivity;
import com.zalnelin.ismartandroid2.ui.activity.SplashActivity;
import com.zalnelin.ismartandroid2.ui.activity.SyncActivity;
import com.zalnelin.ismartandroid2.ui.activity.UserSettingActivity;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.melbelia.browser.HelpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout accountLayout;
    private LinearLayout syncLayout, redBoxLayout, marketLayout, settingLayout, searchLayout, aboutLayout,
            updateVersionLayout;
    private TextView loginNameText, versionText;
    private Button exitBtn;
    private iSmartApplication isapp;
    private int RESULT_FLAG = 1;
    private SharedPreferences loginPreferences;
    private String userName, userPassword;
    /**
     * Static, so it is shared by every instance of this fragment; each flow replaces it before
     * starting remote work, and the response handlers dismiss whichever dialog is current at that
     * moment.
     */
    private static ProgressDialog progressDialog;
    /**
     * Request code for the sync-before-logout dialog; onActivityResult uses it to tell that
     * dialog's answer apart from the first exit confirmation.
     */
    private final int COMMIT_CONFIG = 2;
    private int bindBoxSize = 0;
    private ImageView versionHint;

    /**
     * The page index goes into the arguments bundle under "position", so the framework keeps it
     * when it recreates the fragment.
     */
    public static SettingFragment instantiation(int page) {
        SettingFragment f = new SettingFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_layout, container, false);
    }

    /**
     * Every row, the reset-password view and the exit button share this fragment as their click
     * listener, so onClick must have a case for each of their ids.
     */
    private void initView(View view) {
        accountLayout = (RelativeLayout) view.findViewById(R.id.account_layout);
        syncLayout = (LinearLayout) view.findViewById(R.id.sync_layout);
        redBoxLayout = (LinearLayout) view.findViewById(R.id.redbox_layout);
        marketLayout = (LinearLayout) view.findViewById(R.id.house_setting_layout);
        settingLayout = (LinearLayout) view.findViewById(R.id.setting_layout);
        updateVersionLayout = (LinearLayout) view.findViewById(R.id.updateVersion_layout);
        aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
        searchLayout = (LinearLayout) view.findViewById(R.id.network_search_layout);
        loginNameText = (TextView) view.findViewById(R.id.login_name);
        exitBtn = (Button) view.findViewById(R.id.exit_btn);
        versionText = (TextView) view.findViewById(R.id.versionText);
        versionHint = (ImageView) view.findViewById(R.id.versionHint);
        LinearLayout resetPasswordView = (LinearLayout) view.findViewById(R.id.reset_password_view);
        resetPasswordView.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        redBoxLayout.setOnClickListener(this);
        marketLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        updateVersionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application object and the "CONFIG" preferences are cached here, after the view
        // exists and before onResume reads them, because onResume and the click handlers use both
        // without null checks.
        isapp = ((iSmartApplication) getActivity().getApplication());
        loginPreferences = getActivity().getSharedPreferences("CONFIG", Activity.MODE_PRIVATE);
        initView(view);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // Ties the root view's visibility to the menu visibility flag; before the view is created
        // getView() is null, and only the flag changes.
        super.setMenuVisibility(visible);
        if (this.getView() != null)
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_btn:
                exitLogin();
                break;
            case R.id.account_layout:
                // A null current user means no one is logged in, so the account row opens login
                // instead of the user settings.
                if (isapp.getIsmartuser() == null)
                    gotoActivity(LoginActivity.class);
                else
                    gotoActivity(UserSettingActivity.class);
                break;
            case R.id.reset_password_view:
                // Needs a logged-in user; with no user, the login screen opens instead.
                if (isapp.getIsmartuser() == null) {
                    gotoActivity(LoginActivity.class);
                    break;
                }
                Bundle bundle = new Bundle();
                // The reset screen receives the current user's email under "UserEmail"; it is
                // started for a result with DelDialog.RESULTCODE as the request code.
                bundle.putString("UserEmail", isapp.getIsmartuser().getEmail());
                Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, DelDialog.RESULTCODE);
                break;
            case R.id.sync_layout:
                gotoActivity(SyncActivity.class);
                break;
            case R.id.network_search_layout:
                checkNetWork();
                break;
            case R.id.redbox_layout:
                gotoActivity(RedBoxActivity.class);
                break;
            case R.id.house_setting_layout:
                gotoActivity(RoomSettingActivity.class);
                break;
            case R.id.setting_layout:
                gotoActivity(SettingItemActivity.class);
                break;
            case R.id.about_layout:
                gotoActivity(AboutActivity.class);
                break;
            case R.id.updateVersion_layout:
                gotoActivity(HelpActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this page, so a login or logout made on another screen is
        // reflected here; the name comes from preferences, while the logged-in test uses the
        // application's current user.
        userName = loginPreferences.getString("login_name", "");
        if (isapp.getIsmartuser() != null) {
            loginNameText.setText(userName);
            loginNameText.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);
        } else {
            loginNameText.setVisibility(View.GONE);
            exitBtn.setVisibility(View.GONE);
        }
        if (isapp.newVersion) {
            versionHint.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
        } else {
            versionHint.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step of logout: the exit confirmation came back confirmed (request and result both
        // DelDialog.RESULTCODE), so the next dialog asks whether to upload before leaving.
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            SyncData();
        } else if (requestCode == COMMIT_CONFIG && resultCode == DelDialog.RESULTCODE) {// 同步后退出
            GLog.d("sky", "aync data");

            // The wait dialog is stored in the shared field because the upload handlers and logOut
            // dismiss it later; an outside touch can close it early.
            progressDialog = ProgressDialog.show(getActivity(),
                    getResources().getString(R.string.logout_ing),
                    getResources().getString(R.string.please_wait), true, false);
            progressDialog.setCanceledOnTouchOutside(true);
            syncCloudConfiguration();
            GLog.d("sxx", "logout 同步");
        } else if (requestCode == COMMIT_CONFIG) {// 退出，不同步
            progressDialog = ProgressDialog.show(getActivity(),
                    getResources().getString(R.string.logout_ing),
                    getResources().getString(R.string.please_wait), true, false);
            progressDialog.setCanceledOnTouchOutside(true);
            GLog.d("sxx", "logout 不同步");
            logOut();
        }
    }

    /**
     * Opens the confirmation dialog with its prompt and confirm text; its answer returns to
     * onActivityResult under request code DelDialog.RESULTCODE.
     */
    private void exitLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.exit_account));
        bundle.putString("sureText", getResources().getString(R.string.ok));
        Intent intent = new Intent(getActivity(), DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    /**
     * Plain launch with no result expected; used for rows that need nothing back.
     */
    private void gotoActivity(Class<?> cls) {
        Intent mainIntent = new Intent(getActivity(), cls);
        startActivity(mainIntent);
    }

    /**
     * Shows a gateway-search wait dialog and hands it to the host activity's refresh; nothing in
     * this path dismisses it here.
     */
    private void checkNetWork() {
        progressDialog = ProgressDialog.show(getActivity(),
                getActivity().getResources().getString(R.string.gateway_search),
                getActivity().getResources().getString(R.string.please_wait), true, false);
        progressDialog.setCanceledOnTouchOutside(true);
        RefreshGateOnlineStatus(progressDialog);
    }

    private boolean RefreshGateOnlineStatus(ProgressDialog progressDialog) {
        GLog.d("RefreshGateOnlineStatus", "gateStatusRefreshSteps == GateStatusRefreshSteps.SEND_ACK_TO_LAN_BOX");
        // The cast makes it a precondition that this fragment is hosted by MainActivity; any other
        // host throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.RefreshGateOnlineStatus(progressDialog, true);
        return true;
    }

    /**
     * Asks the server to end the session; the local user and stored password are cleared only
     * after a reply whose "result" field is true.
     */
    private void logOut() {
        RemoteUserService.LogOut(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                GLog.d("sxx", "logout fail");
                // The handler acts only while the wait dialog is still showing; if an outside
                // touch already closed it, the outcome is just logged.
                if (progressDialog == null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), R.string.log_out_fail,
                            Toast.LENGTH_LONG).show();
                } else {
                    GLog.d("sxx", "取消 网关");
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.d("sxx", "logout success " + content);
                if (progressDialog == null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(content);
                        // getBoolean throws JSONException when "result" is missing or not a
                        // boolean; that case falls into the catch below and shows the error toast.
                        boolean resultflag = object.getBoolean("result");
                        if (!resultflag) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.log_out_err, Toast.LENGTH_LONG).show();
                        } else {
                            GLog.d("sxx", "logout set user null");
                            // Clearing the application's user is what makes onResume and the
                            // account row treat the app as logged out.
                            isapp.setIsmartuser(null);
                            userPassword = null;
                            SharedPreferences.Editor editor = loginPreferences.edit();
                            // Putting null for a SharedPreferences key removes it, so the saved
                            // password is gone; commit writes synchronously, so the removal is
                            // stored before the activity finishes.
                            editor.putString("login_password", userPassword);
                            GLog.d("sky", "clear pasword");

                            editor.commit();
                            loginNameText.setVisibility(View.GONE);
                            exitBtn.setVisibility(View.GONE);
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.log_out_success, Toast.LENGTH_LONG).show();
                            // Restarts from the splash screen and finishes the host activity, so
                            // the logged-in screens are not left in the back stack.
                            Intent intent = new Intent(getActivity(), SplashActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        GLog.d("sxx", "log out exception" + e.toString());
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.log_out_err, Toast.LENGTH_LONG).show();
                    }
                } else {
                    GLog.d("sxx", "注销   操作被取消 ----成功");
                }
            }
        });
    }

    /**
     * Second dialog of the logout flow: confirming means upload then log out; its answer returns
     * under COMMIT_CONFIG.
     */
    private void SyncData() {
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.exit_sync_data_to_cloud));
        bundle.putString("sureText", getResources().getString(R.string.sync));
        bundle.putString("cancleText", getResources()
                .getString(R.string.exit_sync_data_to_cloud_cancle));
        Intent intent = new Intent(getActivity(), DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, COMMIT_CONFIG);
    }

    /**
     * Uploads the local configuration as JSON together with the app's version code, and on a
     * confirmed success continues into logOut, which keeps the wait dialog open until the logout
     * reply arrives.
     */
    private class GetLocalData implements Runnable {

        @Override
        public void run() {
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packInfo;
                // versionCode is an int and is sent as a string, for example 12 becomes "12".
                packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                SysData sd = new SysData(getActivity());
                RemoteUserService.UploadUserConfiguration(sd.getJSONData(), packInfo.versionCode
                        + "", new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A transport failure ends the flow without logging out; the user stays
                        // signed in.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.net_err, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        GLog.d("sxx", "syn localdata to cloud sucessful");

                        // Only status 200 with "result" true moves on to logout; every other
                        // status or reply ends with the sync-failed toast.
                        switch (statusCode) {
                            case 200:
                                try {
                                    JSONObject result = new JSONObject(content);
                                    boolean resultflag = result.getBoolean("result");
                                    if (resultflag) {
                                        logOut();
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(getActivity(),
                                                getResources()
                                                        .getString(
                                                                R.string.sync_failed_again),
                                                Toast.LENGTH_LONG).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onSyncFailed();
                                }
                                break;
                            case 401:
                                // A 401 also drops the local current user before reporting
                                // failure, so the page shows as logged out on its next resume.
                                isapp.setIsmartuser(null);
                                onSyncFailed();
                                break;
                            case 403:
                                GLog.d("syncCloudConfiguration", "没有权限 ");
                                onSyncFailed();
                                break;
                            default:
                                onSyncFailed();
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared end of the failed-sync paths: dismisses the current wait dialog and shows the
     * sync-failed message.
     */
    private void onSyncFailed() {
        progressDialog.dismiss();
        Toast.makeText(getActivity(), R.string.sync_failed_again, Toast.LENGTH_LONG).show();
    }

    private void syncCloudConfiguration() {
        // With no current user the upload is not attempted.
        if (isapp.getIsmartuser() != null) {
            try {
                // onActivityResult already runs on the UI thread, and runOnUiThread then runs the
                // task at once, so the upload request is issued synchronously from here.
                getActivity().runOnUiThread(new GetLocalData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
