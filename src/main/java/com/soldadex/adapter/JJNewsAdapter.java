/*
 * Lists news items in item_jjnews_list rows. Each row has a title coloured by the "record" read
 * flag, a content preview with whitespace stripped and cut to 36 characters, a count, and a
 * picture loaded through the shared Universal Image Loader. The constructor initialises that
 * loader with mApplication.getConfig before any row is bound. Views are recycled through a
 * ViewHolder held in the row tag.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.R;
import com.soldadex.app.Application;

import java.util.List;
import java.util.Map;

public class JJNewsAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader ;

	public JJNewsAdapter(Context context, List list) {
		super(context, list, 0);
		mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(mApplication.getConfig(context));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_jjnews_list, null);
			holder = new ViewHolder();
			holder.img_news = (ImageView) convertView
					.findViewById(R.id.img_news);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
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
		// Every map needs a "record" value, or equals throws NullPointerException. Values other
		// than "1" and "0" leave whatever colour the recycled title already had.
		if (record.equals("1")) {
			// 已经查看过
			holder.txt_title.setTextColor(convertView.getResources().getColor(
					R.color.plan_gray));
		} else if (record.equals("0")) {
			// 未查看
			holder.txt_title.setTextColor(convertView.getResources().getColor(
					R.color.main_font));
		}
		
		// A null "pic" does not equal "", so it still goes to the loader, which shows news_img1
		// for an empty URI.
		String img_news = map.get("pic");
		String txt_title = map.get("title");
		// Order matters: "&nbsp;" entities are removed first, then the text is trimmed, then every
		// remaining space is dropped. "content" must be non-null.
		String txt_content = map.get("content").replaceAll("&nbsp;", "").trim().replaceAll(" ", "");
		// Previews longer than 36 characters keep the first 36 and gain six dots, so 40 characters
		// become 42. Exactly 36 characters stay unchanged.
		if(txt_content.length() > 36){
			txt_content = txt_content.substring(0, 36)+ "......";
		}
		String txt_num = map.get("count");
		
		// An empty pic starts no load and shows the layout's default image, also on a recycled row.
		if(! "".equals(img_news)){
			// The same default image is shown while loading, for an empty URI and on failure.
			// Results are cached in memory and on disc, and they are drawn with a corner radius of
			// zero.
			imageLoader.displayImage(img_news,
					holder.img_news,
					
					new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.news_img1)
							.showImageForEmptyUri(
									R.drawable.news_img1)
							.showImageOnFail(
									R.drawable.news_img1)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.displayer(
									 new RoundedBitmapDisplayer(0)
									 ).build(),
							mApplication.getAnimateFirstDisplayListener());
		} else {
			// Cancelling first stops a load started for this view's previous item from replacing
			// the default image later.
			imageLoader.cancelDisplayTask(holder.img_news);
			holder.img_news.setImageResource(R.drawable.news_img1);
		}
		
		holder.txt_title.setText(txt_title);
		holder.txt_content.setText(txt_content);
		holder.txt_num.setText(txt_num);

		return convertView;
	}

	private static class ViewHolder {
		ImageView img_news;
		TextView txt_title;
		TextView txt_content;
		TextView txt_num;
	}
}
