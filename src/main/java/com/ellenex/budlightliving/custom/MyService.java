/*
 * Runs in the background and, after a 5-second delay and then every 30 seconds, finds the device
 * location and passes it with stored user details to Services.retrieveEventDetails. onStartCommand
 * loads the last saved coordinates from the "user_gps_data" preferences and starts a Timer. Each
 * tick is posted to the main-thread handler, which checks connectivity and chooses between GPS and
 * the network provider's last known location. getService saves the coordinates back and runs
 * AsyncTaskEventDetails, and parseEventDetails only logs the response flag. The latitude and
 * longitude fields carry the location between these steps and keep their old values when no fix is
 * found.
 */
package com.ellenex.budlightliving.custom;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.services.Services;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**************************************************************************************
 * Class Name: com.ellenex.budlightliving.custom.MyService
 * 
 * Description:Service that periodically updates the location and retrieves event details in the background.
 * 
 **********************************************************************/

public class MyService extends Service {

	/**
	 * Replaced on each start and cancelled in onDestroy.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Created when the service is instantiated, so its posts run on the main thread. Timer ticks
	 * move here from the Timer thread before they start the AsyncTask.
	 */
	final Handler handler = new Handler();
	AudioManager audioManager;
	/**
	 * Filled from preferences in onStartCommand before the timer is scheduled, so getService can
	 * call toString on them.
	 */
	Double latitude, longitude;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service can only be started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sharedpreferences = getSharedPreferences("user_gps_data", Context.MODE_PRIVATE);
		// The keys match those written in getService, and on a first run the "0.0" default parses
		// to 0.0.
		latitude = Double.parseDouble(sharedpreferences.getString("latitute", "0.0"));
		longitude = Double.parseDouble(sharedpreferences.getString("longitute", "0.0"));

		// A repeated start replaces the running timer rather than adding a second one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		initializeTimerTask();

		// schedule the timer, after the first 5000ms the TimerTask will run
		// every 30000ms
		timer.schedule(timerTask, 5000, 30000);

		// The system recreates the service after killing it, and the intent, which may then be
		// null, is not used.
		return START_STICKY;
	}

	public void initializeTimerTask() {

		// A fresh TimerTask is built each time, because a TimerTask instance can be scheduled only
		// once.
		timerTask = new TimerTask() {

			@SuppressLint("SimpleDateFormat")
			public void run() {

				handler.post(new Runnable() {

					public void run() {

						Calendar eventDetailsSynTime = Calendar.getInstance();

						SimpleDateFormat time_format = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");

						time_format.format(eventDetailsSynTime.getTime());

						ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

						if (cm != null) {
							NetworkInfo[] netInfo = cm.getAllNetworkInfo();
							if (netInfo != null) {
								// Location work runs once for each network in the CONNECTED state.
								// Two connected networks give two lookups and two requests in one
								// tick, and none gives no request.
								for (int i = 0; i < netInfo.length; i++) {

									if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {

										GPSTracker gpsTracker = new GPSTracker(MyService.this);

										if (gpsTracker.canGetLocation()) {

											getCurrentLocation();

										} else {

											UsingNetworkgetLocation();

										}

									}
								}
							}
						} else {

							// Without a ConnectivityManager, the network location path is still
							// tried.
							UsingNetworkgetLocation();
						}

					}
				});
			}
		};
	}

	private void UsingNetworkgetLocation() {

		// get the last known location from the network provider
		Location location;

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// This is a cached fix and may be null, in which case the previous coordinates are sent
		// unchanged.
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			getService();
		} else {
			getService();
		}

	}
	
	private void getCurrentLocation() {
		GPSTracker gpsLocation = new GPSTracker(this);
		if (!gpsLocation.canGetLocation()) {
			UsingNetworkgetLocation();

		} else {
			latitude = gpsLocation.getLatitude();
			longitude = gpsLocation.getLongitude();
			getService();

		}
	}

	private void getService() {

		SharedPreferences sharedpreferences = getSharedPreferences("user_gps_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		// Saved under the keys onStartCommand reads, so a restarted service starts from the last
		// coordinates.
		editor.putString("latitute", latitude.toString());
		editor.putString("longitute", longitude.toString());
		editor.commit();
		AsyncTaskEventDetails eventDetailsTask = new AsyncTaskEventDetails();

		// A new task is made per call, because an AsyncTask instance can execute only once.
		eventDetailsTask.execute();

	}

	/**************************************************************************************
	 * Class Name: AsyncTaskEventDetails
	 * 
	 * Description:Retrieves event details for the current location
	 *
	 *
	 **********************************************************************/

	private class AsyncTaskEventDetails extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The task is not cancelled when offline, so the request below is still attempted.
			if (!BudLightUtils.isNetworkAvailable(getContext())) {
				BudLightUtils.showAlertDialog(getContext());

				System.out.println("No Internet Connection");

			}
		}

		@Override
		protected String doInBackground(Void... params) {

			SharedPreferences userDetailsSharedPreference = getContext()
					.getSharedPreferences("user_details", Context.MODE_PRIVATE);

			String userId = userDetailsSharedPreference.getString(Constant.USERID, "");
			String gpsLocationFlag = userDetailsSharedPreference.getString(Constant.GPS_LOCATION, "");

			SharedPreferences initialDetailsPref = getContext().getSharedPreferences("initialDetails",
					Context.MODE_PRIVATE);
			String province = initialDetailsPref.getString(Constant.PROIVINCE_ID, "");

			SharedPreferences accessCodeSharedPrefrneces = getContext().getSharedPreferences("accessCode",
					Context.MODE_PRIVATE);

			String acessCode = accessCodeSharedPrefrneces.getString(Constant.ACCESS_CODE, "");

			// Coordinates are sent in their decimal string form, such as "0.0" on a first run with
			// no fix, and missing preference values are sent as empty strings.
			String response = Services.retrieveEventDetails(getContext(), "1", province, gpsLocationFlag, userId,
					BudLightUtils.getDeviceId(getContext()), acessCode, String.valueOf(latitude),
					String.valueOf(longitude), BudLightUtils.getPointValueFromTimeValue(BudLightUtils.getGMT()),
					BudLightUtils.getTimezone());

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread with the raw response string.
			parseEventDetails(result);
		}
	}

	public void parseEventDetails(String result) {

		// A null or empty response is ignored. Malformed JSON or a missing FLAG raises a
		// JSONException, which is caught below.
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				if (jsonobj.has(Constant.RESULT)) {
					if (jsonobj.getString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS)) {

						if (jsonobj.has(Constant.RESPONSE)) {

							JSONObject resObj = jsonobj.getJSONObject(Constant.RESPONSE);

							if (resObj.getString(Constant.FLAG).equalsIgnoreCase("true")) {

								Log.e("Suceess", "=======>True");

							} else {

								Log.e("Suceess", "=======>False");
							}

						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {

		// Only future ticks stop; a Runnable already posted or an AsyncTask already running still
		// finishes.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns the service itself, for use inside the inner task, where this refers to the task.
	 */
	private Context getContext() {

		return this;
	}

}
