/*
 * Lets the user pick a brand and model of IR remote for a device, test-fire the model's codes
 * through the room's IR box, and download the chosen model's full code set onto the device.
 * Loading runs as a chain: checkNeedUpdate compares the server's cache version, downloadBrandRun
 * reads cached brands or falls back to the server through explainBrandData, and downloadModelRun
 * does the same for models through explainModeData. Background threads and HTTP callbacks post
 * MyHandler messages to change the UI. brandList, codeList and currentBrandName are shared across
 * these steps. sendFlag and sendListFlag act as stop signals for the send loops, which need
 * irDevices from onServiceConnected.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.BrandAdapter;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IRCodeService;
import com.zalnelin.ismartandroid2.devices.IrBaseDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.jni.JNIPacketInterface;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.IRCodeCacheManager;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.IRCodesBrandCacheModel;
import com.zalnelin.ismartandroid2.model.IRCodesCacheModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class name：BrandActivity<BR>
 * class description：IR设备的品牌选择界面<BR>
 */
public class BrandActivity extends BaseControlActivity implements
		OnClickListener {
	/**
	 * Message codes handled by MyHandler; worker threads post these so that view changes run on
	 * the thread that created the handler.
	 */
	private static final int LOAD_BRAND_FAILED = 0;
	private static final int LOAD_BRAND_SUCCESS = 1;
	private static final int LOAD_MODEL_FAILED = 2;
	private static final int LOAD_MODEL_SUCCESS = 3;
	private static final int DOWNLOAD_MODEL_FAILED = 4;
	private static final int DOWNLOAD_MODEL_SUCCESS = 5;

	/**
	 * The first code shows the brand loading state; the second shows the brand load failure state
	 * with a toast.
	 */
	private static final int LOAD_SHOW_CHANGE_UI = 6;
	private static final int LOAD_INVISIABLE_CHANGE_UI = 7;

	/**
	 * FINISH_TEST_SEND_IRCODE ends a send run, SEND_MESSAGE_TOAST_TIMES carries a "times" count,
	 * SEND_NEXT_TESTING_CODE carries the "order" row to highlight, and DISMISS_TIP hides the tip
	 * panel.
	 */
	private static final int FINISH_TEST_SEND_IRCODE = 8;
	private static final int SEND_MESSAGE_TOAST_TIMES = 9;
	private static final int SEND_NEXT_TESTING_CODE = 10;
	private static final int DISMISS_TIP = 11;
	/**
	 * Shows the current brand's models through brAdapter, which is backed by codeList.
	 */
	private ListView listView;
	// 品牌ProgressBar
	private ProgressBar brandBar;
	// 品牌TextView
	private TextView brandText;
	// 型号ProgressBar
	private ProgressBar modelBar;
	// 型号TextView
	private TextView modelText;
	// 品牌内容
	private LinearLayout contentLayout;
	/**
	 * Container that drawBrandsView fills with one button per brand.
	 */
	private LinearLayout brandLayout;

	private iSmartApplication isapp;
	private IrBaseDevice irDevices;
	private SharedPreferences spf;
	/**
	 * Country code of the current locale; "CN" picks brandCN over brandEN in explainModeData, and
	 * it is also passed to the cache and Hxw queries.
	 */
	private String local;
	/**
	 * Target device from the "deviceinfo" extra; its room selects the IR box, and its id keys the
	 * saved Hxw code group.
	 */
	private DeviceModel deviceModel;
	/**
	 * IR devices in the same room; only entry 0 is used, as the box that sends codes and whose
	 * type is stored in irmoteBoxType.
	 */
	private List<DeviceModel> deviceModelList;
	/**
	 * Brands from the cache or the server; a brand's index here equals its button id minus 110.
	 */
	private List<IRCodesBrandCacheModel> brandList;
	/**
	 * Set in onServiceConnected when the box type is "IRMOTE_V2"; selects the Hxw server endpoints
	 * and the learn-data encoding path.
	 */
	private boolean isHxwIRemoteBox = false;

	/**
	 * Models of the current brand, shared by the adapter, the send loops and the download
	 * callbacks; each entry's TestStatu and DownloadStatu drive its row display.
	 */
	private List<IRCodesCacheModel> codeList = new ArrayList<IRCodesCacheModel>();
	private BrandAdapter brAdapter;
	private ImageButton backBtn;
	/**
	 * Buttons made by drawBrandsView, kept so BtnOnClick can move the highlighted background.
	 */
	private ArrayList<Button> brandBtns = new ArrayList<Button>();
	/**
	 * Brand used for the model queries in the cache and on the server.
	 */
	private String currentBrandName = "??";
	/**
	 * Device type from the "deviceType" extra, after TVBOX is mapped to STB and PROJECTOR to PJT.
	 */
	private String irType;
	/**
	 * Device type of the room's first IR device.
	 */
	private String irmoteBoxType;
	private MyHandler mHandle;

	/**
	 * Row whose code sendTestCMD sends.
	 */
	private int currentClickPosition = 0;
	/**
	 * Row picked for a full download; it is set before DelDialog opens and read again in
	 * onActivityResult.
	 */
	private int currentDownloadPosition = 0;
	/**
	 * Row highlighted by the last test tap; sendTestCMD checks it against the list size.
	 */
	private int currentTestingPosition = 0;
	/**
	 * Row where SendTestListCMD resumes; reset to 0 on a brand change.
	 */
	private int testingPosition = 0;
	/**
	 * Stop signals for the send loops: clearing a flag ends its loop at the next check, which can
	 * come after up to one second of sleep.
	 */
	private boolean sendFlag = false;
	private boolean sendListFlag = false;
	private Button selfSendingButton;
	private LinearLayout textViewTips;// 临时提示信息
	/**
	 * Single-thread executor, so model cache lookups and code saves submitted to it run one at a
	 * time in submission order.
	 */
	private ExecutorService threadPool;

	/**
	 * 初始化
	 */
	private void initView() {
		// 全部发送/停止发送
		selfSendingButton = (Button) findViewById(R.id.sending_all);
		// Toggles the send-all loop through onClick.
		selfSendingButton.setOnClickListener(this);
		// ProgressBar和TextView
		brandBar = (ProgressBar) findViewById(R.id.brandBar);
		modelBar = (ProgressBar) findViewById(R.id.modelBar);
		brandText = (TextView) findViewById(R.id.brandText);
		modelText = (TextView) findViewById(R.id.modelText);

		// 品牌内容
		this.contentLayout = (LinearLayout) findViewById(R.id.linear);
		brandLayout = (LinearLayout) findViewById(R.id.mainLy);
		listView = (ListView) findViewById(R.id.listview);

		// 临时提示
		textViewTips = (LinearLayout) findViewById(R.id.brand_tips);
		// Tapping the tip panel hides it through onClick.
		textViewTips.setOnClickListener(this);
		// 添加返回键事件
		backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandActivity.this.finish();
			}
		});

		// 设置帮助信息
		Button helpBtn = (Button) findViewById(R.id.editBtn);
		// Slides the tip panel by its own height, in from above or back up. For a height of 120,
		// showing animates y from -120 to 0 and hiding from 0 to -120.
		helpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (textViewTips.getVisibility() != View.VISIBLE) {
					setViewAnimation(
							-textViewTips.getHeight(),
							0,
							textViewTips,
							View.VISIBLE);
				} else {
					setViewAnimation(
							0,
							-textViewTips.getHeight(),
							textViewTips,
							View.GONE);
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_layout);
		isapp = (iSmartApplication) getApplication();
		local = getResources().getConfiguration().locale.getCountry();

		// The launching intent must carry extras with a "deviceinfo" DeviceModel; the room lookup
		// below depends on it.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");

		// A room with no IR device has no box to send through, so the activity closes at once.
		deviceModelList = DeviceManager.getInstance().getAllIRDeviceByRoom(
				deviceModel.getRoom());
		if (deviceModelList == null || deviceModelList.size() < 1) {
			this.finish();
			return;
		}
		irmoteBoxType = deviceModelList.get(0).getDevicetype();
		mHandle = new MyHandler();
		spf = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		// One worker thread keeps the cache reads and the code saves from overlapping each other.
		threadPool = Executors.newSingleThreadExecutor();
		// 初始化View
		initView();

		// Maps the intent's type names to the short codes used by the server and the cache.
		irType = getIntent().getStringExtra("deviceType");
		if ("TVBOX".equals(irType)) {
			irType = "STB";
		} else if ("PROJECTOR".equals(irType)) {
			irType = "PJT";
		}
		// The activity is also passed as a click listener; onClick handles testImage and
		// chooseImage_parent views, whose tags hold row positions.
		brAdapter = new BrandAdapter(this, codeList, this);
		brAdapter.setBrandType(irType);
		Log.v("KTW", "brAdapter Count:" + brAdapter.getCount());
		listView.setAdapter(brAdapter);

		// Brand loading starts only from this version check's success path with result true. A
		// failed request or a false result leaves the brand area without data.
		checkNeedUpdate(irType);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing both flags stops any running send loop at its next check.
		sendFlag = false;
		sendListFlag = false;
		selfSendingButton.setText(R.string.self_send_control_cmd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After three seconds a new thread posts DISMISS_TIP, which hides the tip panel if it is
		// still showing; each resume starts another such thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					mHandle.sendEmptyMessage(DISMISS_TIP);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// chooseImage_parent opens DelDialog with DelDialog.RESULTCODE as the request code; a
		// matching result code means the user confirmed the download.
		if (requestCode == DelDialog.RESULTCODE
				&& resultCode == DelDialog.RESULTCODE) {
			// 下载对应型号的完整数据
			GLog.e("tag", "download basedata=============>");
			// The guard covers a codeList that a brand switch emptied while the dialog was open.
			// DownloadStatu 1 marks the row as downloading, and the callbacks later set 2 on
			// success, 0 on a false result or 3 on failure.
			if (codeList.size() > currentDownloadPosition) {
				codeList.get(currentDownloadPosition).DownloadStatu = 1;
				brAdapter.notifyDataSetChanged();
				loadModelFullData(codeList.get(
						currentDownloadPosition).getModelID()
						+ "", codeList.get(currentDownloadPosition).getBrandId()
						+ "");
			}

		}
	}

	/**
	 * Handles a brand button: stops any sending, highlights the chosen brand, empties the model
	 * list and queues a reload for the new brand.
	 */
	private void BtnOnClick(View view) {
		if (sendFlag) {// 停止单个发送
			sendFlag = false;
		}
		if (sendListFlag) {
			sendListFlag = false;// 停止所有发送
			selfSendingButton.setText(R.string.self_send_control_cmd);
		}
		// Button ids are index plus 110, so the button with id 113 is brand 3.
		int index = view.getId() - 110;
		for (int i = 0; i < brandBtns.size(); i++) {
			int currentIndex = brandBtns.get(i).getId() - 110;
			if (currentIndex == index) {
				brandBtns.get(i).setBackgroundResource(
						R.drawable.zq_brand_btn_click);
			} else {
				brandBtns.get(i).setBackgroundResource(R.drawable.zq_dvd_nav_c);
			}
		}
		currentBrandName = brandList.get(index).getDisplayName();
		codeList.clear();
		brAdapter.notifyDataSetChanged();
		// The send-all loop restarts at the first row of the new brand.
		testingPosition = 0;
		// codeList was just cleared, so the loading state shows and downloadModelRun is queued to
		// refill it from the cache or the server.
		if (codeList == null || codeList.size() == 0) {
			modelText.setVisibility(View.VISIBLE);
			modelBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			modelText.setText(R.string.being_loaded);
			threadPool.submit(downloadModelRun);
		} else {
			if (codeList.size() > 0) {
				modelText.setVisibility(View.GONE);
				modelBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				brAdapter.notifyDataSetChanged();
			} else {
				modelText.setVisibility(View.VISIBLE);
				modelBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.GONE);
				modelText.setText(R.string.temporarily_no_data);
			}
		}
	}

	/**
	 * 功能描述：解析并绘制从云端获取的品牌数据
	 * 
	 * @param content
	 */
	private boolean explainBrandData(String content, String lan) {
		// Returns true after a parsed false result, which is reported through
		// LOAD_INVISIABLE_CHANGE_UI, and after a parsed array. Returns false on a JSON error or a
		// null "value".
		try {
			Log.v("KTW", "content" + content);
			// A missing or non-boolean "result" throws JSONException and leads to the false
			// return.
			boolean resultflag = new JSONObject(content).getBoolean("result");

			if (resultflag) {
				int defaultPosition = 0;
				// A fresh list replaces any earlier brands before the array is read.
				brandList = new ArrayList<IRCodesBrandCacheModel>();
				if (!new JSONObject(content).isNull("value")) {
					JSONArray jsonArray = new JSONObject(content)
							.getJSONArray("value");
					// An empty array shows the no-data state; the loop then adds nothing, so no
					// LOAD_BRAND_SUCCESS is sent.
					if (jsonArray == null || jsonArray.length() < 1) {
						brandBar.setVisibility(View.INVISIBLE);
						contentLayout.setVisibility(View.GONE);
						brandText.setVisibility(View.VISIBLE);
						brandText.setText(R.string.cloud_no_data);
						Toast.makeText(isapp,
								R.string.current_brand_has_not_control,
								Toast.LENGTH_SHORT).show();
					}
					// Each array element is a brand name; it is stamped with the device type, box
					// type and locale so that later cache queries on these values find it.
					for (int i = 0; i < jsonArray.length(); i++) {
						IRCodesBrandCacheModel model = new IRCodesBrandCacheModel();
						model.setDeviceType(irType);
						model.setDisplayName(jsonArray.get(i).toString());
						model.setIremoteType(irmoteBoxType);
						model.setLanguage(local);

						brandList.add(model);
					}
					// The first brand becomes current, the cache write runs on its own thread, and
					// LOAD_BRAND_SUCCESS draws the buttons and starts the model load.
					if (brandList.size() > 0) {
						currentBrandName = brandList.get(defaultPosition)
								.getDisplayName();
						new Thread(saveBrandDataToCache).start();
						mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);
					}
				} else {
					Toast.makeText(isapp,
							R.string.current_brand_has_not_control,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
				mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
			}
			return true;
		} catch (JSONException e) {
			Log.v("KTW", "JSONException:" + e.toString());
		}
		return false;
	}

	/**
	 * 从云端获取品牌名称
	 */
	private void loadBrandNameData(String IRType) {

		// The Hxw endpoint also takes the locale. Both branches report failure through
		// LOAD_INVISIABLE_CHANGE_UI and pass the response body to explainBrandData.
		if (isHxwIRemoteBox) {
			RemoteDeviceControlService.getinstance().loadHxwBrandNameData(
					IRType, local, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							GLog.e(
									"BrandActivity.loadBrandNameData",
									"loadBrandNameData");
							mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							explainBrandData(content, local);
						}

					});
		} else {
			RemoteDeviceControlService.getinstance().loadBrandNameData(IRType,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							GLog.e(
									"BrandActivity.loadBrandNameData",
									"loadBrandNameData");
							mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							explainBrandData(content, local);
						}

					});
		}
	}

	/**
	 * 功能描述：绘制品牌列表
	 */
	private void drawBrandsView(int position) {
		// Shows either the brand buttons or the no-data text.
		if (brandList.size() > 0) {
			brandBar.setVisibility(View.GONE);
			brandText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			brandBar.setVisibility(View.INVISIBLE);
			brandText.setVisibility(View.VISIBLE);
			brandText.setText(R.string.temporarily_no_data);
			contentLayout.setVisibility(View.GONE);
		}
		// Adds one full-width button per brand to brandLayout, highlighting the one at position.
		for (int i = 0; i < brandList.size(); i++) {
			Button btn = new Button(getApplicationContext());
			btn.setText(brandList.get(i).getDisplayName());
			// 添加跑马灯事件
			btn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// 如果点击某个就选择某个
			if (i == position) {
				btn.setBackgroundColor(Color.rgb(229, 229, 229));
				btn.setBackgroundResource(R.drawable.zq_brand_btn_click);
			} else {
				btn.setBackgroundColor(Color.rgb(247, 247, 247));
				btn.setBackgroundResource(R.drawable.zq_dvd_nav_c);
			}

			// The id encodes the brand index so BtnOnClick can recover it.
			btn.setId(i + 110);
			btn.setTextSize(18);
			btn.setTextColor(Color.rgb(102, 102, 102));
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BrandActivity.this.BtnOnClick(v);
				}
			});
			brandBtns.add(btn);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			brandLayout.addView(btn, lp1);
		}

	}

	/**
	 * class name：MyHandler<BR>
	 * class description：通知更改界面UI<BR>
	 */
	private class MyHandler extends Handler {
		/**
		 * Created in onCreate, so it handles messages on the main thread, where the views may be
		 * changed.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 更新品牌Layout
			switch (msg.what) {
			// No cached brands, so they are requested from the server.
			case LOAD_BRAND_FAILED:
				brandBar.setVisibility(View.VISIBLE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.being_loaded);
				Log.v("KTW", "无品牌数据，开始调用远程加载品牌数据");
				loadBrandNameData(irType);
				break;
			// Draws the brand buttons with the first one highlighted, then queues the cache lookup
			// of that brand's models.
			case LOAD_BRAND_SUCCESS:
				modelText.setVisibility(View.VISIBLE);
				modelBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				drawBrandsView(0);
				Log.v("KTW", "品牌数据成功加载，开始加载遥控器数据");
				threadPool.submit(downloadModelRun);
				break;
			// No cached models, so they are requested from the server for currentBrandName.
			case LOAD_MODEL_FAILED:
				Log.v("KTW", "开始调用远程加载遥控器数据");
				loadModelNameData();
				break;
			// Shows the model list scrolled to the top, or the no-data text when codeList is
			// empty.
			case LOAD_MODEL_SUCCESS:
				// 重新绘制型号界面
				if (codeList.size() > 0) {
					modelText.setVisibility(View.GONE);
					modelBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					Log.v("KTW", "modelList SIZE:" + codeList.size());
					brAdapter.notifyDataSetChanged();
					listView.setSelection(0);
					Log.v("KTW", "brAdapter Count:" + brAdapter.getCount());
				} else {
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.temporarily_no_data);
				}

				break;
			case LOAD_SHOW_CHANGE_UI:
				brandBar.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.being_loaded);
				break;
			// Brand load failure: hides the spinner and the buttons and shows load_fail with a
			// long toast.
			case LOAD_INVISIABLE_CHANGE_UI:
				brandBar.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.GONE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.load_fail);
				Toast.makeText(BrandActivity.this,
						R.string.download_ircode_failed, Toast.LENGTH_LONG)
						.show();
				break;
			// Ends a send run: restores the button label, clears sendListFlag and removes every
			// row highlight.
			case FINISH_TEST_SEND_IRCODE:
				selfSendingButton.setText(R.string.self_send_control_cmd);
				sendListFlag = false;
				if (codeList.size() > currentTestingPosition) {
					for (int i = 0; i < codeList.size(); i++) {
						codeList.get(i).TestStatu = 0;
					}
					brAdapter.notifyDataSetChanged();
				}
				break;
			case SEND_MESSAGE_TOAST_TIMES:
				msg.getData().get("times").toString();
				break;
			// Moves the highlight to row order; for order 2, row 1 is cleared and row 2 set.
			case SEND_NEXT_TESTING_CODE:
				int order = msg.getData().getInt("order");
				if (codeList.size() > order) {
					if (order > 0) {
						codeList.get(order - 1).TestStatu = 0;
					}
					codeList.get(order).TestStatu = 1;
					brAdapter.notifyDataSetChanged();
				}
				break;
			case DISMISS_TIP:
				if (textViewTips.getVisibility() == View.VISIBLE) {
					setViewAnimation(
							0,
							-textViewTips.getHeight(),
							textViewTips,
							View.GONE);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {

	}

	@Override
	protected void callbackFail(Packet dataPacket) {

	}

	/**
	 * 从云端获取品牌型号
	 */
	private void loadModelNameData() {
		// Asks the server for the models of currentBrandName; a failure shows load_fail in the
		// model area, and a success goes to explainModeData.
		if (isHxwIRemoteBox) {
			RemoteDeviceControlService.getinstance().loadHxwBrandModelNameData(
					currentBrandName, irType, local,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							GLog.e(
									"BrandActivity.GetRemoteBoxOnlineStatus",
									"loadBrandModelNameData");
							modelBar.setVisibility(View.INVISIBLE);
							modelText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							modelText.setText(R.string.load_fail);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							explainModeData(content);
						}

					});
		} else {
			RemoteDeviceControlService.getinstance().loadBrandModelNameData(
					currentBrandName, irType, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							GLog.e(
									"BrandActivity.GetRemoteBoxOnlineStatus",
									"loadBrandModelNameData");
							modelBar.setVisibility(View.INVISIBLE);
							modelText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							modelText.setText(R.string.load_fail);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							explainModeData(content);
						}

					});
		}
	}

	/**
	 * 功能描述：解析品牌型号
	 * 
	 * @param content
	 */
	private void explainModeData(String content) {
		// Parses the server's model list and appends it to codeList; BtnOnClick clears the list
		// before a new brand's load.
		try {
			boolean resultflag = new JSONObject(content)
					.getBoolean("result");
			if (!resultflag) {
				GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
				modelBar.setVisibility(View.INVISIBLE);
				modelText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				modelText.setText(R.string.load_fail);
			} else {
				// 空的json
				if (new JSONObject(content).isNull("value")) {
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.cloud_no_data);
					Toast.makeText(isapp,
							R.string.current_brand_has_not_control,
							Toast.LENGTH_SHORT).show();
				} else {
					JSONArray jsonArray = new JSONObject(content)
							.getJSONArray("value");
					if (jsonArray == null || jsonArray.length() < 1) {
						modelBar.setVisibility(View.INVISIBLE);
						modelText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						modelText.setText(R.string.load_fail);
						Toast.makeText(isapp,
								R.string.current_brand_has_not_control,
								Toast.LENGTH_SHORT).show();
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jb = jsonArray.getJSONObject(i);
							IRCodesCacheModel model = new IRCodesCacheModel();
							String[] tempStrings = null;
							// Fields come in either casing: the capitalized key is read first,
							// with the lowercase key, such as "keyName", as the fallback.
							if (jb.isNull("KeyName"))
								model.setKeyName(Integer.valueOf(jb
										.getString("keyName")));
							else
								model.setKeyName(Integer.valueOf(jb
										.getString("KeyName")));
							// Spaces in the code text are removed, so "01 02 03" is stored as
							// "0102030".
							if (jb.isNull("CodeData"))
								tempStrings = jb.getString("codeData").split(
										" ");
							else
								tempStrings = jb.getString("CodeData").split(
										" ");
							StringBuilder stringBuilder = new StringBuilder("");
							for (int j = 0; j < tempStrings.length; j++) {
								stringBuilder.append(tempStrings[j]);
							}
							model.setCodeData(stringBuilder.toString());

							if (jb.isNull("DeviceType"))
								model.setDeviceType(jb.getString("deviceType"));
							else
								model.setDeviceType(jb.getString("DeviceType"));

							// Without DisplayName, the locale picks the name: brandCN when the
							// country is "CN", brandEN otherwise.
							if (jb.isNull("DisplayName"))
								if (local.equals("CN"))
									model.setDisplayName(jb
											.getString("brandCN"));
								else
									model.setDisplayName(jb
											.getString("brandEN"));
							else
								model.setDisplayName(jb
										.getString("DisplayName"));
							// brandID defaults to 0 when absent. If the model id or the code
							// length fails to parse, continue skips the entry, so it is not added
							// to codeList.
							try {
								if (jb.isNull("ModelID"))
									model.setModelID(Integer.valueOf(jb
											.getString("codeID")));
								else
									model.setModelID(Integer.valueOf(jb
											.getString("ModelID")));

								if (jb.isNull("brandID"))
									model.setBrandId(0);
								else
									model.setBrandId(jb.getInt("brandID"));

								if (jb.isNull("CodeLen"))
									model.setCodeLen(Integer.valueOf(jb
											.getString("codeLen")));
								else
									model.setCodeLen(Integer.valueOf(jb
											.getString("CodeLen")));
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							// New rows start enabled, tagged with the box type, and with no test
							// or download state.
							model.setEnable(1);
							model.setIremoteType(irmoteBoxType);
							model.TestStatu = 0;
							model.DownloadStatu = 0;
							codeList.add(model);
						}
						// A copy is saved on the single worker thread while the handler redraws the list.
						final List<IRCodesCacheModel> codesToSave = new ArrayList<IRCodesCacheModel>(codeList);
						threadPool.submit(new Runnable() {
							@Override
							public void run() {
								IRCodeCacheManager.getInstance().addCode(codesToSave);
							}
						});
						// The list is redrawn from codeList while the copy is still being saved.
						mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);
					}

				}
			}
		} catch (JSONException e) {
			Log.v("KTW", "JSONException:" + e.toString());
		}

	}

	/**
	 * 功能描述：view渐变动画
	 * 
	 * @param fromY
	 * @param toY
	 * @param view
	 */
	private void setViewAnimation(final int fromY,
			final int toY, final View view, final int visiable) {
		// Slides the view vertically from fromY to toY over 700 ms and keeps the end position
		// until the animation ends.
		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(700);
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int offset = toY - fromY;
				int left = view.getTop();
				int right = view.getWidth();
				int bottom = view.getHeight();
				// Removing the animation at the end drops the fill-after offset, leaving the view
				// at its laid-out position with the visibility set below.
				view.clearAnimation();
				if (toY > 0) {
				}
			}
		});
		view.setVisibility(visiable);
		view.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the send-all button, the tip panel, and the test and download
		// controls in the rows.
		switch (v.getId()) {
		case R.id.sending_all:
			if (sendFlag) {
				sendFlag = false;
			}
			// The first tap starts SendTestListCMD on a new thread.
			if (!sendListFlag) {// 第一次点击的时候产生逻辑
				sendListFlag = true;
				new Thread(new SendTestListCMD()).start();
				selfSendingButton.setText(R.string.stop);

			} else {
				// A second tap clears the row highlights and sendListFlag; the loop then exits at
				// its next check and posts FINISH_TEST_SEND_IRCODE.
				selfSendingButton.setText(R.string.self_send_control_cmd);
				if (codeList.size() >= currentTestingPosition) {
					for (int i = 0; i < codeList.size(); i++) {
						codeList.get(i).TestStatu = 0;
					}
					brAdapter.notifyDataSetChanged();
				}
				sendListFlag = false;
			}
			break;
		case R.id.brand_tips:
			if (textViewTips.getVisibility() == View.VISIBLE) {
				setViewAnimation(
						0,
						-textViewTips.getHeight(),
						textViewTips,
						View.GONE);
			}
			break;
		// The tag holds the row position; that row alone is highlighted before its code is sent.
		case R.id.testImage:
			currentTestingPosition = Integer.valueOf(v.getTag().toString());
			Log.v("KTW", v.getTag().toString());
			if (codeList.size() >= currentTestingPosition) {
				for (int i = 0; i < codeList.size(); i++) {
					codeList.get(i).TestStatu = 0;
				}
				codeList.get(currentTestingPosition).TestStatu = 1;
				brAdapter.notifyDataSetChanged();
			}
			currentClickPosition = Integer.valueOf(v.getTag().toString());
			// irDevices exists only after onServiceConnected; until then a test tap shows
			// send_failed. Starting a single test stops any send-all run.
			if (irDevices != null) {
				if (sendListFlag) {
					sendListFlag = false;
					selfSendingButton.setText(R.string.self_send_control_cmd);
				}
				sendFlag = true;
				new Thread(sendTestCMD).start();
			} else {
				Toast.makeText(isapp, R.string.send_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Remembers the row and opens DelDialog to confirm the download; onActivityResult starts
		// it.
		case R.id.chooseImage_parent:
			currentDownloadPosition = Integer
					.valueOf(v.getTag().toString());
			Bundle bundle = new Bundle();
			bundle.putString("replaceTip", this.getResources()
					.getString(R.string.select_model));
			bundle.putString("sureText", this.getResources().getString(
					R.string.ok));
			bundle.putString("cancleText", this.getResources().getString(
					R.string.cancle));

			Intent intent = new Intent(BrandActivity.this,
					DelDialog.class);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, DelDialog.RESULTCODE);
			break;

		default:
			break;
		}

	}

	/**
	 * Encodes one code for the box and sends it. Hxw boxes convert the hex text to bytes and pass
	 * them through JNIPacketInterface.getLearnIRData; other boxes use IRCodeService.GetRaw and
	 * then ConvertUtils.encoderIrData. The hex text built from the result is only logged.
	 */
	private void sendCMD(String cmdData) {
		if (cmdData != null) {
			String cmd = cmdData;
			byte[] cmdArr;
			if (isHxwIRemoteBox) {
				byte[] irdata = ConvertUtils.hexStringToBytes(cmd);
				if (irdata != null)
					cmdArr = JNIPacketInterface.getLearnIRData(irdata,
							irdata.length);
				else
					cmdArr = null;
			} else {
				byte[] byteData = new IRCodeService().GetRaw(cmd);
				cmdArr = ConvertUtils.encoderIrData(byteData);
			}

			cmd = ConvertUtils.bytesToHexString(cmdArr);
			GLog.v("KTW", "cmd:" + cmd + " cmdArr.length:" + cmdArr.length);
			irDevices.sendCMD(cmdArr);
		}
	}

	/**
	 * Walks codeList from testingPosition while sendListFlag stays set. For each row it highlights
	 * the row, sends the row's code twice one second apart, and scrolls the list on.
	 * FINISH_TEST_SEND_IRCODE follows when the walk ends or is stopped.
	 */
	private class SendTestListCMD implements Runnable {

		@Override
		public void run() {
			byte[] cmdArr;
			// A run stopped at the last or second-last row restarts from row 0. With 5 rows, a
			// stop at row 4 restarts at 0, while a stop at row 2 resumes at row 2.
			if (testingPosition >= codeList.size() - 1)
				testingPosition = 0;
			for (int j = testingPosition; j < codeList.size() && sendListFlag; j++) {
				testingPosition = j;
				Message msgNext = mHandle.obtainMessage();
				Bundle bundNext = new Bundle();
				bundNext.putInt("order", j);
				msgNext.setData(bundNext);
				msgNext.what = SEND_NEXT_TESTING_CODE;
				mHandle.sendMessage(msgNext);
				// Two sends per row; sendListFlag is checked before each one.
				for (int i = 0; i < 2 && sendListFlag; i++) {
					try {
						if (codeList.size() >= j) {

							if (isHxwIRemoteBox) {
								byte[] irdata = ConvertUtils.hexStringToBytes(codeList
										.get(j).getCodeData());
								if (irdata != null)
									cmdArr = JNIPacketInterface.getLearnIRData(
											irdata, irdata.length);
								else
									cmdArr = null;
							} else {
								byte[] byteData = new IRCodeService()
										.GetRaw(codeList.get(j).getCodeData());
								cmdArr = ConvertUtils.encoderIrData(byteData);
							}
							String cmd = ConvertUtils.bytesToHexString(cmdArr);
							GLog.v("KTW", "cmd:" + cmd + " cmdArr.length:"
									+ cmdArr.length);
							irDevices.sendCMD(cmdArr);
							Message msg = mHandle.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("times", (i + 1) + "");
							msg.setData(bundle);
							msg.what = SEND_MESSAGE_TOAST_TIMES;
							mHandle.sendMessage(msg);
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						Log.v("KTW", "Interupt Error:" + e.toString());
					}
				}
				// Scrolls to the row after the one just sent; the scroll runs on the handler's
				// thread.
				final int scrollPosition = testingPosition + 1;
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						listView.smoothScrollToPosition(scrollPosition);
					}
				});
			}
			mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);

		}

	}

	/**
	 * Runs on its own thread; reads cached brands for this type, locale and box type, makes the
	 * first one current, and posts LOAD_BRAND_SUCCESS, or LOAD_BRAND_FAILED to fall back to the
	 * server.
	 */
	Runnable downloadBrandRun = new Runnable() {

		@Override
		public void run() {
			// 首先到数据库中查询缓存数据
			brandList = IRCodeCacheManager.getInstance().getAllBrandByDevicesType(
					irType, local, irmoteBoxType);
			if (brandList != null && brandList.size() > 0) {
				currentBrandName = brandList.get(0).getDisplayName();
				Log.v("KTW","数据库中有品牌数据,currentBrandName:"+currentBrandName);
				mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);
			} else {
				Log.v("KTW","数据库中无品牌数据,申请网络请求数据");
				mHandle.sendEmptyMessage(LOAD_BRAND_FAILED);
			}
		}

	};
	/**
	 * Runs on threadPool; appends cached models of currentBrandName to codeList and posts
	 * LOAD_MODEL_SUCCESS, or LOAD_MODEL_FAILED to fall back to the server.
	 */
	Runnable downloadModelRun = new Runnable() {

		@Override
		public void run() {
			// 首先到数据库中查询缓存数据
			List<IRCodesCacheModel> listModel = IRCodeCacheManager.getInstance().getCodeByBrandAndType(
					currentBrandName, irType, irmoteBoxType);
			if (listModel != null && listModel.size() > 0) {
				codeList.addAll(listModel);
				Log.v("KTW","数据库中有遥控器数据,");
				mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);
			} else {
				Log.v("KTW","数据库中无遥控器数据,");
				mHandle.sendEmptyMessage(LOAD_MODEL_FAILED);
			}
		}

	};

	/**
	 * Writes brandList as it stands when the thread runs.
	 */
	Runnable saveBrandDataToCache = new Runnable() {

		@Override
		public void run() {
			// 将品牌数据写入缓存数据库
			IRCodeCacheManager.getInstance().addBrand(brandList);
		}

	};

	/**
	 * Sends the code of row currentClickPosition twice, one second apart, while sendFlag stays
	 * set, then posts FINISH_TEST_SEND_IRCODE. The guard checks currentTestingPosition, which
	 * onClick sets from the same tag.
	 */
	Runnable sendTestCMD = new Runnable() {

		@Override
		public void run() {
			byte[] cmdArr;
			for (int i = 0; i < 2 && sendFlag; i++) {
				try {

					if (codeList.size() > currentTestingPosition) {

						if (isHxwIRemoteBox) {
							String cmd = codeList.get(currentClickPosition)
									.getCodeData();
							byte[] irdata = ConvertUtils.hexStringToBytes(cmd);
							if (irdata != null)
								cmdArr = JNIPacketInterface.getLearnIRData(
										irdata, irdata.length);
							else
								cmdArr = null;
						} else {
							byte[] byteData = new IRCodeService()
									.GetRaw(codeList.get(currentClickPosition)
											.getCodeData());
							cmdArr = ConvertUtils.encoderIrData(byteData);
						}
						String cmd = ConvertUtils.bytesToHexString(cmdArr);
						GLog.v("KTW", "cmd:" + cmd + " cmdArr.length:"
								+ cmdArr.length);

						irDevices.sendCMD(cmdArr);
						Message msg = mHandle.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("times", (i + 1) + "");
						msg.setData(bundle);
						msg.what = SEND_MESSAGE_TOAST_TIMES;
						mHandle.sendMessage(msg);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Log.v("KTW", "Interupt Error:" + e.toString());
				}
			}
			mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);
		}

	};

	/**
	 * Once the base service connects, picks the encoding path from the box type and builds
	 * irDevices once from the box and the target device. It also loads the target's stored keys,
	 * passes the base sequence handle and starts status polling; sending and saving downloads need
	 * irDevices.
	 */
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (irmoteBoxType.equals("IRMOTE_V2"))
			isHxwIRemoteBox = true;
		if (irDevices == null) {
			irDevices = new IrBaseDevice(isapp, deviceModelList.get(0),
					deviceModel);
			irDevices.getDbDeviceKeys();
		}
		irDevices.setSeqH(mSeqH);
		irDevices.startStatus();

	}

	/**
	 * Downloads the whole code set of one model. On success every row's DownloadStatu returns to 0
	 * and the selected row gets 2, so only one row shows as downloaded; the database write
	 * continues in the background.
	 */
	private void loadModelFullData(String modelId, String brandID) {
		Log.v("KTW", "loadModelFullData modelId:" + modelId);
		if (isHxwIRemoteBox) {
			RemoteDeviceControlService.getinstance().loadHxwModelFullData(
					modelId, irType, brandID, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								boolean resultflag = new JSONObject(content)
										.getBoolean("result");
								if (!resultflag) {
									GLog.d(
											"TAG",
											"Brand Status onSuccess. resultflag = false");
									Toast.makeText(isapp,
											R.string.download_ircode_failed,
											Toast.LENGTH_SHORT).show();
									if (codeList.size() > currentDownloadPosition) {
										codeList.get(currentDownloadPosition).DownloadStatu = 0;
										brAdapter.notifyDataSetChanged();
									}
								} else {
									// Hxw responses hold one "value" object, saved by
									// saveHxwDataToDatabase; a null "value" shows a toast and
									// leaves the row at 1.
									if (!new JSONObject(content).isNull("value")) {
										saveHxwDataToDatabase(new JSONObject(
												content));

										for (IRCodesCacheModel model : codeList) {
											model.DownloadStatu = 0;
										}
										if (codeList.size() > currentDownloadPosition) {
											codeList.get(currentDownloadPosition).DownloadStatu = 2;
											brAdapter.notifyDataSetChanged();

										}

									} else {
										Toast.makeText(
												isapp,
												R.string.current_brand_has_not_control,
												Toast.LENGTH_SHORT).show();
									}

								}
							} catch (JSONException e) {
								Log.v("KTW", "JSONException:" + e.toString());
							}

						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							Toast.makeText(isapp,
									R.string.download_ircode_failed,
									Toast.LENGTH_SHORT).show();
							if (codeList.size() > currentDownloadPosition) {
								// A failed request marks the row with 3; a false result instead
								// resets it to 0.
								codeList.get(currentDownloadPosition).DownloadStatu = 3;
								brAdapter.notifyDataSetChanged();
							}
						}

					});
		} else {
			RemoteDeviceControlService.getinstance().loadModelFullData(
					modelId, irType, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							GLog.e(
									"BrandActivity.GetRemoteBoxOnlineStatus",
									"loadModelFullData");
							Toast.makeText(isapp,
									R.string.download_ircode_failed,
									Toast.LENGTH_SHORT).show();
							if (codeList.size() > currentDownloadPosition) {
								codeList.get(currentDownloadPosition).DownloadStatu = 3;
								brAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								boolean resultflag = new JSONObject(content)
										.getBoolean("result");
								if (!resultflag) {
									GLog.d(
											"TAG",
											"Brand Status onSuccess. resultflag = false");
									Toast.makeText(isapp,
											R.string.download_ircode_failed,
											Toast.LENGTH_SHORT).show();
									if (codeList.size() > currentDownloadPosition) {
										codeList.get(currentDownloadPosition).DownloadStatu = 0;
										brAdapter.notifyDataSetChanged();
									}
								} else {
									// Other boxes receive a "value" array of key entries, saved by
									// saveFullDataToDatabase.
									if (!new JSONObject(content).isNull("value")) {
										JSONArray jsonArray = new JSONObject(
												content).getJSONArray("value");
										saveFullDataToDatabase(jsonArray);

										for (IRCodesCacheModel model : codeList) {
											model.DownloadStatu = 0;
										}
										if (codeList.size() > currentDownloadPosition) {
											codeList.get(currentDownloadPosition).DownloadStatu = 2;
											brAdapter.notifyDataSetChanged();

										}

									} else {
										Toast.makeText(
												isapp,
												R.string.current_brand_has_not_control,
												Toast.LENGTH_SHORT).show();
									}

								}
							} catch (JSONException e) {
								Log.v("KTW", "JSONException:" + e.toString());
							}

						}

					});
		}
	}

	/**
	 * Set while a save thread writes; a save started meanwhile is skipped with only a log message,
	 * so its data is not written.
	 */
	private boolean isSaving = false;

	/**
	 * On a new thread, deletes the device's IR codes and then stores one DeviceKeysHxwModel for
	 * deviceModel's id. "value" is read as text and parsed again for its int "group" and string
	 * "code". Any error clears isSaving and shows a toast.
	 */
	private void saveHxwDataToDatabase(final JSONObject obj) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSaving) {
					GLog.v("KTW", "正在写入数据库");
				} else {
					irDevices.delAllIrCodes();
					isSaving = true;
					try {
						DeviceKeysHxwModel model = new DeviceKeysHxwModel();
						model.setDeviceId(deviceModel.getId());
						JSONObject object = new JSONObject(obj.getString("value"));

						model.setCodeGroup(object.getInt("group"));
						model.setData(object.getString("code"));
						DeviceKeyManager.getInstance().insertDeviceKeysHxw(model);
						isSaving = false;
					} catch (Exception e) {
						e.printStackTrace();
						isSaving = false;
						showSaveFailedToast();
					}
				}
			}
		}).start();

	}

	/**
	 * Toasts from worker threads go through mHandle so they show on its thread.
	 */
	private void showSaveFailedToast() {
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(isapp, R.string.zq_add_camera_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The existing codes are deleted on the calling thread before the writer starts. Each entry
	 * with non-empty CodeData is saved under its KeyName; an entry that fails shows a toast, and
	 * the loop moves on to the next entry.
	 */
	private void saveFullDataToDatabase(final JSONArray jsonArray) {
		irDevices.delAllIrCodes();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSaving) {
					GLog.v("KTW", "正在写入数据库");
				} else {
					isSaving = true;
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject.getString("CodeData") != null
									&& jsonObject.getString("CodeData")
											.length() > 0) {
								irDevices.saveIrCodesClouds(jsonObject.getInt("KeyName")
										+ "", jsonObject
										.getString("CodeData"));
							}
						} catch (Exception e) {
							showSaveFailedToast();
							e.printStackTrace();
						}
					}
					isSaving = false;
				}
			}
		}).start();

	}

	/**
	 * Asks the server for the IR code cache version, then starts the brand load; a null "value"
	 * skips the version check.
	 */
	private void checkNeedUpdate(String devicesType) {
		Log.v("KTW", "checkNeedUpdate devicesType:" + devicesType);
		RemoteDeviceControlService.getinstance().checkNeedUpdate(devicesType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						GLog.e(
								"BrandActivity.GetRemoteBoxOnlineStatus",
								"loadModelFullData");
						Toast.makeText(isapp, R.string.request_failed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.v("KTW", "content:" + content);
							boolean resultflag = new JSONObject(content)
									.getBoolean("result");
							if (!resultflag) {
								GLog.d("TAG",
										"Brand Status onSuccess. resultflag = false");
							} else {
								Log.v("KTW",
										new JSONObject(content).isNull("value") ? "true"
												: "false");
								if (new JSONObject(content).isNull("value")) {
									new Thread(downloadBrandRun).start();
								} else {
									JSONObject jsonObject = new JSONObject(
											content).getJSONObject("value");
									if (jsonObject != null) {
										int version = jsonObject
												.getInt("version");
										int currentVeriosn = spf.getInt(
												"irCodeCacheVersion", -1);
										Log.v("KTW", "version:" + version
												+ " currentVeriosn:"
												+ currentVeriosn);
										// -1 means no version has been stored yet, so the server
										// version is only recorded. When the stored version is
										// lower than the server's, every cached brand and code is
										// cleared and the server version recorded; stored 3
										// against server 5 clears the cache and stores 5.
										if (currentVeriosn < 0) {
											SharedPreferences.Editor editor = spf
													.edit();
											editor.putInt("irCodeCacheVersion",
													version);
											editor.commit();
										} else if (currentVeriosn < version) {// 版本发生变化的时候清空缓存
											IRCodeCacheManager.getInstance().clearAllIRCache();
											SharedPreferences.Editor editor = spf
													.edit();
											editor.putInt("irCodeCacheVersion",
													version);
											editor.commit();
										}
									}
									// Runs after any cache clear, so a cleared cache makes the
									// brand and model loads go to the server.
									new Thread(downloadBrandRun).start();
								}
							}
						} catch (JSONException e) {
							Log.v("KTW", "JSONException:" + e.toString());
						}
					}
				});
	}

}
