/*
 * Loads the message page in a WebView, sending the same Authorization header as the SDK's other
 * requests. It starts the mark-read request when the screen is created, before the page has
 * loaded.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.belmenia.R;

import java.util.Collections;

/**
 * Shows one message, the service page at the URL in extra "EXTRA_MESSAGE_URI" (its last path
 * segment is the message id), and marks it read.
 */
public class MessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream);
		setTitle("Message");
		String url = getIntent().getStringExtra("EXTRA_MESSAGE_URI");
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url, Collections.singletonMap("Authorization", WebServicesHelper.authorization()));
		// The id is taken from the URL itself: for a URL ending in /42 the message marked read is
		// 42.
		WebServicesHelper.markAsRead(Uri.parse(url).getLastPathSegment());
	}
}
