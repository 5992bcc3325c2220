/*
 * Drives a room screen list in which position 0 is one header view and each later position is a
 * row of up to three device tiles. getCount returns ceil(devices / 3) + 1. The header is built
 * once into the field head, with a HeadViewHolder as its tag. Almost every public method reads
 * that tag, so the constructor builds the header before anything else runs. Boolean flags make
 * background loading, the environment and camera widgets and the camera animation run once, until
 * stopCameraAnimation or releaseRoomImg clears them. The widget and large-image loaders act only
 * when the application's current room matches this adapter's room map.
 */
package com.zalnelin.ismartandroid2.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.EnvironmentActivity;
import com.zalnelin.ismartandroid2.ui.settings.AddDeviceActivity;
import com.zalnelin.ismartandroid2.utils.AnimationsUtils;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这是房间适配器，决定每个房间都有哪些widge，比如摄像头，pm传感器，还有房间的具体设配列表
 * 
 * createHeadView负责创建各个widge的实例， loadRoomImg负责加载背景图片
 * 各个widge的父视图（RelativeLayout）放在HeadViewHolder的数组里
 */
public class RoomViewAdapter extends BaseAdapter {
	public static final String TAG = "RoomViewAdapter";
	
	/**
	 * Indexes into the five-element widgeTextViews and widgeLayouts arrays of HeadViewHolder,
	 * covering slots 0 to 4 between them.
	 */
	private static final int subPm = 0;
	private static final int subIllumination = 1;
	private static final int subTemperature = 2;
	private static final int subHumidity = 3;
	private static final int subGas = 4;
	/**
	 * Written in getView to pick between building the header and building a device row.
	 */
	private int currentType;
	/**
	 * Set inside the loops of changeControlViewStatus, so after either branch it holds the last
	 * button index, 3.
	 */
	public int location;	
	/**
	 * Devices of this room in display order. Row p shows entries (p-1)*3 to (p-1)*3+2, and the
	 * click handlers treat the final entry as the add-device tile.
	 */
	private List<DeviceModel> currentRoomDevices = new ArrayList<DeviceModel>();

	private Map<String,String> room;
	private LayoutInflater mInflater;
	/**
	 * With getViewTypeCount returning 2, the list recycles the header and device rows separately,
	 * so a row's convertView is never the header.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;

	private DeviceOnClickListener onDeviceClickListener;
	private View.OnClickListener onClickListener;

	/**
	 * Set by the owner before showCamera runs; decides whether the camera button is shown or
	 * removed with GONE.
	 */
	private boolean isCameraExist;
	/**
	 * Read by showPM25 to either fill the five environment widgets or hide all of them with GONE.
	 */
	private boolean isPM25Exist;

	/**
	 * The single header view returned for position 0; its tag holds the HeadViewHolder that the
	 * other methods reach for.
	 */
	private View head;

	/**
	 * Either an absolute file path starting with "/" or a drawable resource id written as decimal
	 * text, as releaseRoomImg parses it.
	 */
	private String bgImgPath;
	
	/**
	 * True once the small background has been set; cleared only when releaseRoomImg also deletes
	 * the small cache entry.
	 */
	private boolean hasLoadBg;
    private boolean hasLoadLargeBg;
	private boolean hasLoadPM25Widge;
	private boolean hasLoadCameraWidge;
	/**
	 * While true, setCameraConnectTip ignores updates and startCameraAnimation does nothing;
	 * stopCameraAnimation clears it.
	 */
	private boolean hasLoadCameraAnimation;
    /**
     * Last bytes given to setPM25Data. Null means no reading yet, so showPM25 shows a placeholder
     * text instead of values.
     */
    private byte[] environmentData;
    
    Context mCtx;
	/**
	 * Receives taps and long presses on device tiles, except the last device in the list, which
	 * the row handlers treat separately.
	 */
	public interface DeviceOnClickListener {
		void deviceOnClick(View view, DeviceModel deviceModel);
		
		void deviceOnLongClick(View view, DeviceModel deviceModel);
	}


	/**
	 * mCtx and onClickListener are assigned before createHeadView because it reads both, to get
	 * the window metrics and to wire every header button.
	 */
	public RoomViewAdapter(Context context, View.OnClickListener clickListener,
			DeviceOnClickListener onClick) {
		super();
		mInflater = LayoutInflater.from(context);
		onDeviceClickListener = onClick;
		this.onClickListener = clickListener;
		this.mCtx = context;
		createHeadView();
	}

