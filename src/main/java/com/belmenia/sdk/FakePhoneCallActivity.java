/*
 * Shows a message as an incoming call screen. buildBundle packs the message's id, title and text
 * into extras, and onCreate reads them back into the caller and text views. The text is filled in
 * at once, but its view is only made visible when the call is answered, which also asks the
 * service to mark the message read by its id.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmenia.R;

/**
 * Shows a message as an incoming phone call from its title: answering shows the message's text
 * (and marks it read), declining closes the screen.
 */
public class FakePhoneCallActivity extends Activity {

	/**
	 * Keys shared by buildBundle and onCreate; both sides must use these same constants.
	 */
	private static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.MESSAGE_ID";
	private static final String EXTRA_TITLE = "com.belmenia.sdk.MESSAGE_TITLE";
	private static final String EXTRA_TEXT = "com.belmenia.sdk.MESSAGE_TEXT";

	/**
	 * The extras that start this activity with the message.
	 */
	public static Bundle buildBundle(Message message) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MESSAGE_ID, message.getMessageID());
		bundle.putString(EXTRA_TITLE, message.getTitle());
		bundle.putString(EXTRA_TEXT, message.getText());
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_phone_call);
		final Bundle extras = getIntent().getExtras();
		final TextView status = (TextView) findViewById(R.id.fakeCallStatus);
		final TextView text = (TextView) findViewById(R.id.fakeCallText);
		((TextView) findViewById(R.id.fakeCallCaller)).setText(extras.getString(EXTRA_TITLE));
		text.setText(extras.getString(EXTRA_TEXT));

		findViewById(R.id.fakeCallAnswer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status.setText("Connected");
				text.setVisibility(View.VISIBLE);
				// Hiding the answer button prevents a second tap from sending another mark-read
				// request.
				v.setVisibility(View.GONE);
				WebServicesHelper.markAsRead(extras.getString(EXTRA_MESSAGE_ID));
			}
		});
		findViewById(R.id.fakeCallDecline).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
