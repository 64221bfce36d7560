// Stand-in for Google's GCM client library (com.google.android.gcm): the base of the app's GCMIntentService, which
// dispatches the intents GCM sends to its callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the REGISTRATION and RECEIVE intents of GCM on a worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";
	private static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * Called with the number of messages GCM deleted on its side.
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Called for SERVICE_NOT_AVAILABLE; returning false reports it to onError as well.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		// Unlike the real service, this holds and releases no wake lock.
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra(EXTRA_TOTAL_DELETED)));
			} else {
				onMessage(this, intent);
			}
		}
	}

	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
			String oldId = GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.setRegistrationId(this, "");
			onUnregistered(this, oldId);
		} else if (error != null) {
			// Unlike the real library, which retries with backoff when onRecoverableError returns
			// true, this stub then drops the error.
			if (!ERROR_SERVICE_NOT_AVAILABLE.equals(error) || !onRecoverableError(this, error)) {
				onError(this, error);
			}
		}
	}
}
