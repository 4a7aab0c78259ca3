/*
 * Renders app entries as rows of item_hot_app_list. Each row has a title, an icon chosen by title,
 * a rating bar, a fixed size line, and a button whose label depends on CommUtil.isInstall for the
 * map's "package" value. Rows are recycled through a ViewHolder set as the view tag. Every holder
 * view is reassigned on each call, so nothing from a reused row stays on screen.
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

public class HotAppAdapter extends AbstractListAdapter {
	public HotAppAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hot_app_list, null);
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
		
		Map<String, Object> map = (Map<String, Object>) list.get(position);
		
		// A missing "title" throws NullPointerException at toString; the same title is later
		// compared by exact string equality to choose the icon.
		String title = map.get("title").toString(); //应用标题
		String hit = "23241"; //常用常访的次数
		boolean isdowload = CommUtil.isInstall((String)map.get("package"));
		// Both branches set the label, because the recycled row may have shown an installed app
		// before.
		if(isdowload){
			holder.btn_download.setText("打开");
		}else{
			holder.btn_download.setText("下载");
		}
		
		holder.ratingbarid.setRating((float) (Math.random() * 5));
		holder.txt_name.setText(title);
		
		// These four titles have their own icon; any other title shows the layout's image.
		if("易信".equals(title)){
			holder.item_img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.about_logo));
		}else if("189邮箱".equals(title)){
			holder.item_img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.mail));
		}else if("智慧城市".equals(title)){
			holder.item_img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.smartcity));
		}else if("翼支付".equals(title)){
			holder.item_img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.yizhifu));
		}else{
			// The fallback uses the same drawable as the first of the four titles.
			holder.item_img.setImageDrawable(convertView.getResources().getDrawable(R.drawable.about_logo));
		}
		
		holder.txt_hit.setText(hit+" 丨 4.45M");
		return convertView;
	}

	private static class ViewHolder {
		ImageView item_img;
		TextView txt_name;
		TextView txt_hit;
		Button btn_download;
		RatingBar ratingbarid;
	}

}
