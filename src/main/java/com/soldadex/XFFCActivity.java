/*
 * Shows a tab strip over a ViewPager with one FragmentYCDX page per type entry. The list starts
 * from the application's cached types, and a background getModelByType(11) request may replace it.
 * The handler rebuilds the list from that reply and notifies both the adapter and the indicator.
 * Each entry maps "type_name" to the name and the name to its id, so the adapter finds the id
 * through the name. Back and home both finish the activity.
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

public class XFFCActivity extends FragmentActivity implements View.OnClickListener {
	
	private ImageView back, home;
	private static final int WHAT_GET_SUCCES = 1;
	private Application mApplication;
	private ViewPager pager;
	private NewsTabPageIndicator indicator;
	/**
	 * Each map holds two keys: name "A" with id "5" gives {"type_name": "A", "A": "5"}.
	 */
	private List<HashMap<String, String>> types = new ArrayList<HashMap<String, String>>();
	private JSONObject json = null;
	FragmentPagerAdapter adapter;
	
	/**
	 * Replaces the whole type list with the server reply, when it differs, then tells both the
	 * adapter and the indicator so the tabs are rebuilt.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_SUCCES:
				try {
					JSONArray jarr = json.getJSONArray("result");
					JSONObject js = null;
					int len = jarr.length();
					List<HashMap<String, String>> type_more = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < len; i++) {
						js = jarr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type_name", js.getString("name"));
						map.put(js.getString("name"), js.getString("id"));
						type_more.add(map);
					}
					// List and map equality compare contents in order, so an unchanged reply skips
					// the notify calls and the pages are not rebuilt.
					if (type_more.equals(types)) {
						break;
					}
					XFFCActivity.this.types = type_more;
					adapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xffc);
		mApplication = Application.getInstance();

		((TextView) findViewById(R.id.title)).setText("先锋风采");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		// The handler runs on the main thread, so the reply cannot be applied before onCreate
		// returns and adapter and indicator exist.
		getUserModule(11);
		if (types.size() == 0) {
			types = mApplication.getXFFCType();
		}
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.vpager);
		pager.setAdapter(adapter);
		indicator = (NewsTabPageIndicator) findViewById(R.id.vindicator);
		indicator.setViewPager(pager);
	}
	
	private void getUserModule(final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// On any exception nothing is posted, and the cached list stays.
					json = new UserHtttpService(XFFCActivity.this)
							.getModelByType(type);
					mHandler.sendEmptyMessage(WHAT_GET_SUCCES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new FragmentYCDX();
			Bundle args = new Bundle();
			// The id is looked up by the page's name and parsed as an int.
			args.putInt(
					"dynid",
					Integer.parseInt(types.get(position).get(
							types.get(position).get("type_name"))));
			args.putString("type_name", types.get(position).get("type_name"));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles are the type names in upper case.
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
			// commitAllowingStateLoss lets the removal commit even after the activity's state has
			// been saved.
			getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		}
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
}
