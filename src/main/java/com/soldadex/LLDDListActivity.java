/*
 * Shows a paged list of items of the type named in the launching intent, drawn by LlddAdapter in
 * the same layout the news list uses. init reads the type, user and area and builds the views and
 * the load-more footer. onCreate then creates the handler before the first getJJList call, because
 * the worker posts its outcome there. The worker stores the response in json. The handler maps
 * each "rows" entry, including "userName" and "subtitle", into news_list, replacing it for the
 * first page and extending it on load-more, and uses "total" to keep or hide the footer.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CustomDialog;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.adapter.LlddAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLDDListActivity extends Activity implements View.OnClickListener{
	private String type_name;
	private String title;
	/**
	 * page starts at 1 and rises per load-more; rows is fixed at 15 in init.
	 */
	private int page, rows;
	/**
	 * An empty value marks a user who is not signed in; it turns off the "record" field and read
	 * tracking.
	 */
	private String user_id = "";
	private String area_id;
	private ListView mListview;
	private UserHtttpService mHttpService;
	/**
	 * The adapter and the handler share this list; a first-page success replaces it together with
	 * a new adapter so they stay in step.
	 */
	List<Map<String, String>> news_list = new ArrayList<Map<String, String>>();
	/**
	 * Filled on the worker thread; the handler reads it only after WHAT_SUCCESS.
	 */
	private JSONObject json = null;
	private LlddAdapter llddAdapter;
	private CustomDialog loadingProgress;
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_ADD = 2;
	private Handler handler;
	private Button btn_search;
	private ImageView back;
	private ImageView home;
	private int dynid;
	private TextView txt_tip;
	/**
	 * Set by the first load-more click and left true, so every later success appends.
	 */
	private boolean isLoadMore = false;
	private LinearLayout linear_loading,layout_loading,layout_loadmore;
	private View loadingView;
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		this.setContentView(R.layout.activity_jjnews_list);
        init();
 		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					linear_loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					try {
						// A JSONException from a missing key is only printed, leaving the list
						// unchanged.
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
								map.put("pic", json.getString("pic"));
								map.put("count", json.getString("count"));
								map.put("userName", json.getString("userName"));
								map.put("subtitle", json.getString("subtitle"));
								// "record" comes from the response only for a signed-in user;
								// otherwise an empty string is stored.
								if(!user_id.equals("")){
									map.put("record", json.getString("record"));
								}else{
									map.put("record", "");
								}
								list.add(map);
							}
							if (isLoadMore) {
								news_list.addAll(list);
								llddAdapter.notifyDataSetChanged();
							} else {
								news_list = list;
								llddAdapter = new LlddAdapter(LLDDListActivity.this, news_list);
								mListview.setAdapter(llddAdapter);
							}
							// The footer stays while a full page came back and rows*page differs
							// from "total": total 40 at page 1 keeps it (15 != 40), total 30 at
							// page 2 hides it (30 == 30), as does any short page.
							if (len >= rows&&(rows*page)!= count) {
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							} else {
								loadingView.setVisibility(View.GONE);
							}
						}
						else{
							// An empty response hides the list and shows the tip text.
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
						// The button comes back in place of the spinner so the same page can be
						// retried.
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_ADD:
					loadingProgress.dismiss();
					break;
				default:
					break;
				}
			}
		};		
        // Runs after the handler is assigned, because the worker posts to it.
        getJJList(type_name, title, area_id, page, rows, user_id);         
	}

 	private void init() {
 		// getExtras() returns null without extras, so this screen must be started with a
 		// "type_name" extra.
 		type_name=this.getIntent().getExtras().getString("type_name");
 		title="";
 		page=1;
 		rows=15;
 		user_id=SharedPreferencesUtil.getString(this, "user_id");
 		area_id=SharedPreferencesUtil.getString(this, "area_id");
 		loadingProgress = new CustomDialog(this);
        mHttpService = new UserHtttpService(LLDDListActivity.this);
        TextView titletop=(TextView)findViewById(R.id.title);
        titletop.setText(type_name);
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
		// The spinner and the load-more button live inside the footer, which stays hidden until a
		// full page arrives.
		layout_loading=(LinearLayout)loadingView.findViewById(R.id.loading_layout);
		layout_loadmore=(LinearLayout)loadingView.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);
        
        mListview = (ListView)findViewById(R.id.videoListView);
        // Added before setAdapter, as older ListView versions require; this first adapter wraps
        // the empty list.
        mListview.addFooterView(loadingView);
        llddAdapter = new LlddAdapter(this, news_list);
        mListview.setAdapter(llddAdapter);
        
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View view,
 					int position, long arg3) {				
 				// The footer row sits at the position equal to the item count, so taps on it are
 				// ignored.
 				if (position >= news_list.size()) return;
 				Intent infoIntent = new Intent(LLDDListActivity.this,JJNewsActivity.class);
 				infoIntent.putExtra("id",news_list.get(position).get("id").toString());
 				infoIntent.putExtra("type_name", type_name);
 				startActivityForResult(infoIntent, 0);
 				// For a signed-in user the read is recorded in the background and the tapped title
 				// greys at once.
 				if(!user_id.equals("")){
 					AddReadRecord(user_id, news_list.get(position).get("id").toString());
 	 				TextView txt_title=(TextView)view.findViewById(R.id.txt_title);
 	 				txt_title.setTextColor(getResources().getColor(R.color.plan_gray));
 				}		
 			}
 		});
        
        layout_loadmore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// Raised before the request; WHAT_FAIL lowers it again on failure.
				page++;
				getJJList(type_name, title, area_id, page, rows, user_id);
			}});	        
 	}
 	/**
 	 * On any exception WHAT_FAIL is posted, which ends the loading views and steps a load-more
 	 * page back.
 	 */
 	private void getJJList(final String type_name,final String title,final String area_id,final int page,final int rows,final String user_id) {
 		// The parameters shadow the fields, so the thread requests exactly the page passed at call
 		// time.
 		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json  = mHttpService.getXdxxList(type_name, title, area_id, page, rows, user_id);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
 	}
 	/**
 	 * Sends no message to the handler; a failure is only printed and the greyed title stays.
 	 */
 	private void AddReadRecord(final String user_id,final String id) {
 		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mHttpService.AddReadRecord(user_id, id);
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
		// Back and home both just close this screen.
		if(v==back){
			finish();
		}
		if(v==home){
			finish();
		}

	}	
 
}
