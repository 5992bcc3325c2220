// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: no sound is recognised here.
// startListening asks for the words as typed text in a small dialog; OK hands them back through the
// listener as the final result (JSON read by JsonParser), cancel as error 10118, both on the main thread.
package com.iflytek.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Context context;
	private RecognizerListener listener;
	private Dialog dialog;

	private SpeechRecognizer(Context context) {
		this.context = context;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer(context);
		recognizer.main.post(new Runnable() {
			public void run() {
				listener.onInit(0);
			}
		});
		return recognizer;
	}

	/**
	 * Every key and value is ignored and true returned; the SDK keeps parameters for the
	 * recognizer's sessions.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * The word list in json goes nowhere and success, a null error, is always posted, whereas the
	 * SDK uploads the list to its service.
	 */
	public int updateLexicon(final String name, String json, final LexiconListener lexiconListener) {
		main.post(new Runnable() {
			public void run() {
				lexiconListener.onLexiconUpdated(name, null);
			}
		});
		return 0;
	}

	public int startListening(RecognizerListener l) {
		listener = l;
		final EditText input = new EditText(context);
		dialog = new AlertDialog.Builder(context).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						deliver(input.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						deliver(null);
					}
				}).setCancelable(false).show();
		listener.onBeginOfSpeech();
		return 0;
	}

	private void deliver(final String text) {
		final RecognizerListener l = listener;
		listener = null;
		dialog = null;
		if (l == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				l.onEndOfSpeech();
				if (text == null || text.length() == 0) {
					l.onError(new SpeechError(10118, "no speech"));
					return;
				}
				try {
					JSONArray ws = new JSONArray().put(new JSONObject().put("cw",
							new JSONArray().put(new JSONObject().put("w", text))));
					l.onResult(new RecognizerResult(new JSONObject().put("ws", ws).toString()), true);
				} catch (JSONException e) {
					l.onError(new SpeechError(10118, e.getMessage()));
				}
			}
		});
	}

	public void stopListening() {
		if (dialog != null) {
			dialog.dismiss();
		}
		deliver(null);
	}

	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		listener = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
