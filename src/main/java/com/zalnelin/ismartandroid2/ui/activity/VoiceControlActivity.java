/*
 * Runs a voice-control chat screen: pressing the voice button starts iFlytek speech recognition,
 * and the final transcript becomes a chat item. A background task then passes the transcript to
 * VoiceMatch, which puts outgoing device commands into voiceQueueCmd. Device replies arrive
 * through callbackSuccess, callbackFail and onCallBack. Each reply removes the matching queued
 * command by sequence number and adds a result line to itemList, which backs the list adapter.
 * When VoiceMatch cannot match a transcript, its code goes to the text understander, whose reply
 * picks an error phrase to show and speak. The screen also shows up to six scene shortcuts;
 * setIflyTek must run in init before any recognizer call, and voiceMatch exists only after
 * onServiceConnected.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.speech.util.JsonParser;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.VoiceArrayAdapter;
import com.zalnelin.ismartandroid2.adapter.VoiceCmdData;
import com.zalnelin.ismartandroid2.adapter.VoiceItemAdapter;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.ui.widge.ListViewRebound;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.VoiceMatch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RemoteAsyhandlerCallBack so that VoiceMatch can report command outcomes through
 * onCallBack; onServiceConnected registers this screen with VoiceMatch.
 */
public class VoiceControlActivity extends BaseControlActivity implements View.OnClickListener, RemoteAsyhandlerCallBack {
	
	/**
	 * Container of the scene shortcut buttons; it is hidden with an animation as soon as the voice
	 * button is pressed.
	 */
	private LinearLayout linScence;
	
	/**
	 * Hint area shown when no scene slot is filled; stopAnitiom hides it after the first
	 * recognition result or error.
	 */
	private LinearLayout linText;
	// 场景列表
	private SceneView[] sceneViewList = new SceneView[6];
	/**
	 * Views for one scene slot. isSet marks a slot as taken while initSceneView fills the slots in
	 * order, and title holds the scene name that onClick sends as the "title" extra.
	 */
	private static class SceneView {
		public LinearLayout parentView;
		public TextView text;
		public Button image;
		public boolean isSet = false;
		public String title;
	}

	/**
	 * imgLoading is the rotating spinner shown while a transcript is processed; img1 to img3 are
	 * the three staggered ripple rings shown while listening.
	 */
	private ImageView imgLoading, img1, img2, img3;

	/**
	 * True while the ripple rings run; the delayed ring starts and stopAnitiom both check it.
	 */
	private boolean isAnimation = false;

	/**
	 * True while a listening session is open; voiceOnClick toggles it and stopAnitiom resets it
	 * when recognition ends without a button press.
	 */
	private boolean isVoiceBtn = false;

	private Button btnVoice;

	private ListViewRebound listview;
	private List<VoiceItemAdapter> itemList = new ArrayList<VoiceItemAdapter>();
	private VoiceArrayAdapter adapter;
	/**
	 * Collects partial recognition results until the last one arrives, then is emptied for the
	 * next utterance.
	 */
	private StringBuffer voiceString = new StringBuffer("");

	private Toast mToast;

	/**
	 * Reply phrases from R.array.voice_result_array: index 0 is appended on success, 1 on failure,
	 * 3 is spoken after a match, and 2, 4 and 5 are understander error phrases.
	 */
	private String[] resutlArray;

	private SpeechRecognizer mIat;// 语音识别对象

	private TextUnderstander mTextUnderstander;

	private VoiceMatch voiceMatch;
	private TextView roomNameView;
	// 存储语音控制命令,有可能为多模块,如果出现控制错误需要丢去该请求
	private List<VoiceCmdData> voiceQueueCmd = new ArrayList<VoiceCmdData>();
	// 存储语音合成命令
	private List<VoiceCmdData> voiceQueueSpeek = new ArrayList<VoiceCmdData>();

	/**
	 * Holds the iFlytek settings (language accent, end-point times, synthesis speed and so on)
	 * that setParam reads with defaults.
	 */
	private SharedPreferences spf;// 配置信息存储对象
	private String locale;
	/**
	 * Set by setParam when the device locale's country is "CN" and handed to VoiceMatch in
	 * onServiceConnected.
	 */
	private boolean isChinese = false;

	/**
	 * "CONFIG" preferences: login name and password, the isVoiceControlActive flag, and the values
	 * written back from device replies.
	 */
	private SharedPreferences mSharedPreferences;

	// 场景列表
	private List<SceneModel> listScene;

