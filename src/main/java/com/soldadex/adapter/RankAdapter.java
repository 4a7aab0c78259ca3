/*
 * Shows ranking rows: each map in the inherited list fills four text views with its ranking,
 * real_name, integral and area_name values, unchanged. getView inflates a row only when no
 * recycled view is given; otherwise it reads the cached ViewHolder from the view's tag.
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
 * @description 排行榜适配器
 */
public class RankAdapter extends AbstractListAdapter {
	
	public RankAdapter(Context context, List list) {
		super(context, list, 0);		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_rank_list, null);
			holder = new ViewHolder();
			holder.txt_rank = (TextView) convertView
					.findViewById(R.id.label_rank);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.label_name);
			holder.txt_num = (TextView) convertView.findViewById(R.id.label_num);
			holder.txt_addr = (TextView) convertView
				.findViewById(R.id.label_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are set as-is with no labels or trimming, and a missing key passes null to
		// setText, which a TextView shows as empty.
		Map<String, String> map = (Map<String, String>) list.get(position);
		holder.txt_rank.setText(map.get("ranking"));
		holder.txt_name.setText(map.get("real_name"));
		holder.txt_num.setText(map.get("integral"));
		holder.txt_addr.setText(map.get("area_name"));
		return convertView;
	}

	/**
	 * Holds the four text views found once per inflated row.
	 */
	private static class ViewHolder {
		TextView txt_rank;
		TextView txt_name;
		TextView txt_num;
		TextView txt_addr;
	}
}
