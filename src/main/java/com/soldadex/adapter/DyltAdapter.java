/*
 * Binds posts from a list of string maps to item_xxxd_list rows. Each row shows the author name, a
 * time formatted by CommUtil.getCustomizedTime, the title, a like count and an author picture
 * fetched through the shared Universal Image Loader. The constructor initialises that loader with
 * mApplication.getConfig before any row is bound. The "record" flag picks the title's text colour,
 * and recycled rows reuse a ViewHolder kept as the view tag.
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

public class DyltAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader ;

	public DyltAdapter(Context context, List list) {
		super(context, list, 0);
		mApplication = Application.getInstance();
		// ImageLoader is a process-wide singleton, so every adapter that calls init here works on
		// the same instance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(mApplication.getConfig(context));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_xxxd_list, null);
			holder = new ViewHolder();
			holder.head_pic = (ImageView) convertView
					.findViewById(R.id.img_news);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			holder.txt_content = (TextView) convertView
					.findViewById(R.id.txt_content);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		
		//读取状态
		String record = map.get("record");
		// "record" must be present, or equals throws NullPointerException. A value other than "1"
		// or "0" sets no colour, so a recycled row keeps the colour of its previous item.
		if (record.equals("1")) {
			// 已经查看过
			holder.txt_content.setTextColor(convertView.getResources().getColor(
					R.color.plan_gray));
		} else if (record.equals("0")) {
			// 未查看
			holder.txt_content.setTextColor(convertView.getResources().getColor(
					R.color.main_font));
		}
		
		String head_pic = map.get("head_pic");
		String txt_name = map.get("userName");
		String txt_time = map.get("createDate");
		// The last two characters are cut before formatting, so a 21-character value passes its
		// first 19. A value shorter than two characters throws StringIndexOutOfBoundsException,
		// and a null one throws NullPointerException.
		txt_time = CommUtil.getCustomizedTime(txt_time.substring(0, txt_time.length() - 2));
		String txt_num = map.get("paramscount");
		String txt_title = map.get("title");
		
		// An empty head_pic starts no load and shows the default head photo. A null head_pic is
		// still handed to the loader, which then shows the empty-URI image.
		if(! "".equals(head_pic)){
			// Fresh options are built on each call. The head photo is shown while loading, for an
			// empty URI and on failure. The image is cached in memory and on disc, and
			// RoundedBitmapDisplayer(0) gives a corner radius of zero.
			imageLoader.displayImage(head_pic,
					holder.head_pic,
					
					new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.grkj_head_photo)
							.showImageForEmptyUri(
									R.drawable.grkj_head_photo)
							.showImageOnFail(
									R.drawable.grkj_head_photo)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.displayer(
									 new RoundedBitmapDisplayer(0)
									 ).build(),
							mApplication.getAnimateFirstDisplayListener());
		} else {
			holder.head_pic.setImageResource(R.drawable.grkj_head_photo);
		}
		
		
		holder.txt_name.setText(txt_name);
		holder.txt_time.setText(txt_time);
		// The content view shows the post's "title" value.
		holder.txt_content.setText(txt_title);
		// The count gets a fixed one-character suffix; a missing "paramscount" shows as "null"
		// followed by that suffix.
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
