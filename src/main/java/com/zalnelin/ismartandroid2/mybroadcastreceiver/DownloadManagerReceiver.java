/*
 * When the system reports a finished download, reads the download id saved under downloadId in
 * CONFIG. If that download succeeded, it opens the package installer on the APK in the
 * iSmartAndroid folder of external storage. The installer is launched only when the archive
 * declares this app's package name and carries the same signatures as the installed app. The saved
 * id is removed on success, so a later completion broadcast for any download does nothing.
 */
package com.zalnelin.ismartandroid2.mybroadcastreceiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.File;
import java.util.Arrays;

public class DownloadManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			SharedPreferences prefs = context
					.getSharedPreferences(
							"CONFIG",
							Context.MODE_PRIVATE);
			if(prefs.contains("downloadId")){
				DownloadManager.Query query = new DownloadManager.Query();
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				if(downloadManager != null){
					// The default of 0 is never used, because contains was checked first.
					query.setFilterById(prefs.getLong("downloadId", 0));
					Cursor cursor = downloadManager.query(query);
					// An empty cursor means the download is no longer known, and nothing happens.
					// The cursor is closed in both cases.
					if(cursor.moveToFirst()){
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						switch (cursor.getInt(columnIndex)) {
						case DownloadManager.STATUS_RUNNING:
							{
								GLog.v("down", "DownloadManagerReceiver STATUS_RUNNING");
							};break;
						case DownloadManager.STATUS_SUCCESSFUL:
							{
								GLog.v("down", "DownloadManagerReceiver STATUS_SUCCESSFUL");
								prefs.edit().remove("downloadId").commit();
								String apkname = prefs.getString("apkname", "iSmartAndroid.apk");
								// A stored empty name falls back to the same default file name as
								// a missing one.
								if(apkname.equals("")) apkname = "iSmartAndroid.apk";
								String path = Environment.getExternalStorageDirectory().getPath()+"/iSmartAndroid/"+apkname;
								if(!isSignedLikeThisApp(context, path)){
									GLog.v("down", "DownloadManagerReceiver signature mismatch");
									// Leaves the switch without launching the installer. Since
									// downloadId was already removed, no later broadcast retries
									// the install.
									break;
								}
								Intent installapk = new Intent(Intent.ACTION_VIEW);
								installapk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installapk.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
								context.startActivity(installapk);
							}break;
						}
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns true only when the file parses as a package with at least one signature, declares
	 * this app's package name, and has signatures equal to the installed app's, element by element
	 * and in order. An unreadable archive or a missing own package gives false.
	 */
	private static boolean isSignedLikeThisApp(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
