/*
 * Drives an infrared remote screen. It sends keys through a room's IR box, learns new key codes,
 * and can look a learned code up on a server to fetch a whole code set. onCreate reads the device
 * model and sets isIrmote, and onServiceConnected builds the IRDevice and starts status polling.
 * Key handlers stop polling and either send the key or a study command, which opens the learning
 * dialog. callbackSuccess then takes the learned packet and either saves it locally or passes its
 * hex to matchIrCodes, whose result leads to noMatchData, saveDataBase or selectList. Dismissing
 * the dialog resets every dialog field and flag and restarts polling, and createIRView must run
 * first because it sets up the toast, animations and application handle.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.ItemAdapter;
import com.zalnelin.ismartandroid2.adapter.MyArrayAdapter;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.IRDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.CustomModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.service.ArrayAdapterService;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;
import com.nineoldandroids.view.ViewHelper;
import com.tutk.Logger.Glog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRDeviceActivity extends BaseControlActivity {

	/**
	 * Stays null until the first onServiceConnected, which is why the lifecycle callbacks check it
	 * before use.
	 */
	IRDevice irdev;
	iSmartApplication isapp;
	private boolean reStudyMode = false;
	/**
	 * The key view last pressed; showManualStudySuccess sets its alpha back to 1 after a
	 * successful learn.
	 */
	protected View clickBtnView;
	protected DeviceModel deviceModel;
	/**
	 * IR devices in the same room as this device; only the first entry is consulted for type and
	 * version.
	 */
	private List<DeviceModel> deviceModelList;
	/**
	 * When true, a learned code is sent to matchIrCodes for a server lookup instead of being
	 * stored as the single pressed key.
	 */
	protected boolean cloudsStudy = false;
	/**
	 * Picks the offset added to key codes below 100: 200 when true, 100 when false.
	 */
	public boolean coolState = true;
	/**
	 * True while the box has been put into learning mode; the dismiss listener uses it to send
	 * exitLearningCMD, and a received learned packet clears it.
	 */
	private boolean isSendStudyCmd = false;
	/**
	 * Set once codes are saved, so the end of alphAnimClose shows the result panel and arms the
	 * auto-dismiss.
	 */
	private boolean isSave =false;
	/**
	 * When set, the end of alphAnimOpen dismisses the dialog 1200 ms later.
	 */
	private boolean isDimss =false;
	/**
	 * True while the candidate list is shown; it turns btnOk into a save-selected-candidate
	 * button.
	 */
	private boolean isSelect =false;
	/**
	 * Non-null only while a learning dialog exists; handlers treat null as no dialog open, and
	 * every view field below belongs to this dialog.
	 */
	private Dialog dialogClouds;
	private ImageView imgState;
	private TextView textManual;
	private ImageView imgYun;
	private ImageView imgArrow;
	private ImageView imgRemote;
	private TextView textRmote;
	private Button btnOk;
	private LinearLayout linItem;
	/**
	 * Key code of the key being sent or learned, kept as a string; cleared when the dialog is
	 * dismissed.
	 */
	private String btn;
	private ImageView imgSignal;
	private Animation alphAnimOpen;
	private Animation alphAnimClose;
	/**
	 * Tells the alphAnimClose end handler what to show next: 1 shows the result panel, 2 shows the
	 * candidate list, and 0 falls through to the default handling.
	 */
	private int matchFlag = 0;
	/**
	 * Counts finished fade-ins so each one can start the next view in the chain; reset to 0 on
	 * dismiss.
	 */
	private int countAnim = 0;
	/**
	 * Rows of the candidate list; row i stands for entry i of jArray, which btnOk relies on when
	 * saving.
	 */
	List<ItemAdapter> list = new ArrayList<ItemAdapter>();
	private MyArrayAdapter adapter;
	private Toast mToast;
	private RadioButton manualBtn;
	/**
	 * Gates every key handler; true only when the room has at least one IR device and this device
	 * is not CURTAIN_ELEC.
	 */
	protected boolean isIrmote = false;
	/**
	 * Selects the learning branch in the key handlers, where a send result of 1 opens the learning
	 * dialog.
	 */
	protected boolean learingModel = false;
	private RelativeLayout relThree;
	/**
	 * Binds each candidate row: the title text, plus the state image, which is visible only for
	 * the selected row.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {

		@Override
		public void getView(List<ItemAdapter> list, int position,
				View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_name);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_state);
			textView.setText(list.get(position).getTitle());
			imageView.setVisibility(list.get(position).getState() ? View.VISIBLE
					: View.INVISIBLE);
		}
	};
	/**
	 * Candidate code sets from the server, kept so btnOk can save the one the user picked.
	 */
	private JSONArray jArray;
	protected RadioGroup radioGroup;
	protected TabHost tabHost;
	protected FragmentTransaction transaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching intent must carry the device model under "deviceinfo"; the room lookup
		// below depends on it.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");
		deviceModelList = DeviceManager.getInstance().getAllIRDeviceByRoom(
				deviceModel.getRoom());
		Glog.V("LZP", "maps:" + deviceModelList.toString());
		// Example: a room holding two IR devices makes isIrmote true unless this device's type is
		// CURTAIN_ELEC.
		if (deviceModelList.size() > 0
				&& !deviceModel.getDevicetype().equals("CURTAIN_ELEC")) {
			isIrmote = true;
		}

	}

	protected void setRadioButton(RadioButton mButton) {
		this.manualBtn = mButton;
	}

	protected void setReStudyMode(boolean studymode) {
		reStudyMode = studymode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is hidden and onServiceConnected starts it again.
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (irdev != null) {
			// Reloads stored keys on return, because codes may have been learned or saved in the
			// meantime.
			irdev.getDbDeviceKeys();
		}
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		GLog.v("LZP", "onServiceConnected");
		// On the first connection the device object is built and loads its stored keys; later
		// connections reuse it.
		if (irdev == null) {
			Intent intent1 = getIntent();
			Bundle bundle1 = intent1.getExtras();
			irdev = new IRDevice(isapp, mSeqH, deviceModel);
			irdev.setContext(this);
			irdev.getDbDeviceKeys();
			byte devicetype = 32;
			if (isIrmote) {
				// Only an IRRFMOTE first room device passes its firmware version on to the IR
				// device.
				if(deviceModelList.get(0).getDevicetype().equals("IRRFMOTE")){
					devicetype = 1;
					GLog.v(
							"LZP",
							deviceModelList.get(0).getDeviceversion()+"");
					irdev.setDeviceVersion(deviceModelList.get(0).getDeviceversion());
				}
			}
			GLog.d("coco", "get status " + devicetype);
		} else {
			// On reconnection only the new sequence handler is swapped in, so learned state and
			// keys are kept.
			irdev.seqH = mSeqH;
		}
		// Both branches end here, so polling always restarts after a service connection.
		irdev.startStatus();
	}

	/**
	 * Sets up shared state that later paths read: the application handle used by
	 * onServiceConnected, the reusable toast, the signal image and both fade animations with their
	 * end handlers.
	 */
	protected void createIRView() {
		if (isapp == null) {
			isapp = (iSmartApplication) getApplication();
		}
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");

		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		if (mainTitle != null) {
			mainTitle.setText(deviceModel.getName());
		}

		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		if (backbtn != null) {
			backbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		// A detached placeholder lets callbackSuccess and callbackFail set the signal icon on
		// layouts that have no img_signal view.
		if (imgSignal == null) {
			imgSignal = new ImageView(getApplicationContext());
		}
		alphAnimOpen = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zq_alpha_in_dialog);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		alphAnimOpen.setInterpolator(linearInterpolator);
		alphAnimOpen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dialog is copied to a local first, because dismissal nulls dialogClouds
				// before or while the delayed Runnable runs.
				if(isDimss){
					final Dialog dialog = dialogClouds;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 1200);
				}
			}
		});
		alphAnimClose = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zq_alpha_out_dialog);
		alphAnimClose.setInterpolator(linearInterpolator);
		alphAnimClose.setFillAfter(true);
		alphAnimClose.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// End handler of the shared fade-out, acting as a small state machine driven by
			// matchFlag, isSave and cloudsStudy.
			@Override
			public void onAnimationEnd(Animation animation) {
				boolean ended = animation.hasEnded();
				if (ended) {
					switch (matchFlag) {
					// No match or network error: hide the step panel and fade in the result panel,
					// then clear the flag so the next fade-out takes the default path.
					case 1:
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						relThree.startAnimation(alphAnimOpen);
						relThree.setVisibility(View.VISIBLE);
						matchFlag = 0;
						break;
					// Several matches: swap the step panel for the candidate list and relabel
					// btnOk as OK, whose click then saves the checked row.
					case 2:
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						LinearLayout linList = (LinearLayout) dialogClouds
								.findViewById(R.id.clounds_dialog_list);
						linList.startAnimation(alphAnimOpen);
						linList.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.ok);
						matchFlag = 0;
						isSelect=true;
						break;
					default:
						// After a save, hide both the step panel and the list, fade in the result
						// panel, and set isDimss so that fade-in's end closes the dialog.
						if(isSave){
							linItem.setVisibility(View.GONE);
							linItem.clearAnimation();
							LinearLayout linItem = (LinearLayout) dialogClouds
									.findViewById(R.id.clounds_dialog_list);
							linItem.setVisibility(View.GONE);
							linItem.clearAnimation();
							relThree.startAnimation(alphAnimOpen);
							relThree.setVisibility(View.VISIBLE);
							isDimss=true;
							break;
						}
						// Cloud study after btnOk was relabelled cancel: restore the waiting texts
						// and restart the chained fade-in from textManual.
						if (cloudsStudy
								&& btnOk.getText().toString()
										.equals(getString(R.string.cancle))) {
							imgState.setVisibility(View.GONE);
							imgState.clearAnimation();
							textManual
									.setText(R.string.zq_wait_key);
							imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
							textRmote.setText(R.string.zq_please_remote_control_box);
							textManual.startAnimation(createAnimation(0f, 1f));
						}
						break;
					}

				}
			}
		});

	}

	/**
	 * Builds a 300 ms fade whose end starts the next view's fade. Starting from textManual,
	 * successive ends raise countAnim to 1 through 4 and reveal imgYun, imgArrow, imgRemote and
	 * textRmote in turn; higher counts do nothing.
	 */
	private AlphaAnimation createAnimation(float f1, float f2) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(f1, f2);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countAnim++;
				switch (countAnim) {
				case 1:
					imgYun.startAnimation(createAnimation(0f, 1f));
					imgYun.setVisibility(View.VISIBLE);
					break;
				case 2:
					imgArrow.startAnimation(createAnimation(0f, 1f));
					imgArrow.setVisibility(View.VISIBLE);
					break;
				case 3:
					imgRemote.startAnimation(createAnimation(0f, 1f));
					imgRemote.setVisibility(View.VISIBLE);
					break;
				case 4:
					textRmote.startAnimation(createAnimation(0f, 1f));
					textRmote.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		return alphaAnimation;
	}

	private void cloudsManualInit() {
		// The dialog is built only when none exists, so the view fields stay bound to one dialog
		// until the dismiss listener clears them.
		if (dialogClouds == null) {
			dialogClouds = new Dialog(this, R.style.dialog);
			dialogClouds.setContentView(R.layout.r_clouds_dialog);
			dialogClouds.getWindow().setLayout(
					android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			linItem = (LinearLayout) dialogClouds
					.findViewById(R.id.clounds_dialog_item);
			imgState = (ImageView) dialogClouds
					.findViewById(R.id.img_match_state);
			textManual = (TextView) dialogClouds
					.findViewById(R.id.text_manual);
			imgYun = (ImageView) dialogClouds.findViewById(R.id.img_yun);
			imgArrow = (ImageView) dialogClouds.findViewById(R.id.img_arrow);
			imgRemote = (ImageView) dialogClouds.findViewById(R.id.img_remote);
			textRmote = (TextView) dialogClouds.findViewById(R.id.text_remote);
			btnOk = (Button) dialogClouds.findViewById(R.id.btn_ok);
			relThree=(RelativeLayout) dialogClouds.findViewById(R.id.clounds_dialog_three);
			// If the key already has a stored command, the intro text changes to say a manual code
			// exists.
			if (irdev.isExistCMD(btn)) {
				textManual.setText(R.string.zq_your_device_exist_manual);
			}
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// btnOk has three roles: save the checked candidate while selecting, close the
					// dialog while labelled cancel, or otherwise fade the steps and send the study
					// command.
					if(isSelect){
						try {
							for (int i = 0; i < list.size(); i++) {
								ItemAdapter itemAdapter = list.get(i);
								if (itemAdapter.getState()) {
									// Saves only the first row whose state is true; selectList
									// preselects row 0 and the click handler keeps exactly one row
									// set.
									saveDataBase(jArray.getJSONArray(i));
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						if (btnOk.getText().toString()
								.equals(getString(R.string.cancle))) {
							dialogClouds.dismiss();
						} else {
							// The fade-out starts first so its end handler sees the cancel label
							// and replays the waiting animation.
							cloudsDialogSure();
							if(irdev.irBtnSendStudy(btn)){
								isSendStudyCmd = true;
							}else{
								// study command could not be sent: tell the user and close the dialog
								mToast.setText(R.string.current_room_no_irmote);
								mToast.show();
								dialogClouds.dismiss();	
							}
						}
					}
				}
			});
			dialogClouds
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							// Each dismissal restarts polling, which the key handlers had stopped
							// before opening the dialog.
							irdev.startStatus();

							if (isSendStudyCmd) {
								irdev.exitLearningCMD();
							}
							isSendStudyCmd = false;
							countAnim = 0;
							matchFlag = 0;
							isSave=false;
							isDimss=false;
							isSelect=false;
							// Nulling btn, every dialog view and dialogClouds makes the next
							// cloudsManualInit build a fresh dialog and lets the key handlers open
							// one again.
							btn = null;
							dialogClouds = null;
							linItem = null;
							imgState = null;
							textManual = null;
							imgYun = null;
							imgArrow = null;
							imgRemote = null;
							textRmote = null;
							btnOk = null;
							jArray = null;
							relThree = null;

						}
					});
		}
	}

	/**
	 * Fades out every step view with the shared close animation and relabels btnOk as cancel,
	 * which selects the cloudsStudy branch of the end handler.
	 */
	private void cloudsDialogSure() {
		imgState.startAnimation(alphAnimClose);
		imgYun.startAnimation(alphAnimClose);
		imgArrow.startAnimation(alphAnimClose);
		textManual.startAnimation(alphAnimClose);
		imgRemote.startAnimation(alphAnimClose);
		textRmote.startAnimation(alphAnimClose);
		btnOk.setText(R.string.cancle);
	}

	/**
	 * Resets the step views to hidden before showing, so the chained fade-in starting at
	 * textManual reveals them one by one.
	 */
	private void maunalStudyDialogShow() {
		cloudsManualInit();
		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		textManual.setText(R.string.zq_wait_key);
		imgYun.setVisibility(View.INVISIBLE);
		imgArrow.setVisibility(View.INVISIBLE);
		textManual.setVisibility(View.INVISIBLE);
		imgRemote.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		btnOk.setText(R.string.cancle);
		textRmote.setText(R.string.zq_please_remote_control_box);
		dialogClouds.show();
		textManual.startAnimation(createAnimation(0f, 1f));
		textManual.setVisibility(View.VISIBLE);
	}

	private void cloudsDialogShow() {
		dialogClouds.show();
	}

	/**
	 * The key code comes from the CustomModel stored as the view's tag. Polling is stopped before
	 * the study command and restarted only if the command cannot be sent.
	 */
	public void reStudyKeyCustom(View v) {
		clickBtnView = v;
		CustomModel keyValue = (CustomModel) v.getTag();
		btn = keyValue.getTag() + "";
		InteractionUtils.vibrator(this);
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
		} else {
			irdev.stopStatus();
			if(irdev.irBtnSendStudy(btn)){
				maunalStudyDialogShow();
				isSendStudyCmd = true;
			}else{
				Toast.makeText(getApplicationContext(),
						R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
				irdev.startStatus();
			}
	
		}
	}

	public void irbtnClickListenerCustom(View v) {
		clickBtnView = v;
		CustomModel keyValue = (CustomModel) v.getTag();
		btn = keyValue.getTag() + "";
		InteractionUtils.vibrator(this);

		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
		} else {
			// A press is ignored while a learning dialog is open. A result of 1 opens the learning
			// dialog, 0 restarts polling, and any other value shows the add-remote toast.
			if (dialogClouds==null) {
				irdev.stopStatus();
				int ctrlCode = irdev.irBtnSend(btn);
				if (ctrlCode == 1) {
					maunalStudyDialogShow();
					isSendStudyCmd = true;
				} else if (ctrlCode == 0) {
					irdev.startStatus();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				}
			}
		}
	}

	public void reStudyKey(String code) {
		InteractionUtils.vibrator(this);
		btn = code;
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
		} else {
			// codes below 100 are shifted by the current mode (200 cool, 100 otherwise)
			if (Integer.parseInt(code) < 100) {
				btn = (Integer.parseInt(code) + (coolState ? 200 : 100))
						+ "";
			}
			irdev.stopStatus();
			// Key presses here always learn locally; the cloud path is used only when cloudsStudy
			// is set elsewhere.
			cloudsStudy = false;
			if (learingModel) {
				Log.v("LZP", "learingModel:" + learingModel);
				// The learning branch does nothing while a dialog is already open, and leaves
				// polling stopped on result 1 because the dialog's dismissal restarts it.
				if (dialogClouds==null) {
					int ctrlCode = irdev.irBtnSend(code, true);
					if (ctrlCode == 1) {
						maunalStudyDialogShow();
						isSendStudyCmd = true;
					} else if (ctrlCode != 0) {
						Toast.makeText(getApplicationContext(),
								R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
								.show();
						irdev.startStatus();
					}
				}
			} else {
				int ctrlCode = irdev.irBtnSend(code, false);
				// Without learning mode, 1 leaves polling stopped, 3 shows the no-IR-code toast
				// and restarts polling, and 0 or any other result restarts it.
				if (ctrlCode == 0) {
					irdev.startStatus();
				} else if (ctrlCode != 1) {
					if (ctrlCode == 3){
						Toast.makeText(getApplicationContext(),
								R.string.current_button_has_no_ircode,
								Toast.LENGTH_SHORT).show();
						irdev.startStatus();
					} else{
						Toast.makeText(getApplicationContext(),
								R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
								.show();
						irdev.startStatus();
					}
				}

			}
		}
	}

	/**
	 * Reads the key code from the view's tag as text and applies the same below-100 offset as
	 * reStudyKey before choosing the learning or the direct send path.
	 */
	public void irbtnClickListener(View v) {
		clickBtnView = v;
		InteractionUtils.vibrator(this);
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(),
					R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
		} else {
			irdev.stopStatus();
			btn = v.getTag().toString();
			if (btn != null && !btn.equals("")) {
				if (Integer.parseInt(btn) < 100) {
					btn = (Integer.parseInt(btn) + (coolState ? 200 : 100))
							+ "";
				}

				GLog.v("LZP", "btn:" + btn);
				cloudsStudy = false;
				if (learingModel) {
					Log.v("LZP", "learingModel:" + learingModel);
					if (dialogClouds==null) {
						int ctrlCode = irdev.irBtnSend(btn, true);
						if (ctrlCode == 1) {
							maunalStudyDialogShow();
							isSendStudyCmd = true;
						} else if (ctrlCode != 0) {
							Toast.makeText(getApplicationContext(),
									R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
									.show();
							irdev.startStatus();
						}
					}
				} else {
					int ctrlCode = irdev.irBtnSend(btn, false);
					if (ctrlCode == 0) {
						irdev.startStatus();
					} else if (ctrlCode != 1) {
						if (ctrlCode == 3){
							Toast.makeText(getApplicationContext(),
									R.string.current_button_has_no_ircode,
									Toast.LENGTH_SHORT).show();
						} else{
							Toast.makeText(getApplicationContext(),
									R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT)
									.show();
							irdev.startStatus();
						}
					}

				}
			}
		}
	}

	/**
	 * Shows the matching texts, then posts the learned code as hex, with the device type, to the
	 * remote service. Every outcome is applied 800 ms later and only if the dialog is still
	 * showing, because dismissal nulls the views these outcomes touch.
	 */
	private void matchIrCodes(String irCode) {
		textManual.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		textManual.setText(R.string.zq_match_codesing);
		textRmote.setText(R.string.zq_match_time_5s);
		textManual.startAnimation(alphAnimOpen);
		textRmote.startAnimation(alphAnimOpen);
		textManual.setVisibility(View.VISIBLE);
		textRmote.setVisibility(View.VISIBLE);
		GLog.d("xw", "send http request:" + irCode+"deviceType :"+deviceModel.getDevicetype());
		RemoteDeviceControlService.getinstance().matchIRCodes(irCode,
				deviceModel.getDevicetype(), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (dialogClouds != null
										&& dialogClouds.isShowing()) {
									// false selects the network-error text in noMatchData.
									noMatchData(false);
								}
							}
						}, 800);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						GLog.d("xw", "ircode request resutl: "
								+ content);
						try {
							JSONObject j = new JSONObject(content);
							boolean result = j.getBoolean("result");
							try {
								// The raw response is written to a private file, replacing any
								// earlier one; a write failure is only logged and matching
								// continues.
								FileOutputStream fullOut = openFileOutput("IRDataResult.txt",
										MODE_PRIVATE);
								fullOut.write(content.getBytes());
								fullOut.flush();
								fullOut.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// Only a true result is handled: an empty value array means no match,
							// one entry is saved directly, and two or more go to the picker.
							if (result) {
								final JSONArray jsonArray = new JSONObject(
										content).getJSONArray("value");
								if (jsonArray.length() == 0) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (dialogClouds != null
													&& dialogClouds
															.isShowing()) {
												noMatchData(true);
											}
										}
									}, 800);
								} else if (jsonArray.length() == 1) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (dialogClouds != null
													&& dialogClouds
															.isShowing()) {
												try {
													saveDataBase(jsonArray
															.getJSONArray(0));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}, 800);

								} else {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (dialogClouds != null
													&& dialogClouds
															.isShowing()) {
												selectList(jsonArray);
											}
										}
									}, 800);

								}
							}
						} catch (JSONException e) {
							// A response that is not the expected JSON is shown as a failed match
							// rather than a network error.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null
											&& dialogClouds.isShowing()) {
										noMatchData(true);
									}
								}
							}, 800);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Success after local learning: restores the key's alpha, takes the box out of learning mode
	 * and fills the result panel. Setting isSave makes the step panel's fade-out show that panel
	 * and close the dialog, and btnOk is hidden and made unclickable so it cannot fire during that
	 * time.
	 */
	private void showManualStudySuccess() {
		ViewHelper.setAlpha(clickBtnView, 1f);
		irdev.exitLearningCMD();
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		// This local imgState is the result icon; it shadows the step-status field of the same
		// name.
		ImageView imgState = (ImageView) dialogClouds
				.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds
				.findViewById(R.id.text_result);
		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);
		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_study_ok);
		textresult.setText(R.string.zq_match_text);
		isSave=true;
		linItem.startAnimation(alphAnimClose);
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}

	/**
	 * Stores a server code set in place of all existing codes. The old codes are deleted at once,
	 * and the new ones are written on a background thread while the dialog moves to its success
	 * view without waiting for that thread.
	 */
	private void saveDataBase(final JSONArray jsonArray) {
		isSave=true;
		irdev.delAllIrCodes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject j = jsonArray.getJSONObject(i);
						// Entries with an empty CodeData, or that fail to parse, are skipped one
						// by one; the others are stored under their KeyName number as a string.
						if (j.getString("CodeData") != null
								&& j.getString("CodeData").length() > 0) {
							irdev.saveIrCodesClouds(j.getInt("KeyName") + "",
									j.getString("CodeData"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		ImageView imgState = (ImageView) dialogClouds
				.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds
				.findViewById(R.id.text_result);
		LinearLayout linItem = (LinearLayout) dialogClouds
				.findViewById(R.id.clounds_dialog_list);
		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);

		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_match_ok);
		textresult.setText(R.string.zq_match_text);
		// Fades out whichever panel is on screen: the step panel after a single match, or the
		// candidate list, held in the local linItem, after a selection.
		if(this.linItem.getVisibility() == View.VISIBLE){
			this.linItem.startAnimation(alphAnimClose);
		}else{
			linItem.startAnimation(alphAnimClose);
		}
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}

	/**
	 * Sets matchFlag to 1 so the step panel's fade-out shows the result panel. isOk chooses the
	 * text: true for no match or a bad response, false for a network failure.
	 */
	private void noMatchData(boolean isOk) {
		matchFlag = 1;
		linItem.startAnimation(alphAnimClose);
		TextView textView = (TextView) dialogClouds
				.findViewById(R.id.text_resultText);
		if (isOk) {
			textView.setText(R.string.zq_match_err);
		} else {
			textView.setText(R.string.net_err);
		}
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		// Rematch hides the result panel, brings back the waiting step panel and sends the study
		// command again for the same key.
		rematch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgState.setVisibility(View.GONE);
				imgState.clearAnimation();
				textManual.setText(R.string.zq_wait_key);
				imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
				textRmote.setText(R.string.zq_please_remote_control_box);
				relThree.setVisibility(View.GONE);
				linItem.startAnimation(alphAnimOpen);
				linItem.setVisibility(View.VISIBLE);
				if(irdev.irBtnSendStudy(btn)){
					isSendStudyCmd = true;
				}
			}
		});

		remanual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Manual learning stores false under the device's rc address plus "cloud" in
				// CONFIG, closes the dialog and clicks the button set by setRadioButton, which
				// must have been set beforehand.
				SharedPreferences p = getSharedPreferences("CONFIG",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = p.edit();
				editor.putBoolean(deviceModel.getRcdeviceaddr() + "cloud",
						false);
				editor.commit();
				cloudsStudy = false;
				dialogClouds.dismiss();
				manualBtn.performClick();
			}
		});
	}

	/**
	 * Shows a picker over the candidate sets. Each row is titled from the first object of its set,
	 * DisplayName followed by ModelID, and row 0 starts selected so OK always has a choice; a JSON
	 * error stops the loop and leaves only the rows built so far.
	 */
	private void selectList(JSONArray jsonArray) {
		this.jArray = jsonArray;
		list.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemAdapter itemAdapter = new ItemAdapter();

				JSONObject j = jsonArray.getJSONArray(i).getJSONObject(0);
				itemAdapter.setTitle(j.getString("DisplayName")
						+ j.getString("ModelID"));
				if (i == 0) {
					itemAdapter.setState(true);
				}
				list.add(itemAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) dialogClouds.findViewById(R.id.list);
		adapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.r_clouds_dialog_list_item, list, adapterService);
		listView.setAdapter(adapter);

		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		// matchFlag 2 makes the step panel's fade-out swap in the list and relabel btnOk.
		matchFlag = 2;
		isSelect=true;
		linItem.startAnimation(alphAnimClose);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Clears every row and sets only the tapped one, keeping a single selection.
				for (ItemAdapter adapter : list) {
					adapter.setState(false);
				}
				list.get(position).setState(true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (irdev != null) {
			irdev.cancleTimer();
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		byte func = dataPacket.getFunc();
		byte[] extdata = dataPacket.getData();

		imgSignal.setImageResource(Constant.signalDrawble(dataPacket
				.getSignal()));

		if (func == -2) {
			if (dialogClouds != null && dialogClouds.isShowing()) {
				GLog.d("", "进入学习状态成功");
				if (textManual.getText().toString()
						.equals(getString(R.string.zq_no_device_please_check))) {
					// Clears the no-device warning that callbackFail may have set.
					textManual.setText(R.string.zq_wait_key);
				}
			}
		} else if (func == 2
				|| func == 18
				|| func == 34) {
			if (extdata != null && extdata.length > 10) {
				if (dialogClouds != null && dialogClouds.isShowing()) {
					// The box has left learning mode by itself, so the dismiss listener must not
					// send the exit command again.
					isSendStudyCmd = false;
					if (cloudsStudy) {
						matchIrCodes(ConvertUtils.bytesToHexStringCloud(extdata));
					} else {
						// The key's old code is removed before the new bytes are saved, and the
						// room's rc type is recorded from func: 2 is IR, 18 is 315M, 34 is 433M.
						irdev.delIRDbDeviceKey(btn);
						boolean issaved = irdev.SaveIRData(extdata);
						DeviceManager deviceManager = DeviceManager
								.getInstance();
						String rctype = "IR";
						switch (func) {
						case 2:
							rctype = "IR";
							break;
						case 18:
							rctype = "315M";
							break;
						case 34:
							rctype = "433M";
							break;
						}
						deviceManager.updateDeviceRctype(rctype,
								deviceModel.getRcdeviceaddr());
						// The success panel appears only if saving worked; otherwise the dialog
						// stays in its waiting state.
						if (issaved) {
							showManualStudySuccess();
						}
					}
				}
			}
		}

	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		// A failed packet while the dialog is open shows the no-device message; the signal icon is
		// set to level 0 in every case.
		if (dialogClouds != null && dialogClouds.isShowing()) {
			GLog.d("", "进入学习状态失败");
			if (!textManual.getText().toString()
					.equals(getString(R.string.zq_no_device_please_check))) {
			}
			textManual.setText(R.string.zq_no_device_please_check);
		}
		imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
	}

	/**
	 * When enSet is true, dims a key to half opacity if no command is stored for its tag;
	 * otherwise restores full opacity. The view's tag must be non-null.
	 */
	protected void setAlphe(View view, boolean enSet) {
		if (enSet) {
			if (!irdev.isExistCMD(view.getTag().toString())) {
				ViewHelper.setAlpha(view, 0.5f);
			}
		} else {
			ViewHelper.setAlpha(view, 1f);
		}
	}
	/**
	 * Maps the tag to a curtain command: 100 sends func 2 with data {100}, 101 sends func 3 with
	 * no data, 102 sends func 2 with data {0}, and other tags send nothing.
	 */
	public void sendCurtainElec(View view){
		GLog.v("LZP",view.getTag().toString());
		switch (Integer.valueOf(view.getTag().toString())) {
		case 100:
			irdev.sendCurtainElecCMD((byte) 2, new byte[]{100});
			break;
		case 101:
			irdev.sendCurtainElecCMD((byte) 3, null);
			break;
		case 102:
			irdev.sendCurtainElecCMD((byte) 2, new byte[]{0});
			break;
		}
	}
}
