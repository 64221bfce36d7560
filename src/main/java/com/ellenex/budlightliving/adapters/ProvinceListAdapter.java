/*
 * Lists province names as tappable rows and reports the tapped row's position to a listener
 * supplied by the caller. getView writes each name into a recycled or new row, stores the position
 * as the text view's id, and attaches one shared click listener. That listener reads the id back
 * and passes it to itemClickedAtIndex.
 */
package com.ellenex.budlightliving.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellenex.budlightliving.R;

import java.util.List;

public class ProvinceListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private List<String> provinceNamesArrayList;
	private SelectProvinceItemClickListener itemClickListener;

	public ProvinceListAdapter(Context context,
			List<String> provinceNames,
			SelectProvinceItemClickListener itemClickListener) {
		this.context = context;

		this.provinceNamesArrayList = provinceNames;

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
	}

	/**
	 * Replaces the listener given to the constructor, so taps after this call go to the new one.
	 */
	public void setCustomItemClickListener(
			SelectProvinceItemClickListener itemClickListener) {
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
		return provinceNamesArrayList.size();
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

		TextView provinceNameTextview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.province_name_list, parent,
					false);

			holder = new ViewHolder();

			holder.provinceNameTextview = (TextView) convertView
					.findViewById(R.id.provinceNameTextview);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.provinceNameTextview.setText(provinceNamesArrayList
				.get(position));

		// the row position is stored as the view id for the click listener
		holder.provinceNameTextview.setId(position);
		// Every row shares this one listener instance, which works only because the id set above
		// tells rows apart. For example, tapping the third row reports index 2.
		holder.provinceNameTextview.setOnClickListener(userSelectedListener);

		return convertView;
	}

	View.OnClickListener userSelectedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A tap needs a non-null listener, set through the constructor or
			// setCustomItemClickListener.
			int index = v.getId();
			itemClickListener.itemClickedAtIndex(index);

		}
	};

	/**
	 * Implemented by the caller to receive the zero-based position of the tapped province.
	 */
	public interface SelectProvinceItemClickListener {
		public void itemClickedAtIndex(int index);
	}
}
