/*
 * Shows the device's message stream as HTML in a WebView. onCreate ends the activity if the SDK
 * isn't started; otherwise a background task fetches the device, builds the HTML messages URL,
 * downloads the page and hands it to the UI thread to load. Tapped links are caught by
 * StreamWebViewClient: fake-call messages are fetched by id and opened in FakePhoneCallActivity,
 * and any other link opens MessageActivity with the URL.
 */
package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmenia.R;

/**
 * Activity that displays the messages received to the device.
 */
public final class CarnivalStreamActivity extends Activity {

	private static final String TAG = CarnivalStreamActivity.class
			.getSimpleName();

	private WebView webView;

	/**
	 * An AsyncTask can run only once, so the stream loads once per activity instance; the fetch
	 * and HTML download run off the main thread.
	 */
	private AsyncTask<Void, Void, Void> loadStreamTask = new AsyncTask<Void, Void, Void>() {
		@Override
		protected Void doInBackground(Void... voids) {
			loadMessageStream();

			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not started the activity finishes without setting a layout, so webView stays null
		// and the task is never executed.
		if (!Carnival.getInstance().isStarted()) {
			Log.e(TAG, getString(R.string.error_carnival_not_started));
			finish();
		} else {
			setContentView(R.layout.activity_stream);

			this.setTitle("Messages");

			setupActionBar();

			webView = (WebView) this.findViewById(R.id.webView);
			webView.setWebViewClient(new StreamWebViewClient());
			loadStreamTask.execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// getActionBar exists from API 11 only, and it returns null for themes without an action
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& getActionBar() != null) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void loadMessageStream() {
		WebServicesHelper.DeviceResponseHandler rewloadedDeviceHandler = new WebServicesHelper.DeviceResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Device device) {
				// For device id abc this appends /v4/devices/abc/messages.html to the base URL.
				String url = Global.getBaseURL()+device.getMessagesPath(Device.ContentType.HTML);
				final String html = WebServicesHelper.getHtml(url);
				// The WebView must be touched on the UI thread, and this callback is not assumed
				// to run there.
				CarnivalStreamActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Loading with the base URL lets relative links in the HTML resolve
						// against the endpoint before they reach shouldOverrideUrlLoading.
						webView.loadDataWithBaseURL(Global.getBaseURL(), html, "text/html", "utf-8", null);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Error error) {
				// Do nothing
			}
		};

		WebServicesHelper.getDevice(rewloadedDeviceHandler);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// hide overflow button on mobile devices
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The up button simply closes the activity rather than going to a parent screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private class StreamWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// For a link ending in .../messages/42?type=fake_call_message, messageId is 42 and
			// mediaType is fake_call_message.
			Uri messageUri = Uri.parse(url);
			String messageId = messageUri.getLastPathSegment();
			String mediaType = messageUri.getQueryParameter("type");

			if ("fake_call_message".equals(mediaType)) {
				WebServicesHelper.getMessage(messageId, new WebServicesHelper.MessageResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Message message) {
						Intent i = new Intent(CarnivalStreamActivity.this, FakePhoneCallActivity.class);
						Bundle fpcBundle = FakePhoneCallActivity.buildBundle(message);
						i.putExtras(fpcBundle);
						startActivity(i);
					}

					@Override
					public void onFailure(int statusCode, Error error) {
						Log.e(TAG, "Failed to fetch the message detail of the Fake Call.");
					}
				});
			} else {
				Intent i = new Intent(CarnivalStreamActivity.this, MessageActivity.class);
				i.putExtra("EXTRA_MESSAGE_URI", url);
				startActivity(i);
			}

			// Returning true keeps every link from loading inside the stream WebView.
			return true;
		}
	}
}
