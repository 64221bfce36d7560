/*
 * Plays a GIF on the main thread. setBytes decodes it and shows frame 0. startAnimation then posts
 * nextFrame, which shows the current frame, reposts itself after that frame's delay and moves the
 * index on. Every entry point first removes pending nextFrame posts, so only one chain ever runs.
 */
package com.ellenex.budlightliving.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays an animated GIF given as bytes: each frame stays for its own delay and the
 * animation loops until the view is detached.
 */
public class GifImageView extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GifDecoder gif;
	private int frame;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			setImageBitmap(gif.frames.get(frame));
			handler.postDelayed(this, gif.delays.get(frame));
			// Advanced after the repost, so each delay belongs to the frame just shown; with 3
			// frames the index runs 0, 1, 2, 0.
			frame = (frame + 1) % gif.frames.size();
		}
	};

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Decodes the GIF and shows its first frame.
	 */
	public void setBytes(byte[] bytes) {
		handler.removeCallbacks(nextFrame);
		gif = new GifDecoder(bytes);
		frame = 0;
		if (!gif.frames.isEmpty()) {
			setImageBitmap(gif.frames.get(0));
		}
	}

	/**
	 * Plays the frames from the current one, looping.
	 */
	public void startAnimation() {
		handler.removeCallbacks(nextFrame);
		if (gif != null && !gif.frames.isEmpty()) {
			handler.post(nextFrame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}
}
