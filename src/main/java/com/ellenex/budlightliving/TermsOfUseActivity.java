package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows a terms, privacy, rules or prize-details page, chosen by the "terms_privacy" extra.
 */
public class TermsOfUseActivity extends Activity
{
	private TextView backTextview;
	private WebView termsPolicyWebview;
	private TextView termsTextview;
	private TextView priZeDetailsTextview;
	private SharedPreferences userDetailsSharedPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms_of_use);
		initializeDetails();
	}
	
	/**
	 * method for initialization of all views 
	 */
	private void initializeDetails()
	{
		termsTextview = (TextView) findViewById(R.id.termsTextview);
		backTextview = (TextView) findViewById(R.id.backTextview);
		termsPolicyWebview = (WebView) findViewById(R.id.termsPolicyWebview);
		priZeDetailsTextview = (TextView) findViewById(R.id.priZeDetailsTextview);
		// getInt returns 0 when the key is absent, which selects the prize-details branch.
		int value = getIntent().getExtras().getInt("terms_privacy");
		String webLink = getIntent().getExtras().getString("web_link");
		System.out.println("webLink == "+webLink);
		System.out.println("value ===== "+value);
		setData(value, webLink);
		onClickMethods();

	}
	
	/**
	 * method for all onClick operations
	 */
	private void onClickMethods()
	{
		backTextview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				priZeDetailsTextview.setVisibility(View.GONE);
				finish();
			}
		});
	}
	
	/**
	 * method for putting all information as per the selection
	 * @param value - this way passing the value of selection and setting the page accordingly
	 * @param webLink - URL loaded in the web view for the selected page
	 */
	private void setData(int value, String webLink)
	{
		// Values 1, 2 and 3 load webLink in the web view under a matching title. Any other value
		// shows the stored prize details instead of a page.
		if(value == 1)
		{
			termsTextview.setText("Terms & Conditions");
			termsPolicyWebview.loadUrl(webLink);
		}
		else if(value == 2)
		{
			termsTextview.setText("Privacy Policy");
			termsPolicyWebview.loadUrl(webLink);
		}
		else if(value == 3)
		{
			termsTextview.setText("Rules & Regulations");
			termsPolicyWebview.loadUrl(webLink);
		}
		else
		{
			termsTextview.setText("Prize Details");
			termsPolicyWebview.setVisibility(View.GONE);
			priZeDetailsTextview.setVisibility(View.VISIBLE);
			// The prize text comes from the "user_details" preferences. An empty string is shown
			// if it was never saved.
			userDetailsSharedPreference = getContext().getSharedPreferences("user_details", Context.MODE_PRIVATE);
			String prizeDetails = userDetailsSharedPreference.getString("prize_details", "");
			System.out.println("prizeDetails == "+prizeDetails);
			priZeDetailsTextview.setText(prizeDetails);
		}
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
	
	/**
	 * Context for getContext() method
	 */
	protected Context getContext() 
	{
		return this;
	}

}
