/*
 * Inflates the album-photo layout and looks up its grid view, keeping the reference in a
 * package-visible field.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

public class FacebookAlbumPhotosActivity extends Activity
{
	
	GridView facebookAlbumPhotosGridview;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_album_photos);
		initializeDetails();
	}

	private void initializeDetails() 
	{
		facebookAlbumPhotosGridview = (GridView) findViewById(R.id.facebookAlbumPhotosActivityGridView);
	}

}
