/*
 * Plays an animated GIF splash while fetching default settings from the server, then routes the
 * user to the next screen after a fixed delay. The route comes from two SharedPreferences files:
 * the login flag in "login_prefs" and the onboarding step stored as "appFlowFlag" in
 * "initialDetails". The settings request runs in an AsyncTask at the same time as the timer, and
 * the timer does not wait for it. A successful reply stores "allow_accesscode" in "initialDetails"
 * for later screens to read. Notification extras that reached this activity are forwarded to the
 * dashboard when the user is logged in.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.custom.GifImageView;
import com.ellenex.budlightliving.services.Services;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Splash activity for the initial screen
 */

public class SplashActivity extends Activity 
{

	/**
	 * Delay in milliseconds before routing, so 5 seconds.
	 */
	private static final int SPLASH_TIME_OUT = 5000;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		intializeDetails();
	}
	

	
	/**
	 * Method for initialization of all views
	 */
	private void intializeDetails()
	{
		GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try 
		{
			// The whole GIF asset is read into a byte array and given to the view, which then
			// starts animating. If reading fails, the error is printed and the splash shows no
			// animation.
			InputStream is = getAssets().open("new_splash.gif");
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) 
		{
			System.out.println("gif load error  = " +e.toString());
		}

		
		
		SharedPreferences loginSharedPrefs = getContext().getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
		String loggedIn = loginSharedPrefs.getString(Constant.IS_LOGIN,"");
		System.out.println("loggedIn  = "+loggedIn);
		

		SharedPreferences initialDetailsPrefs = getContext().getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
		String appFlowFlag = initialDetailsPrefs.getString("appFlowFlag","");
		System.out.println("appFlowFlag == "+appFlowFlag);

		// A missing login value is treated as "0", meaning not logged in.
		if(loggedIn.equalsIgnoreCase(""))
		{
			loggedIn = "0";
		}
		
		// The anonymous Runnable can only capture final or effectively final locals. loggedIn is
		// reassigned above, so copies are needed.
		final String loggedInFotThread = loggedIn;
		final String appFlowFlagThread = appFlowFlag;
		
		// open the next screen once the splash timeout has passed
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{

				// Onboarding goes "" then "initialUserDetails" then "enterAccessCode", and each
				// stored step opens the screen that follows it. Any other flag value opens no
				// screen, but finish still runs.
				if(loggedInFotThread.equalsIgnoreCase("0"))
				{
					if(appFlowFlagThread.equalsIgnoreCase(""))
					{
						showInitialUserDetailsActivity();
					}
					else if(appFlowFlagThread.equalsIgnoreCase("initialUserDetails"))
					{
						showEnterAccessCodeActivity();
					}
					else if(appFlowFlagThread.equalsIgnoreCase("enterAccessCode"))
					{
						showLoginActivity();
					}
				}
				else
				{
					showDashboardActivity();
				}
				// Closes the splash after the next screen has started, so Back does not return to
				// it.
				finish();
			}
		}, SPLASH_TIME_OUT);
		
		// Started after the timer has been posted. Routing does not depend on this task finishing.
		AsyncTaskdefaultSettings testTask = new AsyncTaskdefaultSettings();
		testTask.execute();
		
		
	}
	
	
	private class AsyncTaskdefaultSettings extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Only an alert is shown. The request below is still made with no connection.
			if (!BudLightUtils.isInternetConnected(getContext())) 
			{
				BudLightUtils.showAlertDialog(getContext());
				System.out.println("No Internet Connection");
			}

		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			String response = Services.retrieveDefaultSettings(SplashActivity.this, "1", BudLightUtils.getDeviceId(getContext()));
			System.out.println(response);
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) 
		{
			// onPostExecute runs on the UI thread, so the SharedPreferences write in the parser
			// happens there.
			Log.d("result " + response, response);
			parseDefaultSettingsResponse(response);
		}
	}

	/**
	 * show login activity
	 */
	protected void showLoginActivity()
	{
		Intent intent = new Intent(getContext(), LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * show enter access codeActivity
	 */
	protected void showEnterAccessCodeActivity() 
	{
		Intent intent = new Intent(getContext(), EnterAccessCodeActivity.class);
		startActivity(intent);
	}

	/**
	 * Method for showing initial user details activity
	 */
	protected void showInitialUserDetailsActivity() 
	{
		Intent i = new Intent(SplashActivity.this, InitialUserDetailsActivity.class);
		startActivity(i);
	}
	
	
	public void parseDefaultSettingsResponse(String response)
	{
		Log.d("deafault responce =", response);
		// Every check that fails writes a log entry numbered 1 to 5, which shows how far the reply
		// got. Nothing is stored unless all checks pass.
		if (response != null && (!response.equals("")))
		{
			try 
			{
				JSONObject jsonObjectResponce = new JSONObject(response);
				if (jsonObjectResponce.has(Constant.RESULT))
				{
					if (jsonObjectResponce.getString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS))
					{

						if (jsonObjectResponce.has(Constant.RESPONSE))
						{
							JSONObject flagObject = jsonObjectResponce.getJSONObject(Constant.RESPONSE);
							// Requires RESULT to equal SUCCESS, a RESPONSE object, and FLAG equal
							// to "true", all compared ignoring case, before DATA is read.
							if (flagObject.getString(Constant.FLAG).equalsIgnoreCase("true"))
							{
								String allowAccessCode = flagObject.getJSONObject(Constant.DATA).getString("allow_accesscode");
								
								SharedPreferences initialDetailsPrefs = getContext().getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = initialDetailsPrefs.edit();
								editor.putString("allow_accesscode", allowAccessCode);
								// commit writes synchronously, and the value replaces any earlier
								// "allow_accesscode".
								editor.commit();
							} 
							else 
							{
								Log.d("deafault responce", "5=false result false  = : " + jsonObjectResponce);
							}
						} 
						else 
						{
							Log.d("deafault responce", "4=false result  = : " + jsonObjectResponce);
						}

					} 
					else 
					{
						Log.d("deafault responce", "3=false result  = : " + jsonObjectResponce);
					}
				} 
				else 
				{
					Log.d("deafault responce", "2=no result tag = : " + jsonObjectResponce);
				}
			}
			catch (Exception e)
			{
				// A missing key or malformed JSON throws, and the exception is caught and logged
				// here, so a bad reply leaves the stored value unchanged.
				Log.e("deafault responce", "parse error :="+e.toString());
			}
		} 
		else 
		{
			Log.d("deafault responce", "1=null or blank");
		}
	}
	
	

	/**
	 * Method for showing Dashboard activity
	 */
	private void showDashboardActivity() 
	{
		
		String isFromPushNOtification = "";
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null)
		{
			if(bundle.containsKey(Constant.IS_FROM_PUSH_NOTIFICATION))
			{
				isFromPushNOtification = bundle.getString(Constant.IS_FROM_PUSH_NOTIFICATION);
				System.out.println("isFromPushNOtification === "+isFromPushNOtification);
			}
		}
		
		// Only "1" counts as coming from a notification. A missing bundle or key leaves the value
		// at "".
		if(isFromPushNOtification.equalsIgnoreCase("1"))
		{
			Intent intent = new Intent(this, DashboardActivity.class);
			// bundle is non-null here, because "1" can only come from a bundle that holds the key.
			intent.putExtra("PushNotifcationMessage", bundle.getString("PushNotifcationMessage", ""));
			intent.putExtra(Constant.IS_FROM_PUSH_NOTIFICATION, isFromPushNOtification);
			intent.putExtra(Constant.NOTIFICATION_TYPE, bundle.getString(Constant.NOTIFICATION_TYPE, ""));
			Log.e("dsfdsf",bundle.getString(Constant.NOTIFICATION_TYPE, ""));
			intent.putExtra("PushNotifcationEventId", bundle.getString("PushNotifcationEventId", ""));
			intent.putExtra("PushNotifcationMessageSeprator", bundle.getString("PushNotifcationMessageSeprator", ""));
			// "0" marks a launch from a notification and "1" a normal launch, which the dashboard
			// receives as "firstTime".
			intent.putExtra("firstTime", "0");
			startActivity(intent);
			
			
			// The splash also calls finish after this method returns, so it is finished twice on
			// this path.
			finish();
		}
		else
		{
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.putExtra("firstTime", "1");
			startActivity(intent);
		}
		

		
	}

	/**
	 * Context for getContext() method
	 */
	protected Context getContext() 
	{
		return this;
	}

	/**
	 * Google Analtic for start activity for report generation
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Google ANalytic for stop activity
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
