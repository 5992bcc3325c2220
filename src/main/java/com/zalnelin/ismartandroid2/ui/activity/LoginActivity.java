/*
 * Presents a login screen that checks a name and password with a remote user service and, on
 * success, decides whether the local configuration can be kept or must be downloaded again. Text
 * watchers keep strLoginName and strLoginPwd current and enable the login button only when both
 * are non-empty. An accepted login starts the location service and builds an iSmartUser. If the
 * user is unchanged and rooms exist, the screen finishes at once with result code 200; otherwise
 * the local tables are cleared and downloadConfiguration runs. The download is parsed with
 * json-simple, and a background UpdataDataDase stores it in a private file and the database before
 * finishing on the UI thread, closing the shared progress dialog through mHandler messages.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.KeyFinder;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for mHandler: CREAT_DIALOG shows the progress dialog and DIMSS_DIALOG
	 * dismisses it.
	 */
	private static final int CREAT_DIALOG = 1;
	private static final int DIMSS_DIALOG = 2;
	private TextView forgetpassword;
	private iSmartApplication isapp;
	private Button loginBtn;
	private SharedPreferences loginPreferences;
	/**
	 * parser and transformer stay null until downloadConfiguration creates them, and getMap reuses
	 * them, so getMap depends on that call having run first.
	 */
	JSONParser parser;
	private ProgressDialog progressDialog; // 一个对话框显示登录效果
	private SysData sysData;
	KeyFinder transformer;
	/**
	 * Trimmed contents of the two fields, kept current by the text watchers; these exact values
	 * are sent to the server and written to preferences once login completes.
	 */
	private String strLoginName = "";
	private String strLoginPwd = "";
	/**
	 * Built only after the server allows the login, and handed to the application once local data
	 * is ready.
	 */
	private iSmartUser iUser = null;
	/**
	 * Map form of every room from RoomManager, taken once in initView; in login it is only checked
	 * for being non-empty, and an empty list forces a fresh download even for the same user.
	 */
	private List<Map<String, String>> roomList = null;
	/**
	 * Set to true once a status 200 download response has been parsed.
	 */
	boolean syncResult = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Lets the login screen show over the lock screen and wake the display.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		isapp = (iSmartApplication) getApplication();
		initView();
	}

	private void initView() {
		Button registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(this);
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);

		// 登录按钮
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		// The button starts unclickable with the inactive background; checkString switches both
		// once the two fields have text.
		loginBtn.setClickable(false);
		loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		final EditText loginName = (EditText) findViewById(R.id.loginName);
		final EditText loginPwd = (EditText) findViewById(R.id.loginPsw);
		// Credentials saved by the last successful login prefill the fields; missing keys default
		// to empty strings, so trim always has a string to work on.
		loginPreferences = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		strLoginName = loginPreferences.getString("login_name", "").trim();
		strLoginPwd = loginPreferences.getString("login_password", "").trim();
		if (strLoginName != null || strLoginPwd != null) {
			loginName.setText(strLoginName);
			loginPwd.setText(strLoginPwd);
			// The watchers are attached only after this point, so setText does not reach them and
			// the button state for prefilled values must be set here directly.
			checkString(strLoginName, strLoginPwd);
		}

		loginName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the name also clears the password field, which fires the password
				// watcher and resets strLoginPwd to empty.
				if (s == null || s.length() == 0) {
					loginPwd.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Values are taken in afterTextChanged so they match the final text; typing "  bob
				// " stores "bob".
				strLoginName = s.toString().trim();
				checkString(strLoginName, strLoginPwd);

			}
		});
		loginPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				strLoginPwd = s.toString().trim();
				checkString(strLoginName, strLoginPwd);

			}
		});
		forgetpassword = (TextView) findViewById(R.id.forgetpassword);
		forgetpassword.setOnClickListener(this);

		// Callers can pass hideForgetPassword=true to remove the forgotten-password link.
		boolean hideForgetPassword = getIntent().getBooleanExtra(
				"hideForgetPassword", false);
		if (hideForgetPassword) {
			forgetpassword.setVisibility(View.GONE);
		}
		roomList = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < listRoom.size(); i++) {
			roomList.add(listRoom.get(i).getModelMap());
		}
	}

	/**
	 * A field counts as empty only when its trimmed value equals "", so a password of spaces alone
	 * keeps the button disabled.
	 */
	private void checkString(String user, String pwd) {
		if (user.equals("") || pwd.equals("")) {
			loginBtn.setClickable(false);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		} else {
			loginBtn.setClickable(true);
			loginBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backBtn:
			// RESULT_CANCELED tells the caller no login took place; 200 is the success code this
			// screen returns elsewhere.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.registerBtn:
			// iSmartApplication.AppVersion picks the registration screen; both use request code
			// 100, whose 200 result is handled in onActivityResult.
			if ("CN".equals(iSmartApplication.AppVersion)) {
				Intent it = new Intent(LoginActivity.this,
						UserRegisterVerifyActivity.class);
				startActivityForResult(it, 100);
			}else{
				Intent it = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(it, 100);
			}
			
			break;
		case R.id.loginBtn:
			// The dialog is indeterminate and not cancelable, so it stays up until a callback
			// dismisses it.
			progressDialog = ProgressDialog
					.show(this,
							getResources().getString(
									R.string.is_requesting_data),
							getResources().getString(R.string.please_wait),
							true, false);
			login();
			break;
		case R.id.forgetpassword:
			// This screen closes after opening the forgotten-password screen, so going back does
			// not return here.
			gotoActivity(ForgetPasswordActivity.class);
			this.finish();
			break;

		}

	}

	private void login() {

		// Hides the soft keyboard through the focused view's window token before the request is
		// sent.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		
		// Network failure and result=false each show a toast; AllowLogin=false shows login_fail;
		// only AllowLogin=true goes on to the user and data handling.
		RemoteUserService.CheckLogin(strLoginName, strLoginPwd,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						// 登录失败
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.login_fail, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						try {

							// A missing result, value, AllowLogin, Email or id key throws
							// JSONException, which is handled by the catch below.
							boolean resultflag = new JSONObject(
									content).getBoolean("result");
							progressDialog.dismiss();
							GLog.d("sky", "Login Status onSuccess. statusCode = " + statusCode);
							// 判断结果
							if (!resultflag) {
								// 有错误返回给用户
								Toast.makeText(getApplicationContext(),
										R.string.login_err, Toast.LENGTH_LONG).show();
							} else {
								JSONObject tmpObj = new JSONObject(content);
								JSONObject returnval = tmpObj
										.getJSONObject("value");
								boolean allowLogin = returnval
										.getBoolean("AllowLogin");
								if (allowLogin) {
									// 登录成功
									PushManager.getInstance().initialize(
											getApplicationContext());
									
									// 登录成功后启动位置传递位置
									Intent Intentservice = new Intent(
											LoginActivity.this,
											SenceAutoExcuteByLocationService.class);
									// LOGIN_REQUEST marks that the location service was started by
									// a login.
									Intentservice.putExtra("LOGIN_REQUEST",
											true);
									startService(Intentservice);
									SharedPreferences.Editor editor = loginPreferences
											.edit();
									// Compares with the name saved by the last completed login; on
									// a first login the saved name is "", so any real name counts
									// as a user change.
									String oldUser = loginPreferences.getString(
											"login_name", "");
									boolean isChangeUser = false;
									if (!oldUser.equals(strLoginName)) {
										isChangeUser = true;
									}
									iUser = new iSmartUser();
									iUser.setEmail(returnval
											.getString("Email"));
									iUser.setLoginID(returnval
											.getString("id"));
									iUser.setPassword(strLoginPwd);
									iUser.setUserName(strLoginName);
									// A new user gets all tables cleared with false and a full
									// download; the same user keeps local data when at least one
									// room exists.
									if (isChangeUser) {
										GLog.d("sxx", "\u9352\u56e8\u5d32\u6d5c\u55da\u5904\u93b4\ufffd\u935a\u5c7e\ue11e\u93c1\u7248\u5d41");
										sysData = new SysData(LoginActivity.this);
										//清数据库
										sysData.clearAllTableData(false);
										// 如果用户变了就删除所有数据，重新下载
										createDialog();
										downloadConfiguration();
									} else {
										GLog.d("sxx", "\u5a0c\u2103\u6e41\u9352\u56e8\u5d32\u951b\u5c80\u6ae5\u95c4\u55d8\u579a??");
										if (roomList != null
												&& roomList.size() > 0) {
											// 如果用户没变，又有数据,直接登录
											GLog.d("sxx", "\u5a0c\u2103\u6e41\u9352\u56e8\u5d32\u7490\ufe40\u5f7f,\u93c8\ue100\u6e74\u93c8\u590b\u669f??");
											// Credentials are saved only once login is accepted
											// and local data is judged usable, so the next start
											// prefills them.
											editor.putString("login_name",
													strLoginName);
											editor.putString("login_password",
													strLoginPwd);
											editor.commit();
											isapp.setIsmartuser(iUser);
											Intent intent = new Intent();
											setResult(200, intent);
											finish();

										} else {
											// 如果用户没变却没有数据，就去下载数据
											GLog.d("sxx", "\u5a0c\u2103\u6e41\u9352\u56e8\u5d32\u7490\ufe40\u5f7f,\u93c8\ue100\u6e74\u5a0c\u2103\u6e41\u93c1\u7248\u5d41,\u935a\u5c7e\ue11e");
											sysData = new SysData(LoginActivity.this);
											//清数据库
											sysData.clearAllTableData(false);
											
											// The login dialog was dismissed after parsing, so a
											// new one covers the download.
											createDialog();
											downloadConfiguration();
										}
									}

								} else {
									Toast.makeText(getApplicationContext(),
											R.string.login_fail, Toast.LENGTH_LONG).show();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Closes the dialog if parsing failed before it was dismissed above;
							// dimissDialog is null-guarded.
							dimissDialog();
							Toast.makeText(getApplicationContext(),
									R.string.json_error,
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	private void gotoActivity(Class<?> cls) {
		Intent mainIntent = new Intent(this, cls);
		startActivity(mainIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Registration screens that return 200 mean the user is already logged in, so this screen
		// passes 200 on and closes.
		if (requestCode == 100 && resultCode == 200) {
			GLog.d("sky", "Loginactivity register and login success");
			Intent intent = new Intent();
			setResult(200, intent);
			finish();
		}

		// DelDialog, opened by userNoLogin, returning its own RESULTCODE starts a download under a
		// new dialog; any other result for that request closes this screen.
		if (requestCode == DelDialog.RESULTCODE
				&& resultCode == DelDialog.RESULTCODE) {

			progressDialog = ProgressDialog
					.show(this,
							getResources().getString(
									R.string.is_requesting_data),
							getResources().getString(R.string.please_wait),
							true, false);
			downloadConfiguration();

		} else if (requestCode == DelDialog.RESULTCODE) {
			
			finish();
		}
	}

	private void downloadConfiguration() {
		// Each download gets a new SysData, parser and KeyFinder.
		sysData = new SysData(LoginActivity.this);
		parser = new JSONParser();
		transformer = new KeyFinder();
		RemoteUserService
				.DownloadUserConfiguration(new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						GLog.d("sxx", "\u9352\u56e8\u5d32\u6d5c\u55da\u5904\u93b4\ufffd\u935a\u5c7e\ue11e\u93c1\u7248\u5d41fail");
						// Dismissal goes through mHandler, matching the path used by the
						// background thread.
						Message msg = new Message();
						msg.what = DIMSS_DIALOG;
						mHandler.sendMessage(msg);
						Toast.makeText(getApplicationContext(),
								R.string.network_error,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Only status 200 is processed; 401, 403 and other codes just log.
						switch (statusCode) {
						case 200:
							try {
								// The response is parsed in three layers: the outer object holds
								// result and value, value is parsed again, and its Configuration
								// string is parsed a third time to give the object stored locally.
								parser.parse(content, transformer);
								org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) transformer
										.getResult();
								syncResult = true;
								boolean resultflag = Boolean.valueOf(jsonObject
										.get("result").toString());
								if (resultflag) {
									GLog.d("sxx", "1");
									parser.parse(jsonObject.get("value")
											.toString(), transformer);
									org.json.simple.JSONObject returnval = (org.json.simple.JSONObject) transformer
											.getResult();
									returnval.get("ClientVersion").toString();
									String config = returnval
											.get("Configuration").toString();
									parser.parse(config, transformer);
									org.json.simple.JSONObject jsonObj = (org.json.simple.JSONObject) transformer
											.getResult();

									// Database work runs off the UI thread; UpdataDataDase
									// finishes this screen when it is done.
									new Thread(new UpdataDataDase(jsonObj,
											getApplicationContext())).start();
								} else {
									Message msg = new Message();
									msg.what = DIMSS_DIALOG;
									mHandler.sendMessage(msg);
									Toast.makeText(getApplicationContext(),
											R.string.cloud_no_data,
											Toast.LENGTH_LONG).show();
									// With no cloud data the tables are cleared with true, the
									// credentials and user are saved, and the screen finishes with
									// 200 without storing anything new.
									sysData.clearAllTableData(true);
									SharedPreferences.Editor editor = loginPreferences
											.edit();
									editor.putString("login_name", strLoginName);
									editor.putString("login_password",
											strLoginPwd);
									editor.commit();
									isapp.setIsmartuser(iUser);
									sysData.clearAllTableData(true);
									isapp.setRoomFragmentsModify(true);
									Intent intent = new Intent();
									setResult(200, intent);
									finish();
								}
								GLog.d("sxx", "login save");
							} catch (Exception e) {
								e.printStackTrace();
								GLog.d("sxx", "\u9352\u56e8\u5d32\u6d5c\u55da\u5904\u93b4\ufffd\u935a\u5c7e\ue11e\u93c1\u7248\u5d41 exception");
								// Any parse or cast failure drops the application's current user,
								// so the login is not treated as complete.
								isapp.setIsmartuser(null);
								Message msg = new Message();
								msg.what = DIMSS_DIALOG;
								mHandler.sendMessage(msg);
								Toast.makeText(getApplicationContext(),
										R.string.json_error,
										Toast.LENGTH_LONG).show();
							}
							break;
						case 401:
							GLog.d("sxx", "4");
							break;
						case 403:
							GLog.d("sxx", "5");
							GLog.d("syncCloudConfiguration", "\u5a0c\u2103\u6e41\u93c9\u51ae\u6aba ");
							break;
						default:
							break;
						}

					}
				});
	}

	/**
	 * Turns an object whose values are arrays of objects into a map keyed by its top-level keys,
	 * in keySet order; {"rooms":[{"id":1}]} gives rooms -> [{id="1"}]. A value that is not an
	 * array fails the cast and the whole call returns null.
	 */
	public Map<String, List<Map<String, String>>> getMap(String JsonStr) {
		try {
			parser.parse(JsonStr, transformer);
			org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) transformer
					.getResult();
			Iterator<String> keyIter = jsonObject.keySet().iterator();
			Map<String, List<Map<String, String>>> valueMap = new LinkedHashMap<String, List<Map<String, String>>>();
			while (keyIter.hasNext()) {
				List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
				String key = keyIter.next();
				JSONArray arrayValue = (JSONArray) jsonObject
						.get(key);
				for (int i = 0; i < arrayValue.size(); i++) {
					listMap.add(getMap2(arrayValue.get(i).toString()));
				}
				valueMap.put(key, listMap);
			}
			return valueMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every value is read with getString, so numbers and nested objects become text; invalid JSON
	 * returns null, which getMap then adds to its list as a null entry.
	 */
	public Map<String, String> getMap2(String str) {

		try {
			JSONObject jsonObject = new JSONObject(str);
			Iterator<String> keyIter = jsonObject.keys();
			Map<String, String> map = new LinkedHashMap<String, String>();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = jsonObject.getString(key);
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Opens DelDialog with a title and confirm text; its result is handled in onActivityResult
	 * under DelDialog.RESULTCODE.
	 */
	private void userNoLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.login_no_title));
		bundle.putString("sureText",
				getResources().getString(R.string.login_go));
		Intent intent = new Intent(LoginActivity.this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}

	/**
	 * Created on the UI thread, so the download callbacks and the background UpdataDataDase can
	 * dismiss the dialog by sending it messages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREAT_DIALOG:
				createDialog();
				break;
			case DIMSS_DIALOG:
				dimissDialog();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The null check covers paths where no dialog has been shown yet.
	 */
	public void dimissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Overwrites progressDialog, so later dismiss calls act on this newest dialog.
	 */
	public void createDialog() {
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.is_requesting_data), getResources().getString(
				R.string.please_wait), true, false);
	}

	/**
	 * Runs on its own thread: writes the configuration to Data.txt, rebuilds the database from it,
	 * saves the credentials and user, then finishes on the UI thread.
	 */
	private class UpdataDataDase implements Runnable {
		private org.json.simple.JSONObject jsonObject;
		private Context mContext;

		public UpdataDataDase(org.json.simple.JSONObject jsonObject,
				Context mContext) {
			this.jsonObject = jsonObject;
			this.mContext = mContext;
		}

		@Override
		public void run() {
			try {
				// 把配置存入本地文件
				FileOutputStream outputStream = openFileOutput("Data.txt",
						Context.MODE_PRIVATE);
				// A failing file write is only logged; the database update still runs afterwards.
				outputStream.write(jsonObject.toJSONString().getBytes());
				outputStream.flush();
				outputStream.close();

			} catch (Exception e) {
				GLog.d("sxx", e.toString());
			}

			// getMap returns null when a configuration value is not an array of objects, and that
			// null goes to updateDataBase as it is.
			sysData.updateDataBase(getMap(jsonObject.toString()));

			Message msg = new Message();
			msg.what = DIMSS_DIALOG;
			mHandler.sendMessage(msg);

			// Credentials are saved only after the database update has returned.
			SharedPreferences.Editor editor = loginPreferences.edit();
			editor.putString("login_name", strLoginName);
			editor.putString("login_password", strLoginPwd);
			editor.commit();
			isapp.setIsmartuser(iUser);

			GLog.d("sxx", "\u9352\u56e8\u5d32\u6d5c\u55da\u5904\u93b4\ufffd\u935a\u5c7e\ue11e\u93c1\u7248\u5d41 successs");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 网关列表重新刷新
					NetworkServiceConnector con = NetworkServiceConnector
							.getInstance(mContext);
					con.reloadGateway();
					GLog.d("sxx", "after sync tata reloadgateway");
					// Announces the scene change, marks room fragments as modified and sets
					// localDataChanged to false, since local data now matches the download.
					Intent it = new Intent("com.guogee.ui.scenechange");
					mContext.sendBroadcast(it);
					isapp.setRoomFragmentsModify(true);
					loginPreferences.edit()
							.putBoolean("localDataChanged", false).commit();
					Toast.makeText(getApplicationContext(),
							R.string.sync_success,Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					setResult(200, intent);
					finish();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button: RESULT_CANCELED, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
