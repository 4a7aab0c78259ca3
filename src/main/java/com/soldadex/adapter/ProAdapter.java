/*
 * Binds product rows: each map in the inherited list supplies a name, quantity, price, date,
 * one-character type badge and image URL. getView reuses a row through its ViewHolder tag or
 * inflates one, then paints the row background by position parity. It colors the badge by its
 * character and hands the image URL to the shared ImageLoader with placeholder and caching
 * options. The constructor initializes the loader singleton with the application's configuration.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.R;
import com.soldadex.app.Application;

import java.util.List;
import java.util.Map;

/**
 * @description 产品列表
 */
public class ProAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader;
	

	public ProAdapter(Context context, List list) {
		super(context, list, 0);
		this.mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		// PljxAdapter, VideoAdapter and XxxdAdapter make this same init call on the same
		// singleton.
		imageLoader.init(mApplication.getConfig(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int backColor = R.color.even;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_product, null);
			holder = new ViewHolder();
			holder.f_rela = (RelativeLayout) convertView
					.findViewById(R.id.f_rela);
			holder.img_video = (ImageView) convertView
					.findViewById(R.id.img_deafault);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.pro_title);
			holder.txt_num = (TextView) convertView.findViewById(R.id.pro_num);
			holder.txt_price = (TextView) convertView.findViewById(R.id.pro_price);
			holder.txt_date = (TextView) convertView.findViewById(R.id.pro_date);
			holder.txt_type = (TextView) convertView.findViewById(R.id.pro_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions 0, 2 and 4 get the even color, and 1, 3 and 5 the odd color. The background is
		// set on every call, so a recycled row never keeps the other shade.
		if (position % 2 == 0) {
			backColor = R.color.even;
		} else {
			backColor = R.color.odd;
		}
		holder.f_rela.setBackgroundColor(context.getResources()
				.getColor(backColor));
		Map<String, String> map = (Map<String, String>) list.get(position);

		String name = map.get("products_name");
		// Keeps characters 0 to 9, so a 19-character value shows its first ten. create_date must
		// be non-null and at least ten characters long, or substring throws.
		String date = map.get("create_date").substring(0, 10);// 时间
		String num = map.get("number1");
		String price = map.get("price");
		// Only the first character is shown as the badge, and an empty or null type throws here.
		String type = map.get("type").substring(0,1);// 供给求购
		String imgStr = map.get("image_url");// 图片
		holder.txt_name.setText(name);
		holder.txt_num.setText(num);	
		holder.txt_price.setText(price);
		holder.txt_date.setText(date);
		holder.txt_type.setText(type);
		// The badge is green only when that character is 供, and any other character gets red.
		if("供".equals(type)){
			holder.txt_type.setBackgroundColor(context.getResources().getColor(R.color.green));
		}else{
			holder.txt_type.setBackgroundColor(context.getResources().getColor(R.color.red));
		}	
		DisplayImageOptions options;
		// Options are rebuilt on each call. One placeholder covers loading, an empty URI and
		// failure, results are cached in memory and on disk, and a radius of 0 draws square
		// corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		// Loads imgStr into the row's image view asynchronously, passing the listener the
		// application supplies.
		imageLoader.displayImage(imgStr, holder.img_video, options,
				mApplication.getAnimateFirstDisplayListener());
		return convertView;
	}

	/**
	 * Holds the row's views, found once per inflated row and stored as the row's tag.
	 */
	private static class ViewHolder {
		TextView txt_name;
		TextView txt_num;
		TextView txt_price;
		TextView txt_date;
		TextView txt_type;
		ImageView img_video;
		RelativeLayout f_rela;
	}
}
