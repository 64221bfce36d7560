/*
 * Extends the new-profile screen for a user who is already registered. The constructor sets the
 * inherited layoutId and imageFlag fields. initializeDetails adds a fallback to the stored photo
 * and a back button. sendProfile sends an update for the stored user id instead of a new profile.
 * onProfileSaved stores the saved name and the photo the backend returns, then closes.
 */
package com.ellenex.budlightliving;

import android.view.View;
import android.widget.Toast;

import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.services.Services;

import org.json.JSONObject;

/**
 * The registered user's profile. The picture is changed the same way as on the new profile
 * screen; saving updates the profile on the backend.
 */
public class ProfileActivity extends NewProfileActivity
{
	public ProfileActivity()
	{
		layoutId = R.layout.activity_profile;
		imageFlag = "ProfileActivity";
	}

	@Override
	protected void initializeDetails()
	{
		super.initializeDetails();
		// A null imagePath means no new picture was picked yet, so the photo saved under "photo"
		// is shown instead.
		if (imagePath == null)
		{
			showPicture(userDetailsSharedPreference.getString("photo", ""));
		}
		findViewById(R.id.backTextview).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected String sendProfile(String name)
	{
		return Services.updateUser(this, userDetailsSharedPreference.getString(Constant.USERID, ""), name, imagePath);
	}

	@Override
	protected void onProfileSaved(String name, JSONObject data)
	{
		// commit writes synchronously, so the new name and photo are stored before finish closes
		// the screen.
		userDetailsSharedPreference.edit().putString(Constant.USERNAME, name).putString("photo", data.optString("photo"))
				.commit();
		Toast.makeText(this, "Profile saved", Toast.LENGTH_SHORT).show();
		finish();
	}
}
