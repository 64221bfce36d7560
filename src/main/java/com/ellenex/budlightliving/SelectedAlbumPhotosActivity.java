/*
 * Shows the photos of one album in a grid, taken either from a Facebook album or from a folder of
 * images on the device, and lets the user pick one through the adapter. The source is chosen by
 * Constant.ALBUM_FLAG: "true" loads the album whose id is in Constant.ALBUM_ID through
 * SimpleFacebook, and "falsh" queries MediaStore for the folder in Constant.LOCAL_ALBUM_DIR_PATH.
 * Both paths end by setting an adapter on the same grid view, and both pass along the "imageFlag"
 * intent extra. The number of grid columns is worked out from the screen width before either
 * adapter is set.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.adapters.SelectedFacebookAlbumListAdapter;
import com.ellenex.budlightliving.adapters.SelectedLocalAlbumListAdapter;
import com.ellenex.budlightliving.objects.GelleryImageDetailObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnPhotosListener;

import java.util.ArrayList;
import java.util.List;

public class SelectedAlbumPhotosActivity extends Activity 
{
	/**
	 * Filled only by getGelleryAlbumDetail and handed to the local adapter.
	 */
	private ArrayList<GelleryImageDetailObject> gelleryImageDetailList = new ArrayList<GelleryImageDetailObject>();
	private TextView backAlbumTextview;
	private GridView facebookAlbumPhotosGridview;
	private SelectedFacebookAlbumListAdapter selectedAlbumList;
	private SelectedLocalAlbumListAdapter localSelectedAlbumList;
	private String ALBUM_ID;
	private GelleryImageDetailObject gellryImageObject;
	private String imageFlag;
	private String ALBUM_FLAG;
	private int widthinpx;
	private int widthindp;
	private DisplayMetrics displaymetrics;
	private int columnNo;
	private String LOCAL_ALBUM_DIR_PATH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facebook_album_photos);
		initializeDetails();
	}

	/**
	 * method for initialization of all views
	 */
	private void initializeDetails()
	{
		backAlbumTextview = (TextView) findViewById(R.id.backAlbumTextview);
		// Not read here, only forwarded to whichever adapter is built.
		imageFlag = getIntent().getStringExtra("imageFlag");
		System.out.println("imageFlag == "+imageFlag);
		facebookAlbumPhotosGridview = (GridView) findViewById(R.id.facebookAlbumPhotosActivityGridView);
		System.out.println("ALBUM_FLAG"+ALBUM_FLAG);
		getDisplaySize();
		// Any other value of the flag loads nothing, and the grid stays empty.
		if(Constant.ALBUM_FLAG.equals("true"))
		{
			ALBUM_ID = Constant.ALBUM_ID;
			getFacebookAlbumDetail(ALBUM_ID);
		}
		else if(Constant.ALBUM_FLAG.equals("falsh"))
		{
			LOCAL_ALBUM_DIR_PATH = Constant.LOCAL_ALBUM_DIR_PATH;
			getGelleryAlbumDetail(LOCAL_ALBUM_DIR_PATH);
		}
		onClickMethods();
	}
    
	/**
	 * method for all onClick operations
	 */
	private void onClickMethods()
	{
		backAlbumTextview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Context for getContext() method
	 */
	protected Context getContext()
    {
        return this;
    }
	
	/**
	 * method for finding out the display size
	 */
	private void getDisplaySize()
	{
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		widthinpx = displaymetrics.widthPixels;
		widthindp = (int) (widthinpx / this.getResources().getDisplayMetrics().density);
		columnNo = widthindp / 100;
		facebookAlbumPhotosGridview.setNumColumns(columnNo);
	}
	
	/**
	 * method for fetching the facebook albums photos
	 * @param albumId - Id of the selected album
	 */
	private void getFacebookAlbumDetail(String albumId)
    {
		// The results arrive later in onComplete. Until then the grid has no adapter.
		SimpleFacebook.getInstance().getPhotos(albumId, new OnPhotosListener()
		{
			@Override
            public void onThinking() 
            {
				super.onThinking();
			}
			
			@Override
            public void onException(Throwable throwable)
            {
				super.onException(throwable);
				// Failures are only logged, and onFail only delegates, so on error the grid is
				// left empty.
				Log.e("dax", "get albumxxx throwable "+throwable);
			}
			
			@Override
            public void onFail(String reason)
            {
				super.onFail(reason);
			}
			
			@Override
            public void onComplete(List<Photo> response)
            {
				super.onComplete(response);
				// The Facebook Photo list is passed to the adapter unchanged, together with the
				// flag from the intent.
				selectedAlbumList = new SelectedFacebookAlbumListAdapter(getContext(),response, imageFlag);
				facebookAlbumPhotosGridview.setAdapter(selectedAlbumList);
			}
		}); 
    }

	/**
	 * method for Unbinding the drawable
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy and releases the drawables under the grid's root layout.
		// System.gc then asks the runtime to collect the freed bitmaps.
		BudLightUtils.unbindDrawables(findViewById(R.id.gridLinearlayout));
		System.gc();
	}
	
	/**
	 * method for fetching the selected phone local bucket photos  
	 * @param searchpath - Path of the selected bucket
	 */
	private void getGelleryAlbumDetail(String searchpath)
	{
		String filedirectorypath = searchpath;
		String[] projection = {MediaStore.Images.Media.DATA};
		// Matches the images directly in searchpath, as EditProfileActivity counts them: not those of
		// nested folders or of other folders whose path starts with the same text. The activity
		// manages this cursor, so it is not closed here.
		Cursor subCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ? ", new String[] {filedirectorypath+"/%", filedirectorypath+"/%/%"}, null);
		// Only the DATA column was requested, so this index is the file path of each row.
		int datacolumnIndex = subCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		
		// If the folder holds no images, the count is 0, the loop is skipped, and the adapter gets
		// an empty list.
		for (int j = 0; j < subCursor.getCount(); j++) 
        {
			subCursor.moveToPosition(j);
            String pathInDirectory=subCursor.getString(datacolumnIndex);
            // Cuts the path at its last slash to get the folder. For example,
            // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". Because of the query, this
            // is always the folder that was searched.
            String pathParentDirectoryName = pathInDirectory.substring(0, pathInDirectory.lastIndexOf("/"));
            gellryImageObject = new GelleryImageDetailObject();
            gellryImageObject.setBucketName(pathParentDirectoryName);
            gellryImageObject.setBucketImagePath(pathInDirectory);
            gelleryImageDetailList.add(gellryImageObject);
        }
		// Built once, after every row has been added.
		localSelectedAlbumList = new SelectedLocalAlbumListAdapter(getContext(), gelleryImageDetailList, imageFlag);
		facebookAlbumPhotosGridview.setAdapter(localSelectedAlbumList);	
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
}
