package com.zalnelin.ismartandroid2;

import android.app.Application;
import android.content.Context;

import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Catches the errors that no code handles: writes the stack trace to a log file under files/crash
 * and then lets the previous handler end the process. init installs it and uploads the logs left
 * by earlier crashes; a log is deleted once the server took it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mDir;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, Application app) {
		mDir = new File(context.getFilesDir(), "crash");
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		File[] logs = mDir.listFiles();
		for (int i = 0; logs != null && i < logs.length; i++) {
			upload(logs[i]);
		}
	}

	private void upload(final File log) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("log", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		} catch (IOException e) {
			return;
		}
		RemoteDeviceControlService.getinstance().uploadErrorMessage(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (statusCode == 200) {
					log.delete();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mDir.mkdirs();
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(mDir, System.currentTimeMillis() + ".log")));
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
