/*
 * Fills one item_ansers_list row per list map, reading the upper-case keys "TITLE", "ANSWERNUM",
 * "NAME" and "PROBLEMTIME" and putting fixed text around three of them. A ViewHolder kept as the
 * row's tag lets recycled rows skip the id lookups.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

public class AnswerAdapter extends AbstractListAdapter {
	public AnswerAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ansers_list, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.label_title);
			holder.txt_score = (TextView) convertView
					.findViewById(R.id.label_score);
			holder.txt_type = (TextView) convertView
					.findViewById(R.id.label_type);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.label_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing key gives null, which the string concatenations below print as the text "null"
		// instead of throwing.
		Map<String, String> map = (Map<String, String>) list.get(position);
		String name = map.get("NAME");
		String answerNum = map.get("ANSWERNUM");
		String date = map.get("PROBLEMTIME");
		String title = map.get("TITLE");
		
		holder.txt_title.setText(title);
		holder.txt_score.setText("回答："+answerNum);
		// The name is wrapped in square brackets, so a NAME of X shows as [X].
		holder.txt_type.setText("["+name+ "]");
		holder.txt_date.setText("提问时间："+date);
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_title;
		TextView txt_score;
		TextView txt_type;
		TextView txt_date;

	}

}
