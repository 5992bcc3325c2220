/*
 * Starts an app download with the system DownloadManager and later checks on it, using
 * SharedPreferences to carry state between the two steps. downloadManager reads the "url" and
 * "apkname" preferences, enqueues a request and saves the returned id under "downloadId".
 * queryDownloadStatus reads that id back, returns the download's status and clears the id when the
 * download has failed. downloadManager must therefore run before queryDownloadStatus can find a
 * row.
 */
package com.zalnelin.ismartandroid2.manager;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.File;

public class ISmartDownloadManager {

	
	public static int queryDownloadStatus(iSmartApplication isapp,SharedPreferences prefs) {
		// 1000 is returned when the cursor has no row for the stored id. This includes the case
		// where no id was saved and the default 0 is queried.
		int stateReturn = 1000;
		DownloadManager.Query query = new DownloadManager.Query();
		DownloadManager downloadManager = (DownloadManager) isapp
				.getSystemService(Context.DOWNLOAD_SERVICE);
		query.setFilterById(prefs.getLong("downloadId", 0));
		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			stateReturn = status;
			switch (status) {
			case DownloadManager.STATUS_RUNNING:
				GLog.e("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				break;
			// A failed download is removed from the system queue and its id is dropped from the
			// preferences, so the next query finds no row and returns 1000.
			case DownloadManager.STATUS_FAILED:
				GLog.e("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong("downloadId", 0));
				prefs.edit().remove("downloadId").commit();
				break;
			}
		}
		cursor.close();
		return stateReturn;
	}

	public static void downloadManager(iSmartApplication isapp,SharedPreferences prefs) {
		DownloadManager downloadManager = (DownloadManager) isapp
				.getSystemService(Context.DOWNLOAD_SERVICE);
		String url = prefs.getString("url",null);
		// Without a saved URL nothing is enqueued and downloadId is left as it was.
		if (url == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		Request request = new Request(uri);
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
				| Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is looked up from the URL's file extension.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		// setNotificationVisibility is called only on API levels above HONEYCOMB.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);

		String path = Environment.getExternalStorageDirectory().getPath()+"/iSmartAndroid/"+prefs.getString("apkname", "iSmartAndroid.apk");
		File file = new File(path);
		// A file already at the target path is deleted before the new download is queued.
		if (file.exists()) {
			file.delete();
		}
		String apkname = prefs.getString("apkname", "iSmartAndroid.apk");
		// An empty apkname falls back to the default file name for the destination.
		if(apkname.equals("")){
			apkname = "iSmartAndroid.apk";
		}
		request.setDestinationInExternalPublicDir("/iSmartAndroid/",apkname);
		request.setTitle("iSmartAndroid.apk");
		long id = downloadManager.enqueue(request);
		// The saved id is what queryDownloadStatus later looks up.
		prefs.edit().putLong("downloadId", id).commit();
	}
}
