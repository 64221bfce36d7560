/*
 * Follows one gesture at a time. ACTION_DOWN arms it by obtaining a VelocityTracker, but only if
 * canDismiss allows. ACTION_MOVE turns it into a drag once the sideways travel passes the touch
 * slop and exceeds the vertical travel. UP or CANCEL ends it with dismiss or springBack, both of
 * which release the tracker through reset. A null tracker means no gesture is being followed, and
 * each case checks for that first.
 */
package com.belmenia.sdk.vendor;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a sideways swipe dismiss a view: set it on the view (or on views inside it) that receive the
 * touches. Dragged past a third of its width, or flung sideways, the view slides out and fades,
 * then onDismiss is called and the view is put back in place for its next showing; otherwise it
 * springs back. Touches that do not become a drag are left to the touched view (a tap still clicks).
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private static final long ANIMATION_MILLIS = 200;

	/**
	 * The view that moves and fades; the touched view passed to onTouch may be a child of it.
	 */
	private final View view;
	private final Object token;
	private final DismissCallbacks callbacks;
	private final int touchSlop;
	private final int flingVelocity;

	private VelocityTracker velocityTracker;
	private float startX;
	private float startY;
	private boolean dragging;

	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		this.view = view;
		this.token = token;
		this.callbacks = callbacks;
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// Ten times the system's minimum fling speed, in pixels per second to match
		// computeCurrentVelocity(1000) below.
		flingVelocity = configuration.getScaledMinimumFlingVelocity() * 10;
	}

	@Override
	public boolean onTouch(View touched, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (callbacks.canDismiss(token)) {
				startX = event.getRawX();
				startY = event.getRawY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Returns false so the touched view still gets the down event and can show pressed or
			// take a click.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker == null) {
				return false;
			}
			velocityTracker.addMovement(event);
			float dx = event.getRawX() - startX;
			// Raw coordinates are measured on the screen, so they stay steady while the view
			// itself is being translated.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getRawY() - startY)) {
				dragging = true;
				// Prevents a scrolling parent from taking over the gesture once it has become a
				// sideways drag.
				touched.getParent().requestDisallowInterceptTouchEvent(true);
				// A cancel sent to the touched view clears its pressed state, so lifting the
				// finger after a drag is not taken as a click.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				touched.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				view.setTranslationX(dx);
				// Alpha falls in step with distance: a drag of half the width gives 0.5, and the
				// full width gives 0.
				view.setAlpha(Math.max(0f, 1f - Math.abs(dx) / width()));
			}
			return dragging;
		case MotionEvent.ACTION_UP:
			if (velocityTracker == null) {
				return false;
			}
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float distance = event.getRawX() - startX;
			float velocity = velocityTracker.getXVelocity();
			// A fling counts only in the direction of the drag, so a fast flick back toward the
			// start while the view is still off-center makes it spring back.
			boolean flung = Math.abs(velocity) > flingVelocity && Math.signum(velocity) == Math.signum(distance);
			boolean wasDragging = dragging;
			// For a 300 px wide view, a release past 100 px dismisses it even without speed.
			if (dragging && (Math.abs(distance) > width() / 3 || flung)) {
				dismiss(distance > 0);
			} else {
				springBack();
			}
			// Returns whether a drag happened, so a plain tap's up event stays with the touched
			// view.
			return wasDragging;
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				springBack();
			}
			return false;
		default:
			return false;
		}
	}

	private float width() {
		// At least 1, so the alpha and threshold math never divides by zero before layout.
		return Math.max(view.getWidth(), 1);
	}

	private void dismiss(boolean toRight) {
		// The tracker is released before the animation starts, so a new touch can arm a fresh
		// gesture while the view is sliding out.
		reset();
		view.animate().translationX(toRight ? width() : -width()).alpha(0f).setDuration(ANIMATION_MILLIS)
				.withEndAction(new Runnable() {

					@Override
					public void run() {
						// onDismiss runs while the view is still off-screen and transparent; only
						// afterwards is the view put back.
						callbacks.onDismiss(view, token);
						view.setTranslationX(0f);
						view.setAlpha(1f);
					}
				});
	}

	private void springBack() {
		reset();
		view.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_MILLIS);
	}

	private void reset() {
		velocityTracker.recycle();
		velocityTracker = null;
		dragging = false;
	}
}