	private SpeechSynthesizer mTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_control_activity);
		// 锁屏时也显示并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the flag that onResume sets, so isVoiceControlActive is true only while this
		// screen is between onResume and onStop.
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", false).commit();
	}

	@Override
	public void onClick(View view) {
		GLog.v("LZP", "onClick");
		// Each scene button opens PerformSceneActivity with its slot's scene name and startNow
		// set, so the scene runs at once.
		Intent it = new Intent(this, PerformSceneActivity.class);
		Bundle b = new Bundle();
		switch (view.getId()) {
		case R.id.scene_one:
			b.putString("title", sceneViewList[0].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.scene_two:
			b.putString("title", sceneViewList[1].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.scene_three:
			b.putString("title", sceneViewList[2].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.scene_four:
			b.putString("title", sceneViewList[3].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.scene_five:
			b.putString("title", sceneViewList[4].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.scene_six:
			b.putString("title", sceneViewList[5].title);
			b.putBoolean("startNow", true);
			it.putExtras(b);
			startActivity(it);
			break;
		case R.id.btn_voice:
			// Hides the scene shortcuts before listening starts; the visibility change comes first
			// and the exit animation then plays on the container.
			if (linScence.getVisibility() == View.VISIBLE) {
				Animation ainm = AnimationUtils.loadAnimation(this, R.anim.voice_scene_button_hide);
				linScence.setVisibility(View.GONE);
				linScence.startAnimation(ainm);				
			}
			voiceOnClick(view);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// 讯飞测试服务是否安装
		SpeechUtility.getUtility().checkServiceInstalled();
		super.onResume();
		String name = mSharedPreferences.getString("login_name", "");
		String password = mSharedPreferences.getString("login_password", "");
		// Missing credentials open the login screen. onActivityResult finishes this screen when
		// the result code is RESULT_CANCELED.
		if (name == null || password == null || "".equals(name) || "".equals(password)) {// 如果用户名或者密码为空，则直接跳转到登录界面
			GLog.d("sxx", "checklogin null");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("hideForgetPassword", true);
			startActivityForResult(intent, 1);
		}
		// Set even when the login screen is about to open, because onStop clears it again when
		// this screen leaves the foreground.
		mSharedPreferences.edit().putBoolean("isVoiceControlActive", true).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a cancelled login (or any cancelled child started
		// for a result) closes this screen; every other code keeps it open.
		switch (resultCode) {
		case RESULT_CANCELED:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any running recognition session is cancelled before the recognizer is released.
		mIat.cancel();
		// 退出时释放语音识别
		mIat.destroy();

		if (mTextUnderstander.isUnderstanding()) {
			mTextUnderstander.cancel();
		}
		mTextUnderstander.destroy();
		
		// 退出时释放语音合成
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
	}

	/**
	 * First press opens a listening session and starts the ripple; the next press ends recording,
	 * stops the ripple and shows the spinner until the result is handled.
	 */
	private void voiceOnClick(View v) {
		isVoiceBtn = !isVoiceBtn;
		if (isVoiceBtn) {
			int ret = mIat.startListening(recognizerListener);
			// A nonzero code from startListening means the session did not start; the flag is
			// negated back to false so the next press tries again.
			if (ret != 0) {
				showTip(getString(R.string.ifly_init_fail));
				isVoiceBtn = !isVoiceBtn ? true : false;
			} else {
				startImageScaleAnimation();
			}
			// A reply still being spoken or understood from the previous utterance is stopped when
			// a new session starts.
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
			if (mTextUnderstander.isUnderstanding()) {
				mTextUnderstander.cancel();
			}
		} else {
			stopImageScaleAnimation();
			mIat.stopListening();
			// imageLoading also makes the voice button unclickable until imageLoadStop runs after
			// the transcript is handled.
			imageLoading();
		}

	}
	
	/**
	 * Builds the six slots, then walks listScene in its stored order and gives each built-in scene
	 * name the first free slot. Names outside the six known ones are skipped. Once all six slots
	 * are taken, later names find no free slot and are dropped. Example: [guogee_sleep, other,
	 * guogee_home] fills slot 0 with sleep and slot 1 with home.
	 */
	private void initSceneView() {
		for(int i = 0; i < sceneViewList.length; i++) {
			sceneViewList[i] = new SceneView();
		}
		
		sceneViewList[0].parentView = (LinearLayout)findViewById(R.id.scene_view_one);
		sceneViewList[0].text = (TextView)findViewById(R.id.scene_one_text);
		sceneViewList[0].image = (Button)findViewById(R.id.scene_one);
		sceneViewList[0].image.setOnClickListener(this);
		
		sceneViewList[1].parentView = (LinearLayout)findViewById(R.id.scene_view_two);
		sceneViewList[1].text = (TextView)findViewById(R.id.scene_two_text);
		sceneViewList[1].image = (Button)findViewById(R.id.scene_two);
		sceneViewList[1].image.setOnClickListener(this);
		
		sceneViewList[2].parentView = (LinearLayout)findViewById(R.id.scene_view_three);
		sceneViewList[2].text = (TextView)findViewById(R.id.scene_three_text);
		sceneViewList[2].image = (Button)findViewById(R.id.scene_three);
		sceneViewList[2].image.setOnClickListener(this);
		
		sceneViewList[3].parentView = (LinearLayout)findViewById(R.id.scene_view_four);
		sceneViewList[3].text = (TextView)findViewById(R.id.scene_four_text);
		sceneViewList[3].image = (Button)findViewById(R.id.scene_four);
		sceneViewList[3].image.setOnClickListener(this);
		
		sceneViewList[4].parentView = (LinearLayout)findViewById(R.id.scene_view_five);
		sceneViewList[4].text = (TextView)findViewById(R.id.scene_five_text);
		sceneViewList[4].image = (Button)findViewById(R.id.scene_five);
		sceneViewList[4].image.setOnClickListener(this);
		
		sceneViewList[5].parentView = (LinearLayout)findViewById(R.id.scene_view_six);
		sceneViewList[5].text = (TextView)findViewById(R.id.scene_six_text);
		sceneViewList[5].image = (Button)findViewById(R.id.scene_six);
		sceneViewList[5].image.setOnClickListener(this);
		
		for (SceneModel sm : listScene) {
			if (sm.getName().equals("guogee_home")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_home);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_home_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}else if (sm.getName().equals("guogee_out")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_out);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_out_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}else if (sm.getName().equals("guogee_sleep")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_sleep);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_sleep_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}else if (sm.getName().equals("guogee_eat")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_eat);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_eat_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}else if (sm.getName().equals("guogee_movie")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_movie);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_movie_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}else if (sm.getName().equals("guogee_read")) {
				for(int i = 0; i < sceneViewList.length; i++) {
					if(sceneViewList[i].isSet == false) {	
						sceneViewList[i].isSet = true;
						sceneViewList[i].parentView.setVisibility(View.VISIBLE);
						sceneViewList[i].text.setText(R.string.guogee_read);
						sceneViewList[i].image.setBackgroundResource(R.drawable.scene_read_selector);
						sceneViewList[i].title = sm.getName();
						break;
					}
				}
			}
		}
		// Only when the caller sets showSceneButton does this choose between the scene row (at
		// least one slot filled) and the hint text; otherwise both keep the layout's visibility.
		if (getIntent().getBooleanExtra("showSceneButton", false)) {
			//检查是否存在scene
			boolean isExistScen = false;
			for (int i = 0; i < sceneViewList.length; i++) {
				if (sceneViewList[i].isSet) {
					isExistScen = true;
					break;
				}
			}
			if (isExistScen) {
				linScence.setVisibility(View.VISIBLE);
				linText.setVisibility(View.GONE);
			} else {
				linScence.setVisibility(View.GONE);
				linText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * listScene, linScence and linText must be loaded before initSceneView reads them; setIflyTek
	 * runs last because it needs the settings preferences.
	 */
	private void init() {
		listScene = SceneManager.getInstance().listScenesMapsOrderByOrders();
		linScence = (LinearLayout)findViewById(R.id.lin_scence);
		spf = getSharedPreferences("com.iflytek.setting",
				MODE_PRIVATE);
		mSharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);

		linText = (LinearLayout)findViewById(R.id.lin_text);
		
		initSceneView();
		
		imgLoading = (ImageView) findViewById(R.id.img_circle_loading);
		img1 = (ImageView) findViewById(R.id.img_circle1);
		img2 = (ImageView) findViewById(R.id.img_circle2);
		img3 = (ImageView) findViewById(R.id.img_circle3);
		btnVoice = (Button) findViewById(R.id.btn_voice);
		listview = (ListViewRebound) findViewById(R.id.listview);
		adapter = new VoiceArrayAdapter(getApplicationContext(),
				R.layout.voice_item_left, R.layout.voice_item_right, itemList);
		mToast = Toast.makeText(VoiceControlActivity.this, "", Toast.LENGTH_SHORT);
		resutlArray = getResources().getStringArray(R.array.voice_result_array);
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		roomNameView = (TextView) findViewById(R.id.btn_room_name);

		iSmartApplication isapp = (iSmartApplication) this.getApplication();
		// With no current room in the application, the first stored room's name is shown; with no
		// rooms at all, the label keeps its layout text.
		if (isapp.getCurrentRoom() == null) {
			GLog.v("VoiceMatch", "");
			List<RoomModel> roomList = RoomManager.getInstance()
					.getAllRoom();
			if (roomList.size() > 0) {
				roomNameView.setText(this.replaceString(roomList.get(0)
						.getRoomName()));
			}
		} else {
			roomNameView.setText(this.replaceString(isapp
					.getCurrentRoom().get("room")));
		}

		listview.setAdapter(adapter);
		btnVoice.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		setIflyTek();
	}

	/**
	 * Looks up an R.string field whose name equals the room name and returns that resource's text.
	 * Any name that is not such a field comes back unchanged, because the reflection exception is
	 * swallowed.
	 */
	private String replaceString(String name) {
		String nameTemp = name;
		try {
			Class<?> r = R.string.class;
			Field f = r.getField(name);
			nameTemp = getString(f.getInt(null));
		} catch (Exception e) {
		}
		return nameTemp;
	}

	/**
	 * The VoiceMatch is created once and shares voiceQueueCmd, so commands it queues are the ones
	 * delVoiceQueue later removes. On a later connection only its seqH is refreshed, while the
	 * language flag and callback are set again each time.
	 */
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (voiceMatch == null) {
			voiceMatch = new VoiceMatch(this.getApplicationContext(), mSeqH,
					voiceQueueCmd);
		} else {
			voiceMatch.seqH = mSeqH;
		}
		voiceMatch.setIsChinese(isChinese);
		voiceMatch.setRemoteAsyhandlerCallBack(this);
	}

	/**
	 * Both mIat and mTts must exist before setParam configures them; updateLexicon then sends the
	 * word list through mIat.
	 */
	private void setIflyTek() {
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mTts = SpeechSynthesizer
				.createSynthesizer(this, mTtsInitListener);
		mTextUnderstander = new TextUnderstander(this, mUnderstanderInitListener);
		setParam();
		updateLexicon();
	}

	/**
	 * 更新语法词库
	 */
	private void updateLexicon() {
		JSONArray wordJsonArray = new JSONArray();
		String[] ationStr = getResources().getStringArray(
				R.array.voice_device_action_array);
		String[] typeStr = getResources().getStringArray(
				R.array.voice_device_type_array);
		String[] ktStr = getResources().getStringArray(R.array.voice_kt_array);
		List<DeviceModel> deviceMaps = new ArrayList<DeviceModel>();
		List<DeviceModel> deviceModels = DeviceManager.getInstance()
				.listPortionDeviceMaps();
		for (DeviceModel deviceMap : deviceModels) {
			// A device name holding "&&" is split into one entry per part, each copying the
			// device's other fields. For example, "A&&B" adds the words "A" and "B".
			String[] names = deviceMap.getName().split("&&");
			if (names.length == 1) {
				deviceMaps.add(deviceMap);
			} else {
				for (int i = 0; i < names.length; i++) {
					DeviceModel model = new DeviceModel();
					model.setName(names[i]);
					model.setId(deviceMap.getId());
					model.setSystemid(deviceMap.getSystemid());
					model.setVisible(deviceMap.getVisible());
					model.setRcdeviceaddr(deviceMap.getRcdeviceaddr());
					model.setDeviceversion(deviceMap.getDeviceversion());
					model.setOrders(deviceMap.getOrders());
					model.setDevicetype(deviceMap.getDevicetype());
					model.setRctype(deviceMap.getRctype());
					model.setRoom(deviceMap.getRoom());
					deviceMaps.add(model);
				}
			}
		}
		try {
			for (DeviceModel map : deviceMaps) {
				wordJsonArray.put(map.getName());
			}

			List<RoomModel> list = RoomManager.getInstance()
					.getAllRoom();
			for (RoomModel map : list) {
				String roomName = map.getRoomName();
				// Built-in room names containing "guogee_" are replaced by their resource text, so
				// the words match what the user sees and says.
				roomName = repalceRoomNameForDatabase(roomName);
				wordJsonArray.put(roomName);
			}
			for (String str : ationStr) {
				// The resource strings may contain ".*"; it is removed so that only the plain
				// words reach the lexicon.
				wordJsonArray.put(str.replace(".*", ""));
			}
			for (String str : typeStr) {
				wordJsonArray.put(str.replace(".*", ""));
			}
			for (String str : ktStr) {
				wordJsonArray.put(str.replace(".*", ""));
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("words", wordJsonArray);
			jsonObject.put("name", "guogee");
			JSONArray userJsonArray = new JSONArray();
			userJsonArray.put(jsonObject);
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("userword", userJsonArray);
			// Engine type and encoding are set on the recognizer just before the upload, because
			// updateLexicon uses the recognizer's current parameters.
			mIat.setParameter("engine_type", "cloud");
			mIat.setParameter("text_encoding", "utf-8");
			mIat.updateLexicon("userword", resultJsonObject.toString(),
					lexiconListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup as replaceString, but only tried for names containing "guogee_" and done through
	 * the application context; on any failure the original name is returned.
	 */
	private String repalceRoomNameForDatabase(String name) {
		String nameTemp = name;
		if (name.contains("guogee_")) {
			try {
				Class<?> r = R.string.class;
				Field f = r.getField(name);
				name = getApplicationContext().getString(f.getInt(null));

			} catch (Exception e) {
				name = nameTemp;
			}
		}
		return name;
	}

	/**
	 * 初始化监听
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			GLog.e("tag", "SpeechRecognizer init() code = " + code);
			// The voice button becomes clickable only after the recognizer reports init code 0.
			if (code == 0) {
				btnVoice.setClickable(true);
			}
		}
	};
	/**
	 * 初始化监听
	 */
	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			GLog.e("tag", "SpeechRecognizer init() code = " + code);
		}
	};
	/**
	 * 初始化监听
	 */
	private InitListener mUnderstanderInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			GLog.e("tag", "SpeechRecognizer init() code = " + code);
		}
	};
	/**
	 * 词库更新监听
	 */
	private LexiconListener lexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			// A failed upload is only logged; recognition still runs without the custom words.
			if (error != null) {
				GLog.e("tag", "LexiconListener===>fail");
			}
		}
	};
	// 识别监听器
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// An error ends the session: the description is shown, the ripple and button flag are
			// reset, and the spinner is hidden so the button is clickable again.
			showTip(error.getPlainDescription(true));
			stopAnitiom();
			imageLoadStop();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}

		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {

			// Partial results are appended until isLast; then the full transcript is shown as a
			// right-side item, handed to GetDataTask, and the buffer is cleared for the next
			// utterance.
			String text;
			text = JsonParser.parseIatResult(results.getResultString());
			voiceString.append(text);
			if (isLast) {
				stopAnitiom();
				imageLoading();
				// Called before the new item is added, so the snap distance covers only the items
				// already in the list.
				setListViewScrollTop();
				VoiceItemAdapter item = new VoiceItemAdapter(
						voiceString.toString(), false, true);
				itemList.add(item);
				adapter.notifyDataSetChanged();
				new GetDataTask().execute(voiceString.toString());
				voiceString.setLength(0);
			}
		}
	};
	private TextUnderstanderListener textListener = new TextUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			// The callback may arrive off the UI thread; understanderErr changes the adapter, so
			// the handling is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (result != null) {
						String text = result.getResultString();
						if (!TextUtils.isEmpty(text)) {
							try {
								JSONObject json = new JSONObject(text);
								// The reply's "text" field is read as an int: 0 and 1 pick phrase
								// 2, 2 picks phrase 4 and 3 picks phrase 5. Other numbers and
								// empty text add nothing, while a parse error or null result falls
								// back to phrase 2.
								int number = json.getInt("text");
								switch (number) {
								case 0:
									understanderErr(2);
									break;
								case 1:
									understanderErr(2);
									break;
								case 3:
									understanderErr(5);
									break;
								case 2:
									understanderErr(4);
									break;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								understanderErr(2);
							}
						}
					}else {
						understanderErr(2);
					} 
				}
			});
		}

		@Override
		public void onError(SpeechError error) {
			showTip("onError Code:" + error.getErrorCode());
		}
	};

	/**
	 * Runs one transcript off the UI thread and returns it when VoiceMatch matched it, or null
	 * otherwise; onPostExecute then reports on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String temp = params[0];
			if (temp == null) {
				params = null;
			} else {
				GLog.d("sky", "听写内容==>" + temp);
				if (temp != null) {
					// The transcript is uploaded before matching, whether or not it matches.
					uploadVoiceRecognizeResult(temp);
				}
				// A result of 1 means VoiceMatch understood the command; any other code is sent as
				// text to the understander, and null is returned so that no confirmation is
				// spoken.
				int result = voiceMatch.parsing(temp);
				if (result != 1) {
					GLog.d("sky", "识别失败==>");
					if (mTextUnderstander.isUnderstanding()) {
						mTextUnderstander.cancel();
					}
					mTextUnderstander.understandText(result + "",
							textListener);
					params = null;
				}
			}
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				// Only a matched transcript gets the spoken confirmation phrase 3.
				mTts.startSpeaking(resutlArray[3], mTtsListener);
			}

			List<Integer> errList = voiceMatch.gerErrList();
			Map<Integer, String> errMap = voiceMatch.getErrMap();
			String tempErr="123ljflsdjf";
			// Each index in errList removes its text from errMap and adds it as a left-side
			// failure item. The loop ends at the first text that is missing or equal to the one
			// just added. For example, errList [5, 7] with errMap {5:"x", 7:"x"} shows "x" once.
			for (Integer integer : errList) {
				int index = integer;
				String err = errMap.remove(index);
				if (err == null) {
					break;
				}
				if(tempErr.equals(err)){
					break;
				}
				VoiceCmdData cmdData = new VoiceCmdData(err);
				cmdData.setIsLeft(true);
				cmdData.setIsOk(false);
				VoiceItemAdapter itemTemp = new VoiceItemAdapter(
						cmdData.getResult(), true, false);
				itemList.add(itemTemp);
				tempErr = err;
			}
			adapter.notifyDataSetChanged();
			// Hides the spinner and makes the button clickable again once each utterance has been
			// handled.
			imageLoadStop();
			super.onPostExecute(result);
		}

	}

	/**
	 * 合成回调监听
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {

		}
		
	};
	/**
	 * Country code "CN" selects Chinese recognition with the saved accent (default "mandarin") and
	 * a Chinese synthesis voice; any other country selects English for both. The remaining values
	 * are strings from the settings preferences with the shown defaults.
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		// 语音识别参数设置
		String lag = spf.getString("iat_language_preference",
				"mandarin");
		Configuration config = getResources().getConfiguration();
		locale = config.locale.getCountry();
		if (locale.equals("CN")) {
			isChinese = true;
			mIat.setParameter("language", "zh_cn");// 设置语言
			mIat.setParameter("accent", lag);// 设置语言区域

			// 中文合成
			mTts.setParameter("voice_name", "xiaoyan");
		} else {
			mIat.setParameter("language", "en_us");// 设置语言
			// 设置默认的英语合成音源
			mTts.setParameter("voice_name",
					"Catherine");
		}

		mIat.setParameter("vad_bos",
				spf.getString("iat_vadbos_preference", "4000"));// 设置语音前端点
		mIat.setParameter("vad_eos",
				spf.getString("iat_vadeos_preference", "1000"));// 设置语音后端点
		mIat.setParameter("asr_ptt",
				spf.getString("iat_punc_preference", "1"));// 设置标点符号
		mIat.setParameter("asr_audio_path",
				"/sdcard/iSmartAndroid/wavaudio.pcm");

		// 以下为语音合成参数设置
		mTts.setParameter("engine_type",
				"cloud");
		mTts.setParameter("speed",
				spf.getString("speed_preference", "50"));
		mTts.setParameter("pitch",
				spf.getString("pitch_preference", "50"));
		mTts.setParameter("volume",
				spf.getString("volume_preference", "50"));
		mTts.setParameter("stream_type",
				spf.getString("stream_preference", "3"));
	}

	/**
	 * Runs on the UI thread and hides the hint text. When the ripple is still running, recognition
	 * ended by itself, so isVoiceBtn is flipped back to false and the next press starts listening.
	 * After a manual stop, isAnimation is already false and the flag is left alone.
	 */
	private void stopAnitiom() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (linText.getVisibility() != View.GONE) {
					linText.setVisibility(View.GONE);
				}
				if (isAnimation) {
					isVoiceBtn = !isVoiceBtn;
					stopImageScaleAnimation();
				}
			}
		});
	}

	/**
	 * One Toast is reused, so a new tip replaces the text of one still on screen.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/**
	 * Starts the spinner only when it is not already visible, so repeated calls don't restart the
	 * rotation; the button stays disabled until imageLoadStop.
	 */
	private void imageLoading() {
		if (imgLoading.getVisibility() != View.VISIBLE) {
			btnVoice.setClickable(false);
			imgLoading.setVisibility(View.VISIBLE);
			imgLoading.startAnimation(getRotateAnimation());
		}
	}

	private void imageLoadStop() {
		btnVoice.setClickable(true);
		imgLoading.clearAnimation();
		imgLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears isAnimation first so the delayed ring starts in startImageScaleAnimation skip their
	 * rings.
	 */
	private void stopImageScaleAnimation() {
		isAnimation = false;
		img1.clearAnimation();
		img2.clearAnimation();
		img3.clearAnimation();
		img1.setVisibility(View.INVISIBLE);
		img2.setVisibility(View.INVISIBLE);
		img3.setVisibility(View.INVISIBLE);
	}

	/**
	 * The rings start at 0, 800 and 1600 ms into a 2400 ms cycle, so they are spaced a third of a
	 * cycle apart; the spinner is hidden so only the ripple shows while listening.
	 */
	private void startImageScaleAnimation() {
		isAnimation = true;
		imgLoading.clearAnimation();
		imgLoading.setVisibility(View.INVISIBLE);
		img1.setAnimation(getAnimationSet());
		img1.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAnimation) {
					img2.setAnimation(getAnimationSet());
					img2.setVisibility(View.VISIBLE);
				}
			}
		}, 800);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAnimation) {
					img3.setAnimation(getAnimationSet());
					img3.setVisibility(View.VISIBLE);
				}
			}
		}, 1600);
	}

	/**
	 * Fades from full to 0.1 alpha while growing from 1x to 4x around the centre; a new set is
	 * built per call so each ring runs its own animation.
	 */
	private AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(getAlphaAnimation());
		animationSet.addAnimation(getScaleAnimation());
		return animationSet;
	}

	/**
	 * One full turn per second around the view's centre, repeated until imageLoadStop clears it.
	 */
	private Animation getRotateAnimation() {
		Animation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		return rotateAnimation;
	}

	private Animation getScaleAnimation() {
		Animation scaleAnimation = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(2400);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.RESTART);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		return scaleAnimation;
	}

	private Animation getAlphaAnimation() {
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(2400);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		return alphaAnimation;
	}

	// 讯飞语义理解错误
	private void understanderErr(int i) {
		VoiceCmdData cmdData = new VoiceCmdData(resutlArray[i]);
		cmdData.setIsLeft(true);
		cmdData.setIsOk(false);
		addSpeekList(cmdData);
	}

	/**
	 * Sends the transcript with the stored login name and an "andr_" plus device brand id; both
	 * response callbacks ignore the outcome.
	 */
	private void uploadVoiceRecognizeResult(String voiceStr) {
		String userID = getSharedPreferences("CONFIG", MODE_PRIVATE)
				.getString("login_name", "");
		String mobid = "andr_" + android.os.Build.BRAND;
		RemoteDeviceControlService remote = RemoteDeviceControlService
				.getinstance();
		remote.uploadVoiceRecognizeResult(voiceStr, userID, mobid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	/**
	 * Linear search by the reply packet's sequence number. The first matching command is removed
	 * and returned; null means no queued command has that number, and the callers then do nothing.
	 */
	private VoiceCmdData delVoiceQueue(Packet dataPacket) {
		int index = -1;
		for (int i = 0; i < voiceQueueCmd.size(); i++) {
			if (voiceQueueCmd.get(i).getUDPDataPacket().getSeq() == dataPacket
					.getSeq()) {
				index = i;
				break;
			}
		}
		VoiceCmdData cmd;
		if (index == -1) {
			cmd = null;
		} else {
			cmd = voiceQueueCmd.remove(index);
		}
		return cmd;
	}

	/**
	 * Same removal keyed by a bare sequence number, used by onCallBack.
	 */
	private VoiceCmdData delVoiceQueue(int seq) {
		int index = -1;
		for (int i = 0; i < voiceQueueCmd.size(); i++) {
			if (voiceQueueCmd.get(i).getUDPDataPacket().getSeq() == seq) {
				index = i;
				break;
			}
		}
		VoiceCmdData cmd;
		if (index == -1) {
			cmd = null;
		} else {
			cmd = voiceQueueCmd.remove(index);
		}
		return cmd;
	}

	/**
	 * Adds the item, speaks its text, and keeps the list's scroll limit in step with the new
	 * content.
	 */
	private void addSpeekList(VoiceCmdData cmdData) {
		VoiceItemAdapter item = new VoiceItemAdapter(cmdData.getResult(),
				cmdData.getIsLeft(), cmdData.getIsOk());
		itemList.add(item);
		adapter.notifyDataSetChanged();

		int code = mTts.startSpeaking(cmdData.getResult(), mTtsListener);
		// A nonzero code from startSpeaking means synthesis did not start; the code is shown and
		// voiceQueueSpeek is emptied.
		if (code != 0) {
			showTip("语音合成失败,错误码: " + code);
			for (VoiceCmdData data : voiceQueueSpeek) {
				VoiceItemAdapter itemTemp = new VoiceItemAdapter(
						cmdData.getResult(), cmdData.getIsLeft(),
						cmdData.getIsOk());
				itemList.add(itemTemp);
			}
			adapter.notifyDataSetChanged();
			voiceQueueSpeek.clear();
		}
		setListViewScrollMaxY();
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		GLog.d("VoiceControlActivity", "callbackSuccess");
		// Replies whose sequence number matches no queued command are ignored.
		VoiceCmdData cmdData = delVoiceQueue(dataPacket);
		if (cmdData != null) {
			String str = "";
			for (int i = 0; i < dataPacket.getSrcMac().length; i++) {
				str += dataPacket.getSrcMac()[i] + " ";
			}
			// Every VoiceMatch.ktTemp entry whose rcdeviceaddr equals the command's device stores
			// its temperature under the key rcdeviceaddr + "temp", clamped to 16..30. For example,
			// 35 is saved as 30 and 12 as 16.
			for (Map<String, String> ktItem : VoiceMatch.ktTemp) {
				if (ktItem.get("rcdeviceaddr").equals(cmdData.getDeviceModel().getRcdeviceaddr())) {
					int temperature = Integer.valueOf(ktItem.get("temperature").toString());
					SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (temperature < 16) {
						temperature = 16;
					}else if (temperature > 30) {
						temperature = 30;
					}
					editor.putInt(ktItem.get("rcdeviceaddr") + "temp", temperature);
					editor.commit();
				}
			}

			int action = cmdData.getSecondaryAction();
			// A secondary action value of -1 or more... values above -1 mark a command with a
			// second step; when voiceMatch.secondaryAction returns true it has taken over, and no
			// item is added yet.
			if (action > -1) {// 第二次操作
				if (voiceMatch.secondaryAction(cmdData, dataPacket)) {
					return;
				}
			}
			// Only commands without a second step get the success phrase appended; a second-step
			// command that was not taken over is shown with its result text as it stands.
			if (action == -1) {// 该action 不需要二次发送则直接将数据返回
				cmdData.addResult(resutlArray[0]);
			}
			GLog.d("VoiceControlActivity", "voiceItemAdapter cmddata.getresult "
					+ cmdData.getResult());
			VoiceItemAdapter itemTemp = new VoiceItemAdapter(
					cmdData.getResult(), true, true);
			itemList.add(itemTemp);
			adapter.notifyDataSetChanged();
			setListViewScrollMaxY();
			
		}
	}
	
	/**
	 * Maps a temperature from 16 to 30 to a fixed pair of ints from the table, and any other value
	 * to the same pair as 30. For example, 16 gives {77, 418}.
	 */
	public int[] setKtPosition(int temperature){
		int[] arr = new int[2];
		switch (temperature) {
		case 16:
			arr[0] = 77;arr[1] = 418;
			break;
		case 17:
			arr[0] = 15;arr[1] = 323;
			break;
		case 18:
			arr[0] = 1;arr[1] = 237;
			break;
		case 19:
			arr[0] = 22;arr[1] = 142;
			break;
		case 20:
			arr[0] = 77;arr[1] = 68;
			break;
		case 21:
			arr[0] = 149;arr[1] = 19;
			break;
		case 22:
			arr[0] = 192;arr[1] = 6;
			break;
		case 23:
			arr[0] = 258;arr[1] = 1;
			break;
		case 24:
			arr[0] = 332;arr[1] = 18;
			break;
		case 25:
			arr[0] = 401;arr[1] = 61;
			break;
		case 26:
			arr[0] = 452;arr[1] = 123;
			break;
		case 27:
			arr[0] = 480;arr[1] = 203;
			break;
		case 28:
			arr[0] = 479;arr[1] = 287;
			break;
		case 29:
			arr[0] = 436;arr[1] = 385;
			break;
		case 30:
			arr[0] = 418;arr[1] = 407;
			break;
		default:
			arr[0] = 418;arr[1] = 407;
			break;
		}
		return arr;
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		VoiceCmdData cmdData = delVoiceQueue(dataPacket);
		if (cmdData != null) {
			GLog.d("VoiceControlActivity", "callbackfail");
			// The failure phrase is appended to the command's own result text, so the item reads
			// as that command followed by phrase 1.
			cmdData.addResult(resutlArray[1]);
			VoiceItemAdapter itemTemp = new VoiceItemAdapter(
					cmdData.getResult(), true, true);
			itemList.add(itemTemp);
			adapter.notifyDataSetChanged();
			setListViewScrollMaxY();
		}
	}

	@Override
	public void onCallBack(int seq, boolean isOk, boolean enable) {
		// Matches by seq rather than by packet. On success the enable flag is stored under the box
		// id of the first room with the device's room name, when such a room is stored.
		VoiceCmdData cmdData = delVoiceQueue(seq);
		if (cmdData != null) {
			String roomName = cmdData.getDeviceModel().getRoom();
			if (isOk) {
				SharedPreferences preferences = getSharedPreferences("CONFIG",
						MODE_PRIVATE);
				if (!RoomManager.getInstance().getAllRoomByName(roomName).isEmpty()) {
					preferences.edit()
							.putBoolean(
									RoomManager.getInstance().getAllRoomByName(roomName)
											.get(0).getBoxID(), enable).commit();
				}
				// A success appends phrase 0 and a failure appends phrase 1, the same phrases the
				// packet callbacks use.
				cmdData.addResult(resutlArray[0]);
			} else {
				cmdData.addResult(resutlArray[1]);
			}
			VoiceItemAdapter itemTemp = new VoiceItemAdapter(
					cmdData.getResult(), true, true);
			itemList.add(itemTemp);
			adapter.notifyDataSetChanged();
			setListViewScrollMaxY();
		}

	}

	/**
	 * Measures every current item with an unspecified size, stores the new total height and snaps
	 * by the growth since the last call. For example, an old total of 300 and a new total of 420
	 * give snapBy(120, -100).
	 */
	private void setListViewScrollTop() {
		int totalHeight = 0;
		int oldH = listview.getLastMaxY();
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		listview.setLastMaxY(totalHeight);
		listview.snapBy(totalHeight - oldH, -100);
	}

	/**
	 * Sums the heights of all items but the last, plus one divider height, as the list's scroll
	 * limit. For example, items of 100, 120 and 80 with a 2 px divider give 222.
	 */
	private void setListViewScrollMaxY() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		totalHeight += listview.getDividerHeight();

		listview.setMaxY(totalHeight);
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path, including a cancelled login, plays the exit animation with no enter
		// animation for the screen below.
		overridePendingTransition(0, R.anim.voice_activity_exit_anim);
	}
}
