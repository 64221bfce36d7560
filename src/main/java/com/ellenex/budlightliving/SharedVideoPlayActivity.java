/*
 * Plays a video handed over in the intent extras, with the winner's name and thumbnail read from
 * the same extras. The thumbnail ImageView covers the VideoView until the player reports it is
 * prepared, then it is hidden. Playback is requested right after the URI is set. The back label
 * only finishes the screen. onStart and onStop report the screen's visibility to analytics.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Plays a video a winner shared. Its thumbnail shows until the video is ready, with the
 * winner's name above.
 */
public class SharedVideoPlayActivity extends Activity
{
	private VideoView sharedVideoView;
	private ImageView videoThumbImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shared_video_play);
		initializeDetails();
	}

	private void initializeDetails()
	{
		Bundle extras = getIntent().getExtras();
		sharedVideoView = (VideoView) findViewById(R.id.sharedVideoView);
		videoThumbImageView = (ImageView) findViewById(R.id.videoThumbImageView);
		((TextView) findViewById(R.id.userNameTextview)).setText(extras.getString(Constant.USERNAME, ""));
		ImageLoader.getInstance().displayImage(extras.getString(Constant.SHARED_PHOTO_THUMBNAIL, ""), videoThumbImageView);

		findViewById(R.id.backTextview).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The listener is registered before setVideoURI so the prepared callback cannot be missed.
		// Hiding the thumbnail there reveals the first video frame only once it can play.
		sharedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				videoThumbImageView.setVisibility(View.GONE);
			}
		});
		// A missing URL parses to an empty Uri, so nothing will play and the thumbnail stays
		// visible.
		sharedVideoView.setVideoURI(Uri.parse(extras.getString(Constant.SHARED_VIDEO_URL, "")));
		// VideoView holds a start request made before preparation and begins playback once the
		// media is prepared.
		sharedVideoView.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics counts the time this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
