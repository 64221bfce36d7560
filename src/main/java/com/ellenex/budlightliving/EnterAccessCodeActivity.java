/*
 * Asks the user for an access code and checks it with a remote service on a background task. A tap
 * on the submit button sends any non-empty entry, along with the stored province id and the device
 * id, while a progress indicator covers the wait. The reply is parsed as JSON on the UI thread. An
 * accepted code opens the login screen and is saved, with a flow marker, in private preferences; a
 * rejected code shows an in-layout notification. Analytics tracking starts and stops with the
 * activity's visible lifetime.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.notification.Effects;
import com.ellenex.budlightliving.notification.NiftyNotificationView;
import com.ellenex.budlightliving.services.Services;

import org.json.JSONObject;

public class EnterAccessCodeActivity extends Activity
{
	private EditText accessCodeEditText;
	private TextView submitButton;
	/**
	 * Two of these handles point at the same "initialDetails" file: one is read at start-up, the
	 * other is written after a successful check.
	 */
	private SharedPreferences sharedPreference, accessCodeSharedPrefs, sharedPreferences;
	private String provincId;
	private Effects effect;
	/**
	 * This is the name of the preferences file that holds the accepted code, not a key inside it.
	 */
	private static final String ACCESSCODE_FLAG = "accessCode"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_enter_access_code);
		initializeDetails();
	}

	private void initializeDetails() 
	{
		accessCodeEditText = (EditText) findViewById(R.id.accessCodeEditText);
		submitButton       = (TextView) findViewById(R.id.submitButton);
		sharedPreference   = getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
		// Null when no province was stored earlier; that null is passed to the service as is.
		provincId          = sharedPreference.getString(Constant.PROIVINCE_ID, null);
		onClickMethods();
	}

	private void onClickMethods()
	{
		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				onSubmit();
			}
		});
	}
	
	protected void onSubmit()
	{
		
		// Only emptiness is checked, so a code of three spaces has length 3 and is still sent.
		if(accessCodeEditText.getText().toString().length() > 0 )
		{
			AsyncTaskAccessToken accessTokenTask = new AsyncTaskAccessToken();
			accessTokenTask.execute();
		}
		else
		{
			String msg = "Hmm... that's not the code.Give it another shot.";
			effect = Effects.standard;
			NiftyNotificationView.build(EnterAccessCodeActivity.this, msg,
					effect, R.id.mLyout).show();
		}
		
	}
	protected void showLoginActivity() 
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	

	private class AsyncTaskAccessToken extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shows either a no-connection dialog or a progress indicator; onPostExecute dismisses
			// the progress indicator in either case.
			if (!BudLightUtils.isInternetConnected(getContext())) 
			{
				BudLightUtils.showAlertDialog(getContext());
				System.out.println("No Internet Connection");
			} else 
			{
				BudLightUtils.showProgress(getContext(), "Please wait....","Validate accesscode....");
			}
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Runs off the UI thread and sends the typed code, the province id, the literal "1"
			// and the device id; the raw reply string goes to onPostExecute.
			String response = Services.validateAccessCode(EnterAccessCodeActivity.this, accessCodeEditText.getText().toString(), provincId, "1", BudLightUtils.getDeviceId(getContext())) ;
			return response;
		}

		@Override
		protected void onPostExecute(String response) 
		{
			Log.d("result " + response, response);
			BudLightUtils.dimissProgress();
			parseAccessCodeResponse(response);
		}
	}

	public void parseAccessCodeResponse(String response)
	{
		// A null or empty reply, a result other than success, or a missing response object all end
		// silently with no message to the user.
		if (response != null && !response.equals("")) 
		{
			try 
			{
				JSONObject jsonobj = new JSONObject(response);
				if ((jsonobj.has(Constant.RESULT))
						&& (jsonobj.getString(Constant.RESULT)
								.equalsIgnoreCase(Constant.SUCCESS))) 
				{
					System.out.println("success");
					JSONObject flagObject;
					if (jsonobj.has(Constant.RESPONSE))
					{
						flagObject = jsonobj.getJSONObject(Constant.RESPONSE);
						// A missing flag key throws here and lands in the catch below, so that
						// case also ends silently; only "true", in any letter case, counts as
						// accepted.
						if(flagObject.getString(Constant.FLAG).equalsIgnoreCase("true"))
						{
							showLoginActivity();
							accessCodeSharedPrefs = getContext().getSharedPreferences(ACCESSCODE_FLAG, Context.MODE_PRIVATE);
							SharedPreferences.Editor accessCodeEditor = accessCodeSharedPrefs.edit();
							accessCodeEditor.putString(Constant.ACCESS_CODE, accessCodeEditText.getText().toString());
							// commit writes synchronously, so the code is stored before this
							// method goes on.
							accessCodeEditor.commit();
							
							sharedPreferences = getContext().getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
							SharedPreferences.Editor initialDetailsEditor = sharedPreferences.edit();
							// Records how far the user got in the start-up flow, in the same file
							// the province id was read from.
							initialDetailsEditor.putString("appFlowFlag", "enterAccessCode");
							initialDetailsEditor.commit();
						}
						else
						{
							System.out.println("false");
							String msg = "Hmm...that's not the code. Give it another shot.";
							effect = Effects.standard;
							NiftyNotificationView.build(EnterAccessCodeActivity.this, msg,
									effect, R.id.mLyout).show();
						}
					}
				} 
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	protected Context getContext()
	{
		return EnterAccessCodeActivity.this;
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Paired with activityStop in onStop, so analytics see each visible session of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
