/*
 * A tabbed video screen with one FragmentVideo page per video type in a ViewPager, and tabs drawn
 * by NewsTabPageIndicator. The type list comes from Application.getVideoType() in onCreate. The
 * adapter reads it on demand for page count, titles and each page's video_type argument.
 * getUserModule fetches more types on a worker thread, and mHandler appends them and notifies both
 * adapter and indicator so pages and tabs grow together. Back sets result code 2 before finishing.
 */
package com.soldadex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.viewpagerindicator.NewsTabPageIndicator;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.video.FragmentVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 */
public class TabVideoActivity extends FragmentActivity implements View.OnClickListener {
	private static final int WHAT_GET_SUCCES = 1;
	private NewsTabPageIndicator indicator;
	private ImageButton btn_return;
	private TextView text_bang, text_luntan;
	private ImageView back, home;
	private Application mApplication;
	/**
	 * Each entry holds two keys, "type_name" mapped to the name, and that name mapped to its id; a
	 * type named "News" with id "7" becomes {"type_name":"News","News":"7"}.
	 */
	private List<HashMap<String, String>> mVideoType = new ArrayList<HashMap<String, String>>();
	private JSONObject json = null;
	private ViewPager pager;
	FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_video);
		mApplication = Application.getInstance();
		
		((TextView) findViewById(R.id.title)).setText("党教视频");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		SharedPreferencesUtil.getString(this, "area_id");

		// From here on, mVideoType refers to the list returned by getVideoType; the handler's
		// addAll appends to that list.
		mVideoType = mApplication.getVideoType();
		// The adapter reads mVideoType lazily, so the list must be assigned before the pager
		// receives the adapter.
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.vpager);
		pager.setAdapter(adapter);
		indicator = (NewsTabPageIndicator) findViewById(R.id.vindicator);
		// Attached after setAdapter, so the indicator builds its tabs from the adapter's titles.
		indicator.setViewPager(pager);
	}

	private void getUserModule(final String area_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On failure only a stack trace is printed; no message reaches mHandler, and
					// the page list stays as it was.
					json = new UserHtttpService(TabVideoActivity.this).getVideoType(area_id);
					mHandler.sendEmptyMessage(WHAT_GET_SUCCES);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Built during construction on the main thread, so its notify calls update views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_SUCCES:
				try {
					JSONArray jarr = json.getJSONArray("newsTypes");
					int len = jarr.length();
					List<HashMap<String, String>> type_more = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < len; i++) {
						JSONObject js = jarr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type_name", js.getString("type_name"));
						// Keying the id by the type name lets getItem look it up through the
						// "type_name" value.
						map.put(js.getString("type_name"), js.getString("id"));
						type_more.add(map);
					}
					// Appended after existing entries, so pages already shown keep their
					// positions.
					mVideoType.addAll(type_more);
					// Both are notified, because the pager and the tab strip each keep their own
					// count.
					adapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onBackPressed() {
		// The caller receives result code 2 for both system back and the back icon; home finishes
		// without setting a result.
		setResult(2, new Intent());
		finish();
	}

	@Override
	public void onClick(View vi) {
		if (vi == back) {
			setResult(2, new Intent());
			finish();
		}
		if (vi == home) {
			finish();
		}
	}

	/**
	 * Page count, titles and fragment arguments all come from mVideoType at call time.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment for that position is
			// already held by the fragment manager.
			Fragment fragment = new FragmentVideo();
			Bundle args = new Bundle();
			// The type name (the page title before upper-casing) is the key into the map built from
			// the type list, and the value found is passed as that page's video_type.
			String video_type = mVideoType.get(position).get(mVideoType.get(position).get("type_name"));
			args.putString("video_type", video_type);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing uses the default locale and changes only letters that have case.
			return (mVideoType.get(position).get("type_name")).toUpperCase();
		}

		@Override
		public int getCount() {
			return mVideoType.size();
		}
	}
}
