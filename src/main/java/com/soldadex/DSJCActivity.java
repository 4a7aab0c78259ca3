/*
 * Shows a swipeable pager of FragmentYCDX pages, one per category, with a tab strip above it.
 * onCreate starts getUserModule(10) on a worker thread and meanwhile fills the pager from the list
 * cached in Application. The worker stores the reply in json and posts WHAT_GET_SUCCES. mHandler
 * then turns the "result" array into a new list of maps and, when that list differs, swaps it in
 * and refreshes the pager and the tabs. GoogleMusicAdapter reads types on every call, so replacing
 * the field and notifying is how the pages change.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.NewsTabPageIndicator;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.video.FragmentYCDX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSJCActivity extends FragmentActivity  implements View.OnClickListener {

	private ImageView back,home; 
	/**
	 * Each map holds "type_name" mapped to the category name and that same name mapped to its id;
	 * for example, name "A" with id "5" gives {type_name=A, A=5}.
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
		setContentView(R.layout.activity_dsxc);
		mApplication= Application.getInstance();
		
		TextView titletop=(TextView)findViewById(R.id.title);
		titletop.setText("党史撷萃");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		// The request starts before the pager is set up, but its reply can only be handled after
		// onCreate returns, since mHandler runs on this same main thread.
		getUserModule(10);
		// Always true here, because the reply cannot have been applied yet, so the pager first
		// shows the cached list.
		if(types.size()==0){
			types=mApplication.getDSJCType();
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
					json = new UserHtttpService(DSJCActivity.this).getModelByType(type);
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
	        		// Every position gets the same fragment type, and only the arguments tell the
	        		// pages apart; with {type_name=A, A=5}, dynid is 5 and type_name is "A".
	        		fragment = new FragmentYCDX();
	        		Bundle args = new Bundle();
	    			// The id is stored under the name itself, not the upper-cased title, and must be
	    			// a decimal integer string, or parseInt fails.
	    			args.putInt("dynid",
	    					Integer.parseInt(types.get(position).get(types.get(position).get("type_name"))) );
	    			args.putString("type_name", types.get(position).get("type_name"));
	    			fragment.setArguments(args);
	    		
	            return fragment;
	        }
	        @Override
	        public CharSequence getPageTitle(int position) {
	        	
	            // Tab text is the upper-cased name, while the fragment argument keeps the name's
	            // original case.
	            return types.get(position).get("type_name").toUpperCase();
	        }
	     
	        @Override
	        public int getCount() {
	        	return types.size();
	        }

	        // A new list rebuilds every page: the pages made for the old list are removed, not
	        // detached, so getItem makes them again from the new one.
	        @Override
	        public int getItemPosition(Object object) {
	        	return POSITION_NONE;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	        	super.destroyItem(container, position, object);
	        	// commitAllowingStateLoss lets the removal go through even after the activity has
	        	// saved its state, where a plain commit would throw.
	        	getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
	        }

	    } 
	     /**
	      * Created in a field initializer, so the handler exists before onCreate starts the worker
	      * that posts to it.
	      */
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
							// The list is built in full and then swapped in, so the adapter never
							// sees a partial list. On JSONException, or when the list is the one
							// shown, the previous list and its pages stay.
							if (type_more.equals(types)) {
								// The list comparison goes element by element, so the same entries
								// in another order count as a change and rebuild the pages.
								break;
							}
							types=type_more;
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
