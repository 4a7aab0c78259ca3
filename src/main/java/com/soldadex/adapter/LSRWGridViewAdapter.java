/*
 * Fills item_grid_dsjc grid cells with a title and a picture for each map in the list. The
 * constructor takes an ArrayList of maps, hands it to the base adapter and initialises the shared
 * Universal Image Loader with mApplication.getConfig. getView recycles cells through a ViewHolder
 * kept as the view tag, then either loads "pic" or restores the default image.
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

import java.util.ArrayList;
import java.util.Map;

public class LSRWGridViewAdapter extends AbstractListAdapter {

	private Application mApplication;
	private ImageLoader imageLoader ;
	
	public LSRWGridViewAdapter(Context context, ArrayList<Map<String, Object>> gridList, int with) {
		super(context, gridList, with);
		mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(mApplication.getConfig(context));
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_dsjc, null);
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The constructor's maps are typed Map<String, Object>, but values are read here as
		// strings. A non-String "pic" or "title" value fails with ClassCastException at its
		// assignment.
		Map<String, String> map = (Map<String, String>) list.get(position);
		String img_news = map.get("pic");
		String title = map.get("title");
		
		// Each bound cell prints its title to standard output.
		System.out.println("title>"+title);
		holder.txt_title.setText(title);
		
		// An empty pic starts no load and shows the layout's default image, also in a recycled cell.
		if(! "".equals(img_news)){
			// The news_img drawable covers loading, an empty URI and failure. Images are cached in
			// memory and on disc and are drawn with a corner radius of zero.
			imageLoader.displayImage(img_news,
					holder.item_img,
					
					new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.news_img)
							.showImageForEmptyUri(
									R.drawable.news_img)
							.showImageOnFail(
									R.drawable.news_img)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.displayer(
									 new RoundedBitmapDisplayer(0)
									 ).build(),
							mApplication.getAnimateFirstDisplayListener());
		} else {
			// Cancelling first keeps a load started for the cell's previous item from overwriting
			// the default image later.
			imageLoader.cancelDisplayTask(holder.item_img);
			holder.item_img.setImageResource(R.drawable.news_img);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView item_img;
		TextView txt_title;
	}
}
