/*
 * Fetches the past winners for one fixed company and event from the backend on a background task,
 * then builds a tiled photo gallery of them, entirely in code, inside a scrolling container.
 * onCreate records the screen width, wires the back control and starts the fetch. The task's
 * result goes to parsePastWinnersResponse, which fills pastWinnersArrayList and hands off to
 * getTotalRawCount. getTotalRawCount calls the three tile builders in a fixed pattern, and they
 * share currentCounter as a cursor into the list: each builder reads the winner at the cursor and
 * then advances it, so they must run in order on the UI thread. Every tile stores its list index
 * as its tag, so a tap opens the shared-media screen for that winner.
 */
package com.ellenex.budlightliving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.custom.MagicTextView;
import com.ellenex.budlightliving.objects.PastWinnersDetailsObject;
import com.ellenex.budlightliving.services.Services;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the winner list and the layout cursor as instance state, so each new instance fetches
 * again and rebuilds from index zero.
 */
public class PastWinnersListActivity extends Activity {

	private LinearLayout pastWinnersScrolingLinearLayout;
	private TextView backTextview;
	private SharedPreferences userDetailsSharedPreference;
	private String userId;
	private static final String USER_DATAILS = "user_details";
	private ArrayList<PastWinnersDetailsObject> pastWinnersArrayList;
	/**
	 * Index of the next winner to lay out. Each tile builder reads the entry at this index and
	 * then increments it, so after a full layout it equals the list size.
	 */
	private int currentCounter = 0;
	/**
	 * Used only to decide how many passes getTotalRawCount makes. A full pass lays out six
	 * winners, so ceil(size / 4) passes always cover the list.
	 */
	private static final int TOTAL_ROWS_IN_ONE_SECTION = 4;
	// THIS CLASS IS USED TO CONFIGURATION FOR DISPLAY IMAGE LOAD LIBRARY
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Screen width in pixels, set in onCreate before any tile is built, and every tile size
	 * derives from it. For example, a 1080-pixel screen gives 540-pixel-high single and paired
	 * rows and a 1080-pixel-high three-item block.
	 */
	private int totalWidth;
	/**
	 * Width and height of each arrow button, in raw pixels rather than density-independent units.
	 */
	private int imgHeight = 50;
	private int imgWidth = 50;
	/**
	 * These three fixed strings go with the stored user id to Services.retrievePastWinners as
	 * request values.
	 */
	private String COMPANY_ID = "1";
	private String DEVICE_ID = "Motarolla";
	private String EVENT_ID = "eventId";
	/**
	 * Passed to setTextSize in setTextView before the font helper is applied to the same view.
	 */
	private int winnerNameTextSize= 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_past_winners_list);
		// Width is read here so that it is set before the fetch starts, and therefore before any
		// tile is sized from it.
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		totalWidth = metrics.widthPixels;
		initializeDetails();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Looks the root container up again by id and passes it to the helper after the superclass
		// teardown.
		BudLightUtils.unbindDrawables(findViewById(R.id.pastWinnersScrolingLinearLayout));
		System.gc();
	}

	// THIS METHOD IS USED TO GET ACTIVITY CONTEXT
	protected Context getContext() {
		// Returns the activity itself, so the task and the anonymous listeners get the outer
		// instance rather than their own this.
		return PastWinnersListActivity.this;
	}
	/**
	 * Common Method for Initialization parameter
	 */
	@SuppressLint("NewApi")
	private void initializeDetails() {

		// initialize image loader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).defaultDisplayImageOptions(defaultOptions).build();
		// The shared loader must be initialised before displayImage is called. Doing it here,
		// before the fetch starts, means it is ready when the tiles are built.
		ImageLoader.getInstance().init(config);

		// LINK UI COMPONENT REFERENCE.
		pastWinnersScrolingLinearLayout = (LinearLayout) findViewById(R.id.pastWinnersScrolingLinearLayout);
		backTextview = (TextView) findViewById(R.id.backTextview);

		// SET ON CLICK LISTENER TO COMPONENTS
		backTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back control only closes this screen; nothing else is saved or cleared.
				finish();
			}
		});
		// The fetch starts last, so the container field is already assigned when the results
		// arrive and tiles are added to it.
		getPastWinnerDetail();
	}

	private void getPastWinnerDetail() {
		// Reads the user id from private preferences. A missing id comes back as an empty string
		// and is still sent in the request.
		userDetailsSharedPreference = getContext().getSharedPreferences(USER_DATAILS, Context.MODE_PRIVATE);
		userId = userDetailsSharedPreference.getString(Constant.USERID, "");
		System.out.println("userId == " + userId);
		AsyncTaskShowPastWinnersList showPastWinnerTask = new AsyncTaskShowPastWinnersList();
		// An AsyncTask instance can be executed only once, so a new one is created for each fetch.
		showPastWinnerTask.execute();
	}

	/**
	 * Runs the network call off the UI thread and hands the raw response string back to the UI
	 * thread for parsing and view building.
	 */
	private class AsyncTaskShowPastWinnersList extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking progress dialog is shown before the request starts. It is dismissed in
			// onPostExecute whatever the outcome.
			BudLightUtils.showProgress(getContext(), "", "Please wait..");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread. A null or empty result is allowed and is handled by the
			// parser.
			String response = Services.retrievePastWinners(getContext(), COMPANY_ID, userId, DEVICE_ID, EVENT_ID);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			System.out.println("response === " + response);
			// Dismissed before parsing, so the dialog closes even when the response yields nothing
			// to draw.
			BudLightUtils.dimissProgress();
			// Parsing and tile building happen here on the UI thread, which is required because
			// the tiles are added to the live view hierarchy.
			parsePastWinnersResponse(response);
		}
	}

	/**
	 * get active past winners details
	 * 
	 * @param response
	 */
	public void parsePastWinnersResponse(String response) {
		Log.d("result " + response, response);
		// A null or empty response draws nothing and shows no message.
		if (response != null && !response.equals("")) {
			try {
				JSONObject jsonobj = new JSONObject(response);
				// The expected shape is an object whose result field equals the success value
				// (case ignored), holding a response object with a flag of "true" and a data array
				// of winners.
				if (jsonobj.has(Constant.RESULT) && jsonobj.getString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS)) {
					if (jsonobj.has(Constant.RESPONSE)) {
						JSONObject flagObject = jsonobj.getJSONObject(Constant.RESPONSE);
						// getString throws if the flag key is absent; that exception ends in the
						// catch below.
						if (flagObject.getString(Constant.FLAG).equalsIgnoreCase("true")) {
							JSONArray pastWinnersArray = flagObject.getJSONArray(Constant.DATA);
							// convert json array to array list using gson
							// library
							JsonElement json = new JsonParser().parse(pastWinnersArray.toString());
							// The TypeToken keeps the generic element type, which a plain List
							// class literal cannot express, so Gson builds
							// PastWinnersDetailsObject entries.
							Type type = new TypeToken<List<PastWinnersDetailsObject>>() {
							}.getType();
							// The org.json array is turned back into text and reparsed by Gson.
							// The list is assigned here and is not replaced afterwards, so tile
							// tags keep pointing at the right entries.
							pastWinnersArrayList = new Gson().fromJson(json, type);
							System.out.println("0000 == " + pastWinnersArrayList.size());
							System.out.println("1111 == " + pastWinnersArrayList);
							// Layout starts only on success. Any other result leaves the container
							// empty.
							getTotalRawCount();
						} else {
							System.out.println("false");
							// Dismissed again on this branch; onPostExecute has already dismissed
							// the same dialog once.
							BudLightUtils.dimissProgress();
						}

					}
				}
			} catch (Exception e) {
				// Any failure is only printed. This includes JSON errors and errors thrown while
				// building tiles, such as a null user name, because getTotalRawCount runs inside
				// this try. The gallery may be empty or partly built.
				e.printStackTrace();
			}
		}
	}

	/**
	 * get total number of row and number of images in one row
	 */
	private void getTotalRawCount() {
		System.out.println("count");
		int totalRow;
		int remainRow;
		// An empty list builds nothing.
		if (pastWinnersArrayList.size() != 0) {
			// Rounds up. For example, 7 winners give 7 / 4 = 1 remainder 3, so totalRow becomes 2.
			totalRow = pastWinnersArrayList.size() / TOTAL_ROWS_IN_ONE_SECTION;
			remainRow = pastWinnersArrayList.size() % TOTAL_ROWS_IN_ONE_SECTION;

			if (remainRow > 0) {
				++totalRow;
			}
			// Each pass lays out a single row, then a three-item block, then a two-item row, and
			// stops early at the tail. Trace for 7 winners: single (cursor 1), three (4), two (6);
			// next pass, single (7), then the remaining count is 0, so it stops.
			for (int i = 0; i < totalRow; i++) {
				// Guards the case where an earlier pass used up the list exactly; for 6 winners,
				// the second pass ends here.
				if (currentCounter < pastWinnersArrayList.size()) {
					singleImage();
				} else {
					break;
				}

				// The remaining count after the single row decides the tail. For 3 winners, 2
				// remain, so a two-item row closes the layout.
				if (currentCounter == pastWinnersArrayList.size()) {
					break;

				} else if ((pastWinnersArrayList.size() - currentCounter) == 1) {
					singleImage();
					break;
				} else if ((pastWinnersArrayList.size() - currentCounter) == 2) {
					twoImage();
					break;
				} else {
					// Three or more remain, so the tall three-item block follows.
					threeImage();
				}

				// After the block, one leftover gets a single row. Two or more get a paired row
				// and the pass continues. For 5 winners, 1 remains after the block, so a single
				// row ends the gallery.
				if (currentCounter == pastWinnersArrayList.size()) {
					break;
				} else if ((pastWinnersArrayList.size() - currentCounter) == 1) {
					singleImage();
				} else {
					twoImage();

				}

			}
			// Reached only for a non-empty list. The dialog was already dismissed in
			// onPostExecute.
			BudLightUtils.dimissProgress();
		}

	}

	/**
	 * create image layout and add in main linear layout
	 */
	private void singleImage() {
		// Builds one full-width tile, half the screen width in height, for the winner at the
		// cursor. A translucent overlay holding the name, prize and arrow sits over the photo.
		System.out.println("1");
		RelativeLayout layout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth / 2);
		layout.setLayoutParams(relativeLayoutParams);
		// IMAGE COMPONENT
		ImageView firstImageView = new ImageView(getContext());
		LinearLayout.LayoutParams winnerImageViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth / 2);
		firstImageView.setLayoutParams(winnerImageViewParam);
		firstImageView.setAdjustViewBounds(true);
		firstImageView.setScaleType(ScaleType.CENTER_CROP);

		// PROGRESSBAR
		ProgressBar progressBar = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarParams);
		// The spinner is centred at 100 by 100 pixels. These RelativeLayout params are the ones
		// used when it is added below.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The cursor is read here, before the increment at the end of the method.
		String imageUrl = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl, firstImageView, progressBar);

		// LINEAR LAYOUT
		LinearLayout linearLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams winnerLNParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth / 2);
		linearLayout.setLayoutParams(winnerLNParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The overlay covers the whole tile, so the translucent colour tints the entire photo.
		linearLayout.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));
		linearLayout.setGravity(Gravity.CENTER);

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER);

		// CREATE TEXTVIEW FOR DISPLAY USER NAME
		final MagicTextView nameView = new MagicTextView(getContext());

		// CREATE TEXTVIEW FOR DISPLAY BEER PRIZE NAME
		final TextView prizeView = new TextView(getContext());


		// SET USER NAME AND PRIZE NAME
		setTextView(nameView, prizeView, currentCounter);

		Button arrowButton = new Button(getContext());
		// The arrow is sized from imgWidth and imgHeight and sits to the right of the text column,
		// which takes the remaining width through weight 1.
		arrowButton.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton.setPadding(5, 40, 0, 0);
		arrowButton.setBackgroundResource(R.drawable.ui_aerrow);

		textLayout.addView(nameView);

		textLayout.addView(prizeView);

		// ADD ALL UPPER VIEWS TO LINEAR LAYOUT
		linearLayout.addView(textLayout);

		linearLayout.addView(arrowButton);

		// ADD IMAGEVIEW AND PROGRESSBAR TO MAIN RELATIVE LAYOUT
		layout.addView(firstImageView);
		// The order of adding sets the drawing order: photo at the bottom, spinner above it,
		// overlay on top.
		layout.addView(progressBar, layoutParams);

		// ADD LINEAR LAYOUT CONTAIN BUTTON AND TEXTVIEW TO MAIN RELATIVE LAYOUT
		layout.addView(linearLayout);

		// The tag stores the index as text at build time, because currentCounter moves on before
		// any tap happens.
		layout.setTag(currentCounter + "");
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});
		// The tile is added to the container before the cursor advances, so the container's
		// children follow list order.
		pastWinnersScrolingLinearLayout.addView(layout);
		currentCounter++;
	}

	/**
	 *set username and beername to textview
	 *
	 */
	private void setTextView(MagicTextView nameMagicTextview, TextView prizeTextView, int currentCounter) {
		// SET LAYOUT PARAMS TO USER NAME TEXT VIEW
		nameMagicTextview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// SET TEXT COLOR TO USER NAME TEXT VIEW
		nameMagicTextview.setTextColor(getResources().getColor(android.R.color.transparent));

		// SET TEXT SIZE AND STROKE
		nameMagicTextview.setTextSize(winnerNameTextSize);
		// The name's text colour was set to transparent above, so how visible it is depends on the
		// stroke MagicTextView draws with this colour.
		nameMagicTextview.setStroke(1, getResources().getColor(R.color.text_shadow_color));

		// SET USER NAME (WITHOUT THE LAST WORD) TO TEXTVIEW
		String upperCaseName = pastWinnersArrayList.get(currentCounter).getUserName().toString().toUpperCase();
		// Drops the last word of the upper-cased name: "FIRST MIDDLE LAST" becomes "FIRST MIDDLE",
		// and a name with no space is shown whole.
		int lastSpace = upperCaseName.lastIndexOf(" ");
		String username = lastSpace >= 0 ? upperCaseName.substring(0, lastSpace) : upperCaseName;
		nameMagicTextview.setText(username);
		

		// SET LAYOUT PARAMS TO PRIZE NAME TEXT VIEW
		prizeTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// SET TEXT COLOR TO PRIZE NAME TEXTVIEW
		prizeTextView.setTextColor(Color.WHITE);

		// SET PRIZE NAME TO TEXT VIEW
		prizeTextView.setText(pastWinnersArrayList.get(currentCounter).getPrize().toString());

		// SET DIN N XT LT PRO MEDIUM FONT STYLE
		BudLightUtils.setFontStyleDinNextLTProMedium(getContext(), nameMagicTextview, 20.0f);
		// The font helper receives 20 for the name and 12 for the prize after the sizes set above.
		BudLightUtils.setFontStyleDinNextLTProMedium(getContext(), prizeTextView, 12.0f);
	}
	// TWO IMAGE IN ONE ROW
	private void twoImage() {
		// Builds one row of two half-width tiles, each half the screen width square, for the
		// winner at the cursor and the next one.
		System.out.println("2");
		// CREATE LINEAR LAYOUT AND PROVIDING ALL PROPERTY TO ADD IMAGES AND
		// DETAILS
		LinearLayout rowLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth / 2);
		rowLayout.setLayoutParams(rowLayoutParams);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout layout = new RelativeLayout(getContext());
		// Both halves carry weight 1, so they share the row equally.
		layout.setLayoutParams(new LinearLayout.LayoutParams(totalWidth / 2, totalWidth / 2, 1));

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER);
		// Unlike singleImage, here the overlay also holds the arrow, stacked under the name and
		// prize.
		textLayout.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));

		ImageView firstImageView = new ImageView(getContext());
		LinearLayout.LayoutParams fistImageViewParams = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth / 2);
		firstImageView.setLayoutParams(fistImageViewParams);
		firstImageView.setAdjustViewBounds(true);
		firstImageView.setScaleType(ScaleType.CENTER_CROP);

		// PROGRESSBAR
		ProgressBar progressBar = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		String imageUrl = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl, firstImageView, progressBar);

		 MagicTextView nameView = new MagicTextView(getContext());
		 TextView prizeView = new TextView(getContext());
		 setTextView(nameView, prizeView, currentCounter);

		Button arrowButton = new Button(getContext());

		arrowButton.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton.setPadding(0, 40, 0, 0);

		arrowButton.setBackgroundResource(R.drawable.ui_aerrow);

		// Tag captured before the increment below, so the first tile keeps its own index.
		layout.setTag(currentCounter + "");
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});
		textLayout.addView(nameView);

		textLayout.addView(prizeView);

		textLayout.addView(arrowButton);
		layout.addView(firstImageView);
		layout.addView(progressBar, layoutParams);
		layout.addView(textLayout);

		// Advancing here makes the second tile read the next winner; getTotalRawCount only calls
		// this method when at least two remain.
		currentCounter++;

		RelativeLayout layout2 = new RelativeLayout(getContext());
		LinearLayout.LayoutParams relativeLayoutParams2 = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth / 2, 1);
		layout2.setLayoutParams(relativeLayoutParams2);

		ImageView secondImageView = new ImageView(getContext());
		LinearLayout.LayoutParams secondImageViewParam = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth / 2);
		secondImageView.setAdjustViewBounds(true);
		secondImageView.setLayoutParams(secondImageViewParam);
		secondImageView.setScaleType(ScaleType.CENTER_CROP);

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout2 = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textLayout2.setLayoutParams(textLayoutParams2);
		textLayout2.setOrientation(LinearLayout.VERTICAL);
		textLayout2.setGravity(Gravity.CENTER);
		textLayout2.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));

		// PROGRESSBAR
		ProgressBar progressBar2 = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar2.setLayoutParams(progressBarParams2);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(100, 100);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		String imageUrl2 = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl2, secondImageView, progressBar2);

		// The name and prize variables are reused for fresh views, because the first pair is
		// already attached to the first tile.
		nameView = new MagicTextView(getContext());
		prizeView = new TextView(getContext());
		setTextView(nameView, prizeView, currentCounter);

		Button arrowButton2 = new Button(getContext());

		arrowButton2.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton2.setPadding(0, 40, 0, 0);

		arrowButton2.setBackgroundResource(R.drawable.ui_aerrow);

		textLayout2.addView(nameView);
		textLayout2.addView(prizeView);
		textLayout2.addView(arrowButton2);
		layout2.addView(secondImageView);
		layout2.addView(progressBar2, layoutParams2);
		layout2.addView(textLayout2);

		// This tag holds the second index, one more than the first tile's.
		layout2.setTag(currentCounter + "");
		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});
		rowLayout.addView(layout);
		rowLayout.addView(layout2);

		pastWinnersScrolingLinearLayout.addView(rowLayout);
		// After both tiles the cursor has moved by two.
		currentCounter++;
	}

	/**
	 * Three image in one row
	 */
	private void threeImage() {
		// Builds a block as tall as the screen is wide. The left column stacks two tiles and the
		// right column holds one tall tile, covering three winners from the cursor onward.
		System.out.println("3");

		// CREATE LINEAR LAYOUT AND PROVIDING ALL PROPERTY TO ADD IMAGES AND
		// DETAILS
		LinearLayout rowLayout = new LinearLayout(getContext());
		// The row is totalWidth pixels high, for example 1080 on a 1080-pixel screen, twice the
		// height of the other row types.
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth);
		rowLayout.setLayoutParams(rowLayoutParams);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The left column and the tall tile each carry weight 1, so the block splits evenly into
		// two columns.
		LinearLayout columnLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth, 1);
		columnLayout.setLayoutParams(columnLayoutParams);
		columnLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout layout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, totalWidth, 1);
		layout.setLayoutParams(relativeLayoutParams);

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));

		ImageView firstImageView = new ImageView(getContext());
		LinearLayout.LayoutParams fistImageViewParams = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth);
		firstImageView.setLayoutParams(fistImageViewParams);
		firstImageView.setAdjustViewBounds(true);
		firstImageView.setScaleType(ScaleType.CENTER_CROP);

		// PROGRESSBAR
		ProgressBar progressBar = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		String imageUrl = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl, firstImageView, progressBar);

		MagicTextView nameView = new MagicTextView(getContext());
		TextView prizeView = new TextView(getContext());
		setTextView(nameView, prizeView, currentCounter);
		

		Button arrowButton = new Button(getContext());

		arrowButton.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton.setPadding(0, 40, 0, 0);

		arrowButton.setBackgroundResource(R.drawable.ui_aerrow);

		textLayout.addView(nameView);
		textLayout.addView(prizeView);
		textLayout.addView(arrowButton);
		layout.addView(firstImageView);
		layout.addView(progressBar, layoutParams);
		layout.addView(textLayout);

		// Tag for the top-left tile, taken before the cursor advances.
		layout.setTag(currentCounter + "");
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});
		// First advance; the lower-left tile below reads the next winner.
		currentCounter++;

		// SECOND ITEM OF FIRST COLUMN

		RelativeLayout layout2 = new RelativeLayout(getContext());
		// Given the same height and weight as the first tile, so both share the column's height.
		LinearLayout.LayoutParams relativeLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, totalWidth, 1);
		layout2.setLayoutParams(relativeLayoutParams2);

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout2 = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textLayout2.setLayoutParams(textLayoutParams2);
		textLayout2.setOrientation(LinearLayout.VERTICAL);
		textLayout2.setGravity(Gravity.CENTER);
		textLayout2.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));

		ImageView secondImageView = new ImageView(getContext());
		LinearLayout.LayoutParams secondImageViewParams = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth);
		secondImageView.setLayoutParams(secondImageViewParams);
		secondImageView.setAdjustViewBounds(true);
		secondImageView.setScaleType(ScaleType.CENTER_CROP);

		// PROGRESSBAR
		ProgressBar progressBar2 = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar2.setLayoutParams(progressBarParams2);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(100, 100);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		String imageUrl2 = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl2, secondImageView, progressBar2);

		 nameView = new MagicTextView(getContext());
		 prizeView = new TextView(getContext());
		setTextView(nameView, prizeView, currentCounter);
		
		Button arrowButton2 = new Button(getContext());

		arrowButton2.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton2.setPadding(0, 40, 0, 0);

		arrowButton2.setBackgroundResource(R.drawable.ui_aerrow);

		textLayout2.addView(nameView);
		textLayout2.addView(prizeView);
		textLayout2.addView(arrowButton2);
		layout2.addView(secondImageView);
		layout2.addView(progressBar2, layoutParams2);
		layout2.addView(textLayout2);

		layout2.setTag(currentCounter + "");
		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});
		// Second advance; the tall tile reads the third winner.
		currentCounter++;

		// ADD BOTH ITEMS TO FIRST COLUMN
		columnLayout.addView(layout);
		// The column is filled in list order, upper tile first.
		columnLayout.addView(layout2);

		// SECOND COLUMN WITH ONE TALL ITEM
		RelativeLayout layout3 = new RelativeLayout(getContext());
		// The right-hand tall tile; getTotalRawCount only calls this method when at least three
		// winners remain.
		LinearLayout.LayoutParams relativeLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalWidth, 1);
		layout3.setLayoutParams(relativeLayoutParams3);
		ImageView thirdImageView = new ImageView(getContext());
		LinearLayout.LayoutParams thirdImageViewParams = new LinearLayout.LayoutParams(totalWidth / 2, totalWidth);
		thirdImageView.setLayoutParams(thirdImageViewParams);
		thirdImageView.setAdjustViewBounds(true);
		thirdImageView.setScaleType(ScaleType.CENTER_CROP);

		// PROGRESSBAR
		ProgressBar progressBar3 = new ProgressBar(getContext());
		LinearLayout.LayoutParams progressBarParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar3.setLayoutParams(progressBarParams3);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(100, 100);
		layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		String imageUrl3 = pastWinnersArrayList.get(currentCounter).getPhoto();
		displayImage(imageUrl3, thirdImageView, progressBar3);

		// LINEAR LAYOUT TO HOLD TEXT VIEW
		LinearLayout textLayout3 = new LinearLayout(getContext());
		LinearLayout.LayoutParams textLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textLayout3.setLayoutParams(textLayoutParams3);
		textLayout3.setOrientation(LinearLayout.VERTICAL);
		textLayout3.setGravity(Gravity.CENTER);
		textLayout3.setBackgroundColor(getResources().getColor(R.color.shadow_transprent));

	
		 nameView = new MagicTextView(getContext());
		 prizeView = new TextView(getContext());
		setTextView(nameView, prizeView, currentCounter);

		Button arrowButton3 = new Button(getContext());

		arrowButton3.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

		arrowButton3.setPadding(0, 40, 0, 0);

		arrowButton3.setBackgroundResource(R.drawable.ui_aerrow);

		textLayout3.addView(nameView);

		textLayout3.addView(prizeView);
		textLayout3.addView(arrowButton3);

		layout3.addView(thirdImageView);
		layout3.addView(progressBar3, layoutParams3);
		layout3.addView(textLayout3);

		// The tag holds the third winner's index.
		layout3.setTag(currentCounter + "");
		layout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentCounterId = v.getTag().toString();
				openWinnerSharedMedias(currentCounterId);
			}
		});

		// The column and the tall tile make up the two halves of the block.
		rowLayout.addView(columnLayout);
		rowLayout.addView(layout3);

		pastWinnersScrolingLinearLayout.addView(rowLayout);

		// After the block the cursor has moved by three in total.
		currentCounter++;

	}

	/**
	 * Method to load the image into the image view, showing the progress bar while loading
	 */
	private void displayImage(final String imageUrl, final ImageView winnerImageView, final ProgressBar progressBar) {
		// Uses the same options as the loader default, cached in memory and on disk, so a repeated
		// URL can be served from the cache.
		ImageLoader.getInstance().displayImage(imageUrl, winnerImageView, defaultOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each tile has its own spinner, so the listener only toggles the one
						// passed in.
						progressBar.setVisibility(View.VISIBLE);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						try {
							// Hides the spinner once the bitmap is in place; any exception is only
							// printed.
							progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load also hides the spinner, and the image view keeps whatever
						// it had before.
						progressBar.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}

	// OPEN SHARED MEDIAS OF THE SELECTED WINNER
	protected void openWinnerSharedMedias(String currentCounterId) {
		// Parses the tile's tag back into a list index and forwards that winner's user id, event
		// id and full user name to the shared-media screen.
		Intent intent = new Intent(getContext(), PastWinnerSharedMediasActivity.class);
		// The index is parsed three times, once per extra; all three calls read the same list
		// entry.
		intent.putExtra(Constant.USERID, pastWinnersArrayList.get(Integer.parseInt(currentCounterId)).getUserId());
		intent.putExtra(Constant.EVENT_ID, pastWinnersArrayList.get(Integer.parseInt(currentCounterId)).getEventId());
		intent.putExtra(Constant.USERNAME, pastWinnersArrayList.get(Integer.parseInt(currentCounterId)).getUserName());
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; it is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the tracking session that onStart began.
		EasyTracker.getInstance(this).activityStop(this);
	}
}
