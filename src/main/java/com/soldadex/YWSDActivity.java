/*
 * Shows a tabbed pager with one FragmentYCDX page per module type fetched for type 9. onCreate
 * starts that fetch on a worker thread, but because the call returns at once, types is normally
 * still empty and is filled from the Application's stored YWSD list before the adapter and tab
 * indicator are bound. When the reply arrives, mHandler rebuilds the list from its "result" array
 * and, only if it differs, swaps it in and refreshes both adapter and indicator. Each entry maps
 * "type_name" to the type's name and that name to its id.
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

public class YWSDActivity extends FragmentActivity implements View.OnClickListener{
	private static final int WHAT_GET_SUCCES=1;
	private ImageView back,home;//返回与主页按钮
	private ViewPager pager;
	/**
	 * Each map has two entries: "type_name" to the name, and the name to its id as a string.
	 */
	private List<HashMap<String, String>> types=new ArrayList<HashMap<String, String>>();
	FragmentPagerAdapter adapter;
	private NewsTabPageIndicator indicator;
	private Application mApplication;
	private JSONObject json=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ywsd);
		mApplication=Application.getInstance();
		//设置头部
		TextView titletop=(TextView)findViewById(R.id.title);
		titletop.setText("要闻速递");
		back=(ImageView)findViewById(R.id.back);
		home=(ImageView)findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		// The fetch runs in the background, so the size check below almost always sees the empty
		// list and uses the stored types.
		getUserModule(9);
		if(types.size()==0){
			types=mApplication.getYWSDType();
		}
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.vpager);
		pager.setAdapter(adapter);
		indicator = (NewsTabPageIndicator) findViewById(R.id.vindicator);
		indicator.setViewPager(pager);
	}
	
	/**
	 * FragmentPagerAdapter keeps fragments it has already created. So that a new list rebuilds
	 * every page, each page reports itself changed and is removed, not detached, when it goes.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new FragmentYCDX();
			Bundle args = new Bundle();
			// 写入bundle参数
			args.putInt("dynid", Integer.parseInt(types.get(position).get(types.get(position).get("type_name"))));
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

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_SUCCES:
				try {
					// Only the reply's "result" array is read; each element needs "name" and "id".
					JSONArray jarr = json.getJSONArray("result");
					int len = jarr.length();
					List<HashMap<String, String>> type_more =new ArrayList<HashMap<String, String>>();;
					for(int i=0;i<len;i++){
						JSONObject js=jarr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type_name", js.getString("name"));
						map.put(js.getString("name"), js.getString("id"));
						type_more.add(map);
					}
					// List equality compares the maps entry by entry, so an unchanged type list
					// leaves the pages as they are.
					if (type_more.equals(types)) {
						break;
					}
					types=type_more;
					// Both the pager adapter and the indicator must be told, since the tabs are
					// drawn from the adapter's titles.
					adapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 描述：根据类型获取模块.
	 */
	private void getUserModule(final int type) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A failed request is only printed and posts nothing, so the stored types stay
					// in use.
					json=new UserHtttpService(YWSDActivity.this).getModelByType(type);
					mHandler.sendEmptyMessage(WHAT_GET_SUCCES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		// Back returns result code 2 to the caller.
		setResult(2, new Intent());
		finish();
	}
	
	@Override
	public void onClick(View v){
		if(v==back){
			setResult(2, new Intent());
			finish();
		}
		// Home finishes without setting a result, so the caller gets the default RESULT_CANCELED.
		if(v==home){
			finish();
		}
	}
	
}
