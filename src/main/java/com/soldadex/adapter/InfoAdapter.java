/*
 * Shows title and date rows in item_info_list with alternating background colours. A ViewHolder
 * stored as the view tag carries the row layout and its two text views across recycling.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

public class InfoAdapter extends AbstractListAdapter {
	public InfoAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_info_list, null);
			holder = new ViewHolder();
			holder.f_rela = (RelativeLayout) convertView.findViewById(R.id.f_rela);
			holder.txt_name = (TextView) convertView.findViewById(R.id.label_title);
			holder.txt_date = (TextView) convertView.findViewById(R.id.label_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The colour follows the position, not the recycled view, so it is recomputed on every
		// call. Positions 0 and 2 get R.color.even, and positions 1 and 3 get R.color.odd.
		int color = (position%2==0) ? R.color.even : R.color.odd;
		holder.f_rela.setBackgroundColor(context.getResources().getColor(color));
		
		Map<String, String> map = (Map<String, String>) list.get(position);
		String name = map.get("TITLE");
		// Only the first ten characters of CREATETIME are shown. A shorter value throws
		// StringIndexOutOfBoundsException, and a missing one throws NullPointerException.
		String date = map.get("CREATETIME").substring(0, 10);
		holder.txt_name.setText(name);
		holder.txt_date.setText(date);
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout f_rela;
		TextView txt_name;
		TextView txt_date;
	}

}