	/**
	 * Returns the same flag as getHasLoadBitmap.
	 */
	public boolean hasLoadLargeBg() {
		return hasLoadLargeBg;
	}

	public boolean hasLoadPM25Widget() {
		return hasLoadPM25Widge;
	}

	public boolean hasLoadCameraWidget() {
		return hasLoadCameraWidge;
	}
	
	public List<DeviceModel> getCurrentRoomDevices() {
		return currentRoomDevices;
	}

	/**
	 * Only replaces the list reference; the caller must notify the list so getCount and the rows
	 * are recomputed.
	 */
	public void setCurrentRoomDevices(List<DeviceModel> currentRoomDevices) {
		this.currentRoomDevices = currentRoomDevices;
	}

	public void setRoom(Map<String,String> room) {
		this.room = room;
	}

	public void setIsCameraExist(boolean isCameraExist) {
		this.isCameraExist = isCameraExist;
	}

	public void setIsPM25Exist(boolean isPM25Exist) {
		this.isPM25Exist = isPM25Exist;
	}

	public ImageView getRoomBg() {
		return ((HeadViewHolder) head.getTag()).imgBg;
	}

	public boolean getHasLoadBitmap() {
		return hasLoadLargeBg;
	}
	
	public void setBgPath(String bgPath) {
		this.bgImgPath = bgPath;
	}

	@Override
	public int getCount() {
		// Three tiles per row, rounded up, plus one for the header. Example: 7 devices gives 7/3 =
		// 2, remainder 1 makes 3, plus the header gives 4; an empty list gives 1, the header
		// alone.
		int count = currentRoomDevices.size() / 3;
		if (currentRoomDevices.size() % 3 != 0) {
			count++;
		}
		return ++count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		GLog.i(TAG, "getView" + position);
		currentType = getItemViewType(position);
		
		// The header is never inflated again here. The same view is returned each time, and
		// loadRoomImg runs on every bind, with its flags keeping it from reloading.
		if (currentType == FIRST_TYPE) {
			if (head == null) {
				createHeadView();
			}
			loadRoomImg();
			view = head;
		} else {
			View othersItemView = convertView;
			if (othersItemView == null) {
				othersItemView = createDeviceRow();
			}
			ViewHolder viewHolder = (ViewHolder) othersItemView.getTag();
            setDeviceRow(viewHolder,position);
			view = othersItemView;
		}
		return view;
	}

