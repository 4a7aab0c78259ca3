/*
 * Renders posts: each string map from the inherited list gives an avatar URL, a user name, a
 * creation time, a count and a content excerpt. getView recycles rows through the ViewHolder tag
 * and colors the content by the record value. It reformats the time through CommUtil and cleans
 * and shortens the content. It then either loads the avatar with the shared ImageLoader or sets
 * the default photo directly. The constructor initializes the loader singleton with the
 * application's configuration.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilazo.utillibrary.CommUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.R;
import com.soldadex.app.Application;

import java.util.List;
import java.util.Map;

/**
 * 
 * @description 信息大道适配器类
 */
public class XxxdAdapter extends AbstractListAdapter {

	private Application mApplication;
	private ImageLoader imageLoader;
	
	public XxxdAdapter(Context context, List list) {
		super(context, list, 0);
		this.mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		// PljxAdapter, ProAdapter and VideoAdapter make this same init call on the same singleton.
		imageLoader.init(mApplication.getConfig(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_xxxd_list, null);
			holder = new ViewHolder();				
			holder.head_pic = (ImageView)convertView.findViewById(R.id.img_news);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		String record = map.get("record");
		// Here the record value colors the content rather than the title: "1" greys it, "0" uses
		// the main font color, and other values leave the previous color. record must not be null.
		if(record.equals("1")){
			holder.txt_content.setTextColor(convertView.getResources().getColor(R.color.plan_gray));
		}else if(record.equals("0")){
			holder.txt_content.setTextColor(convertView.getResources().getColor(R.color.main_font));
		}		
		String head_pic = map.get("head_pic");
		String txt_name = map.get("userName");
		String txt_time = map.get("createDate");	
		// The last two characters of createDate are dropped before getCustomizedTime formats it,
		// so a 21-character value passes 19 characters on. createDate must be non-null and at
		// least two characters long.
		txt_time = CommUtil.getCustomizedTime(txt_time.substring(0, txt_time.length()-2));
		String txt_num = map.get("paramscount");
		// Removes &nbsp; entities and all plain spaces, then cuts the text to 36 characters plus
		// six dots.
		String txt_content = map.get("content").replaceAll("&nbsp;", "").trim().replaceAll(" ", "");
		// Text of exactly 36 characters stays whole, while 37 or more become 42 characters with
		// the dots.
		if(txt_content.length()>36){
			txt_content = txt_content.substring(0, 36) + "......";
		}
		// An exactly empty head_pic shows the default photo. A null value is still passed to
		// displayImage.
		if(!"".equals(head_pic)){
			// Options are built per call, with the default photo for loading, an empty URI and
			// failure, caching in memory and on disk, and square corners.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.grkj_head_photo)
			.showImageForEmptyUri(R.drawable.grkj_head_photo)
			.showImageOnFail(R.drawable.grkj_head_photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();	
			imageLoader.displayImage(head_pic, holder.head_pic, options, mApplication.getAnimateFirstDisplayListener());
		}else{
			// The default photo is set directly on the view without going through the loader.
			holder.head_pic.setImageResource(R.drawable.grkj_head_photo);
		}
		holder.txt_name.setText(txt_name);
		holder.txt_time.setText(txt_time);
		holder.txt_content.setText(txt_content);
		// The count is shown with a 赞 suffix, so "5" is displayed as 5赞.
		holder.txt_num.setText(txt_num+"赞");
				
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView head_pic;
		TextView txt_name;
		TextView txt_time;
		TextView txt_content;
		TextView txt_num;
	}

}
