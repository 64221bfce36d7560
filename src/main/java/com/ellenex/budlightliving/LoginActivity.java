/*
 * Signs the user up through Facebook, then hands over to the profile screen. The sign-up button
 * sends an analytics event, checks the network and starts the SimpleFacebook login. The shared
 * onLoginListener receives the outcome. On success, loggedInUIState and showProfileActivity write
 * flags to shared preferences and then start NewProfileActivity. The static
 * registerUserForPushNotification registers the device with GCM, or with the app server when a GCM
 * id already exists, keeping the server task in a static field until it ends.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.Utils.Debugger;
import com.ellenex.budlightliving.pushnotification.PushNotificationServerUtilities;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends Activity {

	/**
	 * Created in onCreate; used for both the first login and the single retry in onException.
	 */
	private SimpleFacebook mSimpleFacebook;

	/**
	 * Static, so every instance shares it; it holds the server registration task from start until
	 * its onPostExecute sets it back to null.
	 */
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	private Button signUpButton;
	/**
	 * Allows exactly one automatic login retry: onException clears it before retrying, and nothing
	 * in this class sets it back to true.
	 */
	private boolean shouldLoadAgain = true;
	/**
	 * Assigned in initializeDetails before the button listener is attached, so the click handler
	 * sees it set.
	 */
	private EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; a later request throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// create facebook instance
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		// Looks up the sign-up button, so it must come after setContentView or findViewById
		// returns null.
		initializeDetails();

		// log the key hash of each signing certificate
		try {
			// A missing package or digest algorithm is swallowed; only the logging is skipped and
			// the screen still opens.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ellenex.budlightliving", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1; a fresh digest per certificate keeps each printed hash
				// independent.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Initialize views and listeners, then log the key hash
	 */
	private void initializeDetails() {
		signUpButton = (Button) findViewById(R.id.signUpButton);
		easyTracker = EasyTracker.getInstance(this);
		onClickMethods();

		// The same hashes are logged here and again by onCreate after this method returns.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.ellenex.budlightliving", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Listeners for the buttons
	 */
	private void onClickMethods() {
		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// GA
				try {
					// A failed analytics send is only logged under "igt", so tracking never blocks
					// sign-up.
					easyTracker.send(MapBuilder.createEvent("Android",
							"LoginWithFacebook", "Sign up using Facebook", null)
							.build());
				} catch (Exception e) {
					Log.i("igt", "" + e.toString());
				}
				// Offline, only the alert appears and no login starts; the user must tap again
				// once connected.
				if (!BudLightUtils.isNetworkAvailable(getContext())) {
					BudLightUtils.showAlertDialog(getContext());
					System.out.println("No Internet Connection");
				} else {

					// signin with facebook
					mSimpleFacebook.login(onLoginListener);
				}

			}
		});

	}

	/**
	 * Both commits are synchronous, so the flags are on disk before NewProfileActivity starts.
	 */
	private void showProfileActivity() {

		// The file and the key inside it share the name Constant.CHECK_FLAG.
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(Constant.CHECK_FLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Constant.CHECK_FLAG, "0");
		editor.commit();

		SharedPreferences profileSettings = getContext().getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor profileSettingsEditor = profileSettings.edit();
		profileSettingsEditor.putString("appFlowFlag", "enterAccessCode");
		profileSettingsEditor.commit();

		Intent intent = new Intent(this, NewProfileActivity.class);
		// The extra is the literal text "null", so getStringExtra on the receiving side returns a
		// non-null string.
		intent.putExtra("update_user", "null");
		startActivity(intent);

	}

	/**
	 * facebook login listener
	 */
	OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			// Failure only prints the reason; the user stays here and can tap the button again.
			System.out.println("reason  ---- " + reason);
		}

		@Override
		public void onException(Throwable throwable) {
			System.out.println("throwable  ---- " + throwable);
			// Example: first exception finds the flag true, clears it and retries; a second one
			// finds it false and is only printed.
			if (shouldLoadAgain) {
				shouldLoadAgain = false;
				mSimpleFacebook.login(onLoginListener);
			}
		}

		@Override
		public void onThinking() {
			System.out.println("onThinking");
		}

		@Override
		public void onLogin() {
			// Only the app id is printed; the token is neither printed nor stored.
			String appId = mSimpleFacebook.getSession().getApplicationId();

			System.out.println("appId ==" + appId);
			// Records the login and opens the profile screen.
			loggedInUIState();

		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			System.out.println("onNotAcceptingPermissions  ---- " + type);
		}
	};

	/**
	 * Store the facebook login state and open the profile screen
	 */
	private void loggedInUIState() {

		SharedPreferences sharedPreferences = getContext().getSharedPreferences(Constant.CHECK_FLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Written as an int to the CHECK_FLAG file; showProfileActivity then writes the string "0"
		// to that same file through a separate editor.
		editor.putInt("facebookStates", 1);
		editor.commit();

		showProfileActivity();

	}

	/**
	 * Push notification popup
	 */
	protected void pushNotificationPopup() {
		// Final so the button listeners can dismiss it. OK opens the profile screen without
		// writing facebookStates; Don't Allow only closes the dialog.
		final AlertDialog pushNotificationAlertDialog = new AlertDialog.Builder(LoginActivity.this).create();
		pushNotificationAlertDialog.setTitle("Facebook");
		pushNotificationAlertDialog
				.setMessage("Bud Light Living Would you like to access your status updates,photos,likes and profile on your behalf."
						+ " In addition, it would like to access your basic profile info and list of friends.");

		pushNotificationAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pushNotificationAlertDialog.dismiss();
						showProfileActivity();
					}
				}

		);
		pushNotificationAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Don't Allow",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pushNotificationAlertDialog.dismiss();
					}
				}

		);
		pushNotificationAlertDialog.show();
	}

	/**
	 * get context
	 * 
	 * @return
	 */
	protected Context getContext() {
		// Inner listener classes call this because inside them `this` is the listener, not a
		// Context.
		return this;
	}

	/**
	 * Static Method
	 * 
	 * @param context
	 */
	public static void registerUserForPushNotification(String currentUserId, final Context context) {

		// Offline, nothing happens: no GCM check and no user id stored.
		if (!BudLightUtils.isNetworkAvailable(context)) {
		} else {
			// The static user id is set before any registration so the server call can use it.
			PushNotificationServerUtilities.currentUserId = currentUserId;
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String regId = GCMRegistrar.getRegistrationId(context);
			Debugger.logE("regId " + regId);
			// An empty id means no GCM registration yet; register asks GCM with the sender id
			// string, and the server is not contacted in this branch.
			if (regId.equals("")) {
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

			}

			else {
				// Device is already registered on GCM, register with the
				// server off the UI thread.
				// The server call runs in doInBackground, off the UI thread. onPostExecute runs on
				// the UI thread and clears the static field.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						PushNotificationServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				// The three nulls fill the Void... parameter; execute must run on the UI thread.
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics covers this screen's visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to SimpleFacebook first so a login that returned here can finish and reach
		// onLoginListener.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