	/**
	 * Builds one row of three tiles. One click handler and one long-click handler serve all three
	 * image buttons and find their device through the button's tag.
	 */
	private View createDeviceRow() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is 110 plus the device index, set in setDeviceRow. Example: tag 115
                // gives device 5.
                int position = (Integer) v.getTag() - 110;
                // The last device in the list opens AddDeviceActivity instead of calling the
                // listener. FLAG_ACTIVITY_NEW_TASK is needed because mCtx may not be an Activity.
                if (position == currentRoomDevices.size() - 1) {
                    Intent i = new Intent();
                    i.setClass(mCtx, AddDeviceActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(i);
                    return;
                }
                DeviceModel deviceModel = currentRoomDevices.get(position);
                onDeviceClickListener.deviceOnClick(v, deviceModel);
            }
        };
        
        View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = (Integer) v.getTag() - 110;
                // A long press on that last entry is consumed without calling the listener.
                if (position == currentRoomDevices.size() - 1) {
                    return true;
                }
                DeviceModel deviceModel = currentRoomDevices.get(position);
                onDeviceClickListener.deviceOnLongClick(v, deviceModel);
                return true;
            }
        };
        
        View othersItemView = mInflater
                .inflate(R.layout.list_item_row, null, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.item1 = (View) othersItemView.findViewById(R.id.item1);
        viewHolder.item2 = (View) othersItemView.findViewById(R.id.item2);
        viewHolder.item3 = (View) othersItemView.findViewById(R.id.item3);
        viewHolder.img1 = (ImageButton) viewHolder.item1
                .findViewById(R.id.itemImage);
        viewHolder.img1.setOnClickListener(onClick);
        viewHolder.img1.setOnLongClickListener(onLongClick);
        
        viewHolder.img2 = (ImageButton) viewHolder.item2
                .findViewById(R.id.itemImage);
        viewHolder.img2.setOnClickListener(onClick);
        viewHolder.img2.setOnLongClickListener(onLongClick);
        
        viewHolder.img3 = (ImageButton) viewHolder.item3
                .findViewById(R.id.itemImage);
        viewHolder.img3.setOnClickListener(onClick);
        viewHolder.img3.setOnLongClickListener(onLongClick);
        
        viewHolder.name1 = (TextView) viewHolder.item1
                .findViewById(R.id.itemName);
        viewHolder.name2 = (TextView) viewHolder.item2
                .findViewById(R.id.itemName);
        viewHolder.name3 = (TextView) viewHolder.item3
                .findViewById(R.id.itemName);
        
        //设备是否有搭载安防模块
        viewHolder.img_security1 = (ImageView) viewHolder.item1.findViewById(R.id.img_security);
		viewHolder.img_security2 = (ImageView) viewHolder.item2.findViewById(R.id.img_security);
		viewHolder.img_security3 = (ImageView) viewHolder.item3.findViewById(R.id.img_security);
        
		viewHolder.device_offline1 = (ImageView) viewHolder.item1.findViewById(R.id.img_offline);
		viewHolder.device_offline2 = (ImageView) viewHolder.item2.findViewById(R.id.img_offline);
		viewHolder.device_offline3 = (ImageView) viewHolder.item3.findViewById(R.id.img_offline);

        // getView reads this holder back from recycled rows instead of searching the views again.
        othersItemView.setTag(viewHolder);
        return othersItemView;
    }
	
	/**
	 * Fills the three tiles of list position p from devices (p-1)*3 onward. Example with 7
	 * devices: position 3 is the last row, so index is 6 and endIndex is 7; tile 1 shows device 6
	 * and tiles 2 and 3 are hidden. Rows that are not last use endIndex p*3, which is always
	 * index+3.
	 */
	public void setDeviceRow(ViewHolder holder,int position) {
	    ViewHolder viewHolder = holder;
	    
	    boolean lastRow = position == getCount() - 1;
	    int index = (position - 1) * 3;
	    int endIndex = lastRow ? currentRoomDevices.size() : (position * 3);
	    for (int i = 0; i < 3; i++) {
	        View item = null;
	        ImageButton img = null;
	        TextView name = null;
	        ImageView img_security = null;
	        ImageView img_offline = null;
	        // Picks the views of the tile being filled so the body below handles all three tiles
	        // the same way.
	        switch (i) {
	        case 0:
	            item = viewHolder.item1;
	            img = viewHolder.img1;
	            name = viewHolder.name1;
	            img_security = viewHolder.img_security1;
	            img_offline = viewHolder.device_offline1;
	            break;
	        case 1:
	            item = viewHolder.item2;
	            img = viewHolder.img2;
	            name = viewHolder.name2;
	            img_security = viewHolder.img_security2;
	            img_offline = viewHolder.device_offline2;
	            break;
	        case 2:
	            item = viewHolder.item3;
	            img = viewHolder.img3;
	            name = viewHolder.name3;
	            img_security = viewHolder.img_security3;
	            img_offline = viewHolder.device_offline3;
	            break;
	        }

	        // Tiles past the end become INVISIBLE rather than GONE so the tiles before them keep
	        // their column widths.
	        if (index < endIndex) {
	            item.setVisibility(View.VISIBLE);
	            DeviceModel d = currentRoomDevices.get(index);
	            // isOpen, switchNum and deviceStatus are held as numeric strings; a non-numeric
	            // value makes parseInt throw here.
	            boolean isOpen = Integer.parseInt(d.isOpen) > 0;
	            int switchNum = Integer.parseInt(d.switchNum);
                int resID = Constant.deviceTypeIcon(d.getDevicetype(), isOpen,switchNum);
	            img.setImageResource(resID);
	            name.setText(d.getName().toString());
	            
	            // The security badge shows when the app-wide securityMap has an entry under this
	            // device's rcdeviceaddr.
	            if (iSmartApplication.getApp().securityMap.get(d.getRcdeviceaddr()) != null) {
					img_security.setVisibility(View.VISIBLE);
            	} else {
					img_security.setVisibility(View.INVISIBLE);
            	}
	            
	            // Links this button to the device index for the shared click handlers, which
	            // subtract the 110 offset.
	            img.setTag(110 + index);
	            int status = Integer.parseInt(d.deviceStatus);
	            // Status 0 hides the overlay, 1 shows it with the loading animation, and any other
	            // value shows the offline icon without animation.
	            switch (status) {
                case 0:
                    AnimationsUtils.cancelLoadingAnimation(img_offline);
                    img_offline.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    AnimationsUtils.loadingAnimation(img_offline);
                    img_offline.setVisibility(View.VISIBLE);
                    break;
                default:
                    AnimationsUtils.cancelLoadingAnimation(img_offline);
                    img_offline.setImageResource(R.drawable.deviceoffline);
                    img_offline.setVisibility(View.VISIBLE);
                    break;
                }
	            
	        } else {
	            // A hidden tile keeps its old tag and listeners, but it is invisible and so cannot
	            // be tapped.
	            item.setVisibility(View.INVISIBLE);
	        }
	        index++;
	    }
	}

	/**
	 * 创建房间头部视图：背景图片、摄像头、环境widge以及盒子状态
	 */
	public View createHeadView() {
		View root = mInflater.inflate(R.layout.living_room_fragment_header, null,
				false);
		
		HeadViewHolder holder = new HeadViewHolder();
		
		holder.header = (RelativeLayout) root.findViewById(R.id.pic);
		holder.imgBg = (ImageView) root.findViewById(R.id.room_top_pic);
		ViewGroup.LayoutParams imgBgLayoutParams = holder.imgBg.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        imgBgLayoutParams.height = (int) (screenWidth * 0.82);
        holder.imgBg.setLayoutParams(imgBgLayoutParams);
       
        // FIT_XY stretches the image to the fixed box, whatever its aspect ratio.
        holder.imgBg.setScaleType(ImageView.ScaleType.FIT_XY);

		//摄像头
		holder.cameraConnectTip = (TextView)root.findViewById(R.id.camera_real_status_text);
		
		holder.cameraSettingButton[0] = (Button) root.findViewById(R.id.room_camera_shutdown);
		holder.cameraSettingButton[1] = (Button) root.findViewById(R.id.room_camera_setting);
		holder.cameraSettingButton[2] = (Button) root.findViewById(R.id.room_camera_more);
		holder.cameraSettingButton[3] = (Button) root.findViewById(R.id.room_camera_full_screen);
		// Each of the four buttons must exist in the layout, or setting its listener throws.
		for (Button button : holder.cameraSettingButton) {
			button.setOnClickListener(onClickListener);
		}
		
		holder.temperatureUnitView = (TextView) root.findViewById(R.id.temperature_unit_id);;
		holder.widgeTextViews[subPm] = (TextView) root.findViewById(R.id.pmText);
		holder.widgeTextViews[subHumidity] = (TextView) root.findViewById(R.id.humidityText);
		holder.widgeTextViews[subIllumination] = (TextView) root.findViewById(R.id.illuminationText);
		holder.widgeTextViews[subGas] = (TextView) root.findViewById(R.id.gasText);
		holder.widgeTextViews[subTemperature] = (TextView) root.findViewById(R.id.temperatureText);
		
		holder.widgeLayouts[subPm] = (RelativeLayout) root.findViewById(R.id.pm_widge);
		holder.widgeLayouts[subHumidity] = (RelativeLayout) root.findViewById(R.id.humidity_widge);
		holder.widgeLayouts[subIllumination] = (RelativeLayout) root.findViewById(R.id.illumination_widge);
		holder.widgeLayouts[subGas] = (RelativeLayout) root.findViewById(R.id.gas_widge);
		holder.widgeLayouts[subTemperature] = (RelativeLayout) root.findViewById(R.id.temperature_widge);
		// Loops over all five slots, so every layout id above must be found.
		for (RelativeLayout widgeLayout : holder.widgeLayouts) {
			widgeLayout.setOnClickListener(onClickListener);
		}
		
		holder.imgBg.setOnClickListener(onClickListener);
		
		holder.boxStateImg = (Button) root.findViewById(R.id.box_state);
		holder.boxStateImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Slides the button so that boxStateTr pixels of it stay on screen. Example: width
				// 200 and a margin of 40 give a shift of 160.
				int boxStateTr=(int) mCtx.getResources().getDimension(R.dimen.box_state_marginLeft);				
				// A negative left edge means the button currently sits partly off the left edge,
				// so the next move goes right.
				boolean moveToLeft= v.getLeft()>=0? false:true;
				int width=v.getWidth();
				
				if(moveToLeft)
				{
					// Slides right by width - margin; slideview then lays the view out at left 0
					// because the target is positive.
					slideview(0, width-boxStateTr, v);
				}
				else 
				{
					// Slides left so that slideview lays it out at left -(width - margin), e.g.
					// -160, leaving 40 px visible.
					slideview(0, -(width-boxStateTr), v);
				} 
				
			}
		});
		
		//摄像头本体

		holder.cameraImageView = (Button) root.findViewById(R.id.camera_real_status);
		holder.cameraImageView.setOnClickListener(onClickListener);
		holder.controlButton[0] = (Button)root.findViewById(R.id.camera_control_up);
		holder.controlButton[1] = (Button)root.findViewById(R.id.camera_control_down);
		holder.controlButton[2] = (Button)root.findViewById(R.id.camera_control_left);
		holder.controlButton[3] = (Button)root.findViewById(R.id.camera_control_right);
		holder.roomCameraSettingViews = (RelativeLayout)root.findViewById(R.id.room_camera_setting_views);
		
		for (Button button : holder.controlButton) {
			button.setOnClickListener(onClickListener);
		}
		
		holder.cameraProgressBar = (ProgressBar)root.findViewById(R.id.camera_connecting_progress);
		// Every later head.getTag() cast depends on this tag being a HeadViewHolder.
		root.setTag(holder);
		head = root;

		return root;
	}

	/**
	 * 加载房间图片，如果缓存里有大图，加载大图，否则小图
	 */
	
	public void loadRoomImg() {
		ImageCache ic = ImageCache.getInstance(mCtx);
		Bitmap bitmap;
		GLog.i("",room.get("room")+" loadRoomImg:"+bgImgPath+" hasLoadBitmap:"+hasLoadLargeBg);
		if(!hasLoadLargeBg&&ic.isBitmapInCache(bgImgPath,0,0)){
			GLog.i("", "load large bg");
			bitmap = ic.getLargeBitmapByPath(bgImgPath);
			GLog.i(TAG, "large bm:"+bitmap.toString());
			hasLoadLargeBg = true;
			if (head != null) {
				HeadViewHolder holer = (HeadViewHolder)head.getTag();
				holer.imgBg.setImageBitmap(bitmap);
			}
		}else if(!hasLoadBg&&!hasLoadLargeBg){
			bitmap = ic.getSmallBitmapByPath(bgImgPath);
			hasLoadBg = true;
			if (head != null) {
				HeadViewHolder holer = (HeadViewHolder)head.getTag();
				holer.imgBg.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Compares the "room" entry of the app's current room with this adapter's room. It throws if
	 * this adapter's room map is null or has no "room" entry; only loadLargeRoomImg catches that.
	 */
	private boolean isAtRoom(){
		String name = iSmartApplication.getApp().getCurrentRoom().get("room");
		String roomName = room.get("room");
		GLog.i(TAG, "current:"+name+" this:"+roomName);
		return roomName.equals(name);
	}
	
	/**
	 * 该方法不去加载小图，只加载大图
	 */
	public void loadLargeRoomImg(){
		GLog.i("","loadLargeRoomImg:"+bgImgPath+" this room:"+room.get("room"));
		try{
			if(hasLoadLargeBg||!isAtRoom()){
				GLog.i("","current room not showing:");
				return;
			}
		}catch (Exception e) {
			return;
		}
		ImageCache ic = ImageCache.getInstance(mCtx);
		Bitmap bitmap  = ic.getLargeBitmapByPath(bgImgPath);
		hasLoadLargeBg = true;
		HeadViewHolder holer = (HeadViewHolder)head.getTag();
		holer.imgBg.setImageBitmap(bitmap);
	}
	
	/**
     * 回收图片，该方法可能回收小图也可能只回收大图
     */
	public void releaseRoomImg(boolean isReleaseSmallBg){
		GLog.i("",room.get("room")+" releaseRoomImg:"+bgImgPath);
		hasLoadLargeBg = false;
		// A path without a leading "/" is parsed as a resource id; a path that is neither absolute
		// nor numeric makes parseInt throw.
		if(!bgImgPath.startsWith("/")&&Integer.parseInt(bgImgPath)==R.drawable.zq_setting_background){
			GLog.d("","新增的默认图片不回收。"+bgImgPath);
			return;
		}
		
		ImageView imgBg = ((HeadViewHolder)head.getTag()).imgBg;
		if (imgBg != null) {
			ImageCache ic = ImageCache.getInstance(mCtx);
			ic.recycleBitmap(bgImgPath,0,0);
			if(isReleaseSmallBg){
				ic.deleteSmallBitmapCache(bgImgPath);
				hasLoadBg = false;
			}else{
				imgBg.setImageBitmap(ic.getSmallBitmapByPath(bgImgPath));
			}
		}
	}

	/**
	 * 列表项ViewHolder
	 */
	public class ViewHolder {
		public LinearLayout row;
		public View item1;
		public View item2;
		public View item3;
		public ImageButton img1;
		public ImageButton img2;
		public ImageButton img3;
		public TextView name1;
		public TextView name2;
		public TextView name3;
		
		public ImageView img_security1;
		public ImageView img_security2;
		public ImageView img_security3;
		public ImageView device_offline1;
		public ImageView device_offline2;
		public ImageView device_offline3;
	}
	
	/**
	 * Header ViewHolder
	 */

	public class HeadViewHolder {
		public RelativeLayout header;
		public ImageView imgBg;
		//盒子信息
		public Button boxStateImg;
		//摄像头
		public TextView cameraConnectTip;
		public Button cameraImageView;	
		public TextView temperatureUnitView;
		public Button[] cameraSettingButton = new Button[4];
        public TextView[] widgeTextViews = new TextView[5];
        public Button[] controlButton = new Button[4];//摄像头控制按钮
        public RelativeLayout[] widgeLayouts = new RelativeLayout[5];
        public RelativeLayout roomCameraSettingViews;//摄像头控制按钮控件和摄像头设置按钮控件的父视图
        public ProgressBar cameraProgressBar;
	}
	
	/**
	 * Animates a horizontal move from x to toX over 1200 ms. When it ends, it clears the animation
	 * and moves the view's real layout to the target, so the view stays where the animation left
	 * it instead of jumping back.
	 */
	public void slideview(float x,final float toX, final View  view) {	
		view.clearAnimation();
		TranslateAnimation tr =new TranslateAnimation(x, toX,0, 0);				

		tr.setFillAfter(true);
		tr.setFillBefore(true);
		tr.setDuration(1200);

		tr.setAnimationListener(new TranslateAnimation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				int left=(int) toX;
				int top=view.getTop();
				int width=view.getWidth();
				int height=view.getHeight();
				view.clearAnimation();
				// Positive targets snap to left 0, so a slide to the right never places the view
				// past its home position.
				if(toX>0 ){
					left=0;
				}
				
				view.layout(left, top, left+width, top+height);
				
				
			}
		});

		view.startAnimation(tr);

	}
	
	/**
	 * 设置渐渐显现的动画
	 * @param v 需要动画的视图
	 */
	public void fadeinView(View v){
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(0.1f,1.0f);
		animation.setDuration(900);
		animation.setFillAfter(true);
		animSet.addAnimation(animation);
		v.startAnimation(animSet);
	}
	
	
	/**
	 * 该方法用于动态加载widge，这里只是用了pm值
	 * 1. 这里只要判断需要加载widge的标识就可以
	 * 2. 把需要动画的视图动画
	 * 3. 更新文本的方法，这里是setTextViewNum函数
	 */
	public void showPM25(){
		if(hasLoadPM25Widge|| !isAtRoom()){
			return;
		}
		// The flag is set before the widget work, so a second call returns at once even if this
		// one fails part way.
		hasLoadPM25Widge = true;
		HeadViewHolder holder = (HeadViewHolder)head.getTag();
		GLog.i(TAG, "showPM25 "+isPM25Exist);

		if (isPM25Exist) {
			SharedPreferences share = mCtx.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
			int dataStandard = share.getInt("EnviromentDataStandard", 0);
			if (dataStandard != 0) {
				holder.temperatureUnitView.setText(R.string.temperature_unit_f);
			}
		    if(environmentData==null){
		    	for(TextView v:holder.widgeTextViews){
		    		// The TextView's parent is the widget container, so making it visible shows
		    		// the whole widget.
		    		View parent = (View)v.getParent();
		    		parent.setVisibility(View.VISIBLE);
					fadeinView(parent);
		    		v.setText(R.string.in_the_reading);
		    	}
		    }else{
		    	EnvironmentActivity.setTextViewNum(holder.widgeTextViews,environmentData);
		    }
		}else{
			for (int i = 0; i < holder.widgeLayouts.length; i++) {
				holder.widgeLayouts[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs once until stopCameraAnimation clears hasLoadCameraWidge, and only for the current
	 * room. It fades the camera button in when a camera exists and removes it with GONE otherwise.
	 */
	public void showCamera(){
		if(hasLoadCameraWidge || !isAtRoom()){
			return;
		}
		hasLoadCameraWidge = true;
		HeadViewHolder holder = (HeadViewHolder)head.getTag();
		if(isCameraExist){
			holder.cameraImageView.setVisibility(View.VISIBLE);
			fadeinView(holder.cameraImageView);
		}else{
			holder.cameraImageView.setVisibility(View.GONE);
		}
	}
	//盒子状态
	public void setGWState(GatewayStatus gs){
		HeadViewHolder holder = (HeadViewHolder)head.getTag();
        Button box = holder.boxStateImg;
        if(gs==null){
        	 GLog.d("sky","not find gateway");
        	box.setText(R.string.no_gateway);
        	box.setBackgroundResource(R.drawable.zq_offline_icon1);
        	
        }else{
        	int s = gs.getOnlineStatus();
       	 
        	if(s==1){
        		 GLog.d("sky","gateway lan");
	        	box.setText(R.string.zq_local1);
	        	box.setBackgroundResource(R.drawable.zq_loacal_icon1);
       	 }else if(s==2){
       		 GLog.d("sky","gateway remote");
	        	box.setText(R.string.zq_remote);
	        	box.setBackgroundResource(R.drawable.zq_remote_icon1);
       	 }else {
       		 GLog.d("sky","gateway offline");
	        	box.setText(R.string.zq_offline);
	        	box.setBackgroundResource(R.drawable.zq_offline_icon1);
       	 }
        }
        
	}
	/**
	 * 设置pm值
	 */
	public void setPM25Data(byte[] pm25Data){
		GLog.i(TAG, "setPM25Data "+pm25Data);
		environmentData = pm25Data;
		HeadViewHolder holer = (HeadViewHolder)head.getTag();
		if (pm25Data != null) {
			EnvironmentActivity.setTextViewNum(holer.widgeTextViews,environmentData);
		} else {
			for(TextView v:holer.widgeTextViews){
				v.setText(R.string.unknown);
			}
		}

	}


	/**
	 * Ignored while the camera animation is active, so a tip update cannot bring the hidden tip
	 * back into view.
	 */
	public void setCameraConnectTip(String tip) {
		if (!hasLoadCameraAnimation) {
			HeadViewHolder holer = (HeadViewHolder) head.getTag();
			if (holer.cameraConnectTip.getVisibility() != View.VISIBLE) {
				holer.cameraConnectTip.setVisibility(View.VISIBLE);
			}
			holer.cameraConnectTip.setText(tip);
		}
	}
	/**
	 * 开始摄像头动画
	 */
	public void startCameraAnimation() {
		if (!hasLoadCameraAnimation) {
			HeadViewHolder holder = (HeadViewHolder) head.getTag();
			//关闭图片显示
			holder.imgBg.setImageDrawable(mCtx.getResources().getDrawable(R.color.black));
			setCameraProgressBarStatun(View.VISIBLE);
			setViewAnimation(0, -250, holder.cameraConnectTip,View.INVISIBLE);
			setViewAnimation(0, -250, holder.cameraImageView,View.INVISIBLE);
			setViewAnimation(0, -250, holder.boxStateImg,View.INVISIBLE);
			for (int i = 0; i < holder.widgeLayouts.length; i++) {
				if (holder.widgeLayouts[i].getVisibility() == View.VISIBLE) {
					setViewAnimation(0, 300, holder.widgeLayouts[i],View.INVISIBLE);
				}
			}
			holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[0],View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[1],View.VISIBLE);
			setViewAnimation(-500, 0, holder.cameraSettingButton[2],View.VISIBLE);
			setViewAnimation(500, 0, holder.cameraSettingButton[3],View.VISIBLE);
			hasLoadCameraAnimation = true;
		}
		
	}

	
	/**
	 * 完全停用摄像头模块
	 */
	public void stopCameraAnimation() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraConnectTip.setVisibility(View.VISIBLE);
		holder.cameraConnectTip.setText("");
		holder.boxStateImg.setVisibility(View.VISIBLE);
		holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
		hasLoadCameraAnimation = false;
		hasLoadCameraWidge = false;
		hasLoadPM25Widge = false;
        hasLoadLargeBg = false;
        environmentData = null;
        //重新加载图片
        loadLargeRoomImg();
		setCameraProgressBarStatun(View.GONE);
	}
	/**
	 * 开启摄像头加载的进度条  --控制进度条的显示状态 
	 */
	public void setCameraProgressBarStatun(int viewstate) {
        HeadViewHolder holer = (HeadViewHolder) head.getTag(); 
        holer.cameraProgressBar.setVisibility(viewstate);
	}
	/**
	 * 切换设置显示UI
	 */
	public void switchCameraSettingUI() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraImageView.setVisibility(View.INVISIBLE);
		holder.boxStateImg.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.widgeLayouts.length; i++) {
			holder.widgeLayouts[i].setVisibility(View.INVISIBLE);
		}
		holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 切换控制显示UI
	 */
	public void switchCameraControlUI() {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.boxStateImg.setVisibility(View.VISIBLE);
		showPM25();
		holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
		for (int i = 0; i < holder.controlButton.length; i++) {
			holder.controlButton[i].setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 设置摄像头视频连接按钮是否可用
	 */
	public void setConnectCameraButtonDisEnable(boolean enable) {
		GLog.v("LZP","enable:"+enable);
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		holder.cameraImageView.setEnabled(enable);
	}
	/**
	 * 设置动画效果
	 * @param x开始动画是x轴
	 * @param y 结束动画时x轴
	 * @param view 要操作的视图
	 */
	private void setViewAnimation(final int x,final int y,final View view,final int viewState){
		TranslateAnimation tr =new TranslateAnimation(x, y,0, 0);				
		tr.setDuration(700);
		tr.setFillAfter(true);
		tr.setAnimationListener(new TranslateAnimation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				int left=y-x;
				int top=view.getTop();
				int width=view.getWidth();
				int height=view.getHeight();
				view.clearAnimation();
				if(y>0 ){
					left=0;
				} 
			}
		});
		view.setVisibility(viewState);
		view.startAnimation(tr);
	}
	/**
	 * 设置摄像头画面
	 * @param bitmap 
	 */
	public void setCameraVideoImage(Bitmap bitmap) {
		HeadViewHolder holder = (HeadViewHolder) head.getTag();
		if (holder.imgBg.getDrawingCache()!= null) {
			holder.imgBg.getDrawingCache().recycle();
		}
		holder.imgBg.setImageBitmap(bitmap);
	}
	/**
	 * 改变摄像头控制View的状态，用于setting，control页面切换
	 */
	public void changeControlViewStatus(){
		final HeadViewHolder holder = (HeadViewHolder) head.getTag();
		if(holder.roomCameraSettingViews.getVisibility()==View.VISIBLE){
			holder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
			holder.roomCameraSettingViews.startAnimation((AnimationUtils.loadAnimation(mCtx, R.anim.zq_room_camera_setting_views_animation)));
			for(int i=0;i<holder.controlButton.length;i++){
				location=i;
				final int buttonIndex = i;
				holder.controlButton[i].setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mCtx, R.anim.zq_room_camera_control_button_animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						holder.controlButton[buttonIndex].clearAnimation();
					}
				});
				holder.controlButton[i].startAnimation(animation);
			}
		}else{
			holder.roomCameraSettingViews.setVisibility(View.VISIBLE);
			holder.roomCameraSettingViews.startAnimation((AnimationUtils.loadAnimation(mCtx, R.anim.zq_room_camera_control_button_animation)));
			for(int i=0;i<holder.controlButton.length;i++){
				location=i;
				final int buttonIndex = i;
				holder.controlButton[i].setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mCtx, R.anim.zq_room_camera_setting_views_animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						holder.controlButton[buttonIndex].clearAnimation();
					}
				});
				holder.controlButton[i].startAnimation(animation);
			}
		}
	}
}
