/*
 * Shows notification records as list rows, using each record's type and MIME type to choose
 * between a title or a message, plus a date and an optional media thumbnail. getView recycles rows
 * through a holder stored in the view tag and picks the content for each record. Image MIME types
 * go to displayImage, which loads the URL through the shared ImageLoader with rounded, cached
 * options. The loader's callbacks toggle the row's progress bar, and a failed load is replaced by
 * a bundled placeholder image.
 */
package com.ellenex.budlightliving.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellenex.budlightliving.R;
import com.ellenex.budlightliving.objects.NotificationDetailsObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Rounded corners of radius 15, with both memory and disk caching, apply to every thumbnail
	 * and to the placeholder loaded after a failure.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.displayer(new RoundedBitmapDisplayer(15)).cacheInMemory(true)
	.cacheOnDisk(true).build();
	private Context context;
	private ArrayList<NotificationDetailsObject> arNotificationList = null;

	public MediaListAdapter(Context context,
			ArrayList<NotificationDetailsObject> arNotificationList) {
		this.context = context;

		this.arNotificationList = arNotificationList;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {

		TextView textName, textDate;
		ImageView mediaImageview, imageViewArrow;
		ProgressBar progressBar1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated and its five child views looked up only when nothing is recycled.
		// Later calls reuse the holder from the tag, so each row's visibility and text must be set
		// on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_media_list, parent,
					false);

			holder = new ViewHolder();

			holder.textName = (TextView) convertView
					.findViewById(R.id.textName);
			holder.textDate = (TextView) convertView
					.findViewById(R.id.textDate);
			holder.mediaImageview = (ImageView) convertView
					.findViewById(R.id.mediaImageview);
			holder.imageViewArrow = (ImageView) convertView
					.findViewById(R.id.imageViewArrow);
			holder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		{
			System.out
			.println("" + arNotificationList.get(position).getTitle());
			System.out
			.println("" + arNotificationList.get(position).getType());
			System.out.println(""
					+ arNotificationList.get(position).getMediaPath());
			System.out.println(""
					+ arNotificationList.get(position).getMessage());
			// Only rows of type "app" (any case) show the title, a media icon and the arrow, with the
			// text at the layout's gravity. Any other type shows the message text and hides both images.
			if (arNotificationList.get(position).getType()
					.equalsIgnoreCase("app")) {
				holder.textName.setText(arNotificationList.get(position)
						.getTitle());
				holder.textName.setGravity(Gravity.TOP | Gravity.START);
				holder.mediaImageview.setVisibility(View.VISIBLE);
				holder.imageViewArrow.setVisibility(View.VISIBLE);

				// The part of the MIME type before the first slash picks the icon, so "video/mp4"
				// maps to "video" and "image/jpeg" to "image". Any other prefix leaves the image
				// view as it was.
				if (arNotificationList.get(position).getMime_type()
						.split("/")[0].equalsIgnoreCase("video")) {
					holder.mediaImageview
					.setImageResource(R.drawable.video_play);
				} else if (arNotificationList.get(position).getMime_type()
						.split("/")[0].equalsIgnoreCase("audio")) {
					holder.mediaImageview.setImageResource(R.drawable.audio);
				} else if (arNotificationList.get(position).getMime_type()
						.split("/")[0].equalsIgnoreCase("image")) {
					// Only image rows start a network load; video and audio rows show bundled
					// icons.
					String imageUrl = arNotificationList.get(position)
							.getMediaPath().toString();

					displayImage(holder.mediaImageview, imageUrl,
							holder.progressBar1);
				}

			} else {
				holder.textName.setText(arNotificationList.get(position)
						.getMessage());
				holder.textName.setGravity(Gravity.LEFT);
				holder.mediaImageview.setVisibility(View.GONE);
				holder.imageViewArrow.setVisibility(View.GONE);
			}
		}

		// The date is set for every row type, from the record's modified_on value.
		holder.textDate.setText(arNotificationList.get(position)
				.getModified_on());
		return convertView;
	}

	/**
	 * The image view and progress bar are final so the anonymous listener can toggle the same
	 * row's views when the loader reports back.
	 */
	private void displayImage(final ImageView imageView,
			String imageUrl, final ProgressBar progressBar) {
		System.out.println("display imageUrl == " + imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl,
				imageView, defaultOptions,
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

				// fall back to the placeholder drawable
				String imageUrl = "drawable://" + R.drawable.no_image;
				// The placeholder is loaded through the same loader with the same options, using a
				// drawable-scheme URI built from the resource id.
				ImageLoader.getInstance().displayImage(imageUrl,
						imageView, defaultOptions);
				progressBar.setVisibility(View.GONE);
				super.onLoadingFailed(imageUri, view, failReason);
			}

		});
	}

}
