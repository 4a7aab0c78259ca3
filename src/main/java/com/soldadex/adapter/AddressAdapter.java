/*
 * Binds each map in the list to one row of the item_address layout. Each row shows the map's
 * "title" and a button whose label depends on whether CommUtil.isInstall reports the map's
 * "package" value as installed. Rows are recycled through a ViewHolder stored as the view's tag,
 * so the lookups by id run only when a row is first inflated.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilazo.utillibrary.CommUtil;
import com.soldadex.R;

import java.util.List;
import java.util.Map;

public class AddressAdapter extends AbstractListAdapter {
	public AddressAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address, null);
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.txt_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.txt_hit = (TextView) convertView.findViewById(R.id.item_down_num);
			holder.btn_download= (Button) convertView.findViewById(R.id.btn_download);
			holder.ratingbarid= (RatingBar) convertView.findViewById(R.id.ratingbarid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each list element must be a Map with a non-null "title", or the toString call below
		// throws NullPointerException.
		Map<String, Object> map = (Map<String, Object>) list.get(position);
		
		String title = map.get("title").toString(); //应用标题
		String hit = "23241"; //常用常访的次数
		// Both branches set the label, so a recycled row never keeps the label of the item it
		// showed before.
		boolean installed = CommUtil.isInstall((String)map.get("package"));
		if(installed){
			holder.btn_download.setText("打开");
		}else{
			holder.btn_download.setText("下载");
		}
		
		holder.ratingbarid.setRating((float) (Math.random() * 5));
		holder.txt_name.setText(title);
		holder.txt_hit.setText(hit+" 丨 4.45M");
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that getView can refill them without searching
	 * the layout again.
	 */
	private static class ViewHolder {
		ImageView item_img;
		TextView txt_name;
		TextView txt_hit;
		Button btn_download;
		RatingBar ratingbarid;
	}

}
