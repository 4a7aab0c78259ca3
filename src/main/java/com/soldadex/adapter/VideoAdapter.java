/*
 * Binds video rows: each string map from the inherited list supplies a title, a creation time cut
 * to ten characters and a thumbnail URL. getView reuses the row's ViewHolder or inflates a new
 * row, then colors the title by the record value. It sets the texts and has the shared ImageLoader
 * fetch the thumbnail, with one placeholder for loading, an empty URI and failure. The constructor
 * initializes the loader singleton with the application's configuration.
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

/**
 * @description 视频适配器
 */
public class VideoAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader;

	public VideoAdapter(Context context, List list) {
		super(context, list, 0);
		this.mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		// PljxAdapter, ProAdapter and XxxdAdapter make this same init call on the same singleton.
		imageLoader.init(mApplication.getConfig(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_list, null);
			holder = new ViewHolder();
			holder.img_video = (ImageView) convertView
					.findViewById(R.id.img_deafault);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.label_title);
			holder.txt_date = (TextView) convertView
					.findViewById(R.id.label_date);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);

		// Map keys are case-sensitive: title and time come from upper-case keys, image and record
		// from lower-case ones.
		String name = map.get("TITLE");
		// CREATE_TIME must hold at least ten characters, and only characters 0 to 9 are shown.
		String date = map.get("CREATE_TIME").substring(0, 10);// 时间
		String imgStr = map.get("img_url");// 图片
		String record = map.get("record");
		// record must not be null: "1" greys the title, "0" uses the main font color, and other
		// values leave the recycled view's color as it was.
		if(record.equals("1")){
			holder.txt_name.setTextColor(convertView.getResources().getColor(R.color.plan_gray));
		}else if(record.equals("0")){
			holder.txt_name.setTextColor(convertView.getResources().getColor(R.color.main_font));
		}
		holder.txt_name.setText(name);
		holder.txt_date.setText(date);
		DisplayImageOptions options;
		// Rebuilt per call, these options cache in memory and on disk, and a radius of 0 keeps
		// square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_img1)
				.showImageForEmptyUri(R.drawable.news_img1)
				.showImageOnFail(R.drawable.news_img1).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		// Starts an asynchronous load of imgStr into the row's image view with the application's
		// listener.
		imageLoader.displayImage(imgStr, holder.img_video, options,
				mApplication.getAnimateFirstDisplayListener());
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_name;
		TextView txt_date;
		ImageView img_video;
	}
}
