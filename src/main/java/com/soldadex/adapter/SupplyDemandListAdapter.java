/*
 * Binds supply-and-demand rows, each a string map from the inherited list, to four labelled text
 * views: product name, location, price and publisher. getView recycles rows through the ViewHolder
 * tag. The price text is replaced by the fixed 面议 label when the pricemark value ends in 1.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldadex.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * @description 供求列表适配器
 */
public class SupplyDemandListAdapter extends AbstractListAdapter{

	
	/**
	 * The third argument goes straight to the parent constructor, whereas the other adapters here
	 * always pass 0.
	 */
	public SupplyDemandListAdapter(Context context, List list, int with) {
		super(context, list, with);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_demand_list, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView)convertView.findViewById(R.id.label_name);
			holder.txt_address = (TextView)convertView.findViewById(R.id.label_address);
			holder.txt_price = (TextView)convertView.findViewById(R.id.label_pric);
			holder.txt_publisher = (TextView)convertView.findViewById(R.id.label_publisher);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Map<String,String> map = (Map<String, String>) list.get(position);
		String name = map.get("productname");
		String price = map.get("price");
		String address = map.get("productaddress");
		String publisher = map.get("productperson");
		// Only the last character counts: "1" and "01" switch to the fixed label, while "10" and
		// "0" keep the price value. pricemark must not be null.
		if(map.get("pricemark").endsWith("1")){//true 面议
			price = "面议";
		}
		// Each value follows a fixed label, and a null value shows as the text null after it.
		holder.txt_name.setText("产品名称："+name);
		holder.txt_address.setText("在地："+address);
		holder.txt_price.setText("价格："+price);
		holder.txt_publisher.setText("发布人："+publisher);
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_name;//名称
		TextView txt_address;//地址
		TextView txt_price;//价格
		TextView txt_publisher;//发布人
	}
}
