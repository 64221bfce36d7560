/*
 * Lists the province names from resources through ProvinceListAdapter, whose click callback
 * reports the row index. onProvinceSelected turns that index into a 1-based id and saves it with
 * the flow step in one commit. It then replaces this screen with access code entry.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.adapters.ProvinceListAdapter;

import java.util.Arrays;

/**
 * First step of the sign-up flow: the user picks a province, which the access code is checked
 * against. The pick is stored in "initialDetails" (provinceId, the 1-based row) with the flow step
 * "initialUserDetails", and access code entry opens.
 */
public class InitialUserDetailsActivity extends Activity
{
	private ListView provinceListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_initial_user_details);
		initializeDetails();
	}

	private void initializeDetails()
	{
		provinceListView = (ListView) findViewById(R.id.provinceListView);
		// The adapter holds the callback, so row clicks arrive through itemClickedAtIndex rather
		// than a list item listener.
		provinceListView.setAdapter(new ProvinceListAdapter(this, Arrays.asList(getResources().getStringArray(R.array.province_names)),
				new ProvinceListAdapter.SelectProvinceItemClickListener()
				{
					@Override
					public void itemClickedAtIndex(int index)
					{
						onProvinceSelected(index);
					}
				}));
	}

	protected void onProvinceSelected(int index)
	{
		SharedPreferences initialDetailsPrefs = getSharedPreferences("initialDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = initialDetailsPrefs.edit();
		// Row 0 is stored as "1" and row 4 as "5". The ids follow the order of
		// R.array.province_names, so reordering that array changes what each id means.
		editor.putString(Constant.PROIVINCE_ID, String.valueOf(index + 1));
		editor.putString("appFlowFlag", "initialUserDetails");
		// commit writes synchronously, so the next screen reads values that are already saved.
		editor.commit();

		startActivity(new Intent(this, EnterAccessCodeActivity.class));
		// finish removes this screen, so going back from access code entry does not return to the
		// province list.
		finish();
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
