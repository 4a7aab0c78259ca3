/*
 * Shows a paged list of items requested from UserHtttpService with a fixed type string, 15 per
 * page. onCreate creates the main-thread handler before calling init, because init sends the first
 * request itself and the worker posts its result to that handler. Each worker stores the response
 * in the json field. The handler maps its "rows" into ksyd_list and uses "total" to decide whether
 * the footer offers another page. Tapping an item opens TestActivity with the item id.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CustomDialog;
import com.soldadex.adapter.KSYDAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSYDActivity extends Activity implements View.OnClickListener{
	private ListView mListview;
	private UserHtttpService mHttpService;
	/**
	 * Replaced by a new list and a new adapter on the first successful page, then extended in
	 * place by load-more pages.
	 */
	List<Map<String, String>> ksyd_list = new ArrayList<Map<String, String>>();
	/**
	 * Written on the worker thread; the handler reads it only after WHAT_SUCCESS.
	 */
	private JSONObject json = null;
	private KSYDAdapter ksydAdapter;
	private CustomDialog loadingProgress;
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAIL = -1;
	private Handler handler;
	private ImageView back;
	private ImageView home;
	private TextView txt_tip;
	/**
	 * Once a load-more click sets it, it stays true, so later successes append.
	 */
	private boolean isLoadMore = false;
	private LinearLayout linear_loading,layout_loading,layout_loadmore;
	private int page, rows;
	private View loadingView;
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		this.setContentView(R.layout.activity_ksyd);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					linear_loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					try {
						// A JSONException from a missing key is only printed; the loading view is
						// already hidden and the list is left unchanged.
						JSONArray jarr = json.getJSONArray("rows");
						int count = json.getInt("total");
						int len = jarr.length();
						if (len > 0) {
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < len; i++) {
								JSONObject json = jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("title", json.getString("title"));
								map.put("createDate", json.getString("createDate"));
								map.put("content", json.getString("content"));
								// The adapter reads the picture under "pic", taken here from the
								// item's "head_pic" field.
								map.put("pic", json.getString("head_pic"));
								map.put("count", json.getString("count"));
								list.add(map);
							}
							if (isLoadMore) {
								ksyd_list.addAll(list);
								ksydAdapter.notifyDataSetChanged();
							} else {
								ksyd_list = list;
								ksydAdapter = new KSYDAdapter(KSYDActivity.this, ksyd_list);
								mListview.setAdapter(ksydAdapter);
							}
							// With rows 15, page 1 and total 40, a full page keeps the footer
							// because 15 != 40; a short page, or page 2 with total 30, hides it.
							if (len >= rows&&(rows*page)!= count) {
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							} else {
								loadingView.setVisibility(View.GONE);
							}
						}
						else{
							// No rows at all: the list is hidden and the tip text shown.
							mListview.setVisibility(View.GONE);
							txt_tip.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_FAIL:
					linear_loading.setVisibility(View.GONE);
					if (isLoadMore) {
						page--;
						// The spinner gives way to the button again so the same page can be
						// retried; the toast below appears for first-page and load-more failures
						// alike.
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};		
		// Must follow the handler assignment, since init starts the first request whose worker
		// posts to handler.
		init();
	}

 	private void init() {
 		page=1;
 		rows=15;
 		loadingProgress = new CustomDialog(this);
        mHttpService = new UserHtttpService(KSYDActivity.this);
        TextView titletop=(TextView)findViewById(R.id.title);
        titletop.setText("考试要点");
        back=(ImageView)findViewById(R.id.back);
        home=(ImageView)findViewById(R.id.home);
        back.setOnClickListener(this);
        home.setOnClickListener(this);
        txt_tip=(TextView)findViewById(R.id.txt_tip);
        /** 加载提示 */
		linear_loading=(LinearLayout)findViewById(R.id.linear_loading);		
		/** 添加加载更多分页 */
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.loade_more, null);
		layout_loading=(LinearLayout)loadingView.findViewById(R.id.loading_layout);
		layout_loadmore=(LinearLayout)loadingView.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);        
        mListview = (ListView)findViewById(R.id.ksydListView);
        // The footer is added before any setAdapter call, as older ListView versions require; no
        // adapter is set until the first page arrives.
        mListview.addFooterView(loadingView);
        
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View arg1,
 					int position, long arg3) {				
 				// Ignores the footer row, whose position equals the item count.
 				if (position >= ksyd_list.size()) return;
 				Intent infoIntent = new Intent(KSYDActivity.this,TestActivity.class);
 				infoIntent.putExtra("id",ksyd_list.get(position).get("id").toString());
 				startActivityForResult(infoIntent, 0);
 			}
 		});
        
        layout_loadmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// Raised before the request; a failure lowers it again.
				page++;
				xnKSYD(page, rows, "学习要点");
			}});
        xnKSYD(page, rows, "学习要点");
 	}
 	/**
 	 * On any exception WHAT_FAIL is posted, which ends the loading views and steps a load-more
 	 * page back.
 	 */
 	private void xnKSYD(final int page,final int rows,final String type) {
 		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// page and rows here are the parameters, so the request uses the values
					// captured when xnKSYD was called.
					json  = mHttpService.xnKSYD(page, rows, type);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
 	}
 	@Override
	public void onClick(View v) {
		// Only back has a case; home is registered as a listener but falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}	
 
}
