/*
 * Reuses the Facebook album adapter's inflater and tap handling, but supplies its own image list.
 * The parent is built with a null list. getCount and getView here read only the local images. Each
 * cell loads its image from disk through the image loader, showing the cell's spinner until the
 * load ends either way.
 */
package com.ellenex.budlightliving.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellenex.budlightliving.R;
import com.ellenex.budlightliving.objects.GelleryImageDetailObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The local twin of SelectedFacebookAlbumListAdapter: a grid of the images of one gallery
 * folder. A tap routes the image's path through the twin's showProfileActivity.
 */
public class SelectedLocalAlbumListAdapter extends SelectedFacebookAlbumListAdapter {

	private ArrayList<GelleryImageDetailObject> images;

	public SelectedLocalAlbumListAdapter(Context context,
			ArrayList<GelleryImageDetailObject> images, String imageFlag) {
		// The parent gets null, so its own list must never be read for this adapter. getCount and
		// getView are overridden to use images instead.
		super(context, null, imageFlag);
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep their views; only a new cell is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selected_album_list,
					parent, false);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.selectedAlbumPicImageview);
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressDialog1);
		// Final so the click listener captures this position's path, not a later one after the
		// cell is recycled.
		final String imagePath = images.get(position).getBucketImagePath();

		ImageLoader.getInstance().displayImage("file://" + imagePath, imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Completion and failure both hide the spinner, so a broken image does not
						// spin forever.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
				});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProfileActivity(imagePath);
			}
		});
		return convertView;
	}
}
