/*
 * Binds a list of album entities to list rows, one row per album, showing each album's name and
 * printing its cover photo id to standard output. The inflater is fetched once in the constructor.
 * getView inflates a row only when no recycled view is given, and caches the text view in a holder
 * kept as the view's tag.
 */
package com.ellenex.budlightliving.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellenex.budlightliving.R;
import com.sromku.simple.fb.entities.Album;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

	Context context;
	List<Album> response;
	LayoutInflater inflater = null;

	public AlbumListAdapter(Context context, List<Album> response) {

		this.context = context;
		this.response = response;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Rows follow the list passed in, since the adapter keeps the caller's reference.
		return response.size();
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

		TextView albumNaneTextview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_album_list, parent,
					false);

			holder = new ViewHolder();

			holder.albumNaneTextview = (TextView) convertView
					.findViewById(R.id.albumNaneTextview);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.albumNaneTextview.setText(response.get(position).getName());

		System.out.println(response.get(position).getCoverPhotoId());

		return convertView;
	}

}
