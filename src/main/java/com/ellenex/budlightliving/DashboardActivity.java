/*
 * Wires each dashboard button to an intent built once in onCreate. Every onResume checks the
 * "otherSettings" flag, so another screen can have the camera open when the user comes back here.
 * Push extras are read once, at creation, and analytics tracking follows onStart and onStop.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.custom.MyService;

/**
 * The signed-in hub: camera, past winners, inbox, profile, prize details and the terms pages. It
 * starts the background event service, opens the camera when another screen asked for it
 * ("otherSettings" openCamera "1"), and shows the push it was started from.
 */
public class DashboardActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dashboard);
		onClickMethods();
		// Runs on every creation. startService on a service that is already running delivers
		// another start command and does not create a second instance.
		startService(new Intent(this, MyService.class));
		showPushNotification(getIntent().getExtras());
	}

	private void onClickMethods()
	{
		findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCamera();
			}
		});
		// Each intent is built here once and reused for every tap on its button.
		setOpens(R.id.pastWinnersButton, new Intent(this, PastWinnersListActivity.class));
		setOpens(R.id.inboxButton, new Intent(this, MediaList.class));
		setOpens(R.id.profileButton, new Intent(this, ProfileActivity.class));
		// Prize details pass an empty link, since type 0 shows stored data and loads no page.
		setOpens(R.id.prizeDetailsButton, termsIntent(0, ""));
		setOpens(R.id.termsButton, termsIntent(1, getString(R.string.terms_url)));
		setOpens(R.id.privacyButton, termsIntent(2, getString(R.string.privacy_url)));
		setOpens(R.id.rulesButton, termsIntent(3, getString(R.string.rules_url)));
	}

	private void setOpens(int buttonId, final Intent intent)
	{
		findViewById(buttonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(intent);
			}
		});
	}

	/**
	 * 1, 2 and 3 load webLink as terms, privacy or rules; 0 shows the stored prize details.
	 */
	private Intent termsIntent(int termsPrivacy, String webLink)
	{
		Intent intent = new Intent(this, TermsOfUseActivity.class);
		intent.putExtra("terms_privacy", termsPrivacy);
		intent.putExtra("web_link", webLink);
		return intent;
	}

	protected void openCamera()
	{
		Intent intent = new Intent(this, CaptureMediaActivity.class);
		intent.putExtra("cameraFlag", "DashBoard");
		startActivity(intent);
	}

	/**
	 * Winner announcements open the winners list; every other push opens
	 * NotificationMessageActivity with the same extras.
	 */
	private void showPushNotification(Bundle bundle)
	{
		// Only extras marked "1" as coming from a push are routed, so a normal launch with other
		// extras does nothing here.
		if (bundle == null || !"1".equals(bundle.getString(Constant.IS_FROM_PUSH_NOTIFICATION)))
		{
			return;
		}
		// Defaults to "", so a push without a type opens NotificationMessageActivity.
		String type = bundle.getString(Constant.NOTIFICATION_TYPE, "");
		if (type.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE)
				|| type.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE_FOR_OTHER_USERS))
		{
			startActivity(new Intent(this, PastWinnersListActivity.class));
		}
		else
		{
			Intent intent = new Intent(this, NotificationMessageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences otherSettings = getSharedPreferences("otherSettings", Context.MODE_PRIVATE);
		if (otherSettings.getString("openCamera", "").equals("1"))
		{
			// The flag is removed before the camera opens, so coming back from the camera does not
			// open it again.
			otherSettings.edit().remove("openCamera").commit();
			openCamera();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics activity span follows the screen's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
