/*
 * Builds a styled TextView at run time and inserts it as the first child of the target ViewGroup.
 * One main-looper Handler times its life: slide in for 300 ms, stay 1500 ms, slide out for 300 ms,
 * then removal. The view's tag marks it, so show can find and drop a notice still on screen before
 * adding the new one.
 */
package com.ellenex.budlightliving.notification;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ellenex.budlightliving.R;

/**
 * A short notice that slides in at the top of a ViewGroup of the activity, stays about 1.5 s and
 * slides out again. A new notice in the same ViewGroup replaces the one shown.
 */
public class NiftyNotificationView {

	private static final String TAG = "NiftyNotificationView";
	private static final long SLIDE_MS = 300;
	private static final long SHOW_MS = 1500;

	private final Activity activity;
	private final CharSequence message;
	private final int viewGroupId;

	private NiftyNotificationView(Activity activity, CharSequence message, int viewGroupId) {
		this.activity = activity;
		this.message = message;
		this.viewGroupId = viewGroupId;
	}

	/**
	 * A notice with the message for the ViewGroup with id viewGroupId; Effects.standard is the only effect.
	 */
	public static NiftyNotificationView build(Activity activity, CharSequence message, Effects effect, int viewGroupId) {
		return new NiftyNotificationView(activity, message, viewGroupId);
	}

	/**
	 * Adds the notice at the top of the ViewGroup and slides it in; it removes itself afterwards.
	 */
	public void show() {
		final ViewGroup group = (ViewGroup) activity.findViewById(viewGroupId);
		TextView old = (TextView) group.findViewWithTag(TAG);
		if (old != null) {
			old.clearAnimation();
			group.removeView(old);
		}
		// 12 dp in pixels: on a density-2 screen, 24 px.
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		final TextView notice = new TextView(activity);
		notice.setTag(TAG);
		notice.setText(message);
		notice.setTextColor(Color.WHITE);
		notice.setTextSize(16);
		notice.setGravity(Gravity.CENTER);
		notice.setBackgroundColor(activity.getResources().getColor(R.color.button_color));
		notice.setPadding(padding, padding, padding, padding);
		group.addView(notice, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		notice.startAnimation(slide(-1, 0));

		final Handler handler = new Handler(Looper.getMainLooper());
		// Runs 1800 ms after show, the slide in plus the showing time; removal follows 300 ms
		// later, at 2100 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A newer notice has removed this one from the group, so its timers find no parent
				// and do nothing.
				if (notice.getParent() == group) {
					notice.startAnimation(slide(0, -1));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							notice.clearAnimation();
							group.removeView(notice);
						}
					}, SLIDE_MS);
				}
			}
		}, SLIDE_MS + SHOW_MS);
	}

	private static Animation slide(float fromY, float toY) {
		// Offsets are in multiples of the view's own height: -1 is one full height above its
		// place, 0 is its place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(SLIDE_MS);
		// Holds the end position after the animation instead of jumping back, until clearAnimation
		// drops it.
		animation.setFillAfter(true);
		return animation;
	}
}
