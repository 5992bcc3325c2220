/*
 * Base activity for an infrared remote-control screen that sends and learns key codes through an
 * IrBaseDevice chosen by the device type passed in the "deviceinfo" extra. onCreate decides
 * whether the room has an IR transmitter, onServiceConnected builds and starts the device object,
 * and createIRView must run before any dialog is used because it prepares the toast, signal icon
 * and the two fade animations. Key presses either send a stored code or open a learning dialog
 * whose panels are swapped by the end listeners of those animations, driven by the matchFlag,
 * isSave, isDimss and cloudsStudy fields. Packets from the service arrive in callbackSuccess and
 * callbackFail, which either save a learned code locally or send it to the cloud matcher in
 * matchIrCodes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zalnelin.ismartandroid2.devices.AirDevice;
import com.zalnelin.ismartandroid2.devices.DvdDevice;
import com.zalnelin.ismartandroid2.devices.FanDevice;
import com.zalnelin.ismartandroid2.devices.IPTVDevice;
import com.zalnelin.ismartandroid2.devices.IrBaseDevice;
import com.zalnelin.ismartandroid2.devices.ProjectorDevice;
import com.zalnelin.ismartandroid2.devices.TVBOXDevice;
import com.zalnelin.ismartandroid2.devices.TVDevice;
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

/**
 *红外万能遥控器界面基类
 */


public class IRDeviceBaseActivity extends BaseControlActivity  {
	
	/**
	 * Room device description read from the launching intent; its type string selects the device
	 * subclass and its room selects the IR transmitters.
	 */
	protected DeviceModel deviceModel;
	RadioGroup radioGroup;
    protected TabHost tabHost; 
	/**
	 * Set only through setReStudyMode; nothing else in this class reads it.
	 */
	private boolean reStudyMode = false;
	private List<DeviceModel> deviceModelList;
	/**
	 * When true, a learned code is sent to the cloud matcher instead of being saved as the code of
	 * one key.
	 */
	protected boolean cloudsStudy  = false;
	iSmartApplication isapp;	
	/**
	 * Last key view pressed; showManualStudySuccess restores its full opacity after a successful
	 * learn.
	 */
	protected View clickBtnView ;
	public boolean coolState = true;
	/**
	 * True while the hardware has been told to enter learning mode, so the dialog dismiss listener
	 * knows to send the exit command.
	 */
	private boolean isSendStudyCmd = false;
	/**
	 * isSave marks that a result was stored, isDimss makes the next end of the fade-in close the
	 * dialog, isSelect makes the OK button save the chosen list row.
	 */
	private boolean isSave = false,isDimss = false,isSelect = false;
	private Toast mToast;
	private RadioButton manualBtn;//手动学习按钮
	/**
	 * Cloud match candidates kept by selectList; index i lines up with row i of list.
	 */
	private JSONArray jArray;
	private Dialog dialogClouds;
	private LinearLayout linItem;
	private ImageView imgState,imgYun,imgArrow,imgRemote,imgSignal;
	private TextView textManual,textRmote;
	private Button btnOk;
	private Animation alphAnimOpen,alphAnimClose;
	private RelativeLayout relThree;
	/**
	 * Key code of the button currently being sent or learned; cleared when the dialog is
	 * dismissed.
	 */
	private String btn;
	private MyArrayAdapter adapter; 
	/**
	 * Tells the fade-out end listener which panel to show next: 1 the result panel, 2 the
	 * candidate list, 0 the default handling.
	 */
	private int matchFlag = 0;
	/**
	 * Step counter for the chained fade-ins started by createAnimation; reset to 0 on dismiss.
	 */
	private int countAnim = 0;
	/**
	 * Rows of the candidate list, at most one of which has state true.
	 */
	List<ItemAdapter> list = new ArrayList<ItemAdapter>();
	/**
	 * True only when the room has at least one IR transmitter and the device is not an electric
	 * curtain; every key handler checks it before touching irdev.
	 */
	protected boolean isIrmote = false;
	/**
	 * When true, a key press from irbtnClickListener or reStudyKey opens the learning dialog
	 * instead of only sending.
	 */
	protected boolean learingModel = false;
	public boolean isLearingModel() {
		return learingModel;
	}

	 /**
	  * Null until onServiceConnected runs with isIrmote true; every lifecycle hook null-checks it.
	  */
	 protected IrBaseDevice irdev;   

