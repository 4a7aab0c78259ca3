/*
 * Reuses the item_info_list layout to show the title, the publisher and the first ten characters
 * of the release value from each map. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

public class PartyInfoAdapter extends AbstractListAdapter {
	public PartyInfoAdapter(Context context, List list) {
		super(context, list, 0);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_info_list, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.label_title);
			holder.txt__author = (TextView) convertView.findViewById(R.id.label_author);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.label_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		String name = map.get("TITLE");
		String author =  map.get("RELEASE_PERSON");
		// Each map must hold "RELESSE_DATE" exactly under that key with at least ten characters. A
		// shorter value throws StringIndexOutOfBoundsException, and a missing one throws
		// NullPointerException.
		String date = map.get("RELESSE_DATE").substring(0, 10);
		holder.txt_name.setText(name);
		holder.txt__author.setText(author);
		holder.txt_date.setText(date);
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_name;
		TextView txt__author;
		TextView txt_date;
	}

}
