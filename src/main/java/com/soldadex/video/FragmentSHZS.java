/*
 * Presents six panels from the fragment_shzs layout. Tapping three of them hands a fixed web
 * address to whatever app handles ACTION_VIEW, and tapping the other three shows a short toast.
 * All six route to onClick, which compares the tapped view by identity with the fields that
 * initView fills. For that reason, initView must run on the inflated view before any click
 * arrives.
 */
package com.soldadex.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldadex.R;

public class FragmentSHZS extends Fragment implements View.OnClickListener{
	private LinearLayout layout_gjj;
	private LinearLayout layout_ybcx;
	private LinearLayout layout_sbcx;
	private LinearLayout layout_lccx;
	private LinearLayout layout_hbcx;
	private LinearLayout layout_wzcx;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shzs, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * Each id must exist in fragment_shzs, or the lookup returns null and the matching
	 * setOnClickListener call fails.
	 */
	private void initView(View v){
		layout_gjj =(LinearLayout)v.findViewById(R.id.layout_gjj);
		layout_ybcx =(LinearLayout)v.findViewById(R.id.layout_ybcx);
		layout_sbcx =(LinearLayout)v.findViewById(R.id.layout_sbcx);
		layout_lccx =(LinearLayout)v.findViewById(R.id.layout_lccx);
		layout_hbcx =(LinearLayout)v.findViewById(R.id.layout_hbcx);
		layout_wzcx =(LinearLayout)v.findViewById(R.id.layout_wzcx);
		
		// Registering this fragment on all six panels makes onClick the single place where taps
		// are dispatched.
		layout_gjj.setOnClickListener(this);
		layout_ybcx.setOnClickListener(this);
		layout_sbcx.setOnClickListener(this);
		layout_lccx.setOnClickListener(this);
		layout_hbcx.setOnClickListener(this);
		layout_wzcx.setOnClickListener(this);
		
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
		 * Left empty, so any result delivered here is ignored; browsing is started with
		 * startActivity and returns nothing.
		 */
		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

		@Override
		public void onClick(View v) {
			// The branches are independent ifs. A tapped view matches at most one field, so only
			// one action runs per tap.
			if (v==layout_gjj) {
				Uri uri = Uri
						.parse("http://203.0.113.10:9060/icity.qinghai/xining/bianmin/gjjcx/gjjdl.jhtml");
				// This is an implicit intent. If no installed app handles ACTION_VIEW for this
				// URI, startActivity throws ActivityNotFoundException, which is not caught here.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			if (v==layout_ybcx) {
				Uri uri = Uri
						.parse("http://203.0.113.10:9060/icity.qinghai/xining/bianmin/ylbxcx/ylbxdl.jhtml");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			if (v==layout_sbcx) {
				// getActivity() is the toast's context; it is attached while click events reach
				// this fragment.
				Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			}
			if (v==layout_lccx) {
				Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			}
			if (v==layout_hbcx) {
				Toast.makeText(getActivity(), "正在开发中", Toast.LENGTH_SHORT).show();
			}
			if (v==layout_wzcx) {
				Uri uri = Uri
						.parse("http://news.example:9060/icity.qinghai/xining/jiaotong/wzcx/wzcx.jhtml");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			
		}

		
		
}
