/*
 * Shows the user's manual notifications as a list and plays or shows each one's media in a popup.
 * onCreate starts AsyncTaskretrieveManualNotification, which reads the user id from preferences
 * and fetches the notifications off the UI thread. It then passes the response to
 * retrieveManualNotificationDetails. That method parses the JSON into NotificationDetailsObject
 * entries in arNotificationList and binds them to the ListView, whose row positions index that
 * same list. A tap goes through checkMediaType, which picks video, audio or image from the MIME
 * type, and opentutorialVideoPopup shows the media with an "Inbox" close button and a
 * call-to-action button.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.adapters.MediaListAdapter;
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

public class MediaList extends Activity {
	private ListView list;
	private TextView backTextview;
	/**
	 * Sent unchanged as the company id with every notification request.
	 */
	private String COMPNY_ID = "1";
	/**
	 * Sent as an empty string; nothing in this class assigns another value.
	 */
	private String pushId = "";
	/**
	 * Filled in doInBackground from the user_details preferences, defaulting to an empty string;
	 * later used in the video repeat analytics category.
	 */
	private String userId = "";

	/**
	 * Raw Gson result for the DATA array; only read while building arNotificationList.
	 */
	private ArrayList<NotificationDetailsObject> notificationArrayList;
	private SharedPreferences sharedPreferences;
	/**
	 * Built only when at least one notification was parsed.
	 */
	private MediaListAdapter listAdpter;

	private EasyTracker easyTracker;
	private VideoView tutorialVideoView;

	/**
	 * Memory caching on; shared by the image popup and its no_image fallback.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheInMemory(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_list);

		list = (ListView) findViewById(R.id.listView1);
		easyTracker = EasyTracker.getInstance(this);
		backTextview = (TextView) findViewById(R.id.backTextview);
		backTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reports RESULT_OK to the caller before closing.
				setResult(RESULT_OK);
				finish();
			}
		});

		// Started after list is bound, since the task's onPostExecute fills it.
		retrieveManualNotification();

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Retrive manual notifications
	 */
	private void retrieveManualNotification() {
		// A new task per call, as an AsyncTask instance can run only once.
		AsyncTaskretrieveManualNotification retrieveManualNotificationTask = new AsyncTaskretrieveManualNotification();
		retrieveManualNotificationTask.execute();

	}

	/**
	 * Holds the shown notifications; entries are only appended, never cleared, and ListView
	 * position n maps to element n.
	 */
	private ArrayList<NotificationDetailsObject> arNotificationList = new ArrayList<NotificationDetailsObject>();

	/**
	 * retrive manual notification details
	 * 
	 * @param response
	 */
	public void retrieveManualNotificationDetails(String response) {
		// A null or empty response does nothing; a malformed one is printed by the outer catch and
		// the list stays empty.
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonobj = new JSONObject(response);

				// Expected shape: RESULT equal to SUCCESS, and a RESPONSE object holding FLAG
				// "true" and a DATA array, values compared ignoring case. Any other result or a
				// missing RESPONSE is dropped with no message.
				if (jsonobj != null && jsonobj.has(Constant.RESULT)) {
					if (jsonobj.getString(Constant.RESULT)
							.equalsIgnoreCase(Constant.SUCCESS)
							&& jsonobj.has(Constant.RESPONSE)) {
						JSONObject flagObject = jsonobj
								.getJSONObject(Constant.RESPONSE);
						String flag = flagObject.getString(Constant.FLAG);

						// Any flag other than "true" prints false and shows no rows.
						if (flag.equalsIgnoreCase("true")) {

							// errors while reading the data are printed and leave the list empty
							try {
								JSONArray notificationsArray = flagObject
										.getJSONArray(Constant.DATA);
								// The org.json array is turned back into text so Gson can map it
								// onto a typed list; the TypeToken keeps the generic element type.
								JsonParser parser = new JsonParser();
								JsonElement json = parser
										.parse(notificationsArray
												.toString());
								Type type = new TypeToken<List<NotificationDetailsObject>>() {
								}.getType();
								notificationArrayList = new Gson().fromJson(json,
										type);
								System.out.println("0000 == "+ notificationArrayList.size());

								if (notificationArrayList != null
										&& notificationArrayList.size() > 0) {

									// Each raw entry is copied into a fresh object, and its
									// notification_settings is parsed as its own JSON object.
									for (int i = 0; i < notificationArrayList .size(); i++) {
										// A bad entry is logged and skipped while the rest still
										// load; for example an "app" entry without call_to_action
										// throws at getString and never reaches the list.
										try {

											NotificationDetailsObject notification = new NotificationDetailsObject();
											JSONObject notificationSetting = new JSONObject(
													notificationArrayList.get(i)
															.getNotification_settings()
															.toString());

											// The added_on value is stored as modified_on.
											notification.setModified_on(notificationArrayList.get(i).getAdded_on().toString());
											notification.setType(notificationArrayList.get(i).getType().toString());
											// Only "app" entries, in any case, get media, MIME
											// type and call-to-action fields; others keep just the
											// message, with empty media path and title, and
											// checkMediaType ignores them.
											if (notificationArrayList.get(i).getType() .toString().equalsIgnoreCase("app")) {
												notification.setMediaPath(notificationSetting .getString("mediaPath"));
												notification.setTitle(notificationSetting .getString("title"));
												notification.setMessage(notificationSetting .getString("message"));
												notification.setMime_type(notificationSetting .getString("mime_type"));
												notification.setCall_to_action(notificationSetting .getString("call_to_action"));
												notification.setAction_value(notificationSetting .getString("action_value"));
											} else {
												notification.setMediaPath("");
												notification.setTitle("");
												notification.setMessage(notificationSetting .getString("message"));

											}

											System.out.println("34564646 == "
															+ notificationSetting  .getString("message"));

											arNotificationList.add(notification);

										} catch (Exception e) {
											Log.e("error.....", e.toString());
										}
									}
									for (int i = 0; i < arNotificationList.size(); i++) {
										System.out.println("34564646 == "
												+ arNotificationList.get(i)
														.getTitle());

									}

									// Runs on the UI thread, as onPostExecute calls this method.
									listAdpter = new MediaListAdapter(MediaList.this, arNotificationList);
									list.setAdapter(listAdpter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// The tapped position indexes arNotificationList
											// directly.
											checkMediaType(position);

										}
									});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							System.out.println("false");
						}

					} else {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Only "app" notifications react. The MIME part before the first "/" picks the mode:
	 * "video/mp4" gives "1", "audio/mpeg" gives "2", "image/png" gives "3"; an empty type or
	 * another prefix such as "text/plain" only shows a toast.
	 */
	protected void checkMediaType(int position) {

		if (arNotificationList.get(position).getType()
				.equalsIgnoreCase("app")) {
			if (arNotificationList.get(position).getMime_type()
					.equalsIgnoreCase("")) {
				Toast.makeText(getContext(), "No media", Toast.LENGTH_SHORT)
						.show();
			} else if (arNotificationList.get(position).getMime_type()
					.split("/")[0].equalsIgnoreCase("video")) {
				opentutorialVideoPopup("1", position);

			} else if (arNotificationList.get(position).getMime_type()
					.split("/")[0].equalsIgnoreCase("audio")) {
				opentutorialVideoPopup("2", position);
			} else if (arNotificationList.get(position).getMime_type()
					.split("/")[0].equalsIgnoreCase("image")) {
				opentutorialVideoPopup("3", position);
			} else {
				Toast.makeText(getContext(), "No Media", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Mode "1" plays video in the VideoView, "2" streams audio through mp behind an audio icon,
	 * "3" loads an image, and any other value hides the video view. Touching outside does not
	 * close the popup.
	 */
	private void opentutorialVideoPopup(String mediaType, final int position) {
		// Only the audio branch feeds this player. Closing the popup in any way releases it.
		final MediaPlayer mp = new MediaPlayer();

		final Dialog introDialog = new Dialog(MediaList.this);
		introDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		introDialog.setContentView(R.layout.popuo_tutorial_anthem_video);
		Window window = introDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		introDialog.setCanceledOnTouchOutside(false);
		introDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mp.release();
			}
		});
		tutorialVideoView = (VideoView) window
				.findViewById(R.id.tutorialVideoView);
		ImageView mediaImageview = (ImageView) window
				.findViewById(R.id.mediaImageview);
		final RelativeLayout tutorialVideoRelativelayout = (RelativeLayout) window
				.findViewById(R.id.tutorialVideoRelativelayout);

		final ImageView videoRepeatImageview = (ImageView) window
				.findViewById(R.id.videoRepeatImageview);

		if (mediaType.equalsIgnoreCase("1")) {

			try {

				// With no media controller, replay is only possible through the overlay shown
				// after completion.
				tutorialVideoView.setMediaController(null);
				Log.e("unoApp",
						"tuttorial video link"
								+ Uri.parse(arNotificationList.get(position)
										.getMediaPath().toString()));
				tutorialVideoView.setVideoURI(Uri.parse(Uri.parse(arNotificationList.get(position).getMediaPath().toString()) .toString()));
				tutorialVideoView.start();

				// On each completion the repeat overlay appears and its click listener is attached
				// again; the mp parameter here is the VideoView's player, not the outer one.
				tutorialVideoView .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						tutorialVideoRelativelayout.setVisibility(View.VISIBLE);
						videoRepeatImageview
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										try {

											// The category is "Android_" plus the user id, e.g.
											// "Android_42"; send failures are ignored so replay
											// still happens.
											easyTracker.send(MapBuilder
													.createEvent(
															"Android_"
																	+ userId,
															"Videorepeat",
															"PlayIMage", null)
													.build());
										} catch (Exception e) {
										}

										// Starting after completion plays from the beginning, and
										// the overlay is hidden again.
										tutorialVideoView.start();
										tutorialVideoRelativelayout
												.setVisibility(View.GONE);

									}
								});
					}
				});

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		} else if (mediaType.equalsIgnoreCase("2")) {
			
			mediaImageview.setBackground(getResources().getDrawable(R.drawable.audio));
			tutorialVideoView.setVisibility(View.GONE);
			mediaImageview.setVisibility(View.VISIBLE);
			try {
				mp.setDataSource(arNotificationList.get(position).getMediaPath()
						.toString());
				// Prepared off the UI thread; playback starts once the source is ready. A failure
				// is only printed, and the popup still opens.
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						player.start();
					}
				});
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (mediaType.equalsIgnoreCase("3")) {
			// ImageLoader loads asynchronously, so the popup can appear before the image arrives.
			displayImage(mediaImageview, arNotificationList.get(position)
					.getMediaPath().toString());
			tutorialVideoView.setVisibility(View.GONE);
			mediaImageview.setVisibility(View.VISIBLE);
		} else {
			tutorialVideoView.setVisibility(View.GONE);
		}

		// Relabelled "Inbox"; it stops the player, and the dismiss then releases it through the
		// dismiss listener.
		Button skipButton = (Button) window.findViewById(R.id.skipButton);
		skipButton.setText("Inbox");
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mp.stop();
				introDialog.dismiss();

			}
		});
		// Its text comes from call_to_action and selects the action below, compared ignoring case;
		// "Close" or an unmatched label just closes the popup.
		final Button customButton = (Button) window.findViewById(R.id.customButton);

		customButton.setVisibility(View.VISIBLE);
		customButton.setText(arNotificationList.get(position)
				.getCall_to_action().toString());

		customButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customButton.getText().toString()
						.equalsIgnoreCase("Camera")) {
					// Stored synchronously under openCamera in otherSettings before the activity
					// finishes.
					sharedPreferences = getContext().getSharedPreferences(
							"otherSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedPreferencesEditors = sharedPreferences
							.edit();
					sharedPreferencesEditors.putString("openCamera", "1");
					sharedPreferencesEditors.commit();
					// finish() is called without setResult, so the caller gets RESULT_CANCELED,
					// unlike the back label, which sends RESULT_OK.
					finish();
				} else if (customButton.getText().toString()
						.equalsIgnoreCase("Rate Us")) {
					System.out.println("url link "
							+ arNotificationList.get(position)
									.getAction_value().toString());
					// action_value is opened with ACTION_VIEW, so the system picks a handler, e.g.
					// a browser for an http link.
					if (arNotificationList.get(position).getAction_value()
							.toString() != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(arNotificationList.get(position)
										.getAction_value().toString()));
						startActivity(browserIntent);
					}
				} else if (customButton.getText().toString()
						.equalsIgnoreCase("Close")) {
				} else if (customButton.getText().toString()
						.equalsIgnoreCase("Go to Link")) {
					System.out.println("url link "
							+ arNotificationList.get(position)
									.getAction_value().toString());
					if (arNotificationList.get(position).getAction_value()
							.toString() != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(arNotificationList.get(position)
										.getAction_value().toString()));
						startActivity(browserIntent);
					}

				} else if (customButton.getText().toString()
						.equalsIgnoreCase("Call")) {
					TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
					// Devices with no phone radio get a toast instead of a call.
					if (telephonyManager .getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

						Toast.makeText(getContext(), "You Can't Call.",
								Toast.LENGTH_SHORT).show();
					} else {

						System.out.println("lineNumber == "+ arNotificationList.get(position).getAction_value());

						// ACTION_CALL dials at once with "tel:" plus action_value, e.g.
						// "tel:0123", and needs the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent .setData(Uri .parse("tel:"+ arNotificationList .get(position) .getAction_value()));
						startActivity(callIntent);
					}

				}
				// Every action, Camera included, ends by dismissing the popup, which releases mp.
				introDialog.dismiss();

			}
		});
		introDialog.show();
	}

	/**
	 * show image
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	private void displayImage(final ImageView imageView,
			String imageUrl) {
		System.out.println("display imageUrl == " + imageUrl);

		// On failure the view is redrawn from the no_image drawable with the same options, before
		// the superclass callback runs.
		ImageLoader.getInstance().displayImage(imageUrl,
				imageView, defaultOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						{
							String drawable = "drawable://" + R.drawable.no_image;
							ImageLoader.getInstance().displayImage(drawable,
									imageView, defaultOptions);
						}
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}

	/**
	 * get context
	 * 
	 * @return
	 */
	protected Context getContext() {
		// Used from anonymous listeners and the inner task, where `this` is not the activity.
		return MediaList.this;
	}

	/**
	 * Retrieve Manual Notification Using Asynctask
	 * 
	 */
	private class AsyncTaskretrieveManualNotification extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Offline shows an alert instead of a progress dialog, but the task still goes on to
			// doInBackground and onPostExecute.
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
			// Runs off the UI thread; the service call's return value is the response handed to
			// onPostExecute.
			SharedPreferences sharedPreferences = getContext()
					.getSharedPreferences("user_details", Context.MODE_PRIVATE);
			userId = sharedPreferences.getString(Constant.USERID, "");
			String response = Services.retrieveManualNotification(getContext(),
					userId, COMPNY_ID, pushId);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			System.out.println("response === " + response);

			// The progress dialog is dismissed before parsing, even when offline and none was
			// shown.
			BudLightUtils.dimissProgress();
			retrieveManualNotificationDetails(response);

		}

	}
}
