/*
 * Renders each row of a list of string maps as a title, a shortened content excerpt, a source line
 * and an author line. getView either reuses a recycled row through its ViewHolder tag or inflates
 * a new one. It then reads the map at the given position from the inherited list and picks the
 * title color from the record value. The constructor initializes the shared ImageLoader singleton
 * with the application's configuration.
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

/**
 * 
 * @description 品论精选适配器类 
 */
public class PljxAdapter extends AbstractListAdapter {
	private Application mApplication;
	private ImageLoader imageLoader;
	
	public PljxAdapter(Context context, List list) {
		super(context, list, 0);
		this.mApplication = Application.getInstance();
		imageLoader = ImageLoader.getInstance();
		// ProAdapter, VideoAdapter and XxxdAdapter make this same init call on the same singleton
		// with the same application configuration.
		imageLoader.init(mApplication.getConfig(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pljx_list, null);
			holder = new ViewHolder();				
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_cc = (TextView) convertView.findViewById(R.id.txt_cc);
			holder.txt_fbr = (TextView) convertView.findViewById(R.id.txt_fbr);
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = (Map<String, String>) list.get(position);
		String record = map.get("record");
		// record must not be null: "1" greys the title, "0" uses the main font color, and any
		// other value leaves whatever color the recycled view already has.
		if(record.equals("1")){
			holder.txt_title.setTextColor(convertView.getResources().getColor(R.color.plan_gray));
		}else if(record.equals("0")){
			holder.txt_title.setTextColor(convertView.getResources().getColor(R.color.main_font));
		}			
		String txt_title = map.get("title");
		// Strips &nbsp; entities, trims, then removes every plain space, so "a&nbsp;b c " becomes
		// "abc". content must not be null.
		String txt_content = map.get("content").replaceAll("&nbsp;", "").trim().replaceAll(" ", "");
		// Only text longer than 36 characters is cut. For example, 40 characters become the first
		// 36 plus six dots, 42 in all, while exactly 36 stay whole.
		if(txt_content.length()>36){
			txt_content = txt_content.substring(0, 36) + "......";
		}
		String txt_cc = map.get("subtitle");
		String txt_fbr = map.get("userName");
		
		holder.txt_title.setText(txt_title);
		holder.txt_content.setText(txt_content);
		// Both values follow fixed labels, and a missing key shows the text null after its label.
		holder.txt_cc.setText("出处："+txt_cc);
		holder.txt_fbr.setText("作者："+txt_fbr);		
				
		return convertView;
	}
	
	/**
	 * Caches the four text views found once per inflated row, so recycled rows skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		TextView txt_title;
		TextView txt_content;
		TextView txt_cc;
		TextView txt_fbr;
	}

}
