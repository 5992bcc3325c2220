/*
 * Finds cameras on the local network and lets the user pick one to add. startSearchCamera clears
 * the list and runs a LAN search on a background thread. The results are posted back through
 * mHandler to the UI thread as adapter rows keyed by UID. stopSearchCamera schedules a message for
 * SEARCH_TIME later that refreshes the list and, if any camera was found, opens a dialog listing
 * them. Confirming in that dialog passes the selected row to AddCameraDevicesActivity and closes
 * this screen.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SearchListAdapter;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchCameraControlActivity extends Activity {
	
	/**
	 * A single worker thread, so repeated searches queue instead of running at the same time; it
	 * is shut down with interruption in onDestroy.
	 */
	private ExecutorService mSendService;
	
	private SearchListAdapter listAdapter = null;
	private static final int SEARCH_TIME = 10000;
	/**
	 * Row index picked in the dialog list; it starts at 0, so confirming without tapping a row
	 * takes the first camera.
	 */
	private int ChoosedCamera = 0;
	AlertDialog.Builder builder ;
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSendService = Executors.newSingleThreadExecutor();
		listAdapter = new SearchListAdapter(this);
	}
	public void startSearchCamera()
	{
		listAdapter.ClearAll();
		flag = true;
		mSendService.execute(searchThread);
	}
	boolean flag = false;
	
	Runnable searchThread = new Runnable() {  
		  
        @Override  
        public void run() {
        	//-----------------------------------------------------------------------  
            //开始搜索  
            //-----------------------------------------------------------------------  
        	GLog.v("LZP", "Search Other Camera");
        	Camera.init();
        	// The result array is final so the posted Runnable can capture it, and the adapter is
        	// then changed only on the thread that owns mHandler.
        	final st_LanSearchInfo[] arrResp = Camera.SearchLAN();
        	mHandler.post(new Runnable() {
        		@Override
        		public void run() {
        	if (arrResp != null && arrResp.length > 0) {
        		for (st_LanSearchInfo info : arrResp) {
        			GLog.v("LZP", "One");
        			// Each found device becomes a row with fixed placeholder name strings; the UID
        			// bytes become a String, and trim() strips NUL padding as well as spaces.
        			listAdapter.AddCamera("empty", "Camera", new String(info.UID).trim());
        		}
        		listAdapter.notifyDataSetChanged();
        	}
        		}
        	});
        }
	};
	
    Runnable stopSearchThread = new Runnable() {  
  
        @Override  
        public void run() {
        	 GLog.v("LZP", "Stop Search Camera!");
        	 flag = false;
        	 Message message = mHandler.obtainMessage();
        	 message.what = 1;
        	 mHandler.sendMessage(message);
        }  
    };  
    @Override
    protected void onPause() {
    	super.onPause();
    	// Drops a pending delayed stop so the result dialog is not raised after the activity has
    	// left the foreground.
    	mHandler.removeCallbacks(stopSearchThread);
    }
    @Override
    protected void onDestroy() {
    	// shutdownNow interrupts a search still running on the worker.
    	mSendService.shutdownNow();
    	super.onDestroy();
    }
	public void stopSearchCamera()
	{
		// Stopping is only a delayed post, so the dialog lists whatever rows arrived within
		// SEARCH_TIME (10000 ms) of this call.
		mHandler.postDelayed(stopSearchThread, SEARCH_TIME); 
	}
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it binds to the
	 * main looper; the posted result Runnables and the what==1 messages both run there.
	 */
	Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
          if(msg.what==1) {   
             listAdapter.notifyDataSetChanged();
             
             // The picker opens only when at least one camera was found, and its list view shares
             // listAdapter.
             if(listAdapter.getCount()>0){
             	builder = new AlertDialog.Builder(SearchCameraControlActivity.this);
             	builder.setView(inflatView());
             	dialog = builder.show();
            	listAdapter.notifyDataSetChanged();
  	         }
           }
        }  
	};
	public View inflatView() {
        LayoutInflater layoutInflater=LayoutInflater.from(this);
        View view=layoutInflater.inflate(R.layout.search_camera_dialog, null);
        TextView ensureView = (TextView)view.findViewById(R.id.search_ensure);
        TextView cancelView = (TextView)view.findViewById(R.id.search_cancel);
        ensureView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Reads the row at ChoosedCamera; name and id come from the map keys camera_name
				// and cameraid, and the user is fixed as admin.
				Map<String, Object> mapItem = listAdapter.getItemContent(ChoosedCamera);
				
				String strName = (String)mapItem.get("camera_name");
				String strDID = (String)mapItem.get("cameraid");
				String strUser = "admin";
				
				Intent intent = new Intent(SearchCameraControlActivity.this,
						AddCameraDevicesActivity.class);
				intent.putExtra("CameraName", strName);
				intent.putExtra("CameraId", strDID);
				intent.putExtra("CameraUser", strUser);
				GLog.v("LZP", strName+strDID+strUser);
				intent.putExtra("from", 2);
				startActivity(intent);
				dialog.dismiss();
				// Dismiss comes before finish, so the dialog closes before the activity that owns
				// its window goes away.
				finish();
			}
		});    
        cancelView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});        
        ListView listView = (ListView) view.findViewById(R.id.camera_data_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index is stored; the tapped row's choosed_flag marker is shown, then
				// the adapter is notified to redraw.
				ChoosedCamera = position;
				TextView view2 = (TextView)view.findViewById(R.id.choosed_flag);
				view2.setVisibility(View.VISIBLE);
				listAdapter.notifyDataSetChanged();
			}
		});
        return view;
    }
	/**
	 * Sizes the list to show every row without scrolling: each row is measured with unspecified
	 * specs, and the row heights plus the dividers between rows are summed, so 3 rows of 60 px
	 * with a 2 px divider give 180 + 2*2 = 184.
	 */
	public void setListViewHeight(ListView listView) {
        int totalHeight = 0;  
        GLog.v("LZP", new Integer(listAdapter.getCount()).toString());
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listView.getAdapter().getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }
	
}
