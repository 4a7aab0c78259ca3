/*
 * Binds each Map in the list to an item_flow row that shows its "flow" and "time" values, reusing
 * rows through a ViewHolder kept in the view tag.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

/**
 * 流量记录：流量与时间
 */
public class FlowAdapter extends AbstractListAdapter {

	public FlowAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, 0);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh row is inflated and has its TextViews looked up. A recycled row gets the
		// cached holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_flow, null);
			holder = new ViewHolder();
			holder.txt_flow = (TextView) convertView.findViewById(R.id.txt_flow);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);

		// A missing key gives null, which leaves that TextView blank.
		holder.txt_flow.setText(map.get("flow"));
		holder.txt_time.setText(map.get("time"));

		return convertView;
	}

	private static class ViewHolder {
		TextView txt_flow;
		TextView txt_time;
	}
}
