/*
 * An adapter for string entries of the form "title#imageUrl". getView splits each entry, shows the
 * title in the gothamnormal font, and loads the image with Glide, using the tab drawable while
 * loading and on error. ItemFilter snapshots the full list on its first run. It then swaps items
 * for the entries that start with the typed prefix, ignoring case, or for the whole snapshot when
 * the prefix is empty. getCount and getEntry both read items, so the list shows whatever the
 * filter last published.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.food.service.R;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends ArrayAdapter {
	private int layoutResId;
	/**
	 * items is the list currently displayed and is replaced by the filter. allItems is the
	 * unfiltered snapshot and stays null until filtering first runs.
	 */
	private List<String> items, allItems;
	private Context context;

	private ItemFilter filter = new ItemFilter();
    FontUtil fontHelper = null;
	public CustomListAdapter(Context context, int layoutResourceId,
                             ArrayList<String> items) {
		super(context, layoutResourceId, items);
		this.items = items;
		this.context = context;
		this.layoutResId = layoutResourceId;
        fontHelper = new FontUtil();
	}

	public String getEntry(int position) {
		Log.d("CustomListAdapter", items.get(position));
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		// Entries are "title#imageUrl", split at the last '#' as a title may contain one
		String entry[] = getEntry(position).split("#(?=[^#]*$)");
		String title = entry[0];
		TextView titleView = (TextView) convertView.findViewById(R.id.textView);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.button);
		// Glide loads asynchronously, so the tab placeholder shows until the bitmap arrives, and
		// the same drawable is used if loading fails.
		Glide.with(context)
				.load(entry[1])
				.asBitmap().placeholder(R.drawable.tab).error(R.drawable.tab)
				.into(imageView);

        fontHelper.setFont(titleView,"gothamnormal.ttf",context);
		titleView.setText(title);

		return convertView;
	}

	public class ItemFilter extends Filter {

		private Object lock = new Object();

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The snapshot is taken lazily and only once, so each later prefix is matched against
			// the original entries, not the previous result.
			if (allItems == null) {
				synchronized (lock) {
					allItems = new ArrayList<String>(items);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					results.values = allItems;
					results.count = allItems.size();
				}
			} else {
				// Matching is case-insensitive and tests the start of the whole entry, which
				// begins with the title. For example, "piz" matches "Pizza#..." but not "Hot
				// pizza#...".
				String prefixString = prefix.toString().toLowerCase();

				final List<String> values = allItems;

				final ArrayList<String> newValues = new ArrayList<String>();

				for (String value : values) {
					final String valueText = value.toLowerCase();
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping items changes what getCount and getEntry return. The list is notified of a
			// change when there are matches and invalidated when there are none.
			items = results.values != null ? (ArrayList<String>) results.values
					: null;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
