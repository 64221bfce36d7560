/*
 * A profile form that subclasses reuse through protected fields and hooks. layoutId and imageFlag
 * choose the layout and the flag handed to the picture flow. sendProfile runs on the task's
 * background thread, then parseProfileResponse and onProfileSaved run on the UI thread. Submitting
 * checks for a non-blank name and a network connection, then passes the trimmed name to the task.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.services.Services;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The new user's profile: a name and a picture (chosen through EditProfileActivity, which comes
 * back here with "image_path"). Submitting registers the profile with the backend, stores the user
 * for the other screens, registers the device for push and opens the dashboard.
 */
public class NewProfileActivity extends Activity
{
	/**
	 * Name of the preferences file that holds the user's id, name, photo and prize details.
	 */
	protected static final String USER_DATAILS = "user_details";
	/**
	 * Read in onCreate, after field initializers have run, so a subclass can set a different
	 * layout in its own initializer.
	 */
	protected int layoutId = R.layout.activity_new_profile;
	/**
	 * Sent to EditProfileActivity as "imageFlag"; a subclass can give its own value.
	 */
	protected String imageFlag = "NewProfileActivity";
	protected ImageView profileImageView;
	protected EditText nameEditText;
	protected SharedPreferences userDetailsSharedPreference;
	/**
	 * The chosen picture: a file path or, from a Facebook album, a URL. Null when none was chosen.
	 */
	protected String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		initializeDetails();
	}

	protected void initializeDetails()
	{
		profileImageView = (ImageView) findViewById(R.id.profileImageView);
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		userDetailsSharedPreference = getSharedPreferences(USER_DATAILS, Context.MODE_PRIVATE);
		// Restores a name that choosePicture saved before the picture flow started.
		nameEditText.setText(userDetailsSharedPreference.getString(Constant.USERNAME, ""));

		// The album flows pass the picture as a String, EditProfileActivity as a File.
		Serializable picture = getIntent().getSerializableExtra("image_path");
		if (picture != null)
		{
			// toString of a File gives its path, so both kinds of extra end up as the same path
			// string.
			imagePath = picture.toString();
			// This screen ends the picture flow, so the camera and album screens still beneath close
			// on resume; the album flows start it with CLEAR_TOP, which has removed them already.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0)
			{
				userDetailsSharedPreference.edit().putString("back_to_edit_profile_screen", "1").commit();
			}
		}
		// Does nothing when no picture was passed, which leaves the layout's own image in place.
		showPicture(imagePath);

		profileImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				choosePicture();
			}
		});
		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSubmit();
			}
		});
	}

	protected void showPicture(String picture)
	{
		if (picture != null && picture.length() > 0)
		{
			ImageLoader.getInstance().displayImage(picture.startsWith("/") ? "file://" + picture : picture, profileImageView);
		}
	}

	/**
	 * The typed name is kept, as the picture flow comes back to a new instance of this screen.
	 */
	protected void choosePicture()
	{
		userDetailsSharedPreference.edit().putString(Constant.USERNAME, nameEditText.getText().toString()).commit();
		Intent intent = new Intent(this, EditProfileActivity.class);
		intent.putExtra("imageFlag", imageFlag);
		startActivity(intent);
	}

	protected void onSubmit()
	{
		// A name made only of spaces counts as empty.
		if (nameEditText.getText().toString().trim().length() == 0)
		{
			Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!BudLightUtils.isNetworkAvailable(this))
		{
			BudLightUtils.showAlertDialog(this);
		}
		else
		{
			// The name is trimmed once here, and that same value is both sent and stored.
			new AsyncTaskProfile(nameEditText.getText().toString().trim()).execute();
		}
	}

	/**
	 * Registers the new user; ProfileActivity sends an update instead.
	 */
	protected String sendProfile(String name)
	{
		SharedPreferences initialDetailsPrefs = getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
		SharedPreferences accessCodePrefs = getSharedPreferences("accessCode", Context.MODE_PRIVATE);
		// A missing province or access code is sent as an empty string, and imagePath is null when
		// no picture was chosen.
		return Services.registerUser(this, name, initialDetailsPrefs.getString(Constant.PROIVINCE_ID, ""),
				accessCodePrefs.getString(Constant.ACCESS_CODE, ""), BudLightUtils.getDeviceId(this), imagePath);
	}

	/**
	 * Stores the new user, as the other screens read it, and moves on to the dashboard.
	 */
	protected void onProfileSaved(String name, JSONObject data) throws Exception
	{
		// getString throws when "user_id" is missing. parseProfileResponse catches it, so nothing
		// is stored and the failure notice shows.
		String userId = data.getString("user_id");
		userDetailsSharedPreference.edit().putString(Constant.USERID, userId).putString(Constant.USERNAME, name)
				.putString("prize_details", data.optString("prize_details")).putString("photo", data.optString("photo"))
				.putString(Constant.GPS_LOCATION, "1").commit();
		// The login flag lives in its own preferences file, separate from the user details.
		getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit().putString(Constant.IS_LOGIN, "1").commit();

		LoginActivity.registerUserForPushNotification(userId, this);

		Intent intent = new Intent(this, DashboardActivity.class);
		intent.putExtra("firstTime", "1");
		// NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the
		// dashboard leaves the app instead of returning to sign-up.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * A response other than {RESULT: SUCCESS, RESPONSE: {FLAG: "true", DATA: {...}}} leaves the
	 * screen as it is, with a notice.
	 */
	protected void parseProfileResponse(String name, String response)
	{
		try
		{
			JSONObject jsonobj = new JSONObject(response);
			// getString throws on a missing key, so a malformed response also falls through to the
			// notice.
			if (jsonobj.getString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS))
			{
				JSONObject flagObject = jsonobj.getJSONObject(Constant.RESPONSE);
				if (flagObject.getString(Constant.FLAG).equalsIgnoreCase("true"))
				{
					onProfileSaved(name, flagObject.getJSONObject(Constant.DATA));
					// This return is the only way to skip the failure notice; every other path
					// reaches the toast.
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Toast.makeText(this, "Your profile could not be saved. Please try again.", Toast.LENGTH_LONG).show();
	}

	private class AsyncTaskProfile extends AsyncTask<Void, Void, String>
	{
		private final String name;

		AsyncTaskProfile(String name)
		{
			this.name = name;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown before the background work starts and dismissed in onPostExecute, both on the
			// UI thread.
			BudLightUtils.showProgress(NewProfileActivity.this, "Please wait....", "Saving your profile....");
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return sendProfile(name);
		}

		@Override
		protected void onPostExecute(String response)
		{
			BudLightUtils.dimissProgress();
			// A null or unparsable response throws inside parseProfileResponse, is caught there,
			// and the failure notice shows.
			parseProfileResponse(name, response);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
