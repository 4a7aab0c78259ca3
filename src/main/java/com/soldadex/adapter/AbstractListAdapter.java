/*
 * Base for BaseAdapter subclasses backed by a List. Count, item and id come straight from that
 * list, and subclasses supply getView using mInflater.
 */
package com.soldadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，list 为调用者的列表本身
 */
public abstract class AbstractListAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List list;
	protected Context context;

	public AbstractListAdapter(Context context, List list, int with) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}
}
