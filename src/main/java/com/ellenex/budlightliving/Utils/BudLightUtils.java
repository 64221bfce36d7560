/*
 * Stateless static helpers, apart from the one ProgressDialog kept in a static field and shared by
 * every screen. Callers pair showProgress with dimissProgress around background work. Connectivity
 * checks gate network calls. getGMT produces the "+hh:mm" string that getPointValueFromTimeValue
 * turns into decimal hours. The font setters all funnel into setFont. unbindDrawables is a
 * teardown step for view trees.
 */
package com.ellenex.budlightliving.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: connectivity, dialogs, device and time zone values, fonts.
 */
public class BudLightUtils {

	/**
	 * Action of the broadcast that PushNotificationBroadcastReceiver shows as a toast.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.ellenex.budlightliving.DISPLAY_MESSAGE";

	/**
	 * At most one dialog exists. It keeps a reference to the screen that showed it until it is
	 * dismissed.
	 */
	private static ProgressDialog progressDialog;

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Same check as isInternetConnected; both names are used by callers.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return isInternetConnected(context);
	}

	/**
	 * Tells the user there is no connection: a dialog over an activity, a toast elsewhere.
	 */
	public static void showAlertDialog(Context context) {
		String message = "Please check your internet connection and try again.";
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setTitle("No Internet Connection").setMessage(message)
					.setPositiveButton("OK", null).show();
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One dialog is shared by all screens; showing a new one closes the last.
	 */
	public static void showProgress(Context context, String title, String message) {
		dimissProgress();
		// Indeterminate and not cancelable, so only dimissProgress closes it.
		progressDialog = ProgressDialog.show(context, title, message, true, false);
	}

	public static void dimissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// dismiss can throw when the owning window is already gone. The error is logged
				// and the reference is still cleared below.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressDialog = null;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Sends the broadcast that PushNotificationBroadcastReceiver turns into a toast.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// Restricting the broadcast to this package keeps the message inside the app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// The first process named after the package decides the answer. Foreground
					// importance alone counts; visible or service states return false.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * The device's current offset from GMT, as "+05:30" or "-03:00".
	 */
	public static String getGMT() {
		TimeZone timeZone = TimeZone.getDefault();
		// getOffset includes daylight saving at the current instant. 19800000 ms / 60000 = 330
		// minutes, which is 5 hours and 30 minutes, so "+05:30".
		int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
		String sign = offsetMinutes < 0 ? "-" : "+";
		// The sign is taken before abs so the hour and minute parts are both positive. -210
		// minutes gives "-03:30", not "-3:-30".
		offsetMinutes = Math.abs(offsetMinutes);
		return String.format("%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}

	/**
	 * "+05:30" gives "5.5", "-03:00" gives "-3.0".
	 */
	public static String getPointValueFromTimeValue(String timeValue) {
		boolean negative = timeValue.startsWith("-");
		// Signs are stripped after being noted. "+05:30" splits into "05" and "30", giving 5 +
		// 30/60.0 = 5.5. A value without a colon uses hours only. A non-numeric part throws
		// NumberFormatException.
		String[] parts = timeValue.replace("+", "").replace("-", "").split(":");
		double hours = Integer.parseInt(parts[0]) + (parts.length > 1 ? Integer.parseInt(parts[1]) / 60.0 : 0);
		return String.valueOf(negative ? -hours : hours);
	}

	public static String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	public static void setFontStyleDinNextLTProRegular(Context context, TextView textView, float size) {
		setFont(context, textView, "fonts/DINNextLTPro-Regular.ttf", size);
	}

	public static void setFontStyleDinNextLTProMedium(Context context, TextView textView, float size) {
		setFont(context, textView, "fonts/DINNextLTPro-Medium.ttf", size);
	}

	public static void setFontStyleDinNextLTProLight(Context context, TextView textView, float size) {
		setFont(context, textView, "fonts/DINNextLTPro-Light.ttf", size);
	}

	private static void setFont(Context context, TextView textView, String asset, float size) {
		// A new Typeface is loaded from the asset on every call. The size is in scaled pixels, the
		// TextView default unit.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
		textView.setTextSize(size);
	}

	/**
	 * Drops the drawables of a view tree so their bitmaps can be collected.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the callback breaks the drawable's link back to the view.
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
		// Its children are not visited either.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// Children are removed after the recursion has cleared each of them.
			group.removeAllViews();
		}
	}
}
