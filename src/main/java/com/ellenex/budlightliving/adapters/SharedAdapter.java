/*
 * Shows shared media items as square image cells and passes a tap on a cell's delete icon to a
 * caller-supplied listener as the cell's position. The constructor reads the screen width once,
 * and getView sizes each newly inflated cell to a third of it. getView then picks a thumbnail URL
 * for each item, derived from the video URL for "video/mp4" items and taken from the item's thumb
 * URL otherwise. It loads that URL through the shared ImageLoader, with a progress bar and a
 * placeholder on failure. The delete icon carries the position as its view id, which the one
 * shared click listener reads back.
 */
package com.ellenex.budlightliving.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellenex.budlightliving.R;
import com.ellenex.budlightliving.objects.PastWinnersSharedMadiasDetailsObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class SharedAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Caches loaded thumbnails both in memory and on disk.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private Context context;
	private ArrayList<PastWinnersSharedMadiasDetailsObject> sharedMadiasArrayList;
	private SelectItemClickListener itemClickListener;

	private WindowManager wm;
	private Display display;
	private int width;

	public SharedAdapter(Context context,
			ArrayList<PastWinnersSharedMadiasDetailsObject> sharedMediasList,
			SelectItemClickListener itemClickListener) {
		this.context = context;

		this.sharedMadiasArrayList = sharedMediasList;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			if (this.itemClickListener != null) {
				this.itemClickListener = null;
			}
			this.itemClickListener = itemClickListener;
		} catch (Exception e) {
			e.printStackTrace();
		}

		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width in pixels of the default display at construction time; a later rotation does not
		// update it.
		width = size.x;

	}

	/**
	 * Replaces the constructor's listener, so later taps on delete icons go to this one.
	 */
	public void setCustomItemClickListener(
			SelectItemClickListener itemClickListener) {

		try {
			if (this.itemClickListener != null) {
				this.itemClickListener = null;
			}
			this.itemClickListener = itemClickListener;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return sharedMadiasArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {

		ImageView sharedImageView, imageViewPlay;
		ProgressBar progressBar;
		ImageView deleteImageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_media, parent, false);

			holder = new ViewHolder();

			holder.sharedImageView = (ImageView) convertView
					.findViewById(R.id.sharedImageView);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);

			holder.deleteImageView = (ImageView) convertView
					.findViewById(R.id.deleteImageView);

			holder.imageViewPlay = (ImageView) convertView
					.findViewById(R.id.imageViewPlay);

			// square cells, three per screen width
			ViewGroup.LayoutParams layoutParams = convertView
					.getLayoutParams();
			// For a 1080-pixel-wide screen each cell becomes 360 by 360. This relies on the
			// inflated row already having layout params.
			layoutParams.width = width / 3;
			layoutParams.height = width / 3;
			convertView.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		String imageUrl;
		// Only the exact type "video/mp4", ignoring case, counts as video and shows the play
		// overlay; other video types take the thumb branch.
		if (sharedMadiasArrayList.get(position).getMedia_type()
				.equalsIgnoreCase("video/mp4")) {
			holder.imageViewPlay.setVisibility(View.VISIBLE);
			String newReplace;

			// video thumbnails are thumb/<media id>.jpg next to the video file
			String imageUrlad = sharedMadiasArrayList.get(position).getUrl()
					.toString();
			String fileName = "";
			int extPos = imageUrlad.lastIndexOf('/');
			if (extPos > 0) {

				fileName = imageUrlad.substring(extPos + 1);

				System.out.println("extension1 == " + fileName);
			}

			// Example: URL ".../media/clip.mp4" with media id 42 gives fileName "clip.mp4" and
			// becomes ".../media/thumb/42.jpg".
			newReplace = "thumb/"
					+ sharedMadiasArrayList.get(position).getZ_mediaid_pk()
							.toString() + ".jpg";

			// String.replace swaps every occurrence of the file name, not only the last path
			// segment.
			imageUrl = imageUrlad.replace(fileName, newReplace);

		} else {
			imageUrl = sharedMadiasArrayList.get(position).getThumb()
					.toString();

			// Hiding the overlay here matters because a recycled cell may have shown a video
			// before.
			holder.imageViewPlay.setVisibility(View.GONE);
		}

		System.out.println("imageUrl = " + imageUrl);

		displayImage(holder.sharedImageView, holder.progressBar, imageUrl);

		// The position doubles as the delete icon's id, so the shared listener below knows which
		// item to report.
		holder.deleteImageView.setId(position);
		holder.deleteImageView.setOnClickListener(userSelectedListener);

		return convertView;
	}

	View.OnClickListener userSelectedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A tap requires a listener set through the constructor or setCustomItemClickListener.
			int index = v.getId();
			itemClickListener.itemClickedAtIndex(index);

		}
	};

	private void displayImage(final ImageView imageView,
			final ProgressBar progressBar, String imageUrl) {

		System.out.println("display imageUrl == " + imageUrl);
		// The progress bar shows from the start callback until success or failure, and a failed
		// load swaps in the placeholder through the same options.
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
						ImageLoader.getInstance().displayImage(imageUrl,
								imageView, defaultOptions);
						progressBar.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}

				});
	}

	/**
	 * Receives the zero-based position whose delete icon was tapped.
	 */
	public interface SelectItemClickListener {
		public void itemClickedAtIndex(int index);
	}

}
