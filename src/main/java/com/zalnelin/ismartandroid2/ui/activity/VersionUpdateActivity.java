/*
 * Shows the update description for the app in a WebView and lets the user download a newer APK
 * through the system DownloadManager. checkUpdateVersion stores the server's version details in
 * the CONFIG preferences, where onResume later finds the description URL and downloadManager()
 * finds the download url and file name. The enqueued download id is kept under DL_ID, so a later
 * visit can query its status and show or hide the download button. The application flag
 * newVersion, set when the server reports a higher version code, decides whether the button is
 * offered at all.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.helper.NetworkHelper;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:版本更新界面
 */
public class VersionUpdateActivity extends Activity implements View.OnClickListener {
    iSmartApplication isapp;
    private DownloadManager downloadManager;
    private SharedPreferences prefs;// 存参数
    private ImageButton backBtn;
    private Button downloadButton;
    private WebView webView;
    /**
     * Preference key for the DownloadManager id of the last enqueued APK download.
     */
    public static final String DL_ID = "downloadId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version_update_layout);
        isapp = (iSmartApplication) getApplication();
        prefs = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        downloadButton = (Button) this.findViewById(R.id.downloadBtn);
        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The stored download is checked only when an update is known, and a RUNNING or FAILED
        // status may then change the button's visibility.
        if (!isapp.newVersion) {
            downloadButton.setVisibility(View.GONE);
        } else if (prefs.contains(DL_ID)) {
            queryDownloadStatus();
        }
        downloadButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a description URL has been cached, this screen loads it and no longer asks the
        // server about versions; the second argument is only a fallback.
        if (prefs.contains("updateDescrptionUrl")) {
        	webView.loadUrl(prefs.getString("updateDescrptionUrl", "http://datastore.example/"));
        } else {
            checkUpdateVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.downloadBtn:
                // A result of 0 from checkNetWork is treated as offline: a toast is shown and the
                // button stays visible for a retry.
                if (NetworkHelper.checkNetWork(isapp.getApplicationContext()) == 0) {
                    Toast.makeText(this.getApplicationContext(), R.string.net_err, Toast.LENGTH_LONG).show();
                    return;
                }
                downloadManager();
                // The button is hidden after the call even when downloadManager() returned early
                // without enqueuing anything.
                v.setVisibility(View.GONE);
                Toast.makeText(this.getApplicationContext(), R.string.downloading, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // The default of 0 is never used in practice, because the caller checks contains(DL_ID)
        // first.
        query.setFilterById(prefs.getLong(DL_ID, 0));
        Cursor c = downloadManager.query(query);
        // An id that DownloadManager no longer knows gives an empty cursor, and the visibility is
        // left unchanged.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    GLog.e("down", "STATUS_RUNNING");
                    // A download already in progress hides the button so it cannot be enqueued
                    // twice; PAUSED, PENDING and SUCCESSFUL leave the visibility unchanged.
                    downloadButton.setVisibility(View.GONE);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                    GLog.e("down", "STATUS_FAILED");
                    // A failed download is removed from DownloadManager and its stored id is
                    // dropped, so the button can enqueue a new one.
                    downloadManager.remove(prefs.getLong(DL_ID, 0));
                    prefs.edit().remove(DL_ID).commit();
                    downloadButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
        c.close();
    }

    /** 检查版本 **/
    private void checkUpdateVersion() {
        // On failure, or when result is false, nothing is stored, so the next onResume asks the
        // server again.
        RemoteUserService.CheckVersion(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            	// The default page is loaded in place of a description when the request fails.
            	webView.loadUrl("http://datastore.example/");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    boolean result = json.getBoolean("result");
                    if (result) {
                        iSmartApplication isapp = (iSmartApplication) getApplication();
                        PackageManager manager = getApplication().getPackageManager();// 获取包管理器
                        PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
                        SharedPreferences mPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                        // Each of these fields is required; if one is missing, the JSONException
                        // is caught and nothing is written, because commit comes only after all
                        // reads.
                        JSONObject returnval = new JSONObject(content).getJSONObject("value");
                        String apkname = returnval.getString("apkName");
                        String appname = returnval.getString("appName");
                        String url = returnval.getString("downloadUrl");
                        String verName = returnval.getString("verName");
                        int verCode = returnval.getInt("verCode");
                        String updateDescrptionUrl = returnval.getString("updateDescrptionUrl");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString("apkname", apkname);
                        editor.putString("appname", appname);
                        editor.putString("url", url);
                        editor.putString("verName", verName);
                        editor.putString("updateDescrptionUrl", updateDescrptionUrl);
                        editor.putInt("verCode", verCode);
                        editor.commit();
            			if(updateDescrptionUrl != null)
            				webView.loadUrl(updateDescrptionUrl);
            			else
            				webView.loadUrl("http://datastore.example/");
                        // 如果当前版本比服务器小，就显示下载按钮
                        if (info.versionCode < verCode) {
                            // For example, installed versionCode 12 and server verCode 13 shows
                            // the button; an equal or lower server code changes nothing.
                            isapp.newVersion = true;
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    // 下载apk
    private void downloadManager() {
        // With no stored url, the method returns, nothing is enqueued and DL_ID keeps its old
        // value.
        String url = prefs.getString("url", null);
        if (url == null) {
            return;
        }
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // Mobile data and Wi-Fi are both allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the url's file extension; an extension without a known mapping
        // yields null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // 在通知栏中显示
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);

        // 下载到sdcard的iSmartAndroid目录，先删除已有的同名文件
        String apkName = prefs.getString("apkname", "iSmartAndroid.apk");
        // This is the same folder that setDestinationInExternalPublicDir targets below, so the
        // existence check and delete act on the file the download will write.
        File baseDir = new File(Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/");
        File file = new File(baseDir, apkName);
        // The file name comes from server data, so a name that resolves outside baseDir, such as
        // "../other.apk", cancels the download.
        if (!isInsideDir(baseDir, file)) {
            return;
        }
        // Any earlier APK with the same name is deleted before the new download starts.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationInExternalPublicDir("/iSmartAndroid/", apkName);
        request.setTitle("iSmartAndroid.apk");
        // The id is saved so that onCreate can query this download's status on a later visit.
        long id = downloadManager.enqueue(request);
        prefs.edit().putLong(DL_ID, id).commit();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Appending the separator stops a sibling such as ".../iSmartAndroidX/a.apk" from
            // matching by prefix; canonical paths resolve ".." first, and an IOException counts as
            // outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
