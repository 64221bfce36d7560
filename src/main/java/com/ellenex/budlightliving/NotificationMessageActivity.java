/*
 * Shows a push notification in one of two ways, chosen by the notification type in the launching
 * intent's extras. An in-app type starts a background fetch of manual notifications. Gson parses
 * the JSON reply into NotificationDetailsObject items, which are copied into arNotificationList,
 * and the first item opens in a custom media popup. Any other type shows a system-level alert; for
 * winner announcements, OK forwards the same extras to DashboardActivity before this activity
 * finishes. The popup plays video or audio or shows an image, depending on the item's MIME type.
 * Its call-to-action label decides between a camera flag, the browser and the dialer.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.objects.NotificationDetailsObject;
import com.ellenex.budlightliving.services.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMessageActivity extends Activity {

	/**
	 * Raw items that Gson parses from the response's data array; they are only read while
	 * arNotificationList is built.
	 */
	private ArrayList<NotificationDetailsObject> notificationArrayList;
	private String notificationType, notificationUserId, notificationEventId,
			message, messageSeprator;
	/**
	 * Company id sent with the manual-notification service call; it is fixed at "1".
	 */
	private String COMPNY_ID = "1";
	/**
	 * Video view of the popup currently shown; it is reassigned each time a popup is built.
	 */
	private VideoView tutorialVideoView;

	/**
	 * Display-ready copies of the fetched notifications; the indexes passed to checkMediaType and
	 * opentutorialVideoPopup refer to this list. It is never cleared, so a second parse appends
	 * after the earlier items.
	 */
	private ArrayList<NotificationDetailsObject> arNotificationList = new ArrayList<NotificationDetailsObject>();
	// imageloader options
	private DisplayImageOptions defaultOptions;

	/**
	 * Kept as a field so its click listener can read the button's current label.
	 */
	private Button customButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The image options are built before the layout so displayImage can use them; images are
		// cached in memory and on disk.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_message);
		initializeDetails();
	}

	/**
	 * Retrieving details like notification type, notification user id and
	 * notification event id from intent object
	 */
	private void initializeDetails() {
		// With no extras nothing is shown, and the activity stays open on its own layout.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The defaults keep the later equalsIgnoreCase calls and intent extras from working on
			// null strings.
			notificationType = bundle.getString(Constant.NOTIFICATION_TYPE, "-1");
			notificationUserId = bundle.getString("PushNotifcationUserId", "");
			notificationEventId = bundle.getString("PushNotifcationEventId", "");
			message = bundle.getString("PushNotifcationMessage", "");
			messageSeprator = bundle.getString("PushNotifcationMessageSeprator", "");
			System.out.println("notificationType == " + notificationType);

			if (notificationType.equalsIgnoreCase(Constant.IN_APP_PNOTIFICATION_TYPE)) {
				System.out.println("Pending coming soon...");
				// Call Services of Notification
				retrieveManualNotification();
			} else {
				showAlertForNotification(message, notificationType,
						notificationUserId, notificationEventId,
						messageSeprator);
			}
		}
	}

	private void retrieveManualNotification() {
		// The task runs the network call off the UI thread and passes the raw response back to
		// retrieveManualNotificationDetails on the UI thread.
		AsyncTaskretrieveManualNotification retrieveManualNotificationTask = new AsyncTaskretrieveManualNotification();
		retrieveManualNotificationTask.execute();
	}

	/**
	 * The parameters are final because the anonymous OK listener captures them.
	 */
	private void showAlertForNotification(final String message, final String type,
			final String userId, final String eventId, final String seprator) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("CALL US ASAP");
		builder.setCancelable(true);
		// OK cancels the dialog, forwards to the dashboard for the two winner types and then
		// finishes this activity for any type. Cancelling with Back closes the dialog without
		// reaching this handler.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (type
								.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE)
								|| type.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE_FOR_OTHER_USERS)) {

							// The forwarded intent uses the same extra keys this activity reads,
							// plus IS_FROM_PUSH_NOTIFICATION set to "1".
							Intent notificationIntent = new Intent(
									NotificationMessageActivity.this,
									DashboardActivity.class);

							notificationIntent.putExtra(
									Constant.IS_FROM_PUSH_NOTIFICATION, "1");
							notificationIntent.putExtra(
									"PushNotifcationMessage", message);
							notificationIntent.putExtra(
									Constant.NOTIFICATION_TYPE, type);
							notificationIntent.putExtra(
									"PushNotifcationUserId", userId);
							notificationIntent
									.putExtra(
											"PushNotifcationEventId",
											eventId);
							notificationIntent
									.putExtra(
											"PushNotifcationMessageSeprator",
											seprator);

							startActivity(notificationIntent);

						}
						finish();
					}
				});

		AlertDialog alert = builder.create();
		// TYPE_SYSTEM_ALERT makes the dialog a system-level window; Android requires the
		// SYSTEM_ALERT_WINDOW permission for this window type.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();

	}

	// Retrieving Manual Push Notification
	private class AsyncTaskretrieveManualNotification extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// With no network only an alert is shown, and doInBackground still runs afterwards.
			if (!BudLightUtils.isNetworkAvailable(getContext())) {
				BudLightUtils.showAlertDialog(getContext());
				System.out.println("No Internet Connection");
			} else {

				BudLightUtils.showProgress(getContext(), "Please wait...",
						"Loading up #BudLightLiving");
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the event id from the intent together with the company id.
			String response = Services.retrieveManualNotification(
					getContext(), "0", COMPNY_ID, notificationEventId);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			System.out.println("response123 === " + response);
			// The progress dialog is dismissed before parsing, whether or not it was shown.
			BudLightUtils.dimissProgress();
			retrieveManualNotificationDetails(response);
		}
	}

	/**
	 * Walks the reply step by step: the result must equal SUCCESS, the response object must exist,
	 * its flag must read "true", and then the data array is converted. Any missing key or other
	 * value stops without showing anything; exceptions are only printed.
	 */
	public void retrieveManualNotificationDetails(String response) {
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has(Constant.RESULT)) {
					if (jsonobj.getString(Constant.RESULT).equalsIgnoreCase(
							Constant.SUCCESS)) {
						if (jsonobj.has(Constant.RESPONSE)) {

							JSONObject flagObject = jsonobj
									.getJSONObject(Constant.RESPONSE);
							if (flagObject.getString(Constant.FLAG )
									.equalsIgnoreCase("true")) {
								try {
									JSONArray notificationsArray = flagObject
											.getJSONArray(Constant.DATA);
									// The org.json array is turned back into text and reparsed by
									// Gson. TypeToken supplies the generic List type that erasure
									// would otherwise lose.
									JsonElement json = new JsonParser()
											.parse(notificationsArray
													.toString());
									Type type = new TypeToken<List<NotificationDetailsObject>>() {
									}.getType();
									notificationArrayList = new Gson()
											.fromJson(json, type);

									System.out.println("0000 == "
											+ notificationArrayList.size());
									if (notificationArrayList != null
											&& notificationArrayList.size() > 0) {
										for (int i = 0; i < notificationArrayList
												.size(); i++) {
											NotificationDetailsObject notification = new NotificationDetailsObject();
											// Each item's notification_settings is parsed as its
											// own JSON object. getString throws on a missing key,
											// which ends the loop through the inner catch, so no
											// popup opens.
											JSONObject notificationSetting = new JSONObject(
													notificationArrayList
															.get(i)
															.getNotification_settings()
															.toString());
											// modified_on is filled from the item's added_on
											// value.
											notification.setModified_on(notificationArrayList
													.get(i).getAdded_on()
													.toString());
											notification.setType(notificationArrayList
													.get(i).getType()
													.toString());

											// Items of type "app" get all six settings fields.
											// Other items get only the message, an empty title and
											// media path, and no call-to-action or MIME type.
											if (notificationArrayList.get(i)
													.getType().toString()
													.equalsIgnoreCase("app")) {
												notification.setMediaPath(notificationSetting
														.getString("mediaPath"));
												notification.setTitle(notificationSetting
														.getString("title"));
												notification.setMessage(notificationSetting
														.getString("message"));
												notification.setCall_to_action(notificationSetting
														.getString("call_to_action"));
												notification.setAction_value(notificationSetting
														.getString("action_value"));
												notification.setMime_type(notificationSetting
														.getString("mime_type"));
											} else {
												notification.setMediaPath("");
												notification.setTitle("");
												notification.setMessage(notificationSetting
														.getString("message"));
											}

											System.out
													.println("34564646 == "
															+ notificationSetting
																	.getString("message"));

											// Items are appended in the same order as
											// notificationArrayList.
											arNotificationList.add(notification);
										}
										// Only the first item is displayed, even when several were
										// parsed.
										openInAppNotification(0);
									}
								} catch (Exception e) {
									// malformed notification data opens no popup
									e.printStackTrace();
								}
							} else {
								System.out.println("false");
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void openInAppNotification(int i) {

		checkMediaType(i);
	}

	private void checkMediaType(int i) {

		// Items that are not of type "app" show nothing here.
		if (arNotificationList.get(i).getType().equalsIgnoreCase("app")) {

			// The major MIME type, the part before "/", picks the popup mode. For example,
			// "video/mp4" gives "video" and mode "1", "audio/mpeg" gives mode "2", "image/png"
			// gives mode "3", and an empty or other value shows a toast.
			if (arNotificationList.get(i).getMime_type()
					.equalsIgnoreCase("")) {
				Toast.makeText(getContext(), "No media", Toast.LENGTH_SHORT)
						.show();

			} else if (arNotificationList.get(i).getMime_type().split("/")[0]
					.equalsIgnoreCase("video")) {
				opentutorialVideoPopup("1", i);

			} else if (arNotificationList.get(i).getMime_type().split("/")[0]
					.equalsIgnoreCase("audio")) {

				opentutorialVideoPopup("2", i);

			} else if (arNotificationList.get(i).getMime_type().split("/")[0]
					.equalsIgnoreCase("image")) {

				opentutorialVideoPopup("3", i);
			} else {
				Toast.makeText(getContext(), "No media", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * mediaType codes: "1" is video, "2" is audio and "3" is an image. Each call builds a new
	 * dialog from the layout for the item at position in arNotificationList.
	 */
	private void opentutorialVideoPopup( String mediaType, final int position) {
		// A player is created for every popup but gets a data source only in audio mode; the
		// dismiss listener releases it.
		final MediaPlayer mp = new MediaPlayer();
		final Dialog introDialog=new Dialog(this);
		introDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		introDialog.setContentView(R.layout.popuo_tutorial_anthem_video);
		Window window = introDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside are ignored, so only the two buttons close the popup.
		introDialog.setCanceledOnTouchOutside(false);
		// Closing the popup in any way releases the audio player.
		introDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mp.release();
			}
		});
		// Views are found through the dialog's window because they belong to the dialog layout,
		// not the activity.
		tutorialVideoView = (VideoView)window.findViewById(R.id.tutorialVideoView);
		final ImageView mediaImageview = (ImageView) window.findViewById(R.id.mediaImageview);
		// video repeat take control
		final RelativeLayout tutorialVideoRelativelayout = (RelativeLayout) window.findViewById(R.id.tutorialVideoRelativelayout);
		final ImageView videoRepeatImageview = (ImageView) window.findViewById(R.id.videoRepeatImageview);

		TextView dialogTitle = (TextView)window.findViewById(R.id.dialogTitle);
		TextView dialogDescription = (TextView)window.findViewById(R.id.dialogDescription);

		dialogTitle.setText(arNotificationList.get(position).getTitle());
		dialogDescription.setText(arNotificationList.get(position).getMessage());

		if(mediaType.equalsIgnoreCase("1")){

			try{

				// No playback controls are attached; the overlay below handles replay.
				tutorialVideoView.setMediaController(null);
				Log.e("unoApp", "tuttorial video link"+Uri.parse(arNotificationList.get(position).getMediaPath().toString()));
				tutorialVideoView.setVideoURI(Uri.parse(arNotificationList.get(position).getMediaPath().toString()));
				tutorialVideoView.start();
				// When the video ends, the replay overlay appears; tapping its image restarts the
				// video and hides the overlay. The listener's mp parameter shadows the outer
				// player.
				tutorialVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						tutorialVideoRelativelayout.setVisibility(View.VISIBLE);
						videoRepeatImageview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tutorialVideoView.start();
								tutorialVideoRelativelayout.setVisibility(View.GONE);

							}
						});
					}
				});

			}catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}else if(mediaType.equalsIgnoreCase("2")){

			// Audio mode shows a static audio icon in place of the video view.
			mediaImageview.setBackground(getResources().getDrawable(R.drawable.audio));
			tutorialVideoView.setVisibility(View.GONE);
			mediaImageview.setVisibility(View.VISIBLE);
			try {
				mp.setDataSource(arNotificationList.get(position).getMediaPath().toString());
				// Prepared off the UI thread; playback starts once the audio source is ready.
				// On failure the popup still opens with the icon.
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						player.start();
					}
				});
				// prepareAsync returns at once, and the prepared listener starts playback when the
				// source is ready.
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(mediaType.equalsIgnoreCase("3")){
			// The image loads asynchronously, so the view is shown before the bitmap arrives.
			displayImage(mediaImageview, arNotificationList.get(position).getMediaPath().toString());
			tutorialVideoView.setVisibility(View.GONE);
			mediaImageview.setVisibility(View.VISIBLE);
		}else{
			// With any other code, only the title and text are shown.
			tutorialVideoView.setVisibility(View.GONE);
		}

		Button skipButton = (Button) window.findViewById(R.id.skipButton);
		customButton = (Button) window.findViewById(R.id.customButton);
		// The skip button is relabelled "Inbox" and only closes the popup, which releases the
		// player through the dismiss listener.
		skipButton.setText("Inbox");
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				introDialog.dismiss();
			}
		});

		customButton.setVisibility(View.VISIBLE);
		System.out.println("arNotificationList.get(position).getCall_to_action() =="+arNotificationList.get(position).getCall_to_action());
		// The label comes from the server's call_to_action value. The handler compares this text,
		// ignoring case, with fixed strings, so that value picks the action; a label that matches
		// none only closes the popup.
		customButton.setText(arNotificationList.get(position).getCall_to_action());
		customButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// "Camera" stores openCamera = "1" in the private "otherSettings" preferences for
				// code that reads them. commit writes synchronously, so the flag is saved before
				// finish.
				if(customButton.getText().toString().equalsIgnoreCase("Camera")){
					SharedPreferences sharedPreferences = getContext()
							.getSharedPreferences("otherSettings",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences
							.edit();
					editor.putString("openCamera", "1");
					editor.commit();
					finish();
				} else if(customButton.getText().toString().equalsIgnoreCase("Rate Us")){

					// action_value is only copied into arNotificationList; the Gson list has none.
					System.out.println("url link "+arNotificationList.get(position).getAction_value().toString());
					if(arNotificationList.get(position).getAction_value().toString() != null){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arNotificationList.get(position).getAction_value().toString()));
						startActivity(browserIntent);
					}

				}else if(customButton.getText().toString().equalsIgnoreCase("Close")){
					// nothing to do; the dialog is dismissed below
				}else if(customButton.getText().toString().equalsIgnoreCase("Go to Link")){

					System.out.println("url link "+arNotificationList.get(position).getAction_value().toString());
					if(arNotificationList.get(position).getAction_value().toString() != null){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arNotificationList.get(position).getAction_value().toString()));
						startActivity(browserIntent);
					}

				}else if(customButton.getText().toString().equalsIgnoreCase("Call")){
					// ACTION_CALL dials at once without a confirmation screen, and Android
					// requires the CALL_PHONE permission for it.
					TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);

					// If the device can place calls
					if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
						System.out.println("lineNumber == "+arNotificationList.get(position).getAction_value());
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// The action value is appended to the tel: scheme; for example, "123"
						// becomes "tel:123".
						callIntent.setData(Uri.parse("tel:" +arNotificationList.get(position).getAction_value()));
						startActivity(callIntent);
					}else{
						// This device does not have the ability to call
						Toast.makeText(getContext(), "You Can't Call.", Toast.LENGTH_SHORT).show();
					}

				}
				// Runs after every action, so the popup always closes and its player is released.
				introDialog.dismiss();
			}
		});

		introDialog.show();
	}

	private void displayImage(final ImageView imageView, final String imageUrl) {
		System.out.println("display imageUrl == " + imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl,
				imageView, defaultOptions,
				new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri,
					View view, FailReason failReason) {
				// fall back to a bundled placeholder drawable
				String imageUrl = "drawable://" + R.drawable.no_image;

				ImageLoader.getInstance().displayImage(imageUrl,
						imageView, defaultOptions);
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

	/**
	 * Returns the activity itself, so inner classes and listeners get a context without writing
	 * NotificationMessageActivity.this.
	 */
	private Context getContext() {
		return this;

	}

}
