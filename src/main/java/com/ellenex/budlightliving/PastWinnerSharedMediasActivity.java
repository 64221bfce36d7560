/*
 * Shows a past winner's shared photos and videos as a tiled grid and opens each one full screen
 * when tapped. onCreate reads the user id, event id and user name from the starting intent and
 * sets up the image loader. An AsyncTask then fetches the media list off the main thread and
 * returns the JSON reply to the UI thread for parsing. The grid builder walks the parsed list with
 * the shared currentCounter, laying out one full-width tile and then a row of two half-width
 * tiles. Each tile's click overlay carries its list index as a tag, which the handlers turn back
 * into an item to start the video player or the photo viewer.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.objects.PastWinnersSharedMadiasDetailsObject;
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

/*
 * Show the List of Shared Photo/Video 
 * Display the shared photo/video
 * Play the video
 */
public class PastWinnerSharedMediasActivity extends Activity {
	/**
	 * Container in the inflated layout that receives every row block built by
	 * showSharedMediasList.
	 */
	private LinearLayout pastWinnersSharedMediasScrollLinearLayout;
	/**
	 * Items parsed from the server's DATA array; a tile's tag is an index into this list, so click
	 * handlers depend on it staying in the order the tiles were built.
	 */
	private ArrayList<PastWinnersSharedMadiasDetailsObject> pastWinnersSharedMadiasArrayList;
	/**
	 * Used only as the divisor when showSharedMediasList sizes its loop: with 7 items, 7/2 + 7%2
	 * gives 4 passes.
	 */
	private static final int TOTAL_ROWS_IN_ONE_SECTION=2;
	/**
	 * Reassigned on each pass of the grid loop to the vertical block that holds that pass's tiles.
	 */
	private LinearLayout mainLayout;
	/**
	 * Index of the next item to lay out. It is shared by every pass of the grid loop and is never
	 * reset, so the grid is built once per activity.
	 */
	private int currentCounter=0;
	private TextView backTextView;
	private TextView textNoDataFoundTextView;
	private LinearLayout noMediaLinearLayout;
	private TextView userNameText;
	/**
	 * Holds "-1" until checkPreviousVisibility first runs; after that it holds a view id, stored
	 * as text.
	 */
	private String previousClickedViewTag="-1";
    /**
     * Screen width in pixels. It is used as the height of a full-width tile so that tile is
     * square, and halved for the two-across tiles.
     */
    private int totalWidth ;
    private String USER_ID;
    private String COMPANY_ID="1";
    private String DEVICE_ID="android";
    private String eventId;
    
