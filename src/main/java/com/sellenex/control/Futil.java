/*
 * Static helpers shared by the screens: the stored session, form posts to the shop API, toasts,
 * one progress dialog, a network check and two dialogs. Session values are stored as strings
 * through SharedPreUtils. A member counts as logged in while a non-empty mid is stored, and
 * AddHashMap copies mid and session_key into a request map. xutils posts a map through the one
 * shared HttpUtils and hands the JSON reply to the caller's Handler under a what code the caller
 * chooses.
 */
package com.sellenex.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.xutlstools.httptools.SingleInstanceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Futil {
	/**
	 * Holds at most one dialog: showProgress dismisses any earlier one, and dismissProgress clears
	 * the field so that a second call does nothing.
	 */
	private static ProgressDialog progress;

	/** type 2: a String; a key never saved reads as "". */
	public static Object getValue(Context context, String key, int type) {
		return SharedPreUtils.getString(key, context);
	}

	public static void saveValue(Context context, String key, Object value, int type) {
		// A null value is stored as "", which reads back the same as a key never saved; for mid,
		// that makes isLogin false.
		SharedPreUtils.putString(key, value == null ? "" : value.toString(), context);
	}

	public static void clearValues(Context context) {
		// Clears the whole preference file named SharedPreUtils.NAME, mid and session_key
		// included, so isLogin turns false.
		context.getSharedPreferences(SharedPreUtils.NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static boolean isLogin(Context context) {
		return !getValue(context, "mid", 2).equals("");
	}

	public static void AddHashMap(HashMap<String, String> map, Context context) {
		// Overwrites any mid or session_key already in the map; with no saved session, both are
		// sent as "".
		map.put("mid", (String) getValue(context, "mid", 2));
		map.put("session_key", (String) getValue(context, "session_key", 2));
	}

	/**
	 * Posts the form; the reply, parsed as a JSONObject, reaches the handler as message `what`. A failed
	 * request or a reply that is not JSON reaches no handler and closes the progress dialog.
	 */
	public static void xutils(String url, HashMap<String, String> map, final Handler handler, final int what) {
		RequestParams params = new RequestParams();
		// Each map entry becomes one POST body parameter.
		for (Map.Entry<String, String> e : map.entrySet()) {
			params.addBodyParameter(e.getKey(), e.getValue());
		}
		SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// obtainMessage ties the message to handler, so handleMessage runs
							// later on that handler's looper. On success the progress dialog is
							// left for the receiver to close.
							Message msg = handler.obtainMessage(what, new JSONObject(responseInfo.result));
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							dismissProgress();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						dismissProgress();
					}
				});
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgress(Context context, String msg) {
		dismissProgress();
		// No title, not indeterminate, and cancelable, so the user can close it with Back.
		progress = ProgressDialog.show(context, null, msg, false, true);
	}

	public static void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showDialog(Context context, String message, String positive, String negative,
			DialogInterface.OnClickListener listener) {
		// Both buttons share listener, which tells them apart by its which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener).show();
	}

	/** A dialog, not yet shown, that offers the new version and opens url in a browser. */
	public static Dialog initDialogUpdate(final Context context, final String url) {
		return new AlertDialog.Builder(context).setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("取消", null).create();
	}
}
