/*
 * Shows each list map as an item_lldd_list row with a title, a subtitle and an issuer name, and
 * colours the title by the "record" read flag. The constructor initialises the shared Universal
 * Image Loader with mApplication.getConfig. Rows are recycled through a ViewHolder stored as the
 * view tag.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldadex.R;
import com.soldadex.app.Application;

import java.util.List;
import java.util.Map;

public class LlddAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader ;

	public LlddAdapter(Context context, List list) {
		super(context, list, 0);
		mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(mApplication.getConfig(context));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lldd_list, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			holder.txt_subtitle = (TextView) convertView
					.findViewById(R.id.txt_subtitle);
			holder.txt_xdr = (TextView) convertView.findViewById(R.id.txt_xdr);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		
		//读取状态
		String record = map.get("record");
		// A missing "record" throws NullPointerException here. Any value other than "1" or "0"
		// sets no colour, so a recycled row keeps its earlier title colour.
		if (record.equals("1")) {
			// 已经查看过
			holder.txt_title.setTextColor(convertView.getResources().getColor(
					R.color.plan_gray));
		} else if (record.equals("0")) {
			// 未查看
			holder.txt_title.setTextColor(convertView.getResources().getColor(
					R.color.main_font));
		}
		
		String txt_title = map.get("title");
		String txt_subtitle = map.get("subtitle");
		String txt_xdr = map.get("userName");	
		holder.txt_title.setText(txt_title);
		// The subtitle and the "userName" issuer get fixed prefixes; a missing key shows the
		// prefix followed by "null".
		holder.txt_subtitle.setText("副标题："+txt_subtitle);
		holder.txt_xdr.setText("下达人："+txt_xdr);

		return convertView;
	}

	private static class ViewHolder {
		TextView txt_title;
		TextView txt_subtitle;
		TextView txt_xdr;
	}
}
