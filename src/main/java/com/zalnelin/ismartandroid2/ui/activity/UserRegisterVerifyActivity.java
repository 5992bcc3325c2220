/*
 * Checks a phone number with an SMS code as the first step of registration. Each edit in the phone
 * field runs TextWatcherListener, which validates the number, sets cellflag and, through
 * checkNextBtn, enables or disables the next button. count asks the server to send a code; when
 * the server confirms, a 60-second MyCount locks the send button. The next button sends the
 * entered code for matching. On a match, RegisterActivity starts with request 100 and the number
 * saved in tempdata[0]. If it returns 200, this activity passes 200 to its own caller and
 * finishes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.TipDialog;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterVerifyActivity extends Activity implements
 View.OnClickListener {
  private EditText cellphone;
  private EditText verifycode;
  private Button sendVerifyCode;
  private Button nextBtn;
  private ImageView cellPhoneCheck;
  private ProgressDialog progressDialog;
  private ImageView codeCheck;

  /**
   * Set only by the phone field's watcher: true when the text is non-empty and Constant.isMobileNO
   * accepts it. Both count and checkNextBtn depend on it.
   */
  private boolean cellflag = false;
  private int codeflag = 0; // 0表示未获验证码，1表示已经获取验证码，2表示短信验证码已经超时
  private String verifyCodeStr = "";
  /**
   * Only index 0 is used. It holds the number captured by count and is later sent as "MobileNo".
   * It stays null until count runs with a valid number.
   */
  private String[] tempdata = new String[2];

  /**
   * A new timer is made on each confirmed send. onDestroy and a successful match cancel it so its
   * ticks stop writing to the send button.
   */
  private MyCount counter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_register_verify);
    init();
  }

  /**
   * 初始化 通过findviewbyid 方式获取 layout 控件并设置监听器
   */
  private void init() {
    cellphone = (EditText) findViewById(R.id.cellphone);
    cellPhoneCheck = (ImageView) findViewById(R.id.cellPhoneCheck);
    nextBtn = (Button) findViewById(R.id.nextBtn);
    verifycode = (EditText) findViewById(R.id.verifycode);
    sendVerifyCode = (Button) findViewById(R.id.sendverifycode);
    cellphone.addTextChangedListener(new TextWatcherListener(cellphone
            .getId()));
    verifycode.addTextChangedListener(new TextWatcherListener(verifycode
            .getId()));
    nextBtn.setOnClickListener(this);
    ImageButton back = (ImageButton) findViewById(R.id.backBtn);
    back.setOnClickListener(this);
    // The next button starts disabled, and only checkNextBtn, driven by the phone watcher, enables
    // it.
    nextBtn.setClickable(false);
    cellPhoneCheck.setOnClickListener(this);
  }

  /**
   * 根据手机号是否合法设置下一步按钮的状态
   */
  private void checkNextBtn() {
    if (cellflag) {
      nextBtn.setClickable(true);
      nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
    } else {
      nextBtn.setClickable(false);
      nextBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.backBtn:
        finish();
        break;
      case R.id.cellPhoneCheck:
        cellphone.setText("");
        cellphone.requestFocus();
        cellPhoneCheck.setVisibility(View.GONE);
        break;
      case R.id.codeCheck:
        verifycode.setText("");
        verifycode.requestFocus();
        codeCheck.setVisibility(View.GONE);
        break;
      case R.id.nextBtn:
        // Shown as not cancelable, so it stays up until one of matchVerifyCode's callbacks
        // dismisses it.
        progressDialog = ProgressDialog
                .show(
                        this,
                        getResources().getString(
                                R.string.is_requesting_data),
                        getResources().getString(R.string.please_wait),
                        true, false);
        matchVerifyCode();
        break;
    }
  }

  /**
   * 点击获取手机验证码
   */
  public void count(View v) {
    if (cellflag) {
      progressDialog = ProgressDialog
              .show(
                      this,
                      getResources()
                              .getString(R.string.is_requesting_data),
                      getResources().getString(R.string.please_wait), true,
                      false);
      getVerifyCode();
      // Records the number the code was requested for. Editing the field afterwards does not
      // change what matchVerifyCode passes to RegisterActivity.
      tempdata[0] = cellphone.getText().toString();
    } else // 手机号码验证不通过
    {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_cellphone_error_tip),
              Toast.LENGTH_SHORT).show();
    }
  }

  /**
   *  判断验证码是否正确
   */
  public void matchVerifyCode() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    // Only the entered code goes into this request; the phone number is not sent.
    RemoteUserService.matchVerifyCode(verifycode.getText().toString(), new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, String content) {
        if (progressDialog.isShowing())
          progressDialog.dismiss();
        // Success needs status 200 and a JSON body whose "result" is true. A false result, a body
        // that fails to parse, any other status and onFailure all end in the same
        // verification_code_error toast.
        if (statusCode == 200) {
          try {
            JSONObject json = new JSONObject(content);
            boolean result = json.getBoolean("result");
            if (result) {
              Bundle bundle = new Bundle();
              bundle.putString("MobileNo", tempdata[0]);
              Intent it = new Intent(UserRegisterVerifyActivity.this,
                      RegisterActivity.class);
              it.putExtras(bundle);
              // Request code 100 is the only one onActivityResult acts on, when this activity
              // later returns 200.
              startActivityForResult(it, 100);
              // After a match the countdown stops and the send button returns to its resend state,
              // so a new code can be requested after coming back from RegisterActivity.
              codeflag = 2;
              if (counter != null) {
                counter.cancel();
              }
              sendVerifyCode.setClickable(true);
              sendVerifyCode.setText(getResources().getString(
                      R.string.code_send_again));
            } else {
              Toast.makeText(getApplicationContext(),
                      getString(R.string.verification_code_error),
                      Toast.LENGTH_LONG).show();
            }
          } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.verification_code_error),
                    Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(getApplicationContext(),
                  getString(R.string.verification_code_error),
                  Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        if (progressDialog.isShowing())
          progressDialog.dismiss();
        Toast.makeText(getApplicationContext(),
                getString(R.string.verification_code_error),
                Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * 获取验证码
   */
  private void getVerifyCode() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    // Sends the number with the purpose "register", the app name and the country code of the
    // device locale.
    RemoteUserService.SendVerifyCode(cellphone.getText().toString(),
            "register", getResources().getString(R.string.app_name),
            getResources().getConfiguration().locale.getCountry(),
            new AsyncHttpResponseHandler() {

              @Override
              public void onFailure(Throwable error, String content) {
                GLog.v("LZP", "content:" + content
                        + " error:" + error.toString());
                if (progressDialog.isShowing())
                  progressDialog.dismiss();
                // Every outcome of the send request, including failure, ends in a TipDialog
                // started with DelDialog.RESULTCODE. onActivityResult acts only on request 100.
                Bundle bundle = new Bundle();
                bundle.putString(
                        "TipMessage",
                        getResources().getString(
                                R.string.send_verifycode_failed));
                Intent intent = new Intent(
                        UserRegisterVerifyActivity.this,
                        TipDialog.class);
                intent.putExtras(bundle);
                UserRegisterVerifyActivity.this.startActivityForResult(
                        intent, DelDialog.RESULTCODE);
              }

              @Override
              public void onSuccess(int statusCode, String content) {
                GLog.v("LZP", "statusCode:" + statusCode
                        + " content:" + content.toString());
                if (progressDialog.isShowing())
                  progressDialog.dismiss();
                Bundle bundle = new Bundle();
                if (statusCode == 200) {
                  JSONObject json;
                  try {
                    json = new JSONObject(content);
                    Boolean result = json.getBoolean("result");
                    // Only a confirmed send locks the button and starts the 60000 ms countdown
                    // with 1000 ms ticks. After any other outcome the button stays clickable.
                    if (result) {
                      sendVerifyCode.setClickable(false);
                      counter = new MyCount(60000, 1000);
                      counter.start();
                      bundle.putString(
                              "TipMessage",
                              getResources()
                                      .getString(
                                              R.string.send_verifycode_tophone_successful));
                    } else {
                      // ConvertUtils maps the server's "errno" to a string resource id. If "errno"
                      // is missing, getInt throws JSONException, which lands in the catch below
                      // with the generic failure text.
                      bundle.putString(
                              "TipMessage",
                              getResources()
                                      .getString(
                                              ConvertUtils.getMessageByErrCode(json.getInt(
                                                      "errno"))));
                    }
                  } catch (JSONException e) {
                    // On unparseable content the tip dialog still opens, telling the user that
                    // sending failed.
                    e.printStackTrace();
                    bundle.putString(
                            "TipMessage",
                            getResources().getString(
                                    R.string.send_verifycode_failed));
                  }
                } else {
                  bundle.putString(
                          "TipMessage",
                          getResources().getString(
                                  R.string.send_verifycode_failed));
                }
                Intent intent = new Intent(
                        UserRegisterVerifyActivity.this,
                        TipDialog.class);
                intent.putExtras(bundle);
                UserRegisterVerifyActivity.this.startActivityForResult(
                        intent, DelDialog.RESULTCODE);
              }
            });
  }

  /**
   * 监听 EditText
   *
   */
  private class TextWatcherListener implements TextWatcher {
    /**
     * View id of the watched EditText. onTextChanged switches on it and has a case only for the
     * phone field, so for the code field the watcher just re-runs checkNextBtn.
     */
    private int id;

    public TextWatcherListener(int id) {
      this.id = id;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
      switch (this.id) {
        case R.id.cellphone:
          // The status icon appears on every edit. While the number is invalid the icon is
          // clickable, and tapping it makes onClick clear the field and hide the icon.
          cellPhoneCheck.setVisibility(View.VISIBLE);
          if (!Constant.isMobileNO(cellphone.getText().toString())
                  || cellphone.getText().length() <= 0) {
            cellPhoneCheck.setClickable(true);
            cellPhoneCheck
                    .setBackgroundResource(R.drawable.zq_setting_erro_icon);
            cellflag = false;
          } else {
            cellPhoneCheck.setClickable(false);
            cellPhoneCheck
                    .setBackgroundResource(R.drawable.zq_setting_ok_icon);
            cellflag = true;
          }
          break;

      }
      // Runs after every edit of either field, so the next button always follows cellflag.
      checkNextBtn();
    }
  }

  /**
   * 验证码 倒计时
   */
  class MyCount extends CountDownTimer {
    public MyCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      // On expiry the button returns to the resend text, the same state a successful match leaves
      // it in.
      sendVerifyCode.setClickable(true);
      sendVerifyCode.setText(getResources().getString(
              R.string.code_send_again));
      codeflag = 2;
    }

    @Override
    public void onTick(long millisUntilFinished) {

      // Shows whole seconds left by integer division: 42500 ms shows as "42".
      sendVerifyCode.setText(millisUntilFinished / 1000 + "");

      codeflag = 1;

    }
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops further ticks from touching the button once the activity is gone.
    if (counter != null) {
      counter.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A 200 from the request-100 activity is passed on as this activity's result with an empty
    // intent, and then this screen closes.
    if(requestCode == 100 && resultCode == 200){
      GLog.d("sky","Loginactivity register and login success");
      Intent intent = new Intent();
      setResult(200, intent);
      this.finish();
    }
  }
}
