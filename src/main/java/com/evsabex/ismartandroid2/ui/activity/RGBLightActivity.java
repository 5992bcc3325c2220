/*
 * Shows the control screen for one RGB light, or for every member of a light group, and keeps the
 * on-screen state in step with the devices. onServiceConnected builds the list of RGBLightDevice
 * objects, and each member of a group gets its own sequence byte and callback. Brightness,
 * colour-wheel touches, the white button, preset colours, shake gestures and on/off taps are each
 * sent to every device in that list. While the user drags the slider or the wheel, status polling
 * is paused, so that replies arriving meanwhile do not move the controls under the finger. Status
 * replies come back through callbackSuccess or callbackFail, then callbackSet, which redraws the
 * slider, the background, the signal icon and the current-colour swatch.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.aidl.ICallback;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.devices.RGBLightDevice;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.LightGroupManager;
import com.evsabex.ismartandroid2.model.ColorModel;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.model.LightGroupModel;
import com.evsabex.ismartandroid2.ui.widge.ColorDialog;
import com.evsabex.ismartandroid2.ui.widge.ScrollViewForLight;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.utils.Constant;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.utils.InteractionUtils;
import com.zalnelin.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class RGBLightActivity extends BaseControlActivity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
    private iSmartApplication isapp;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private DeviceModel deviceModel;
    private RadioButton radioBrightnes, radioColor;
    public ImageView imgSignal;
    private LinearLayout controlLin,controlRel;
    private RelativeLayout freeModel;
    private SeekBar seekBar;
    private ImageView colorPickerWhite;
    private ImageView lightCurrentColor, colorPickerCircle;
    /**
     * Holds every device driven by this screen: the members of the group, or a single entry for a
     * plain light. It stays empty until onServiceConnected fills it, so every loop over it before
     * then does nothing.
     */
    private List<RGBLightDevice> lightGroupsModel = new ArrayList<RGBLightDevice>();
    
    private ShakeListener mShakeListener;
    /**
     * Holds the last colour sent from this screen or read back from a device, and color_save
     * stores it. When white is in use, red, green and blue are zeroed and white is recorded as
     * 255.
     */
    private int red = 0, green = 0, blue = 0, white = 0;
    /**
     * Holds the wheel pixel under the last touch, or 0 when the touch fell outside the usable
     * ring. A click or long click acts only when this is non-zero.
     */
    private int pixelColor;
    /**
     * isUserTouch is true while the slider or the wheel is being dragged; it makes status replies
     * leave the slider alone. isLongClick allows colour updates during ACTION_MOVE and stops the
     * enclosing scroll view from scrolling.
     */
    private boolean isUserTouch = false, isLongClick = false;
    private boolean isLightGroup = false;// 灯组标示
    private LinearLayout notificationLy;
    /**
     * Set once the first matching reply has stopped polling on every other device, so that later
     * replies skip that loop.
     */
    private boolean isAlreadStopQuery = false;
    private ScrollViewForLight scrollView;

    /**
     * Mirrors free mode for the UI, and the onClick toggle flips it. callbackSet overwrites it
     * with the state the devices report.
     */
    private boolean isFreeModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rgblight);
        // The starting Intent must carry a serialized DeviceModel under "deviceinfo", because
        // deviceModel is read from it without a null check.
        Bundle bundle = getIntent().getExtras();

        TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        Button timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.INVISIBLE);
        isapp = (iSmartApplication) getApplication();
        deviceModel = (DeviceModel) bundle.getSerializable("deviceinfo");
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
        radioColor = (RadioButton) findViewById(R.id.radio_color);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mShakeListener = new ShakeListener(getApplicationContext(),isapp);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        mainTitle.setText(deviceModel.getName());
        // Checks the brightness tab before the change listener is attached, so no page switch is
        // triggered at start-up.
        radioBrightnes.performClick();
        backbtn.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        seekBar.setOnSeekBarChangeListener(osbcl);
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.device_rgblight_light_fragment_content, null);
        View view2= mLi.inflate(R.layout.device_rgblight_color_fragment_content, null);
        ImageButton savebtn  = (ImageButton) view2.findViewById(R.id.color_save);
        ImageButton imgbtn=(ImageButton) view2.findViewById(R.id.light_preinstall);
        controlLin = (LinearLayout) view1.findViewById(R.id.layout_content);
        controlRel = (LinearLayout) view1.findViewById(R.id.rgb_light_rel);
        RelativeLayout nightLight = (RelativeLayout) view1.findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        freeModel = (RelativeLayout)view1.findViewById(R.id.free_mode);
        freeModel.setOnClickListener(this);
        freeModel.setVisibility(View.VISIBLE);
        scrollView = (ScrollViewForLight) view2.findViewById(R.id.scrollView);
        colorPickerWhite = (ImageView) view2.findViewById(R.id.colorPickerWhite);
        colorPickerCircle = (ImageView) view2.findViewById(R.id.colorPickerCircle);
        lightCurrentColor = (ImageView) view2.findViewById(R.id.lightCurrentColorMask);
        controlRel.setOnClickListener(this);
        colorPickerCircle.setOnTouchListener(this);
        colorPickerWhite.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        imgbtn.setOnClickListener(this);
       
        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnLongClickListener(this);

        // Page 0 holds the brightness controls and page 1 the colour wheel; checkedChangeListener
        // and PageOnPageChangeListener rely on this order.
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener(){
			@Override
			public void onShake() {
                // Stops the shake listener at once so one physical shake cannot fire several
                // colour changes; every path below starts it again.
                mShakeListener.stop();
                int[] color = null;
                if(lightGroupsModel != null && lightGroupsModel.size()>0){
                    // Only the first device chooses the random colour, and it is then applied to
                    // all devices so that group members match.
                    color =   lightGroupsModel.get(0).ShakeChangeLightColor(seekBar.getProgress());
                }
                // 尚无设备时不处理摇一摇
                if (color == null) {
                    mShakeListener.start();
                    return;
                }

                red = color[0];
            	green = color[1];
            	blue = color[2];
            	white = 0;
            	
            	for(RGBLightDevice rgbDevice :lightGroupsModel){
            		// Stops polling before the new colour is sent, so that a status reply in
            		// flight cannot redraw the old colour.
            		rgbDevice.stopStatus();
            		rgbDevice.setStatusColor(red, green, blue, white);
            		rgbDevice.changeLightNum(seekBar.getProgress(), true);
            	}
            	
                lightCurrentColor.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
                InteractionUtils.vibrator(getApplicationContext());
                // After 800 ms, shake detection and status polling resume. The null check skips
                // this if onDestroy has already cleared the listener.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if(mShakeListener !=null){
                        	mShakeListener.start();
                        	for(RGBLightDevice rgbDevice :lightGroupsModel){
                        		rgbDevice.startStatus();
                        	}
                        }
                    }
                }, 800);
			}
		});
        
        // A group is marked by its device type string. For a group the timing button turns into an
        // edit button that opens LightGroupEditActivity.
        if(deviceModel.getDevicetype().equals("RGBLIGHT_GROUP")){
          isLightGroup = true;
          timingBtn.setText(R.string.edit);
          timingBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() { 
        super.onPause(); 
        // Polling and shake detection pause while the screen is hidden; onResume restarts only the
        // shake listener.
        for(RGBLightDevice rgbDevice :lightGroupsModel){
        	rgbDevice.stopStatus();
        }
        mShakeListener.stop();
    }

    @Override
    protected void onResume() {
        super.onResume(); 
        GLog.d("sky","RGBLightActivity "+deviceModel.getDevicetype()+" "+deviceModel.getRcdeviceaddr());
        mShakeListener.start();
    }
    
    @Override
    protected void callbackSuccess(Packet dataPacket) {
    	// Finds the device whose address matches the packet's source MAC, compared without regard
    	// to case. A reply from an unknown address does nothing.
    	for(RGBLightDevice rgbDevice :lightGroupsModel){    
    		GLog.d("tag", "seq-Success--->" + dataPacket.getSeq());
    		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();
    		if (rgbDevice.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {
    			callbackSet(true, dataPacket);
    			// On the first matching reply, every other device stops polling, so from then on
    			// only the device that answered keeps querying status.
    			if (!isAlreadStopQuery) {
    				for(RGBLightDevice device : lightGroupsModel) {
    					if (!device.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {
        					device.stopStatus();
        					isAlreadStopQuery = true;
        				}
    				}
    			}
    			// Stops after the first match, so each packet is handled once even if two entries
    			// share an address.
    			break;
    		}
    	}
     
    }

    @Override
    protected void callbackFail(Packet dataPacket) {
    	// Matches the failing packet to a device the same way callbackSuccess does, then hands it
    	// to callbackSet with isSuccess false.
    	for(RGBLightDevice rgbDevice :lightGroupsModel){    
    		GLog.d("tag", "seq-Success--->" + dataPacket.getSeq());
    		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();
    		if (rgbDevice.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {    		 
    			callbackSet(false, dataPacket);
    			if (!isAlreadStopQuery) {
    				for(RGBLightDevice device : lightGroupsModel) {
    					if (!device.getDeviceModel().getRcdeviceaddr().equalsIgnoreCase(mac)) {
        					device.stopStatus();
        					isAlreadStopQuery = true;
        				}
    				}
    			}
    			break;
    		}
    	} 
    }

    /**
     * 切换页面选项
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Keeps the ViewPager on the page of the checked tab. onPageSelected does the reverse
            // when the user swipes.
            switch (checkedId) {
                case R.id.radio_color:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.radio_brightness:
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    };


    /**
     * 滑动监听
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }
        @Override
        public void onPageSelected(int i) {
            switch (i) {
                case 0:
                    radioBrightnes.performClick();
                    break;
                case 1:
                    radioColor.performClick();
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    // 调光监听
    SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// The last non-zero progress is stored on each device, so a move to 0 keeps the
        	// earlier level in that store.
        	if(progress > 0){
        		for(RGBLightDevice rgbDevice :lightGroupsModel){
        			rgbDevice.setSeekbarProTmp(progress);
        		}
        	}
        	// Commands go out only while the user is dragging. setProgress calls made by
        	// setResultSeekBarProgpress also reach this method, but they send nothing.
        	if (isUserTouch) {
            	for(RGBLightDevice rgbDevice :lightGroupsModel){    			
                      rgbDevice.changeLightNum(progress, true);
            	}
                // Redraws the panel background from the new progress, treating the light as on,
                // because dragging implies it is lit.
                controlLin.setBackgroundColor(getCurrentBgColor(true)); 
                return;
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses polling so that replies arriving during the drag cannot reset the slider;
            // onStopTrackingTouch starts it again.
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
            for(RGBLightDevice rgbDevice :lightGroupsModel){
        		rgbDevice.stopStatus();
        	}
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(getApplicationContext());
            for(RGBLightDevice rgbDevice :lightGroupsModel){
        		rgbDevice.startStatus();
        	}
        }
    };

    /**
     * Maps the slider to a grey background: 102 plus progress times 1.7 for each channel when
     * progress is above 0. For example, progress 50 gives 102 + 85 = 187, which is
     * rgb(187,187,187). Progress 0 stays at 102, and an off light always gets the darker 53 grey,
     * whatever the progress.
     */
    private int getCurrentBgColor(boolean isOpen) {
        
        int color = Color.rgb(102, 102, 102);
        int seekBarPro = seekBar.getProgress();
        if (seekBarPro > 0) {
            color = Color.rgb(102 + (int) (seekBarPro * 1.7f), 102 + (int) (seekBarPro * 1.7f), 102 + (int) (seekBarPro * 1.7f));
        }
        if (!isOpen) {
            color = Color.rgb(53, 53, 53);
        }
        return color;
    }

    /**
     * Copies the device-reported brightness and on/off state back into the slider and background,
     * unless the user is touching a control.
     */
    private void setResultSeekBarProgpress() {
        
    	if(!isUserTouch){
        	int progress = 0;
    		// Each pass overwrites progress, so the last device in the list decides the slider
    		// position; with an empty list the slider goes to 0.
    		for(RGBLightDevice rgbDevice :lightGroupsModel){    			
    			 progress = rgbDevice.getSeekBarProgress(seekBar);
    		}
    	    seekBar.setProgress(progress);
    		int color = 0;
    		// The same applies to the background: the last device's on/off state picks the colour.
    		// With no devices, color stays 0.
    		for(RGBLightDevice rgbDevice :lightGroupsModel){    			
    			 color = getCurrentBgColor(rgbDevice.isON());
    		}	       
    	    controlLin.setBackgroundColor(color); 	  
    		changeCurrentColorStatus();
    	}
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (view.getId()) {
            case R.id.colorPickerCircle:
                // The touch point is in view coordinates but is checked against the bitmap's size.
                // The two match only when the image is drawn unscaled.
                int x = (int) event.getX();
                int y = (int) event.getY();
                ImageView imageView = (ImageView) view;
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Point center = new Point(width / 2, height / 2);
                // Rejects touches outside a circle of radius center.y − 50 around the bitmap
                // centre. For a 400×400 bitmap the centre is (200,200) and the radius is 150. A
                // touch at (380,200) lies 180 away, so it clears pixelColor and returns false.
                if ((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y) > (center.y - 50) * (center.y - 50)) {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    return false;
                }

                // Guards bitmap.getPixel against coordinates outside the bitmap. Because x ==
                // width and y == height pass this test, the edge pixel is still read.
                if (x < 0 || y < 0 || x > width || y > height) {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    return false;
                }
                pixelColor = bitmap.getPixel(x, y);
                GLog.v("LZP","pixelColor:"+pixelColor);
                // A pure black pixel, or a fully transparent one with zero RGB, counts as no
                // colour. Clearing pixelColor also disables the following click and long click.
                if (Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor) <= 0) {
                    pixelColor = 0;
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    return false;
                }
     
                // Returning false on every path lets the view still deliver onClick and
                // onLongClick, which depend on pixelColor being set here.
                switch (event.getAction()) {
                    // Pauses polling while the finger is down so replies do not overwrite the
                    // colour being chosen.
                    case MotionEvent.ACTION_DOWN:
                        isUserTouch = true;
                        for(RGBLightDevice rgbDevice :lightGroupsModel){
                        	rgbDevice.stopStatus();
                        }
                        GLog.d("tag","action down");
                        break;
                    // On lift or cancel, drag mode and the scroll lock are cleared and polling
                    // resumes.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        GLog.d("tag","ACTION_UP");
                        isUserTouch = false;
                        isLongClick = false;
                        scrollView.setIsTouch(!isLongClick);
                        for(RGBLightDevice rgbDevice :lightGroupsModel){
                        	rgbDevice.startStatus();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Colour follows the finger only after a long click has armed drag mode.
                        // isFastDoubleFired limits how often commands are sent during a move.
                        if (isLongClick) {
                            if (!InteractionUtils.isFastDoubleFired()) {
                                red = Color.red(pixelColor);
                                green = Color.green(pixelColor);
                                blue = Color.blue(pixelColor);
                                white = 0;
                            	
                            	for(RGBLightDevice rgbDevice :lightGroupsModel){
                            		rgbDevice.setStatusColor(red, green, blue, white);
                            		rgbDevice.changeLightNum(seekBar.getProgress(), true);
                            	}
                        	
                            	lightCurrentColor.setBackgroundColor(pixelColor);
                            }
                        }
                        return false;
                    default:
                        return false;
                }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.colorPickerCircle:
                // A long click arms drag mode only on a valid wheel pixel, and returning true
                // stops onClick from firing for that press. It also tells the scroll view to stop
                // intercepting touches.
                if (pixelColor != 0) {
                    isLongClick = true;
                    scrollView.setIsTouch(!isLongClick);
                    InteractionUtils.vibrator(getApplicationContext());
                    return true;
                }
        }

        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                gotoMainActivity();
                break;
            case R.id.timingBtn:
				Intent intent;
				// The same button opens the timing screen for a single light and the group editor
				// for a group. Both receive the current DeviceModel.
				if (!isLightGroup) {
					intent = new Intent(this, RGBLightTimingActivity.class);
				} else {
					intent = new Intent(this, LightGroupEditActivity.class);
					intent.putExtra("isOtherControlPage", true);
				}
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivity(intent);
				break;
            case R.id.colorPickerCircle:
                // A short tap on a valid wheel pixel sends that colour once at the current
                // brightness and updates the swatch.
                if (pixelColor != 0) {
                    InteractionUtils.vibrator(getApplicationContext());
                    red = Color.red(pixelColor);
                    green = Color.green(pixelColor);
                    blue = Color.blue(pixelColor);
                    white = 0;
                	
                	for(RGBLightDevice rgbDevice :lightGroupsModel){
                		rgbDevice.setStatusColor(red, green, blue, white);
                		rgbDevice.changeLightNum(seekBar.getProgress(), true);
                	}
                	
                    lightCurrentColor.setBackgroundColor(pixelColor);
                }
                break;
            case R.id.colorPickerWhite:
                // Ignores rapid repeat taps. The devices get RGBLightDevice.whitefixfull as white,
                // while this screen records 255.
                if (InteractionUtils.isFastDoubleFired()) {
                    return;
                }
            	for(RGBLightDevice rgbDevice :lightGroupsModel){
            		rgbDevice.setStatusColor(0, 0, 0, RGBLightDevice.whitefixfull);
            		rgbDevice.changeLightNum(seekBar.getProgress(), true);
            	}
                red = 0;
            	green = 0;
            	blue = 0;
            	white = 255;
            	
                lightCurrentColor.setBackgroundColor(Color.WHITE);
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.light_preinstall:
                // Opens the preset picker with request code 1; onActivityResult handles the colour
                // it returns.
                startActivityForResult(new Intent(this,ColorDialog.class), 1);
                break;
            case R.id.color_save:
                // Takes the largest of the four channels; an all-zero colour is not saved. For
                // example, red 200, green 50, blue 0, white 0 gives max 200.
                int max = red > green ? red : green;
                max = max > blue ? max : blue;
                max = max > white ? max : white;
                if (max > 0) {
                    // Deletes the first stored colour before adding the new one. This expects the
                    // list to be non-empty.
                    List<ColorModel> list= ColorManager.getInstance().getAllColor();
                    int id = Integer.valueOf(list.get(0).getId());
                    ColorManager.getInstance().deleteColorById(id);

                    float prec;
                    // Saves a level ratio: white divided by whitefixfull when white is in use, or
                    // else the strongest RGB channel divided by redfixfull.
                    if (white > 0) {
                        prec = ((float) white / RGBLightDevice.whitefixfull);
                    } else {
                        prec = ((float) max / RGBLightDevice.redfixfull);
                    }
                    
                    ColorModel model = new ColorModel();
                    model.setRed(red);
                    model.setGreen(green);
                    model.setBlue(blue);
                    model.setWhite(white);
                    model.setPerc(prec+"");
                    model.setOrders(7);
                    ColorManager.getInstance().addColor(model);
                    
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rgb_light_rel:
                // The first device's state decides the toggle for the whole list, so a group with
                // mixed states all goes off or all goes on. With an empty list, isOn keeps its
                // previous value.
                if(lightGroupsModel != null && lightGroupsModel.size()>0){
                    isOn = lightGroupsModel.get(0).isON();
                }
                GLog.v("RGBLightActivity","lightGroupsModel size:"+lightGroupsModel.size());
            	for(RGBLightDevice rgbDevice :lightGroupsModel){    			
         			 if(isOn){
         			   rgbDevice.setOFF();
         			 }
         			 else{
         			   rgbDevice.setON();
         			 }
         		}
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.night_light:
            	for(RGBLightDevice rgbDevice : lightGroupsModel) {
            		// Night light sends brightness 10 to every device and keeps the current
            		// colour.
            		rgbDevice.changeLightNum(10, true);
            	}   	
            	break;
            case R.id.free_mode:
            	for(RGBLightDevice rgbDevice : lightGroupsModel) {
            		// The background and the device flag are chosen from the state before the
            		// toggle, so a group always switches together. The flag is flipped once after
            		// the loop.
            		if(isFreeModel){
            			freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
            			rgbDevice.setFreeModel(false);
            		}else	
            		{
            			freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
            			rgbDevice.setFreeModel(true);
            		}
            	}	
            	if(isFreeModel){
            		isFreeModel = false;
            	}else{
            		isFreeModel = true;
            	}
            	break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data counts as a chosen preset; missing channels default to 0.
        if (resultCode == 1 && data != null) {
            int red = data.getIntExtra("red",0);
            int green = data.getIntExtra("green",0);
            int blue = data.getIntExtra("blue",0);
            int white = data.getIntExtra("white",0);
        	for(RGBLightDevice rgbDevice :lightGroupsModel){
        		rgbDevice.setStatusColor(red, green, blue, white);
        		rgbDevice.changeLightNum(seekBar.getProgress(), true);
        	}
        	// A white preset is recorded as white 255 with RGB zeroed. The int −1 is 0xFFFFFFFF,
        	// which is opaque white for the swatch.
        	if(white > 0){
        		this.red = 0;
        		this.green = 0;
        		this.blue = 0;
        		this.white = 255;
        		lightCurrentColor.setBackgroundColor(-1);
        	}else	
        	{
        		this.red = red;
        		this.green = green;
        		this.blue = blue;
        		this.white = 0;
        		lightCurrentColor.setBackgroundColor(Color.rgb(red,green,blue));
        	}

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Clears the shake callback and the field, so the delayed runnable from onShake finds null
        // and does nothing.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
    	for(RGBLightDevice rgbDevice :lightGroupsModel){
    		// Stops each device's timer and removes the callback registered under its sequence
    		// byte. A single light uses the activity's mSeqH.
    		rgbDevice.cancleTimer();
    		mControlService.unregisterCallback(rgbDevice.seqH);
    	}
    }

    /**
     * Sets the swatch and the colour fields from each device's last reported status. Devices that
     * have not reported yet are skipped.
     */
    private void changeCurrentColorStatus() {
    	for (RGBLightDevice rgbDevice : lightGroupsModel) {
    		RGBLightDevice.RgbLightStatus statusTemp = rgbDevice.status;
    		if(statusTemp == null)
    			continue;
    		// White wins over RGB: any white level shows a white swatch. The loop goes on, so a
    		// later device can still replace it.
    		if(statusTemp.white > 0){
    			red = 0;
    			green = 0;
    			blue = 0;
    			white = 255;
    			lightCurrentColor.setBackgroundColor(Color.WHITE);
    		}else if (statusTemp.red == 0 && 	statusTemp.green == 0 && statusTemp.blue == 0) {
    			lightCurrentColor.setBackgroundColor(0xe2e2e2);
    			red = 0;
    			green = 0;
    			blue = 0;
    			white = 0;
    			break;
    		}
    		else
    		{
    			red = statusTemp.red;
    			green = statusTemp.green;
    			blue = statusTemp.blue;
    			white = 0;
    			lightCurrentColor.setBackgroundColor(Color.rgb(statusTemp.red, statusTemp.green, statusTemp.blue));
    		}
    	}
    }
    
    private void gotoMainActivity() {
        Intent it = new Intent(this,MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity instead of stacking a new
        // copy on top of this screen.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }
    /**
     * Slides the banner vertically by fractions of its own height over 1000 ms. For example, −1 to
     * 0 brings it down from just above into place. The early returns skip the animation when the
     * banner already shows the state asked for.
     */
    private void showNotification(float from, float to,boolean isNav) {
        if(isNav && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if(!isNav && notificationLy.getVisibility() == View.GONE) {
            return;
        }
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to);
        translateAnimation.setDuration(1000);
        translateAnimation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(translateAnimation);
        if(isNav)
            notificationLy.setVisibility(View.VISIBLE);
        else
            notificationLy.setVisibility(View.GONE);
    }

    private void callbackSet(boolean isSuccess,Packet dataPacket){
    	for(RGBLightDevice rgbDevice :lightGroupsModel){
    	  // Every device parses the same packet data, not just the one that sent it; the loop runs
    	  // no matter which device matched.
    	  rgbDevice.newRgbLightStatus(dataPacket.getData(),isSuccess);
          // Free mode as the devices report it overrides the local toggle. The last device's state
          // is what stays.
          if(rgbDevice.isFreeModel()){
        	  isFreeModel = true;
        	  freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
          }else{
        	  isFreeModel = false;
        	  freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
          }
          // A success shows the packet's signal level and hides the banner. A failure shows the
          // zero-signal icon and slides the banner in.
          if(isSuccess){
            imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
            hideNotification();
          }else{
        	imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
            showNotification(-1f,0f,true);
          }
    	}
        // After the device states are updated, the slider, background and swatch are redrawn from
        // them.
        setResultSeekBarProgpress();

    }
    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE) {
            showNotification(0f,-1f,false);
        }
    }
    /**
     * Holds the on/off state read from the first device when the power area is tapped.
     */
    boolean isOn = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MainActivity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

 @Override
public void onServiceConnected() { 
	 
	 super.onServiceConnected();
	 
	 // The list is filled once; if the service reconnects, the same devices are kept and only
	 // polling and shake detection restart.
	 if(lightGroupsModel == null || lightGroupsModel.size() == 0){
		 
	 			if (isLightGroup) {
						// Builds the group from its stored members, and removes any member whose
						// address no longer matches a known device.
						List<LightGroupModel> lightGroup = LightGroupManager.getInstance().getByMain(this.deviceModel.getRcdeviceaddr());
						for (LightGroupModel model : lightGroup) {
							DeviceModel device = DeviceManager.getInstance().getDeviceByMac(model.getMemberAddr());
							if(device==null){
								LightGroupManager.getInstance().deleteByMainAndMember(this.deviceModel.getRcdeviceaddr(), model.getMemberAddr());
							}else{
								// Each group member gets its own sequence byte and callback, so
								// its replies can be matched and unregistered on their own. Both
								// results are posted to mHandler: what is 1 for success and 2 for
								// failure.
								byte mSeqH = mControlService.getSeqH();
								mControlService.registerCallback(mSeqH, new ICallback.Stub() {

									@Override
									public void callbackSuccess(Packet dataPacket) throws RemoteException {
										mHandler.sendMessage(mHandler.obtainMessage(1, dataPacket));
									}

									@Override
									public void callbackFail(Packet dataPacket) throws RemoteException {
										mHandler.sendMessage(mHandler.obtainMessage(2, dataPacket));
									}
								});
								lightGroupsModel.add(new RGBLightDevice(isapp, mSeqH, device,this));
					        	GLog.v("LZP", "mSeqH:"+mSeqH);
							}
						}
					
	 			}else{
	 				// A single light uses the sequence byte the activity already holds, and no
	 				// separate callback is registered here.
	 				RGBLightDevice rgbDevice = new RGBLightDevice(isapp, this.mSeqH, this.deviceModel,getApplicationContext());
		        	rgbDevice.seqH= this.mSeqH;
	 	
		            lightGroupsModel.add(rgbDevice);
	 			}
	 	 	}
	 // Only the first device starts polling. Each reply then goes through callbackSuccess, where
	 // only the device that answered keeps polling.
	 for(RGBLightDevice rgbDevice :lightGroupsModel){
	        rgbDevice.startStatus();
	        break;
	 }
        mShakeListener.start();
	 }
}
