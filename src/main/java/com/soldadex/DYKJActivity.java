/*
 * Shows a swipeable pager with a tab strip, built from the category list cached in Application.
 * GoogleMusicAdapter fills position 1 with FragmentSHZS and position 2 with FragmentRWFQ. Every
 * other position gets a FragmentYCDX, given an id and a name from types. mHandler can replace
 * types with a getUserModule reply: that method's worker stores the answer in json and posts
 * WHAT_GET_SUCCES, after which the handler refreshes the pager and the tabs.
 */
package com.soldadex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.NewsTabPageIndicator;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.video.FragmentRWFQ;
import com.soldadex.video.FragmentSHZS;
import com.soldadex.video.FragmentYCDX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYKJActivity extends FragmentActivity   implements View.OnClickListener {

	private ImageView back,home; 
	/**
	 * Each entry maps "type_name" to a category name and maps that name to its id, which is the
	 * layout mHandler builds from the "result" array.
	 */
	private List<HashMap<String, String>> types=new ArrayList<HashMap<String,String>>();
	FragmentPagerAdapter adapter;
	 private NewsTabPageIndicator indicator;
	 private ViewPager pager;
	 private JSONObject json = null;
	 private Application mApplication;
	 private static final int WHAT_GET_SUCCES = 1;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dykj);
		mApplication= Application.getInstance();
		TextView titletop=(TextView)findViewById(R.id.title);
		titletop.setText("党员空间");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		// The field starts empty, so on first creation the pager always takes the cached list.
		if(types.size()==0){
			types=mApplication.getDYKJType();
		}
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		  pager = (ViewPager) findViewById(R.id.vpager);
		    pager.setAdapter(adapter);
		    indicator = (NewsTabPageIndicator) findViewById(R.id.vindicator);
		    indicator.setViewPager(pager);
	}
	
	private void getUserModule(final int type) {
		new Thread(new Runnable(){
			public void run(){
				try {
					json = new UserHtttpService(DYKJActivity.this).getModelByType(type);
					mHandler.sendEmptyMessage(WHAT_GET_SUCCES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == home) {
			finish();
		}

	}
	 
	 
		 
		 class GoogleMusicAdapter extends FragmentPagerAdapter {
	        public GoogleMusicAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	Fragment fragment=null;
	        	// Positions 1 and 2 ignore their entry in types and get no arguments, but the list
	        	// still needs at least three entries for those pages to exist.
	        	if(position==1){
	        		fragment = new FragmentSHZS();
	        	}else if(position==2){
	        		fragment = new FragmentRWFQ();
	        	}else{
	        		fragment = new FragmentYCDX();
	        		Bundle args = new Bundle();
	    			args.putInt("dynid",
	    					Integer.parseInt(types.get(position).get(getPageTitle(position))) );
	    			// The name passed on is the upper-cased tab title, not the stored name.
	    			args.putString("type_name", getPageTitle(position).toString());
	    			fragment.setArguments(args);
	        	}
	    		
	            return fragment;
	        }
	        @Override
	        public CharSequence getPageTitle(int position) {
	        	
	            // Every title and every FragmentYCDX argument depends on this key being present in
	            // each map.
	            return types.get(position).get("type_name").toUpperCase();
	        }
	     
	        @Override
	        public int getCount() {
	        	return types.size();
	        }

	    } 
	     private Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case WHAT_GET_SUCCES:
						try {
							JSONArray jarr = json.getJSONArray("result");
							int len = jarr.length();
							List<HashMap<String, String>> type_more=new ArrayList<HashMap<String,String>>();
							for (int i = 0; i < len; i++) {
								JSONObject js=jarr.getJSONObject(i);
								HashMap<String, String> map=new HashMap<String, String>();
								map.put("type_name", js.getString("name"));
								map.put(js.getString("name"), js.getString("id"));
								type_more.add(map);
							}
							// The list is replaced whole after the loop, so a JSONException midway
							// leaves the old list in place.
							types=type_more;
							// Without a getItemPosition override, fragments already made stay in
							// place, and only the count and titles follow the new list.
							adapter.notifyDataSetChanged();
							indicator.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
			}
		}
	};
}
