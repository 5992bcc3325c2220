/*
 * Lets the user choose which rooms a newly added gateway is bound to, then saves the binding off
 * the main thread. initView builds one grid tile per room from RoomManager, preselects rooms with
 * no box ID, and appends an add tile at the end. ClickSize tracks how many tiles are selected and
 * sets the confirm button's label. Tapping a room that is already bound opens a confirmation
 * dialog (request 110); confirming clears that room's box ID and selects it. The confirm button
 * runs saveRun on a worker thread, which binds the selected rooms, registers the gateway and hands
 * it to the network service, then posts the outcome to mHandler on the main thread.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.GridItem;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.laGridView;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.ImageCache;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssociateRoomActivity extends Activity implements View.OnClickListener{

    /**
     * The only two message codes saveRun posts to mHandler; any other value falls to the default
     * case and does nothing.
     */
    private static final int SAVE_SUCCESS    = 1;
    private static final int SAVE_FAILED     = 2;

    /**
     * Tiles in RoomManager order followed by the add tile, so the add tile sits at size()-1 after
     * both initView and the request-1 reload, which ItemClickListener relies on.
     */
    private ArrayList<GridItem> lstGridItems = new ArrayList<GridItem>();
    private laGridView gridview;
    private List<Map<String, String>> rooms;
    private iSmartApplication isapp;

    private HouseAdapter dapter;

    private Button enterBtn;
    private ImageButton backBtn;
 
    private String boxNameStr;

    /**
     * Gateway address and local endpoint come from the launching intent's extras; without extras
     * they stay null and gateport stays 0.
     */
    private byte[] gateaddr;
    private String gateipaddr;
    private int gateport;
    
    /**
     * Number of tiles in check mode: it starts at the count of unbound rooms and moves by one on
     * each toggle or rebind confirmation.
     */
    private int ClickSize = 0;
    private String path;
    /**
     * Position of the bound tile whose rebind dialog was opened; the request-110 result reads it
     * to know which tile to unbind.
     */
    private int selectPosition = -1;
    private SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associate_room_layout);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            boxNameStr = bundle.getString("boxTitle");
            gateaddr = bundle.getByteArray("gateaddr");
            gateipaddr = bundle.getString("gateipaddr");
            gateport = bundle.getInt("gateport");
        }
        initView();
    }

    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.mainTitle);
        // Base directory on external storage for per-room photos, each expected as <room
        // name>.jpg.
        path = Environment.getExternalStorageDirectory().getPath()+"/iSmartAndroid/image/";
        spf = getSharedPreferences("CONFIG",MODE_PRIVATE);
        isapp = (iSmartApplication) getApplication();
        rooms = new ArrayList<Map<String, String>>();
        // Each model map supplies the string keys imgIndex, id, room and boxID used below;
        // imgIndex and id go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException here.
        List<RoomModel> list = RoomManager.getInstance().getAllRoom();
        for (int i = 0; i < list.size(); i++) {
            rooms.add(list.get(i).getModelMap());
        }
        gridview = (laGridView) findViewById(R.id.gridview);

        enterBtn = (Button) findViewById(R.id.enter_btn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        enterBtn.setOnClickListener(this);

        titleTxt.setText(boxNameStr);
        for (int i = 0; i < rooms.size(); i++) {
            GridItem item = new GridItem();
            item.setGridViewItemIcon(Constant.roomBg(Integer.parseInt(rooms.get(i).get("imgIndex"))));
            item.setGridViewItemTitle(rooms.get(i).get("room"));
            item.setDateID(Integer.parseInt(rooms.get(i).get("id")));
            item.setBoxId(rooms.get(i).get("boxID"));
            item.setPath(roomImagePath(path+rooms.get(i).get("room")+".jpg",rooms.get(i).get("room")));
            // An empty box ID or the literal string "null" marks an unbound room, which starts
            // selected and counts toward ClickSize; bound rooms start unselected. Example: three
            // rooms, one already bound, give ClickSize 2.
            if ("".equals(rooms.get(i).get("boxID")) || "null".equals(rooms.get(i).get("boxID"))){
                item.setCheckMode(true);
                this.lstGridItems.add(item);
                ClickSize++;
            } else {
                item.setCheckMode(false);
                this.lstGridItems.add(item);
            }
        }
        GLog.d("sky", "clickSize : " + ClickSize);
       
        // The add tile gets only an icon and a title; it must stay last because the click listener
        // treats the last position as add.
        GridItem item = new GridItem();
        item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
        item.setGridViewItemTitle(getResources().getString(R.string.add));
        lstGridItems.add(item);

        dapter = new HouseAdapter(this, lstGridItems);
        gridview.setAdapter(dapter);
        // A transparent selector hides the default press highlight, so getView's cover image is
        // the only selection marker.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnItemClickListener(new AssociateRoomActivity.ItemClickListener());
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posted so the scroll reset runs after layout, leaving the ScrollView at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }
    
    /**
     * Returns the image path only if the "<name>_bg" preference exists and the file is on disk,
     * and null otherwise. A null path makes the adapter fall back to the room icon.
     */
    private String roomImagePath(String img,String name){
        String flag = spf.getString(name+"_bg", null);
        if (flag == null) {
            img = null;
        } else{
            File file = new File(img);
            if (!file.exists()) {
                img = null;
            }
        }
        return img;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gridview = null;
        lstGridItems = null;
        rooms = null;
        isapp = null;
        dapter = null;
        enterBtn = null;
        backBtn = null;
        boxNameStr = null;
        gateaddr = null;
        gateipaddr = null;
        path = null;
        spf = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.enter_btn:
            // Stays unclickable until mHandler reports the result, so repeated taps do not start
            // more save threads while one is running.
            enterBtn.setClickable(false);
            save();
            break;
        }
    }

    private void save() {
        isapp.finishBoxActivity();
        new Thread(saveRun).start();
    }

    /**
     * Created during construction on the main thread, so it handles messages on the main looper. A
     * success result leaves this screen; a failure re-enables the button and shows a toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // enterBtn is set to null in onDestroy, so a save result that arrives after teardown
            // is dropped here.
            if (enterBtn == null) {
                return;
            }
            switch (msg.what) {
            case SAVE_SUCCESS:
                enterBtn.setClickable(true);
                saveSuccess();
                break;
            case SAVE_FAILED:
                enterBtn.setClickable(true);
                Toast.makeText(AssociateRoomActivity.this, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT)
                        .show();
            default:
                break;
            }
        }
    };
    private void saveSuccess() {
    	// Flags the room fragments as modified and starts the location service with the gateway
    	// address string and SAVE_GMAC_LOCATION set to true.
    	isapp.setRoomFragmentsModify(true);
        Intent Intentservice = new Intent(this, SenceAutoExcuteByLocationService.class);
        Intentservice.putExtra("gMac", ConvertUtils.boxAddrByteArrayToString(gateaddr));
        Intentservice.putExtra("SAVE_GMAC_LOCATION", true);
        startService(Intentservice);
    	Intent it = new Intent(this,MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above
		// it in the task; this activity then finishes as well.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
        finish();
    }

    /**
     * Runs on the worker thread started by save. All three steps run in order whatever their
     * outcome; only addGateBindding's result decides between SAVE_SUCCESS and SAVE_FAILED.
     */
    Runnable saveRun = new Runnable() {
        @Override
        public void run() {
            BindGateToAllRooms(gateaddr);
            boolean flag = addGateBindding(gateaddr);
            AddBoxToBoxesOnlineStatus(gateaddr, 1, gateipaddr, gateport);
            if (flag) {
                mHandler.sendEmptyMessage(SAVE_SUCCESS);
            } else{
                mHandler.sendEmptyMessage(SAVE_FAILED);
            }
        }
    };
    /**
     * Returns false when GatewayManager.addGateway returns false or anything in the try block
     * throws; saveRun turns that into SAVE_FAILED.
     */
    private boolean addGateBindding(byte[] gateaddr) {
        boolean result = false;
        try {
            String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(gateaddr);
            result = GatewayManager.getInstance().addGateway(gateaddrstr, boxNameStr, 0);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }
    
    /**
     * 绑定网关到分配的房间
     * @param gateaddr
     */
    private boolean BindGateToAllRooms(byte[] gateaddr){
    	// Holds only the outcome of the last update that completed, and stays false if no tile is
    	// in check mode.
    	boolean result = false;
    	try {
			String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(gateaddr);
			GLog.d("BindGateToAllRooms", "gateaddr = " + gateaddrstr);
			// Writes only tiles in check mode, each under its date ID, binding that room to this
			// gateway's address string.
			for (int i = 0; i < lstGridItems.size(); i++) {
				if (lstGridItems.get(i).getCheckMode()) {
					result = RoomManager.getInstance().updateAppointedRoomBoxBindding(gateaddrstr, lstGridItems.get(i).getDateId());
				}
			}
		} catch (Exception e) {
			GLog.e("AssociateRoomActivity.BindGateToAllRooms", e.toString());
		}
    	return result;
    }

    /**
     * 添加网关到网络类
     * @param gateaddr
     * @param gateOnlineStatus
     * @param localIP
     * @param localPort
     */
    private void AddBoxToBoxesOnlineStatus(byte[] gateaddr, int gateOnlineStatus, String localIP,
            int localPort) {
        GLog.d("TAG", "AddBoxToBoxesOnlineStatus enter.");
        String gateaddrstr = ConvertUtils.boxAddrByteArrayToString(gateaddr);
        // The status carries the box name, the online flag passed in (saveRun passes 1) and the
        // local IP and port from the launching intent.
        GatewayStatus boxStatus = new GatewayStatus(gateaddrstr, boxNameStr, gateOnlineStatus);
        boxStatus.setLocalIP(localIP);
        boxStatus.setLocalPort(localPort);
        GLog.d("AddBoxToBoxesOnlineStatus", "isapp.BoxesOnlineStatus.add(boxStatus);");
        // Registers the status with the application-wide NetworkServiceConnector instance.
        NetworkServiceConnector.getInstance(isapp).addGateway(boxStatus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d("sky", "resultCode=================" + resultCode);
        GLog.d("sky", "requestCode================== " + requestCode);
        // Request 1 is the add-room screen. Every room is reloaded and checked, including
        // previously bound ones. ClickSize is reset to 0 first, so it ends equal to the room count.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            GLog.d("sky", "resutl code ==1");
            lstGridItems.clear();
            ClickSize = 0;
            rooms = new ArrayList<Map<String, String>>();
            List<RoomModel> list = RoomManager.getInstance().getAllRoom();
            for (int i = 0; i < list.size(); i++) {
                rooms.add(list.get(i).getModelMap());
            }
            for (int i = 0; i < rooms.size(); i++) {
                GridItem item = new GridItem();
                item.setGridViewItemIcon(Constant.roomBg(Integer.parseInt(rooms.get(i).get("imgIndex"))));
                item.setGridViewItemTitle(rooms.get(i).get("room"));
                item.setDateID(Integer.parseInt(rooms.get(i).get("id")));
                item.setBoxId(rooms.get(i).get("boxID"));
                item.setPath(roomImagePath(path+rooms.get(i).get("room")+".jpg",rooms.get(i).get("room")));
                item.setCheckMode(true);
                this.lstGridItems.add(item);
                ClickSize++;
            }
            GridItem item = new GridItem();
            item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
            item.setGridViewItemTitle(getResources().getString(R.string.add));
            lstGridItems.add(item);
            // The label reads bind_enter while at least one room is selected, and jumpe otherwise.
            enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
            // The adapter receives the same list object it already holds, then redraws the grid.
            dapter.setGridItemDate(lstGridItems);
            dapter.notifyDataSetChanged();
        }
        
        // Request 110 is the rebind confirmation. Confirming clears the tapped room's box ID and
        // selects it, so the next save binds it to this gateway and later taps toggle it like any
        // unbound room.
        if(requestCode == 110 && resultCode == DelDialog.RESULTCODE){
           lstGridItems.get(selectPosition).setCheckMode(true);
           lstGridItems.get(selectPosition).setBoxId("");
           ClickSize++;
           enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
           dapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the tiles held in lstGridItem. The constructor stores the activity's list by reference
     * rather than copying it, so changes to lstGridItems appear after notifyDataSetChanged.
     */
    public class HouseAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<GridItem> lstGridItem = new ArrayList<GridItem>();

        private ImageView gridBg;
        private TextView titleText;

        /**
         * With this constructor the adapter shows nothing until setGridItemDate supplies a list.
         */
        public HouseAdapter(Context mContext) {
            this.context = mContext;
        }

        public HouseAdapter(Context mContext, ArrayList<GridItem> lstGridItems) {
            context = mContext;
            lstGridItem = lstGridItems;
        }

        public void setGridItemDate(ArrayList<GridItem> items) {
            this.lstGridItem = items;
        }

        @Override
        public int getCount() {
            return lstGridItem.size();
        }

        @Override
        public Object getItem(int position) {
            return lstGridItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the image, title and cover visibility are set on every call
            // to keep a reused view from showing stale state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.house_setting_grid_item, null);
            }
            gridBg = (ImageView) convertView.findViewById(R.id.grid_bg);
            titleText = (TextView) convertView.findViewById(R.id.text);
            ImageCache cache = ImageCache.getInstance(getApplicationContext());
            int mImageThumbWidth;
            // getDimension returns pixels as a float; the thumbnail is decoded to a square of that
            // size.
            mImageThumbWidth = (int)getResources().getDimension(R.dimen.house_setting_imageview_width);
            if (lstGridItem.get(position).getPath() != null) {
                Bitmap bitmap = cache.getSampleBitmapByPath(lstGridItems.get(position).getPath(), mImageThumbWidth, mImageThumbWidth);
                gridBg.setImageBitmap(bitmap);
            } else {
                // Without a custom photo, the icon's resource ID, as a decimal string, is passed
                // in the path argument of getSampleBitmapByPath.
                String iconId = lstGridItem.get(position).getGridViewItemIcon() + "";
                Bitmap bitmap = cache.getSampleBitmapByPath(iconId, mImageThumbWidth, mImageThumbWidth);
                gridBg.setImageBitmap(bitmap);
            }
            String room = lstGridItem.get(position).getGridViewItemTitle(); //含“guogee_”的名称是字符串资源名，转换为本地化文字
            if (room.contains("guogee_")) {
                try {
                    // Reflection finds the R.string field named exactly as the title; if no such
                    // field exists, the raw title is shown instead.
                    Field field = R.string.class.getField(room);
                    room = getString(field.getInt(null));
                } catch (Exception e) {
                    room = lstGridItem.get(position).getGridViewItemTitle();
                }
            }
            titleText.setText(room);
            ImageView iv = (ImageView) convertView.findViewById(R.id.grid_cover);
            // The cover overlay marks a selected tile; INVISIBLE keeps its layout space, so the
            // tile does not change size.
            if(lstGridItem.get(position).getCheckMode()){
            iv.setImageResource(R.drawable.zq_scene_cover_b);
            iv.setVisibility(View.VISIBLE);
            }else{
                iv.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            GLog.d("tag", "ItemClickListener");
            // The last position is the add tile. A successful return recounts every room.
            if (position == (lstGridItems.size() - 1)) { // 添加
                Intent intent = new Intent(AssociateRoomActivity.this, AddHouseActivity.class);
                intent.putExtra("isAssciateRoom", true);
                startActivityForResult(intent, 1);
            } else {
                // A bound room is not toggled directly: the tap opens the rebind dialog and stores
                // the position for the request-110 result.
                if (!lstGridItems.get(position).getBoxId().equals("") && !lstGridItems.get(position).getBoxId().equals("null")) {
                    changeGatewayTip();
                    selectPosition = position;
                    GLog.d("sky", "boxid is not null");
                } else {
                // Unbound rooms flip their selection, and ClickSize moves by one in the same
                // direction so it keeps tracking the selected count.
                if(lstGridItems.get(position).getCheckMode()){
                    lstGridItems.get(position).setCheckMode(false);
                    ClickSize = ClickSize-1;
                }else{
                    lstGridItems.get(position).setCheckMode(true); 
                    ClickSize = ClickSize+1;
                }
                enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
                dapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Opens DelDialog with the change-gateway prompt and yes/no labels; its answer comes back
     * through onActivityResult under request code 110 and is compared there with
     * DelDialog.RESULTCODE.
     */
    private void changeGatewayTip(){
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.change_gateway_tip));
        bundle.putString("sureText", getResources().getString(R.string.yes));
        bundle.putString("cancleText", getResources().getString(R.string.no));
        Intent intent = new Intent(this, DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 110);
    }
}