    protected FragmentTransaction transaction; 
    
    /**
     * Supplies the button that the "manual" option of the no-match panel clicks after closing the
     * dialog.
     */
    protected void setRadioButton(RadioButton mButton){
    	manualBtn = mButton;
    }
    
    protected  void setReStudyMode(boolean studymode) {
    	reStudyMode = studymode;
    } 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

			deviceModel = (DeviceModel)this.getIntent().getExtras().getSerializable("deviceinfo");
			deviceModelList=DeviceManager.getInstance().getAllIRDeviceByRoom(deviceModel.getRoom());
			Glog.V("LZP", "maps:"+deviceModelList.toString());
			// Any transmitter in the room enables IR control except for curtains; an empty list
			// leaves isIrmote false so key handlers only show a toast.
			if (deviceModelList.size()>0 && !deviceModel.getDevicetype().equals("CURTAIN_ELEC")) {
				isIrmote = true;
			}		
	}
   
   
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Status polling is paused while the screen is hidden and restarted in onServiceConnected.
		if (irdev != null) {
			irdev.stopStatus();
		} 

	} 

	@Override 
	protected void onResume() { 
		super.onResume(); 
		if (irdev != null) {
			// Reloads the stored key codes on each return, since learning on another screen may
			// have changed them.
			irdev.getDbDeviceKeys();
		} 

	} 

	

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		GLog.v("LZP", "onServiceConnected");
		if (isIrmote) {
			// The device object is built once; later reconnects only rebind the sequence handler
			// and restart polling.
			if (irdev == null) {
				
				// The type string picks the subclass; each one is given the first IR transmitter
				// of the room, and unknown types fall back to IrBaseDevice.
				if (deviceModel.getDevicetype().equals("KT")) {
					irdev = new AirDevice(isapp, deviceModelList.get(0),deviceModel);
				} else if (deviceModel.getDevicetype().equals("TVBOX")){
					irdev = new TVBOXDevice(isapp, deviceModelList.get(0),deviceModel);
				}else if(deviceModel.getDevicetype().equals("TV")){
					irdev = new TVDevice(isapp, deviceModelList.get(0),deviceModel);
				}else if(deviceModel.getDevicetype().equals("DVD")){
					irdev = new DvdDevice(isapp, deviceModelList.get(0),deviceModel);
				}else if(deviceModel.getDevicetype().equals("FAN")){
					irdev = new FanDevice(isapp, deviceModelList.get(0),deviceModel);
				}else if (deviceModel.getDevicetype().equals("PROJECTOR")) {
					irdev = new ProjectorDevice(isapp,deviceModelList.get(0),deviceModel);
				}else if(deviceModel.getDevicetype().equals("IPTV")){
					irdev = new IPTVDevice(isapp, deviceModelList.get(0),deviceModel);
				}else {
					irdev = new IrBaseDevice(isapp, deviceModelList.get(0),deviceModel);
				}
				
				irdev.getDbDeviceKeys();
			}

			// The sequence handler must be set before polling starts so replies can be matched to
			// this activity.
			irdev.setSeqH(mSeqH);
			irdev.startStatus();
		}
	} 
 
    protected void createIRView() {
    	// isapp is filled here and then passed to the device constructors in onServiceConnected.
    	if (isapp == null) {
    		isapp = (iSmartApplication)getApplication();
		}
    	mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Read again here so a subclass calling this before onCreate finishes still has the model.
		deviceModel = (DeviceModel)this.getIntent().getExtras().getSerializable("deviceinfo");
		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		if (mainTitle != null) {
			mainTitle.setText(deviceModel.getName());
		}
		
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		if (backbtn != null) {
			backbtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				   IRDeviceBaseActivity.this.finish();
				}
			});
		}
		imgSignal = (ImageView)findViewById(R.id.img_signal);
		// A detached ImageView stands in when the layout has no signal icon, so the packet
		// callbacks can set its image without a null check.
		if (imgSignal == null) {
			imgSignal = new ImageView(getApplicationContext());
		}
		alphAnimOpen = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zq_alpha_in_dialog);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		alphAnimOpen.setInterpolator(linearInterpolator);
		alphAnimOpen.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// isDimss is set by the save path of the fade-out listener, so the result panel
				// stays visible for 1200 ms after fading in and then the dialog closes.
				if (isDimss) {
					// Captured into a local so the delayed dismiss still reaches the dialog after
					// the dismiss listener sets dialogClouds to null.
					final Dialog dialog = dialogClouds;
					new Handler().postDelayed(new Runnable() {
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
		// Fill-after keeps faded views transparent until clearAnimation is called on them.
		alphAnimClose.setFillAfter(true);
		alphAnimClose.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each panel change is decided here, after the old content has fully faded out.
				boolean ended = animation.hasEnded();
				if (ended) {
					switch (matchFlag) {
					// No match or network error: swap the waiting panel for the result panel set
					// up by noMatchData.
					case 1:
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						relThree.startAnimation(alphAnimOpen);
						relThree.setVisibility(View.VISIBLE);
						matchFlag = 0;
						break;
					// Several matches: show the candidate list and turn the button into OK so its
					// next click saves the checked row.
					case 2:
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						LinearLayout linList = (LinearLayout) dialogClouds
								.findViewById(R.id.clounds_dialog_list);
						linList.startAnimation(alphAnimOpen);
						linList.setVisibility(View.VISIBLE);
						btnOk.setText(R.string.ok);
						matchFlag = 0;
						isSelect = true;
						break;
					default:
						// A code was stored: hide both the waiting panel and list, fade in the
						// result panel and arm isDimss so the dialog closes afterward.
						if (isSave) {
							linItem.setVisibility(View.GONE);
							linItem.clearAnimation();
							LinearLayout linList2 = (LinearLayout) dialogClouds
									.findViewById(R.id.clounds_dialog_list);
							linList2.setVisibility(View.GONE);
							linList2.clearAnimation();
							relThree.startAnimation(alphAnimOpen);
							relThree.setVisibility(View.VISIBLE);
							isDimss = true;
						} else if (cloudsStudy) {
							// Cloud learning with the button still at cancel means learning
							// restarted, so the waiting texts and icons are put back and the
							// fade-in chain begins again.
							if (btnOk.getText().toString()
									.equals(getString(R.string.cancle))) {
								imgState.setVisibility(View.GONE);
								imgState.clearAnimation();
								textManual.setText(R.string.zq_wait_key);
								imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
								textRmote.setText(R.string.zq_please_remote_control_box);
								textManual.startAnimation(createAnimation(0, 1));
							}
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Builds a 300 ms fade whose end starts the next view's fade, so textManual, imgYun, imgArrow,
	 * imgRemote and textRmote appear one after another.
	 */
	private AlphaAnimation createAnimation(float from, float to) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each fade in the chain was made here, so each end bumps the counter once; the
				// fifth end hits default and the chain stops.
				countAnim++;
				switch (countAnim) {
				case 1:
					imgYun.startAnimation(createAnimation(0, 1));
					imgYun.setVisibility(View.VISIBLE);
					break;
				case 2:
					imgArrow.startAnimation(createAnimation(0, 1));
					imgArrow.setVisibility(View.VISIBLE);
					break;
				case 3:
					imgRemote.startAnimation(createAnimation(0, 1));
					imgRemote.setVisibility(View.VISIBLE);
					break;
				case 4:
					textRmote.startAnimation(createAnimation(0, 1));
					textRmote.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}
		});

		return alphaAnimation;
	}

	/**
	 * Builds the learning dialog once and keeps its views in fields; the dismiss listener nulls
	 * them all, so the next call builds a fresh dialog.
	 */
	private void cloudsManualInit() {
		if (dialogClouds == null) {
			dialogClouds = new Dialog(this, R.style.dialog);
			dialogClouds.setContentView(R.layout.r_clouds_dialog);
			dialogClouds.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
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
			relThree = (RelativeLayout) dialogClouds
					.findViewById(R.id.clounds_dialog_three);
			// A key that already has a code shows a different prompt text.
			if (irdev.isExistCMD(btn)) {
				textManual.setText(R.string.zq_your_device_exist_manual);
			}
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a multi-match the checked row index selects the matching code array
					// from jArray; only the first checked row is saved.
					if (isSelect) {
						try {
							for (int i = 0; i < list.size(); i++) {
								ItemAdapter itemAdapter = list.get(i);
								if (itemAdapter.getState()) {
									saveDataBase(jArray.getJSONArray(i));
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// While waiting for a key, the button reads cancel and simply closes the
						// dialog.
						if (btnOk.getText().toString()
								.equals(getString(R.string.cancle))) {
							dialogClouds.dismiss();
						} else {
							// 红外码学习
							cloudsDialogSure();
							// Otherwise the content fades out and the hardware is asked to learn
							// again; failure to send closes the dialog with a toast.
							if (irdev.irBtnSendStudy(btn)) {
								isSendStudyCmd = true;
							}else {
								mToast.setText(R.string.current_room_no_irmote);
								mToast.show();
								dialogClouds.dismiss();
							}
						}
					}

				}
			});

			dialogClouds.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Polling is stopped while learning, so closing the dialog restarts it and, if
					// learning was entered, sends the exit command.
					irdev.startStatus();
					if (isSendStudyCmd) {
						irdev.exitLearningCMD();
					}
					isSendStudyCmd = false;
					countAnim = 0;
					matchFlag = 0;
					isSave = false;
					isDimss = false;
					isSelect = false;
					// All shared state is reset so the next dialog starts from matchFlag 0 with no
					// saved or selected result.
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
	 * Fades out every waiting view with alphAnimClose; its end listener then decides what to show
	 * based on the flags.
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
	 * Opens the dialog in its waiting state with the animated views hidden, then starts the fade
	 * chain from textManual.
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
		textManual.startAnimation(createAnimation(0, 1));
		textManual.setVisibility(View.VISIBLE);

	}

	private void cloudsDialogShow() {
		dialogClouds.show();
	}


	/**
	 * Learns a new code for a custom key whose number comes from the CustomModel tag; polling
	 * stays stopped only if the learn command was sent.
	 */
	public void reStudyKeyCustom(View v) {
		clickBtnView = v;
		CustomModel map = (CustomModel) v.getTag();
		String btn = map.getTag()+"";
		this.btn = btn;
		InteractionUtils.vibrator(this);
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
		}else {
		irdev.stopStatus();
		if (irdev.irBtnSendStudy(btn)){
			 maunalStudyDialogShow();
			 isSendStudyCmd = true;
		 }else {
			Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
			irdev.startStatus();
	    }
	}
  }
	/**
	 * Sends a custom key; ignored while a learning dialog is open.
	 */
	public void irbtnClickListenerCustom(View v){
		clickBtnView = v;
		CustomModel customModel = (CustomModel) v.getTag();
		String btn = customModel.getTag()+"";
		InteractionUtils.vibrator(this);
		this.btn = btn;
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
		}else {	
			if (dialogClouds == null) {
				irdev.stopStatus();
				int succ =0;
				// Return 1 opens the learning dialog, 0 only restarts polling, 4 means no matching
				// IR box and any other value asks for a remote to be added; every path except 1
				// restarts polling.
				if ((succ = irdev.irBtnSend(btn)) == 1) {
			            maunalStudyDialogShow();
					    isSendStudyCmd = true;
				}
				else if (succ == 0) {
						irdev.startStatus();
				}else if(succ == 4){
					Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				}else {
					Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
			    }

			}
		}

	}

	/**
	 * Sends or learns a fixed key by number; a non-numeric btn makes Integer.parseInt throw.
	 */
	public void reStudyKey(String btn) {

		InteractionUtils.vibrator(this);
		this.btn = btn;
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
		}else {
		int succ = 0;
		// Numbers below 100 are shifted by mode: with coolState true "5" becomes "205", otherwise
		// "105".
		if (Integer.parseInt(btn) < 100) {
			this.btn = btn = String.valueOf(coolState?(200+Integer.parseInt(btn)):(100+Integer.parseInt(btn)));
		}
		irdev.stopStatus();
		cloudsStudy = false;
		// In learning mode the device is asked to learn, and the dialog opens only when irBtnSend
		// returns 1 and no dialog is already showing.
		if (learingModel) {
			Log.v("LZP", "learingModel:"+learingModel);
			if (dialogClouds == null) {
				if ((succ = irdev.irBtnSend(btn, true)) == 1) {
					maunalStudyDialogShow();
					isSendStudyCmd = true;
				} else if (succ == 0) {
					irdev.startStatus();
				} else if (succ == 4) {
					Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				} else {
					Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				}
			}
		} else {
			// In send mode 0 and 1 mean sent, 3 means this key has no stored code and 4 means no
			// matching IR box.
			if ((succ = irdev.irBtnSend(btn, false)) == 0) {
				irdev.startStatus();
			}else if (succ == 3) {
				Toast.makeText(getApplicationContext(), R.string.current_button_has_no_ircode, Toast.LENGTH_SHORT).show();
				irdev.startStatus();
			} else if (succ == 4) {
				Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
				irdev.startStatus();
			}else if (succ != 1) {
				Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
				irdev.startStatus();
			}
		}
	}
   }
	
	
	/**
	 * Same send-or-learn flow as reStudyKey, but the key number comes from the view tag and the
	 * view is remembered for the alpha reset.
	 */
	public void irbtnClickListener(View v){
		clickBtnView = v;
		InteractionUtils.vibrator(this);
		if (!isIrmote) {
	        Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
		}else {
			int succ = 0;
			
			irdev.stopStatus();
			// The tag must be numeric text; an empty tag returns early before any send.
			btn = v.getTag().toString();
			if(btn == null || btn.equals(""))
				return;
			if (Integer.parseInt(btn) < 100) {
				btn = String.valueOf(coolState?(200+Integer.parseInt(btn)):(100+Integer.parseInt(btn)));
			}
			GLog.v("LZP", "btn:"+btn);
			cloudsStudy = false;
			if (learingModel) {
				Log.v("LZP", "learingModel:"+learingModel);
				if (dialogClouds == null) {
					if ((succ = irdev.irBtnSend(btn, true)) == 1) {
						maunalStudyDialogShow();
						isSendStudyCmd = true;
					} else if (succ == 4) {
						Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
						irdev.startStatus();
					} else if (succ != 0) {
						Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
						irdev.startStatus();
					}
				}
			} else {
				if ((succ= irdev.irBtnSend(btn, false)) == 0) {
					irdev.startStatus();
				}else if (succ == 3) {
					Toast.makeText(getApplicationContext(), R.string.current_button_has_no_ircode, Toast.LENGTH_SHORT).show();
				} else if (succ == 4) {
					Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				}else if (succ != 1) {
					Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
					irdev.startStatus();
				}
			}
		}
		   
	}
	
	/**
	 * Binds each candidate row: its title and a check icon visible only for the selected row.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		
		@Override
		public void getView(List<ItemAdapter> list, int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView.findViewById(R.id.text_name);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img_state);
			textView.setText(list.get(position).getTitle());
			imageView.setVisibility(list.get(position).getState()?View.VISIBLE:View.INVISIBLE);
		}
	};

	/**
	 * Shows the matching texts and sends the captured code as hex with the device type to the
	 * remote matcher.
	 */
	private void matchIrCodes(String irCode){
		textManual.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		textManual.setText(R.string.zq_match_codesing);
		textRmote.setText(R.string.zq_match_time_5s);
		textManual.startAnimation(alphAnimOpen);
		textRmote.startAnimation(alphAnimOpen);
		textManual.setVisibility(View.VISIBLE);
		textRmote.setVisibility(View.VISIBLE);
		
		GLog.d("xw", "send http request:"+irCode+"deviceType :"+deviceModel.getDevicetype());
		RemoteDeviceControlService.getinstance().matchIRCodes(irCode, deviceModel.getDevicetype(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Each result is applied after 800 ms and only if the dialog is still showing, so
				// a dialog closed meanwhile is not touched.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialogClouds != null && dialogClouds.isShowing()) {
							noMatchData(false);
						}
					}
				}, 800);
			}
			
			@Override
			public void onSuccess(int arg0, String arg1) {
				GLog.d("xw", "ircode request resutl: "+arg1);
				try {
					// A missing or non-boolean "result" throws JSONException and is treated as no
					// match.
					boolean result = new JSONObject(arg1).getBoolean("result");
					try {
						// The raw response is written to a private file; a write failure is only
						// printed and does not stop handling.
						FileOutputStream fosStream = openFileOutput("IRDataResult.txt", Context.MODE_PRIVATE);
						fosStream.write(arg1.getBytes());
						fosStream.flush();
						fosStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// When "result" is false, no branch runs and the dialog stays on the matching
					// texts.
					if (result) {
						final JSONArray jsonArray = new JSONObject(arg1).getJSONArray("value");
						// The "value" array holds one code set per candidate model: empty means no
						// match, one is saved directly, more are listed for choice.
						if (jsonArray.length() == 0) {
							//匹配失败
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null && dialogClouds.isShowing()) {
										noMatchData(true);
									}
								}
							}, 800);
						}else if(jsonArray.length() == 1){
							//匹配成功，保存红外码
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null && dialogClouds.isShowing()) {
										try {
											saveDataBase(jsonArray.getJSONArray(0));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}, 800);
						}else {
							//匹配到多个红外码，列表显示
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null && dialogClouds.isShowing()) {
										selectList(jsonArray);
									}
								}
							}, 800);	
						}
					}
				} catch (JSONException e) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialogClouds != null && dialogClouds.isShowing()) {
                                //服务器异常返回Json转换异常，匹配失败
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
	 * Finishes a local learn: restores the key's opacity, leaves learning mode and fills the
	 * result panel; isSave makes the fade-out listener show it and then close the dialog.
	 */
	private void showManualStudySuccess() {
		ViewHelper.setAlpha(clickBtnView, 1);
		irdev.exitLearningCMD();
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		ImageView imgState = (ImageView) dialogClouds.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds.findViewById(R.id.text_result);
		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);
		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_study_ok);
		textresult.setText(R.string.zq_match_text);
		isSave = true;
		linItem.startAnimation(alphAnimClose);
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}
	
	/**
	 * Replaces all stored codes of the device with the chosen cloud set; the deletion runs on the
	 * calling thread before the saves begin.
	 */
	private void saveDataBase(final JSONArray jsonArray){
		isSave = true;
		irdev.delAllIrCodes();//删除所有红外信息
		// Entries are saved on a background thread under their KeyName, and entries with empty
		// CodeData are skipped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// JSONObject.getString throws rather than returning null, so a missing
						// CodeData goes to the catch and that entry is skipped.
						if (jsonObject.getString("CodeData") != null && jsonObject.getString("CodeData").length() > 0) {
								irdev.saveIrCodesClouds(jsonObject.getInt("KeyName")+"", jsonObject.getString("CodeData"));
						}
				      }catch (JSONException e) {
					e.printStackTrace();
				  }
				}
				
			}
		}).start();
		
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		ImageView imgState = (ImageView) dialogClouds.findViewById(R.id.img_result);
		TextView textView = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		TextView textresult = (TextView) dialogClouds.findViewById(R.id.text_result);
		LinearLayout linList = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_list);
		remanual.setVisibility(View.GONE);
		rematch.setVisibility(View.GONE);
		imgState.setImageResource(R.drawable.zq_setting_ok_icon);
		textView.setText(R.string.zq_match_ok);
		textresult.setText(R.string.zq_match_text);
		// From a single match the waiting panel is faded out; after a list choice the list is
		// visible instead and is faded out.
		if (linItem.getVisibility() == View.VISIBLE) {
		   linItem.startAnimation(alphAnimClose);
		}else {
			//选择匹配码后调用
			linList.startAnimation(alphAnimClose);
		}
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);
	}
	
	
	/**
	 * isOk true means the server answered with no usable match. false means the request failed,
	 * which shows the network error text.
	 */
	private void noMatchData(boolean isOk) {
		// Flag 1 makes the fade-out end show the result panel holding this message.
		matchFlag = 1;
		linItem.startAnimation(alphAnimClose);
		TextView textView = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		if (isOk) {
			textView.setText(R.string.zq_match_err);
		}else {
			textView.setText(R.string.net_err);
		}
		Button rematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button remanual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		// Retry: return to the waiting panel and ask the hardware to learn again.
		rematch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imgState.setVisibility(View.GONE);
				imgState.clearAnimation();
				textManual.setText(R.string.zq_wait_key);
				imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
				textRmote.setText(R.string.zq_please_remote_control_box);
				relThree.setVisibility(View.GONE);
				linItem.startAnimation(alphAnimOpen);
				linItem.setVisibility(View.VISIBLE);
				if (irdev.irBtnSendStudy(btn)) {
					isSendStudyCmd = true;
				}
			}
		});
		remanual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Manual: stores false under the transmitter address plus "cloud" in the CONFIG
				// preferences, closes the dialog and clicks the manual learning button.
				SharedPreferences sp = getSharedPreferences("CONFIG",
                        MODE_PRIVATE);
               Editor et = sp.edit();
               et.putBoolean(deviceModel.getRcdeviceaddr()+"cloud", false);
               et.commit();
               cloudsStudy = false;
               dialogClouds.dismiss();
				manualBtn.performClick();
			}
		});
	}
	/**
	 * Fills the candidate list from the match set; each row's title joins DisplayName and ModelID
	 * from the first entry of its code array.
	 */
	private void selectList(JSONArray jsonArray) {
		jArray = jsonArray;
		list.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemAdapter itemAdapter = new ItemAdapter();
				JSONObject jsonObject = jsonArray.getJSONArray(i)
						.getJSONObject(0);
				itemAdapter.setTitle(jsonObject.getString("DisplayName")
						+ jsonObject.getString("ModelID"));
				// The first candidate starts checked so pressing OK without choosing saves it.
				if (i == 0) {
					itemAdapter.setState(true);
				}
				list.add(itemAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) dialogClouds.findViewById(R.id.list);
		adapter = new MyArrayAdapter(
				getApplicationContext(),
				R.layout.r_clouds_dialog_list_item, list,adapterService);
		listView.setAdapter(adapter);
		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		// Flag 2 makes the fade-out end show the list and switch the button to OK.
		matchFlag = 2;
		isSelect = true;
		linItem.startAnimation(alphAnimClose);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int arg2, long arg3) {
				// Single choice: every row is cleared and only the tapped row is checked.
				for (ItemAdapter itemAdapter : list) {
					itemAdapter.setState(false);
				}
				list.get(arg2).setState(true);
				adapter.notifyDataSetChanged();
			}
		});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (irdev != null) {
			// Stops the device timer so it does not outlive the screen.
			irdev.cancleTimer();
		}
	}
	
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		byte func = dataPacket.getFunc();
		byte[] extdata = dataPacket.getData();
		// Every successful packet updates the signal icon from its signal byte.
		imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
		// Func -2 confirms learning mode was entered and clears an earlier "no device" message.
		if (func == -2) {
			if (dialogClouds != null && dialogClouds.isShowing()) {
				GLog.d("","进入学习状态成功");
				if (textManual.getText().toString().equals(getString(R.string.zq_no_device_please_check))) {
					textManual.setText(R.string.zq_wait_key);
				}
			}
			
		} else if (func == 2 
				|| func == 18
				|| func == 34) {
			// Func 2, 18 and 34 carry a learned code; payloads of 10 bytes or fewer and packets
			// arriving with no dialog showing are ignored.
			if (extdata != null && extdata.length > 10) {
				if (dialogClouds != null && dialogClouds.isShowing()) {
					// The device leaves learning by itself once a code arrives, so the dismiss
					// listener must not send exit again.
					isSendStudyCmd = false;
					if (cloudsStudy) {
						matchIrCodes(ConvertUtils.bytesToHexStringCloud(extdata));
					}else {
						// The old code of this key is deleted before the new one is saved, and the
						// transmitter's signal type is recorded from func: 2 IR, 18 315M, 34 433M.
						irdev.delIRDbDeviceKey(btn);
					    boolean issaved = irdev.SaveIRData(extdata);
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
						default:
							break;
						}
					   DeviceManager.getInstance().updateDeviceRctype(rctype, deviceModel.getRcdeviceaddr());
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
		// A failed packet while the dialog is open tells the user no device answered; func -2
		// success later restores the waiting text.
		if (dialogClouds != null && dialogClouds.isShowing()) {
			GLog.d("","进入学习状态失败");
			if (!textManual.getText().toString().equals(getString(R.string.zq_no_device_please_check))) {
				
			}
			textManual.setText(R.string.zq_no_device_please_check);
		}
		// Failure always shows the signal icon for level 0.
		imgSignal.setImageResource(Constant.signalDrawble((byte)0));
	}
	 

	/**
	 * With enSet true, a key with no stored code is dimmed to half opacity; with enSet false the
	 * view is made fully opaque.
	 */
	protected void setAlphe(View view,boolean enSet) {
		if (enSet) {
			if (!irdev.isExistCMD(view.getTag().toString())) {
				ViewHelper.setAlpha(view, 0.5f);
			}
		}else {
			ViewHelper.setAlpha(view, 1);
		}
	}
}
