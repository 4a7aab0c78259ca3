/*
 * Binds notices to item_notice_list rows showing the "title", the first ten characters of
 * "create_date" and the author from "real_name". A ViewHolder stored as the row tag avoids
 * repeating the id lookups on recycled rows.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

public class NoticeAdapter extends AbstractListAdapter {
	public NoticeAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice_list, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.label_title);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.label_date);
			holder.txt_author = (TextView) convertView
					.findViewById(R.id.label_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = (Map<String, String>) list.get(position);
		String name = map.get("title");
		// A "create_date" shorter than ten characters throws StringIndexOutOfBoundsException, and
		// a missing one throws NullPointerException.
		String date = map.get("create_date").substring(0, 10);
		String author = map.get("real_name");
		holder.txt_name.setText(name);
		holder.txt_date.setText(date);
		holder.txt_author.setText(author);
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_name;
		TextView txt_date;
		TextView txt_author;

	}

}
