/*
 * Lets the user set a new password in one of two modes, chosen by whether a "VerifyCode" extra
 * arrives: with a code (the recovery flow) the old-password row stays hidden, and without one (a
 * change from settings) the user must also type the current password. A TextWatcherListener on
 * each field checks the input and sets passFlag and passAgainFlag, and checkOkBtn enables the OK
 * button only when both are true. OK sends the email, old password, new password and code to
 * RemoteUserService.ResetPassword. Either callback shows the outcome in TipDialog, started for a
 * result, and onActivityResult then leaves the screen on success. In change mode a successful
 * reply also updates the application's current user and the saved login in the "CONFIG"
 * preferences.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.TipDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.KeyFinder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
    private ImageButton back;
    private EditText reset_password;
    private EditText reset_again_password;
    private EditText old_password;
    private ImageView pwdCheck;
    private ImageView pwdCheckAgain;
    private ImageView pwdOldCheck;
    /**
     * True when the new password has at least 6 characters and differs from the old-password
     * field's text; set only in TextWatcherListener.
     */
    private boolean passFlag = false;
    /**
     * True when the confirmation field equals the new password; stays false until the confirmation
     * field has been edited.
     */
    private boolean passAgainFlag = false;
    /**
     * Null selects change mode, and any value selects the recovery flow; init, the reply handler
     * and onActivityResult all branch on this.
     */
    private String verifyCode = null;
    private Button ok;
    private SharedPreferences loginPreferences;
    private ProgressDialog progressDialog;
    iSmartApplication isapp;
    JSONParser parser;
    KeyFinder transformer;
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Bundle bundle = this.getIntent().getExtras();
        // The same "CONFIG" file holds "login_name" and "login_password": the old-password check
        // reads from it and a successful change in change mode writes to it.
        loginPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        isapp = (iSmartApplication) this.getApplication();
        if (bundle != null) {
            verifyCode = bundle.getString("VerifyCode");
            userEmail = bundle.getString("UserEmail");
            TextView titleView = (TextView) findViewById(R.id.title);
            // The title changes only in the recovery flow; change mode keeps the layout's title.
            if (verifyCode != null) {
                titleView.setText(getResources().getString(R.string.find_password));
            }
        }
        init();
    }

    private void init() {
        back = (ImageButton) findViewById(R.id.backBtn);
        ok = (Button) findViewById(R.id.ok);
        reset_password = (EditText) findViewById(R.id.reset_password);
        reset_again_password = (EditText) findViewById(R.id.reset_pass_again);
        pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
        pwdCheckAgain = (ImageView) findViewById(R.id.pwdAgainCheck);
        old_password = (EditText) findViewById(R.id.reset_old_password);
        pwdOldCheck = (ImageView) findViewById(R.id.reset_old_password_image);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        // Only change mode shows the old-password row and watches it, so in the recovery flow
        // old_password stays empty.
        if (verifyCode == null) {
            LinearLayout resetOldPasswordView = (LinearLayout) findViewById(R.id.reset_old_password_view);
            resetOldPasswordView.setVisibility(View.VISIBLE);
            old_password.addTextChangedListener(new TextWatcherListener(old_password.getId()));
        }
        reset_password.addTextChangedListener(new TextWatcherListener(reset_password.getId()));
        reset_again_password.addTextChangedListener(new TextWatcherListener(reset_again_password.getId()));
        // The button starts disabled with its dimmed background; from then on checkOkBtn switches
        // between the two states after every edit.
        ok.setClickable(false);
        ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
    }

    /**
     * OK is enabled only if both flags are true; the old-password check does not feed in, so a
     * wrong old password still leaves OK enabled.
     */
    public  void checkOkBtn() {
        if (passFlag && passAgainFlag) {
            ok.setClickable(true);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn);
        } else {
            ok.setClickable(false);
            ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.ok:
                // Checked again at click time because the old password may have been edited after
                // the new one. In the recovery flow old_password is empty, so a new password of 6
                // or more characters never matches it.
                if (reset_password.getText().toString().equals(old_password.getText().toString())) {
                    Toast.makeText(this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
                } else {
                    // Indeterminate and not cancelable, so the user cannot leave it open by
                    // accident; both callbacks in resetPassword dismiss it.
                    progressDialog = ProgressDialog.show(this, getResources().getString(R.string.is_requesting_data), getResources().getString(R.string.please_wait), true, false);
                    resetPassword();
                }
                break;
            // The error icons are made clickable in TextWatcherListener and the ok icons are not.
            // These cases clear the matching field, give it focus and hide its icon.
            case R.id.pwdCheck:
                reset_password.setText("");
                reset_password.requestFocus();
                pwdCheck.setVisibility(View.GONE);
                break;
            case R.id.pwdAgainCheck:
                reset_again_password.setText("");
                reset_again_password.requestFocus();
                pwdCheckAgain.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void resetPassword() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the request so it does not cover the dialogs that follow.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Empty fields are sent as empty strings, and verifyCode is passed even when null, which
        // the service receives as change mode.
        RemoteUserService.ResetPassword(userEmail, old_password.getText().toString(), reset_password.getText().toString(), verifyCode, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                GLog.v("LZP", "statusCode:" + statusCode + " content:" + content.toString());
                progressDialog.dismiss();
                Bundle bundle = new Bundle();
                // Doubles as the request code for TipDialog; it becomes SUCCESS only when the
                // reply's "result" is true.
                int flag = TipDialog.FAIL;
                // A non-200 status, a "result" of false and a parse error all end in a TipDialog
                // with "success" false.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (json.getBoolean("result")) {
                            bundle.putString("TipMessage", getResources().getString(R.string.reset_password_success));
                            flag = TipDialog.SUCCESS;
                            bundle.putBoolean("success", true);
                            if (verifyCode == null) {
                                // The body is parsed again to read the "value" object. It must
                                // hold "Email", "id" and "UserName", or the JSONException path
                                // reports failure even though the server accepted the change.
                                JSONObject returnval = new JSONObject(content).getJSONObject("value");
                                iSmartUser iUser = new iSmartUser();
                                iUser.setEmail(returnval.getString("Email"));
                                iUser.setLoginID(returnval.getString("id"));
                                // The password comes from the field as it stands now, not from
                                // what was sent, so it matches only if the field was left alone
                                // during the request.
                                iUser.setPassword(reset_password.getText().toString());
                                iUser.setUserName(returnval.getString("UserName"));
                                isapp.setIsmartuser(iUser);
                                SharedPreferences.Editor editor = loginPreferences.edit();
                                // Overwrites the saved login so that the next old-password check
                                // and login use the new password.
                                editor.putString("login_name", returnval.getString("UserName"));
                                editor.putString("login_password", reset_password.getText().toString());
                                editor.commit();
                            }
                        } else {
                            // The server's numeric "errno" is turned into a string resource
                            // through ConvertUtils.getMessageByErrCode.
                            bundle.putString("TipMessage", getResources().getString(ConvertUtils.getMessageByErrCode(json.getInt("errno"))));
                            bundle.putBoolean("success", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bundle.putString("TipMessage", getResources().getString(R.string.reset_password_failed));
                        bundle.putBoolean("success", false);
                    }
                } else {
                    bundle.putString("TipMessage", getResources().getString(R.string.reset_password_failed));
                    bundle.putBoolean("success", false);
                }
                Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, flag);
            }

            // Network-level failures skip parsing and always show the generic failure message.
            public void onFailure(Throwable error, String content) {
                progressDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("TipMessage", getResources().getString(R.string.reset_password_failed));
                Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);
                bundle.putBoolean("success", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, TipDialog.FAIL);
            }
        });
    }

    /**
     * Shows the same non-cancelable progress dialog as the OK path and stores it in
     * progressDialog, so the callbacks' dismiss would close it.
     */
    public void createDialog() {
        progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.is_requesting_data), this.getResources().getString(R.string.please_wait), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open so the user can correct the fields and try
        // again.
        if (resultCode == TipDialog.SUCCESS) {
            // In the recovery flow the user is sent to LoginActivity to sign in with the new
            // password; in change mode the screen just closes.
            if (verifyCode != null) {
                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * One instance is attached to each field; the id given at construction picks the field it
     * validates, and only onTextChanged does any work.
     */
    private class TextWatcherListener implements TextWatcher {
        private int id;

        public TextWatcherListener(int id) {
            this.id = id;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (id) {
                case R.id.reset_password:
                    pwdCheck.setVisibility(View.VISIBLE);
                    // For example, "abc123" with old text "abc124" passes, while "abc12" fails on
                    // length and "abc123" against old "abc123" fails on equality.
                    if (reset_password.getText().toString().length() >= 6 && !reset_password.getText().toString().equals(old_password.getText().toString())) {
                        pwdCheck.setClickable(false);
                        pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                        passFlag = true;
                    } else {
                        pwdCheck.setClickable(true);
                        pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                        passFlag = false;
                    }
                    // Editing the new password rechecks the confirmation only if it already has
                    // text, so the match icon follows the new password. With an empty
                    // confirmation, passAgainFlag keeps its last value.
                    if (reset_again_password.getText().toString().length() > 0) {
                        pwdCheckAgain.setVisibility(View.VISIBLE);
                        if (reset_password.getText().toString().equals(reset_again_password.getText().toString())) {
                            pwdCheckAgain.setClickable(false);
                            pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                            passAgainFlag = true;
                        } else {
                            pwdCheckAgain.setClickable(true);
                            pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                            passAgainFlag = false;
                        }
                    }
                    break;
                case R.id.reset_pass_again:
                    pwdCheckAgain.setVisibility(View.VISIBLE);
                    if (reset_again_password.getText().toString().equals(reset_password.getText().toString())) {
                        pwdCheckAgain.setClickable(false);
                        pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                        passAgainFlag = true;
                    } else {
                        pwdCheckAgain.setClickable(true);
                        pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                        passAgainFlag = false;
                    }
                    break;
                case R.id.reset_old_password:
                    pwdOldCheck.setVisibility(View.VISIBLE);
                    // An empty string is used if no password was ever saved, so in that case only
                    // an empty old-password field shows the ok icon.
                    String userPwd = loginPreferences.getString("login_password", "");
                    if (old_password.getText().toString().equals(userPwd)) {
                        pwdOldCheck.setClickable(false);
                        pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
                    } else {
                        pwdOldCheck.setClickable(true);
                        pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every change in any watched field, so OK always reflects the latest
            // values of both flags.
            checkOkBtn();
        }

    }
}
