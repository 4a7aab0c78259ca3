/*
 * Binds each list map to an item_ksyd row whose only bound view is the title text. Rows are
 * recycled through a ViewHolder kept as the view tag. The constructor initialises the shared
 * Universal Image Loader with mApplication.getConfig before any row is bound.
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

public class KSYDAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader ;

	public KSYDAdapter(Context context, List list) {
		super(context, list, 0);
		mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(mApplication.getConfig(context));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ksyd, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		
		//读取状态
		String record = map.get("record");
		
		String img_news = map.get("pic");
		String txt_title = map.get("title");
		// Every map needs a non-null "content", or this line throws NullPointerException. "&nbsp;"
		// is removed first, then the text is trimmed, then every remaining space is dropped.
		String txt_content = map.get("content").replaceAll("&nbsp;", "").trim().replaceAll(" ", "");
		// Text longer than 36 characters is cut to 36 plus six dots, so 50 characters become 42.
		if(txt_content.length() > 36){
			txt_content = txt_content.substring(0, 36)+ "......";
		}
		String txt_num = map.get("count");	
		// The title is the only value written to the row; a missing "title" passes null to
		// setText.
		holder.txt_title.setText(txt_title);
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_title;
	}
}
