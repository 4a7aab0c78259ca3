/*
 * Shows three clickable panels from the fragment_rwfq layout. A tap opens JJNewsListActivity with
 * a type_name extra that names the chosen category. initView must run on the freshly inflated view
 * before any click arrives, because onClick matches the tapped view by identity against the stored
 * panel fields.
 */
package com.soldadex.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldadex.JJNewsListActivity;
import com.soldadex.R;

public class FragmentRWFQ extends Fragment implements View.OnClickListener{
	
	private LinearLayout layout_ly;
	private LinearLayout layout_ms;
	private LinearLayout layout_gw;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rwfq, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Each id must exist in the inflated layout, or findViewById returns null and the
	 * setOnClickListener call fails.
	 */
	private void initView(View v){
		layout_ly =(LinearLayout)v.findViewById(R.id.layout_ly);
		layout_ms =(LinearLayout)v.findViewById(R.id.layout_ms);
		layout_gw =(LinearLayout)v.findViewById(R.id.layout_gw);
		
		layout_ly.setOnClickListener(this);
		layout_ms.setOnClickListener(this);
		layout_gw.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
		
		/**
		 * Left empty, so any result delivered to this fragment is ignored; the activities here are
		 * started without a request code.
		 */
		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
		

		@Override
		public void onClick(View v) {
			// The checks are separate ifs, but a view equals at most one field, so each tap starts
			// one activity. For example, tapping layout_ms sends type_name "美食".
			if (v==layout_ly) {
				Intent intent=new Intent(getActivity(),JJNewsListActivity.class);
				intent.putExtra("type_name", "旅游");
				startActivity(intent);
			}
			if (v==layout_ms) {
				Intent intent=new Intent(getActivity(),JJNewsListActivity.class);
				intent.putExtra("type_name", "美食");
				startActivity(intent);
			}
			if (v==layout_gw) {
				Intent intent=new Intent(getActivity(),JJNewsListActivity.class);
				intent.putExtra("type_name", "购物");
				startActivity(intent);
				
			}
			
		}

		
		
}
