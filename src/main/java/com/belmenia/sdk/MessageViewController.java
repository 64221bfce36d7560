/*
 * Shows one in-app message as a banner in its own application-panel window, which is attached to
 * the window token of an owner view and slides in from the left and out to the right. A caller
 * sets the message with setMessage, then calls show or setVisible(true). If the owner view has no
 * window token yet, showing is deferred through a handler message or a 50 ms background wait. When
 * the message has an image URL and no thumbnail is cached, the first setVisible(true) only starts
 * a download, and the completed download calls setVisible(true) again to add the banner. While
 * shown, a configuration-change receiver repositions the banner, and a handler message hides it
 * after the timeout.
 */
package com.belmenia.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenia.R;
import com.belmenia.sdk.vendor.SwipeDismissTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class MessageViewController {

    private static final String TAG = "MessageViewController";

    /**
     * When true, every setVisible(true) on an attached owner restarts the hide timer, so repeated
     * show requests extend how long the banner stays up.
     */
    private static final boolean AUTO_DISMISS_MESSAGE_VIEW = true;
    private static final int MESSAGE_VIEW_TIMEOUT = 5000; // milliseconds

    /**
     * Message codes understood only by mHandler below; each is sent through it and handled on its
     * looper.
     */
    private static final int MSG_POST_CONFIGURATION_CHANGED = 2;
    private static final int MSG_DISMISS_MESSAGE_VIEW = 3;
    private static final int MSG_POST_SET_VISIBLE = 4;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final FrameLayout mContainer;
    private final View mOwnerView;
    /**
     * Built once in createContainer and then changed in place: the token is filled on the first
     * show, and x, y and width are rewritten by refreshPositioningVariables.
     */
    private WindowManager.LayoutParams mContainerLayoutParams;
    /**
     * Created lazily on the first show and then reused, so that removeCallbacks in the hide path
     * cancels the same instance that was posted.
     */
    private Runnable mPostedVisibleInitializer;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_POST_CONFIGURATION_CHANGED:
                    onPostConfigurationChanged();
                    break;

                case MSG_DISMISS_MESSAGE_VIEW:
                    setVisible(false);
                    break;

                case MSG_POST_SET_VISIBLE:
                    // If the owner is still detached when this runs, the request is dropped here;
                    // only show() keeps retrying until the owner is attached.
                    if (mOwnerView.getWindowToken() != null) {
                        setVisible(true);
                    }
                    break;
            }
        }
    };

    /**
     * Reused coordinate buffers, so repositioning allocates no arrays.
     */
    private final int[] mOwnerViewRawLocation = new int[2];
    private final int[] mTempIntArray = new int[2];

    private final IntentFilter mConfigurationChangedFilter = new IntentFilter(
            Intent.ACTION_CONFIGURATION_CHANGED);

    /**
     * Becomes true only after the container has been added to the window manager. It is cleared on
     * hide or swipe dismissal, and it keeps the container from being added twice.
     */
    private boolean mIsVisible;
    private Message message = null;
    /**
     * Cached across shows; a failed or undecodable download stores a 1x1 bitmap, so later shows
     * skip the download.
     */
    private Bitmap thumbnailBitmap = null;
    private boolean isRecieverRegistered = false;

    private final BroadcastReceiver mConfigurationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while shown. Removing a pending message before sending collapses a burst
            // of broadcasts into one reposition.
            if (mIsVisible) {
                mHandler.removeMessages(MSG_POST_CONFIGURATION_CHANGED);
                mHandler.sendEmptyMessage(MSG_POST_CONFIGURATION_CHANGED);
            }
        }
    };

    /**
     * Throws IllegalArgumentException when the owner's context or its application context is null.
     * The application context, not the owner's, is the one kept for the window manager, inflation
     * and receiver registration.
     */
    public MessageViewController(View ownerView) {
        if (ownerView.getContext() == null) {
            throw new IllegalArgumentException("MessageView's parent must have a valid context");
        }

        mContext = ownerView.getContext().getApplicationContext();
        if (mContext == null) {
            throw new IllegalArgumentException("Unable to get ApplicationContext from parent view");
        }

        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mOwnerView = ownerView;
        mContainer = createContainer();
    }

    /**
     * TYPE_APPLICATION_PANEL needs a parent window token, which setVisible supplies from the owner
     * view. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input and touches outside the
     * banner reach the window below. The layout is inflated directly into the container, whose
     * first child is what the animations and swipe act on.
     */
    private FrameLayout createContainer() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        lp.gravity = Gravity.TOP;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.TRANSLUCENT;

        // save our initial layout parameters
        mContainerLayoutParams = lp;

        final FrameLayout container = new FrameLayout(mContext);
        container.setMeasureAllChildren(true);

        LayoutInflater inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.fragment_message, container);
        return container;
    }

    /**
     * Runs on every show, right after the container is added, so the text, thumbnail and listeners
     * are rebound each time.
     */
    private void formatContainerWithMessage(View container, Message msg) {
        final TextView title = (TextView) container.findViewById(R.id.textView1);
        final TextView body  = (TextView) container.findViewById(R.id.textView2);

        final Button viewAllButton = (Button) container.findViewById(R.id.button1);
        final Button viewMessageButton = (Button) container.findViewById(R.id.button2);
        final Button closeButton = (Button) container.findViewById(R.id.closeButton);

        final ImageView thumbnail = (ImageView) container.findViewById(R.id.imageView1);

        final String messageID = msg.getMessageID();

        // The view-all action broadcasts the display-stream action with no extras, while the
        // view-message action below adds the message JSON and its ID.
        viewAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent i = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                mContext.sendBroadcast(i);
            }
        });

        if (msg != null) {
            title.setText(msg.getTitle());
            body .setText(msg.getText());

            viewMessageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent i = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                    i.putExtra("com.carnivalmobile.jsonMessage", msg.toJSON().toString());
                    i.putExtra("com.carnivalmobile.messageId", messageID);
                    mContext.sendBroadcast(i);
                }
            });

            // By this point the URL was empty or the download has finished, since a failed
            // download leaves a 1x1 placeholder rather than null.
            if (thumbnailBitmap == null) {
                thumbnail.setVisibility(View.GONE);
            } else {
                thumbnail.setImageBitmap(thumbnailBitmap);
            }

        }

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisible(false);
            }
        });

        // Swiping dismisses the first child of the container. Removal is posted to a new handler
        // so that it runs after the current touch dispatch, and the window-token check skips
        // removal when the container is already detached.
        final SwipeDismissTouchListener swipeDismissTouchListener = new SwipeDismissTouchListener(
                mContainer.getChildAt(0), null, new SwipeDismissTouchListener.DismissCallbacks() {

                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        mContainer.setVisibility(View.GONE);
                        mIsVisible = false;
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContainer.getWindowToken() != null) {
                                    mWindowManager.removeView(mContainer);
                                }
                            }
                        });
                    }
        });

        // The swipe gesture is attached only on API level 12 and above, and only to the two action
        // buttons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            viewMessageButton.setOnTouchListener(swipeDismissTouchListener);
            viewAllButton.setOnTouchListener(swipeDismissTouchListener);
        }
    }

    /**
     * Example: on a first show with an image URL, mIsVisible is false and the thumbnail is null,
     * so only the download starts and mIsVisible stays false. onPostExecute then caches the bitmap
     * and calls setVisible(true), which now takes the add-view branch and restarts the five-second
     * timer.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (mOwnerView.getWindowToken() == null) {
                if (!mHandler.hasMessages(MSG_POST_SET_VISIBLE)) {
                    mHandler.sendEmptyMessage(MSG_POST_SET_VISIBLE);
                }
                return;
            }

            if (AUTO_DISMISS_MESSAGE_VIEW) {
                dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
            }
        }

        if (mIsVisible != visible) {
            if (visible) {
                // Taken from the owner only the first time; later shows reuse the stored token.
                if (mContainerLayoutParams.token == null) {
                    mContainerLayoutParams.token = mOwnerView.getWindowToken();
                }

                // The message must already be set here, since its image URL is read before
                // anything is shown.
                if (thumbnailBitmap == null && !message.getImageURL().isEmpty()) {
                    AsyncTask<Void, Void, Bitmap> imageLoadTask = new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap image;
                            HttpURLConnection connection = null;
                            try {
                                URL imageUrl = new URL(message.getImageURL());
                                connection = (HttpURLConnection) imageUrl.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream thumnailBitmapStream = connection.getInputStream();
                                image = BitmapFactory.decodeStream(thumnailBitmapStream);
                                thumnailBitmapStream.close();
                            } catch (IOException e) {
                                Log.e("Carnival", "IO Error loading message thumbnail:" + e.getLocalizedMessage());
                                // On an IO failure a 1x1 ALPHA_8 bitmap is substituted, so the
                                // null check below and the cache both treat the attempt as done.
                                image = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                            // an undecodable image would otherwise trigger endless reloads
                            if (image == null) {
                                image = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                            }
                            return image;
                        }
                        @Override
                        protected void onPostExecute(Bitmap result) {
                            thumbnailBitmap = result;
                            setVisible(true);
                        }
                    };
                    // doInBackground runs off the main thread, while onPostExecute runs on the
                    // main thread, where the window can be touched.
                    imageLoadTask.execute();
                } else {
                    // A swipe dismissal leaves the container GONE, so visibility is reset before
                    // it is re-added.
                    mContainer.setVisibility(View.VISIBLE);
                    mWindowManager.addView(mContainer, mContainerLayoutParams);
                    formatContainerWithMessage(mContainer, message);

                    if (mPostedVisibleInitializer == null) {
                        mPostedVisibleInitializer = new Runnable() {
                            public void run() {
                                refreshPositioningVariables();

                                final Animation a = AnimationUtils.loadAnimation(mContext,
                                        android.R.anim.slide_in_left);
                                if (a != null) {
                                    final View topView = mContainer.getChildAt(0);
                                    a.setDuration(250);
                                    if (topView != null) {
                                        topView.startAnimation(a);
                                    }
                                }
                            }
                        };
                    }

                    // Posted, not run directly, so it runs after addView and after mIsVisible is
                    // set true below. refreshPositioningVariables therefore applies the
                    // owner-based position with updateViewLayout, and then the 250 ms slide-in
                    // starts.
                    mHandler.post(mPostedVisibleInitializer);

                    // The flag keeps the receiver from being registered twice. Unregistering a
                    // receiver that is not registered throws IllegalArgumentException, which the
                    // check before unregistering avoids.
                    if (!isRecieverRegistered) {
                        mContext.registerReceiver(mConfigurationChangedReceiver,
                                mConfigurationChangedFilter);
                        isRecieverRegistered = true;
                    }

                    mIsVisible = true;
                }
            } else {

                // The receiver is unregistered first, so configuration changes during the
                // slide-out do not reposition a banner that is leaving.
                if (isRecieverRegistered) {
                    mContext.unregisterReceiver(mConfigurationChangedReceiver);
                    isRecieverRegistered = false;
                }

                final Animation a = AnimationUtils.loadAnimation(mContext,
                        android.R.anim.slide_out_right);
                if (a != null) {
                    a.setDuration(250);
                    final Animation.AnimationListener animationSlideOutRightListener = new Animation.AnimationListener() {
                        // The view is removed only once the animation has finished

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal is posted so that it happens after the animation callback
                            // returns, not during it.
                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    if (mContainer.getWindowToken() != null) {
                                        mWindowManager.removeView(mContainer);
                                    }
                                }
                            });
                        }

                    };
                    a.setAnimationListener(animationSlideOutRightListener);

                    final View topView = mContainer.getChildAt(0);
                    if (topView != null) {
                        topView.startAnimation(a);
                    }
                } else {
                    // With no animation, the container is removed at once if it is still attached.
                    if (mContainer.getWindowToken() != null) {
                        mWindowManager.removeView(mContainer);
                    }
                }

                // Cancels a pending slide-in when the banner is hidden before that runnable ran.
                mHandler.removeCallbacks(mPostedVisibleInitializer);
                mIsVisible = false;
            }
        }
    }

    /**
     * While the owner is detached, each attempt waits 50 ms on a background thread and then calls
     * show() again on the main thread. It retries without limit until a window token exists.
     */
    public void show() {
        if (mOwnerView.getWindowToken() != null) {
            setVisible(true);
        } else {
            AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    show();
                    super.onPostExecute(result);
                }

            };
            task.execute();
        }
    }

    /**
     * Replaces any pending dismissal. Example: a show at 0 s followed by a configuration change at
     * 3 s hides the banner at 8 s.
     */
    private void dismissControlsDelayed(int delayMillis) {
        mHandler.removeMessages(MSG_DISMISS_MESSAGE_VIEW);
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_MESSAGE_VIEW, delayMillis);
    }

    /**
     * The banner takes the owner's in-window x and width and sits 64 pixels below the owner's
     * in-window top. Example: an owner at (0, 120) with width 1080 gives x 0, y 184 and width
     * 1080. The layout is pushed to the window only while shown.
     */
    private void refreshPositioningVariables() {
        if (mOwnerView.getWindowToken() == null) {
            // nothing to do.
            return;
        }

        final int ownerWidth = mOwnerView.getWidth();

        mOwnerView.getLocationOnScreen(mOwnerViewRawLocation);
        final int[] ownerViewWindowLoc = mTempIntArray;
        mOwnerView.getLocationInWindow(ownerViewWindowLoc);

        mContainerLayoutParams.x = ownerViewWindowLoc[0];
        mContainerLayoutParams.width = ownerWidth;

        mContainerLayoutParams.y = 64 + ownerViewWindowLoc[1];

        if (mIsVisible) {
            mWindowManager.updateViewLayout(mContainer, mContainerLayoutParams);
        }
    }

    /**
     * A configuration change restarts the full timeout and recomputes the position from the
     * owner's new layout.
     */
    private void onPostConfigurationChanged() {
        dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
        refreshPositioningVariables();
    }

	public Message getMessage() {
		return message;
	}

	/**
	 * The stored message is read on each show, for its image URL, title, text, JSON and ID.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

}