    /**
     * Caches images in memory and on disk. It is both the loader's default and the options passed
     * on each displayImage call, so re-scrolling or re-opening reuses fetched bitmaps.
     */
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_past_winner_shared_medias);
		// for google Conversion Tracking
		AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
				"YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
		
		// Everything after the layout is set up here, so the view lookups inside it find the
		// inflated views.
		initializeDetails();
	}
	
	/**
	 * Returns the activity itself, so dialogs, views and the progress helper get an activity
	 * context rather than the application context.
	 */
	private Context getContext() {
		return PastWinnerSharedMediasActivity.this;
	}

	private void initializeDetails() {
		
         // The width is read once here. A later size change does not resize tiles that are already
         // built.
         DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

	     // get the width
	     int width = metrics.widthPixels;
		totalWidth = width;
		
		// Initialize the views
        pastWinnersSharedMediasScrollLinearLayout = (LinearLayout)findViewById(R.id.pastWinnersSharedMediasScrollLinearLayout);
        textNoDataFoundTextView=(TextView)findViewById(R.id.textNoDataFoundTextView);
        noMediaLinearLayout = (LinearLayout) findViewById(R.id.noMediaLinearLayout);
        userNameText =(TextView)findViewById(R.id.userNameTextview);
        // The starting intent must carry an extras bundle, or this lookup fails before any view is
        // filled in; a missing name key falls back to an empty string.
        String username = getIntent().getExtras().getString(Constant.USERNAME, "").toString();
        // drop the last word of the user name, if there is more than one
        int lastSpace = username.lastIndexOf(' ');
        String name = lastSpace >= 0 ? username.substring(0, lastSpace) : username;
        // The shown, upper-cased text is what later gets passed on to the viewer activities, not
        // the raw extra.
        userNameText.setText(name.toString().toUpperCase());
        
        backTextView=(TextView)findViewById(R.id.backTextview);
        
        // for image loader
        ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(PastWinnerSharedMediasActivity.this)
        .defaultDisplayImageOptions(defaultOptions).build();
        // The loader must be set up before the fetch below, because parsing its reply calls
        // displayImage through the shared ImageLoader instance.
        ImageLoader.getInstance().init(configuration);
        
        // get User id from the previous activity
        USER_ID=getIntent().getExtras().getString(Constant.USERID, "");
        System.out.println("USER_ID == "+USER_ID);
        
        // get the event id from previous activity
        eventId = getIntent().getExtras().getString(Constant.EVENT_ID, "");
		System.out.println("EVENT_ID == "+eventId);
        
        // get the past winner shared medias form server
        getPastWinnerSharedMediasDetail();
        
        // set the OnCLick Listener's to the views
        OnClickMethods();
        
	}
	
	private void OnClickMethods() {
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * Each call starts a new task, and each completed task runs the parser and grid builder on the
	 * UI thread.
	 */
	private void getPastWinnerSharedMediasDetail() {
		// get the past winners shared medias 
		AsyncTaskShowPastWinnersSharedMadiasList showPastWinnerSharedMadiasTask=new AsyncTaskShowPastWinnersSharedMadiasList();
		showPastWinnerSharedMadiasTask.execute();
	}
	
	/**
	 * Three stages: a progress dialog is shown on the UI thread, the network call runs on a worker
	 * thread, and the dialog is dismissed and the reply parsed back on the UI thread.
	 */
	private class AsyncTaskShowPastWinnersSharedMadiasList extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BudLightUtils.showProgress(getContext(), "Please wait....", "Retrieving past winners");
		}
		@Override
		protected String doInBackground(Void... params) {
			System.out.println("eventId == "+eventId);
			Log.e("eventId", "eventId == "+eventId);
			// The call blocks, which is why it sits in doInBackground. It passes the user and
			// event ids, COMPANY_ID, DEVICE_ID and fixed literal arguments, and returns the raw
			// reply text.
			String response=Services.retrievePastWinnersSharedMadias(getContext(), USER_ID, COMPANY_ID, "0", "-1", DEVICE_ID, eventId, "0");
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			// The dialog is dismissed before parsing, so it closes even when the reply is empty or
			// fails to parse.
			BudLightUtils.dimissProgress();
			System.out.println("response === "+response);
			parsePastWinnersSharedMadiasResponse(response);
		}
		
	}
	
	/**
	 * Expects a JSON object whose RESULT equals SUCCESS (ignoring case) and whose RESPONSE object
	 * has FLAG "true" and a DATA array. A null or empty reply, another RESULT, or a FLAG other
	 * than "true" leaves the screen unchanged.
	 */
	public void parsePastWinnersSharedMadiasResponse(String response) {
		if(response!=null && !response.equals("")){
			try {
				JSONObject jsonobj = new JSONObject(response);
						if (jsonobj.has(Constant.RESULT) && jsonobj.getString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS)) {
							if (jsonobj.has(Constant.RESPONSE)) {
									JSONObject flagObject = jsonobj.getJSONObject(Constant.RESPONSE);
									if(flagObject.getString(Constant.FLAG).equalsIgnoreCase("true")){
										try {
											// A missing DATA key or a malformed entry throws here
											// or inside Gson. The inner catch below then shows the
											// no-media panel and its message.
											JSONArray pastWinnersSharedMadiasArray = flagObject.getJSONArray(Constant.DATA);
											JsonElement json = new JsonParser().parse(pastWinnersSharedMadiasArray.toString());
											// The anonymous TypeToken subclass keeps the generic
											// element type at runtime, so Gson builds detail
											// objects instead of plain maps.
											Type type = new TypeToken<List<PastWinnersSharedMadiasDetailsObject>>() {
											}.getType();
											// Gson reads the DATA array into a list of detail
											// objects.
											pastWinnersSharedMadiasArrayList =  new Gson().fromJson(json, type);
											System.out.println("0000 == "+pastWinnersSharedMadiasArrayList.size());
											// An empty list skips the grid builder, so no tiles
											// are added and no message is shown.
											if(pastWinnersSharedMadiasArrayList.size()!=0&& pastWinnersSharedMadiasArrayList.size()>0){
												showSharedMediasList();
											}
											 
										} catch (Exception e) {
											noMediaLinearLayout.setVisibility(View.VISIBLE);
											textNoDataFoundTextView.setText("The user has not shared any pictures yet.");
										}
									}else{
										System.out.println("false");
									}
							}
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lays items out in a repeating three-item block: one full-width square tile, then a row of
	 * two half-width tiles. For 5 items the first pass places item 0, then items 1 and 2; the
	 * second pass places item 3, then item 4 alone in the half-width row.
	 */
	private void showSharedMediasList() {
		// The loop bound is ceil(size/2), which is at least the ceil(size/3) passes actually
		// needed. The counter checks inside the loop end it early.
		int totalRows = pastWinnersSharedMadiasArrayList.size()/TOTAL_ROWS_IN_ONE_SECTION;
		int remainModulo=pastWinnersSharedMadiasArrayList.size()%TOTAL_ROWS_IN_ONE_SECTION;
		totalRows=totalRows+remainModulo;
		for (int i = 0; i < totalRows; i++) {
			mainLayout=new LinearLayout(getContext());
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			
			
			// Needed when the item count is a multiple of three. For 3 items the first pass uses
			// all of them, so the second pass must stop here before reading past the end.
			if (currentCounter == pastWinnersSharedMadiasArrayList.size()) {
				break;
			}
			
			// Sub relative layout
			final RelativeLayout subRelativeLayoutRaw1=new RelativeLayout(getContext());
			// The last argument is a layout weight of 1. The height equals the screen width, which
			// makes the tile square.
			subRelativeLayoutRaw1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth,1));
			subRelativeLayoutRaw1.setBackgroundColor(Color.TRANSPARENT);
			
			// put image
			final ImageView raw1ImageView = new ImageView(getContext());
			raw1ImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth));
			raw1ImageView.setAdjustViewBounds(true);
			raw1ImageView.setScaleType(ScaleType.CENTER_CROP);
			
			// Loader
			final ProgressBar progressBar=new ProgressBar(getContext());
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// The spinner is fixed at 100 by 100 pixels and centred over the image while it loads.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(100, 100);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			// layout on image
			final LinearLayout LinearLayoutRaw1=new LinearLayout(getContext());
			LinearLayoutRaw1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth));
			LinearLayoutRaw1.setOrientation(LinearLayout.VERTICAL);
			LinearLayoutRaw1.setGravity(Gravity.CENTER);
			LinearLayoutRaw1.setBackgroundColor(Color.TRANSPARENT);
			// The tag is the list index of the item this overlay covers. The click handler reads
			// it back as a string and parses it to find the item.
			LinearLayoutRaw1.setTag(currentCounter);
			LinearLayoutRaw1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String tagValue=v.getTag().toString();
					String categoryName;
					
					// Only these two video types count as playable; every other media type opens
					// the photo viewer.
					if ((pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/quicktime") || 
							(pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/mp4")) {
						categoryName="Play";
					}else {
						categoryName="Preview";
					}
					showMedia(tagValue,categoryName);
				}
			});
			
			final LinearLayout raw1LinearLayoutRaw1=new LinearLayout(getContext());
			raw1LinearLayoutRaw1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			raw1LinearLayoutRaw1.setOrientation(LinearLayout.HORIZONTAL);
			raw1LinearLayoutRaw1.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw1.setGravity(Gravity.RIGHT);
			
			final Button deleteButton=new Button(getContext());
			deleteButton.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
			deleteButton.setVisibility(View.GONE);
			// Tagged with the same index as the overlay, so the delete dialog gets the item's
			// position.
			deleteButton.setTag(currentCounter);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String position=v.getTag().toString();
					// ask for confirmation before deleting the media at this position
					showDeleteDialog(position,deleteButton);
				}
			});
			
			
			final LinearLayout raw1LinearLayoutRaw2=new LinearLayout(getContext());
			raw1LinearLayoutRaw2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			raw1LinearLayoutRaw2.setOrientation(LinearLayout.VERTICAL);
			raw1LinearLayoutRaw2.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw2.setGravity(Gravity.CENTER);
			
			final TextView raw1TextView1 = new TextView(getContext());
			setTextView(raw1TextView1,currentCounter);
			

			TextView raw1TextView=new TextView(getContext());
			raw1TextView.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
			// Only the same two video types get the play icon; for any other type the text view
			// stays empty, so the square only reserves space.
			if ((pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/quicktime") || 
					(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/mp4")) {
				System.out.println("video ....");
				raw1TextView.setBackgroundResource(R.drawable.icon_play);
			}else {
				raw1TextView.setText("");
			}
			
			raw1LinearLayoutRaw2.addView(raw1TextView1);
			raw1LinearLayoutRaw2.addView(raw1TextView);
			
			
			String imageUrl=pastWinnersSharedMadiasArrayList.get(currentCounter).getUrl();
			String imageUrlThumb = pastWinnersSharedMadiasArrayList.get(currentCounter).getThumb();
			// Picks the thumbnail or the full URL based on the media type and starts loading it
			// into this tile's image view.
			checkSharedMediaType(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString(), imageUrl, raw1ImageView,progressBar,imageUrlThumb);
			
			// The order of children matters: the image goes first, then the spinner, then the
			// overlay. RelativeLayout draws later children on top, so the overlay receives the
			// taps.
			raw1LinearLayoutRaw1.addView(deleteButton);
			LinearLayoutRaw1.addView(raw1LinearLayoutRaw1);
			LinearLayoutRaw1.addView(raw1LinearLayoutRaw2);
			subRelativeLayoutRaw1.addView(raw1ImageView);
			subRelativeLayoutRaw1.addView(progressBar, params);
			subRelativeLayoutRaw1.addView(LinearLayoutRaw1);
			
			mainLayout.addView(subRelativeLayoutRaw1);
			// Advanced straight after the full-width tile, so the half-width tiles below read the
			// next items.
			currentCounter++;
			
			// If the full-width tile used the last item, the block is attached now. Otherwise the
			// half-width row below would read past the list.
			if (currentCounter == pastWinnersSharedMadiasArrayList.size()) {
				pastWinnersSharedMediasScrollLinearLayout.addView(mainLayout);
				break;
			}
			
			// The row is half the screen width tall; its two weighted tiles split the width
			// evenly.
			LinearLayout subLinearLayoutRaw2=new LinearLayout(getContext());
			subLinearLayoutRaw2.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					totalWidth/2));
			
			subLinearLayoutRaw2.setBackgroundColor(Color.TRANSPARENT);
			subLinearLayoutRaw2.setGravity(Gravity.CENTER);
			
			final RelativeLayout raw2Column1RelativeLayout=new RelativeLayout(getContext());
			raw2Column1RelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth/2,1));
			
			// put image
			final ImageView raw2Column1ImageView = new ImageView(getContext());
			raw2Column1ImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth/2,1));
			raw2Column1ImageView.setAdjustViewBounds(true);
			raw2Column1ImageView.setScaleType(ScaleType.CENTER_CROP);

			// Loader
			final ProgressBar progressBar1=new ProgressBar(getContext());
			progressBar1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(100, 100);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			
			// layout on image
			final LinearLayout LinearLayoutRaw2Column1=new LinearLayout(getContext());
			LinearLayoutRaw2Column1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth));
			LinearLayoutRaw2Column1.setOrientation(LinearLayout.VERTICAL);
			LinearLayoutRaw2Column1.setBackgroundColor(Color.TRANSPARENT);
			LinearLayoutRaw2Column1.setGravity(Gravity.CENTER);
			LinearLayoutRaw2Column1.setTag(currentCounter);
			LinearLayoutRaw2Column1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String tagValue=v.getTag().toString();
					String categoryName;
					if ((pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/mp4")  
							|| (pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/quicktime")) 
							{
						categoryName="Play";
					}else {
						categoryName="Preview";
					}
					showMedia(tagValue,categoryName);
				}
			});
			
			final LinearLayout raw1LinearLayoutRaw2Column1=new LinearLayout(getContext());
			raw1LinearLayoutRaw2Column1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			raw1LinearLayoutRaw2Column1.setOrientation(LinearLayout.HORIZONTAL);
			raw1LinearLayoutRaw2Column1.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw2Column1.setGravity(Gravity.RIGHT);
			
			final Button deleteButtonRaw2Column1=new Button(getContext());
			deleteButtonRaw2Column1.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
			deleteButtonRaw2Column1.setVisibility(View.GONE);
			deleteButtonRaw2Column1.setTag(currentCounter);
			deleteButtonRaw2Column1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String position=v.getTag().toString();
					// ask for confirmation before deleting the media at this position
					showDeleteDialog(position,deleteButtonRaw2Column1);
				}
			});
			
			final LinearLayout raw1LinearLayoutRaw2Column=new LinearLayout(getContext());
			raw1LinearLayoutRaw2Column.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			raw1LinearLayoutRaw2Column.setOrientation(LinearLayout.VERTICAL);
			raw1LinearLayoutRaw2Column.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw2Column.setGravity(Gravity.CENTER);
			
			final TextView raw2Column1TextView1 = new TextView(getContext());
			// setTextView has an empty body, so this label stays blank.
			setTextView(raw2Column1TextView1,currentCounter);

			TextView raw2Column1TextView=new TextView(getContext());
			raw2Column1TextView.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
			
			if ((pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/quicktime") || 
					(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/mp4")) {
				raw2Column1TextView.setBackgroundResource(R.drawable.icon_play);
			} else{
				raw2Column1TextView.setText("");
			} 
			
			
			raw1LinearLayoutRaw2Column.addView(raw2Column1TextView1);
			raw1LinearLayoutRaw2Column.addView(raw2Column1TextView);
			
			// Same thumbnail-or-full choice as for the full-width tile, applied to the first
			// half-width tile.
			String imageUrl1=pastWinnersSharedMadiasArrayList.get(currentCounter).getUrl();
			String imageUrlThumb1 = pastWinnersSharedMadiasArrayList.get(currentCounter).getThumb();
			checkSharedMediaType(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString(), imageUrl1, raw2Column1ImageView, progressBar1,imageUrlThumb1);
			
			
			// After this increment, an equal count means the left tile held the last item. The
			// branch below then assembles that tile alone and attaches the block.
			currentCounter++;
			if (currentCounter == pastWinnersSharedMadiasArrayList.size()) {
				// Repeats the left tile assembly done further down. The break means only one of
				// the two copies runs for a given tile.
				raw1LinearLayoutRaw2Column1.addView(deleteButtonRaw2Column1);
				LinearLayoutRaw2Column1.addView(raw1LinearLayoutRaw2Column1);
				LinearLayoutRaw2Column1.addView(raw1LinearLayoutRaw2Column);
				raw2Column1RelativeLayout.addView(raw2Column1ImageView);
				raw2Column1RelativeLayout.addView(progressBar1, params1);
				raw2Column1RelativeLayout.addView(LinearLayoutRaw2Column1);
				subLinearLayoutRaw2.addView(raw2Column1RelativeLayout);
				mainLayout.addView(subLinearLayoutRaw2);
				pastWinnersSharedMediasScrollLinearLayout.addView(mainLayout);
				break;
			}
			
			
			
			// Column 2
			
			final RelativeLayout raw2Column2RelativeLayout=new RelativeLayout(getContext());
			raw2Column2RelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth/2,1));
			raw2Column2RelativeLayout.setGravity(Gravity.CENTER);
			
			// put image
			final ImageView raw2Column2ImageView = new ImageView(getContext());
			raw2Column2ImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth/2,1));
			raw2Column2ImageView.setAdjustViewBounds(true);
			raw2Column2ImageView.setScaleType(ScaleType.CENTER_CROP);

			// Loader
			final ProgressBar progressBar2=new ProgressBar(getContext());
			progressBar2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(100, 100);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			
			// layout on image
			final LinearLayout LinearLayoutRaw2Column2=new LinearLayout(getContext());
			LinearLayoutRaw2Column2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalWidth));
			LinearLayoutRaw2Column2.setOrientation(LinearLayout.VERTICAL);
			LinearLayoutRaw2Column2.setBackgroundColor(Color.TRANSPARENT);
			LinearLayoutRaw2Column2.setGravity(Gravity.CENTER);
			LinearLayoutRaw2Column2.setTag(currentCounter);
			LinearLayoutRaw2Column2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String tagValue=v.getTag().toString();
					String categoryName;
					if ((pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/mp4") || 
							(pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getMedia_type().toString()).equals("video/quicktime")) {
						categoryName="Play";
					}else {
						categoryName="Preview";
					}
					showMedia(tagValue,categoryName);
				}
			});
			
			final LinearLayout raw1LinearLayoutRaw2Column2=new LinearLayout(getContext());
			raw1LinearLayoutRaw2Column2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			raw1LinearLayoutRaw2Column2.setOrientation(LinearLayout.HORIZONTAL);
			raw1LinearLayoutRaw2Column2.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw2Column2.setGravity(Gravity.RIGHT);
			
			final Button deleteButtonRaw2Column2=new Button(getContext());
			deleteButtonRaw2Column2.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
			deleteButtonRaw2Column2.setVisibility(View.GONE);
			deleteButtonRaw2Column2.setTag(currentCounter);
			deleteButtonRaw2Column2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String position=v.getTag().toString();
					// ask for confirmation before deleting the media at this position
					showDeleteDialog(position,deleteButtonRaw2Column2);
				}
			});
			
			final LinearLayout raw1LinearLayoutRaw21=new LinearLayout(getContext());
			raw1LinearLayoutRaw21.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			raw1LinearLayoutRaw21.setOrientation(LinearLayout.VERTICAL);
			raw1LinearLayoutRaw21.setBackgroundColor(Color.TRANSPARENT);
			raw1LinearLayoutRaw21.setGravity(Gravity.CENTER);
			
			final TextView raw2Column2TextView1 = new TextView(getContext());
			setTextView(raw2Column2TextView1,currentCounter);

			TextView raw2Column2TextView=new TextView(getContext());
			raw2Column2TextView.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
			
			if ((pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/quicktime") || 
					(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString()).equals("video/mp4")) {
				raw2Column2TextView.setBackgroundResource(R.drawable.icon_play);
			} else{
				raw2Column2TextView.setText("");
			} 
			
			
			raw1LinearLayoutRaw21.addView(raw2Column2TextView1);
			raw1LinearLayoutRaw21.addView(raw2Column2TextView);
			
			String imageUrl2=pastWinnersSharedMadiasArrayList.get(currentCounter).getUrl();
			String imageUrlThumb2 = pastWinnersSharedMadiasArrayList.get(currentCounter).getThumb();
			checkSharedMediaType(pastWinnersSharedMadiasArrayList.get(currentCounter).getMedia_type().toString(), imageUrl2, raw2Column2ImageView, progressBar2,imageUrlThumb2);

			
			// Reached only when both half-width tiles have items. Each tile is assembled the same
			// way as the full-width one, with the image first and the overlay on top.
			raw1LinearLayoutRaw2Column1.addView(deleteButtonRaw2Column1);
			LinearLayoutRaw2Column1.addView(raw1LinearLayoutRaw2Column1);
			LinearLayoutRaw2Column1.addView(raw1LinearLayoutRaw2Column);
			raw2Column1RelativeLayout.addView(raw2Column1ImageView);
			raw2Column1RelativeLayout.addView(progressBar1, params1);
			raw2Column1RelativeLayout.addView(LinearLayoutRaw2Column1);
			
			raw1LinearLayoutRaw2Column2.addView(deleteButtonRaw2Column2);
			LinearLayoutRaw2Column2.addView(raw1LinearLayoutRaw2Column2);
			LinearLayoutRaw2Column2.addView(raw1LinearLayoutRaw21);
			raw2Column2RelativeLayout.addView(raw2Column2ImageView);
			raw2Column2RelativeLayout.addView(progressBar2, params2);
			raw2Column2RelativeLayout.addView(LinearLayoutRaw2Column2);
			
			subLinearLayoutRaw2.addView(raw2Column1RelativeLayout);
			subLinearLayoutRaw2.addView(raw2Column2RelativeLayout);
			
			mainLayout.addView(subLinearLayoutRaw2);
			
			// The whole three-item block is attached only now, after both half-width tiles are
			// built.
			pastWinnersSharedMediasScrollLinearLayout.addView(mainLayout);
			// Moves past the right tile's item, so the next pass starts with a new full-width
			// tile.
			currentCounter++;
		}
	}

	private void setTextView(TextView textView, int position) {
		
	}
	  
	  /**
	   * Hides the view whose id was saved by the previous call, then saves clickedViewTag plus
	   * 5000 as the next one to hide. For example, passing 3 stores "5003", and the next call
	   * looks up a view with id 5003.
	   */
	  protected void checkPreviousVisibility(int clickedViewTag) {
		
		  if (!previousClickedViewTag.equalsIgnoreCase("-1")) {
			  // findViewById searches only the activity's view tree, so a view that has no such id
			  // returns null and is skipped.
			  LinearLayout previouslyClickedView=(LinearLayout) findViewById(Integer.parseInt(previousClickedViewTag));
			  if (previouslyClickedView!=null) {
				  previouslyClickedView.setVisibility(View.GONE);
			  }
		}
		previousClickedViewTag= String.valueOf(clickedViewTag+5000);
	}

	/**
	 * categoryName is "Play" or "Preview", as set by the tile click handlers. Any other value does
	 * nothing.
	 */
	protected void showMedia(String tagValue, String categoryName) {
		if (categoryName.equals("Play")) {
			System.out.println("play");
			// get the shared media video url and thumbnail from the list and pass to the SharedVideoPlayActivity, and play the video
			streamingVideo(tagValue);
			
		} else if(categoryName.equals("Preview")){
			System.out.println("image");
			// get the shared media image url and thumbnail from the list and pass to the SharedPhotoView, and display the image
			imageDisplay(tagValue);
		}
	}
	
	/**
	 * tagValue is a list index in text form. The video URL, the thumbnail and the shown user name
	 * are passed to the player activity.
	 */
	protected void streamingVideo(String tagValue) {
		Intent intent = new Intent(getContext(), SharedVideoPlayActivity.class);
		intent.putExtra(Constant.SHARED_VIDEO_URL, pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getUrl());
		intent.putExtra(Constant.SHARED_PHOTO_THUMBNAIL, pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getThumb());
		intent.putExtra(Constant.USERNAME, userNameText.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * Passes the full image URL, the thumbnail and the shown user name to the photo viewer. The
	 * zoom animation has to be set right after startActivity to apply to this transition.
	 */
	private void imageDisplay(String tagValue) {
		Intent intent = new Intent(getContext(), SharedPhotoView.class);
		intent.putExtra(Constant.SHARED_PHOTO_URL, pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getUrl());
		intent.putExtra(Constant.SHARED_PHOTO_THUMBNAIL, pastWinnersSharedMadiasArrayList.get(Integer.parseInt(tagValue)).getThumb());
		intent.putExtra(Constant.USERNAME, userNameText.getText().toString());
		startActivity(intent);
		overridePendingTransition(R.anim.zoonin, R.anim.zoomout);
	}
	
	protected void visibilityCheck(LinearLayout linearLayout) {
		linearLayout.setVisibility(View.VISIBLE);
	}

	  
  /**
   * Builds a title-less dialog from its own layout. The transparent window background lets that
   * layout's shape show.
   */
  protected void showDeleteDialog(String position, final Button deleteButton) {
			final Dialog conformDialog=new Dialog(PastWinnerSharedMediasActivity.this);
	  		conformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  		conformDialog.setContentView(R.layout.dialog_delete_shared_media);
	  		
			Window window = conformDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView dialogText = (TextView) window.findViewById(R.id.dialogDescription);
			dialogText.setText("Do you really want to delete this awsomeness ?");

			Button negativeButton = (Button)window.findViewById(R.id.cancleButton);
			negativeButton.setText("Cancle");
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					conformDialog.dismiss();
				}
			});
			
			Button positiveButton = (Button)window.findViewById(R.id.deleteButton);
			positiveButton.setText("Delete");
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Delete button closes the dialog the same way Cancel does.
					conformDialog.cancel();
				}
			});

			// Show The Dialog
			conformDialog.show();
	  }
  
  	/**
  	 * Splits the media type at "/" and compares only its first part. Any "video/..." type, not
  	 * just the two playable ones, shows the thumbnail URL; "image/jpeg" loads the full URL. A type
  	 * with no slash is compared as a whole.
  	 */
  	private void checkSharedMediaType(String mediaType, String imageUrl,ImageView sharedImageView, ProgressBar progressBar,String imageUrlThumb) {
  		String[] data = mediaType.split("/");
  		
		if (data[0].equals("video")) {
			System.out.println("video123");
			displayImage(imageUrlThumb,sharedImageView,progressBar);
		}else{
			System.out.println("image");
			displayImage(imageUrl,sharedImageView,progressBar);
		}
	}

  	/**
  	 * The spinner is shown when loading starts and hidden when loading ends, whether it succeeds
  	 * or fails. The listener callbacks run on the UI thread, so changing view visibility there is
  	 * allowed.
  	 */
  	private void displayImage(String imageUrl, final ImageView sharedMediasImageView, final ProgressBar progressBar) {
		ImageLoader.getInstance().displayImage(imageUrl, sharedMediasImageView, defaultOptions, new SimpleImageLoadingListener(){
			  @Override
			  public void onLoadingStarted(String imageUri, View view) {
				  progressBar.setVisibility(View.VISIBLE);
				        super.onLoadingStarted(imageUri, view);
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view,
				            Bitmap loadedImage) {
				        super.onLoadingComplete(imageUri, view, loadedImage);
				       
				        try {
				        	progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				    
				    @Override
				    public void onLoadingFailed(String imageUri, View view,
				            FailReason failReason) {
				    	// fall back to a bundled placeholder drawable
				    	String imageUrl = "drawable://" + R.drawable.no_image;
						ImageLoader.getInstance().displayImage(imageUrl, sharedMediasImageView, defaultOptions);
						progressBar.setVisibility(View.GONE);
				        super.onLoadingFailed(imageUri, view, failReason);
				    }
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics tracker can record when this screen
		// is visible.
		EasyTracker.getInstance(this).activityStart(this);
   }

	@Override
   protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
   }

}
