/*
 * Shows a paged list of posts for the category passed in as type_name, fetching each page on a
 * background thread through UserHtttpService. The worker stores the response in the shared json
 * field and then sends a message, and the main-thread handler turns the JSON rows into maps in
 * news_list. The isLoadMore flag decides whether those rows replace the list or are appended to
 * it. The footer's load-more control advances page, onResume reloads page one, and tapping an item
 * opens its detail screen and, when user_id is not empty, records the read.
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
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.adapter.DyltAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYLTListActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes sent to handler: WHAT_SUCCESS after a fetch, WHAT_FAIL when the fetch throws.
	 */
	private static final int WHAT_SUCCESS = 1;// 加载listview
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_ADD = 2;// 关闭加载框
	List<Map<String,String>> news_list = new ArrayList<Map<String,String>>();
	private DyltAdapter dyltAdapter;
	private Handler handler;//handler
	/**
	 * Written by the worker thread in getJJList and read by the handler, so it must be assigned
	 * before the message is sent.
	 */
	private JSONObject json=null;
	private String type_name ,user_id ="" ,title,area_id;
	/**
	 * 1-based page number; load-more adds one to it, and a failed load-more takes one away again.
	 */
	private int page;
	private int rows ;
	// 展示数据listView
	private ListView mListview;
	private ImageView back;
	private ImageView home;
	// 自定义HTTP服务
	private UserHtttpService mHttpService;
	/**
	 * True means a successful result is appended to news_list; false means it replaces news_list
	 * and a new adapter is built.
	 */
	private boolean isLoadMore = false;
	private LinearLayout layout_loading;//加载布局
	private LinearLayout layout_loadmore;//加载更多提示布局
	private LinearLayout linear_loading;//加载提示布局
	private View loadingView;//加载提示View
	private CustomDialog loadingProgress;//加载控件
	private TextView txt_tip;//listview没有数据时的提示
	private int dynid;//动态id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjnews_list);
		// Fields and views are set up here; handler is assigned before the first getJJList call
		// because the worker posts to it.
		init();
		
		// 加载listview处理
		handler = new Handler() {// handle为处理发送消息的函数，msg参数表示消息的内容。
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {// msg.what是对消息的标识。
				case WHAT_SUCCESS:// 加载listview消息标识符
					linear_loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					try {
						// The response must hold a "rows" array and a numeric "total"; a missing
						// key throws JSONException, which is only printed, leaving the views as
						// they are.
						JSONArray jarr = json.getJSONArray("rows");
						int count = json.getInt("total");
						int len = jarr.length();
						if (len > 0) {
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							Map<String, String> map;
							for (int i = 0; i < len; i++) {
								JSONObject json = jarr.getJSONObject(i);
								map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("title", json.getString("title"));
								map.put("createDate", json.getString("createDate"));
								map.put("content", json.getString("content"));
								map.put("pic", json.getString("pic"));
								map.put("count", json.getString("count"));
								map.put("userName", json.getString("userName"));
								map.put("subtitle", json.getString("subtitle"));
								map.put("head_pic", json.getString("head_pic"));
								map.put("paramscount", String.valueOf(json.getInt("paramscount")));
                           	 // The "record" field is read only when user_id is non-empty;
                           	 // otherwise an empty string is stored.
                           	 if (!user_id.equals("")){
								map.put("record", json.getString("record"));
                           	 }else{
								map.put("record", "");
                           	 }
								list.add(map);
							}
							if (isLoadMore) {
								news_list.addAll(list);
								dyltAdapter.notifyDataSetChanged();
							} else {
								news_list = list;
								dyltAdapter = new DyltAdapter(DYLTListActivity.this, news_list);
								mListview.setAdapter(dyltAdapter);
							}
							// The footer is shown only when a full page came back and page*rows
							// has not reached total. With rows=15, page 2 of a total of 30 gives
							// 30, so it is hidden; with a total of 40 it is shown.
							if (len>=rows&&(rows*page)!=count) {
								//如果返回的结果集够一页，显示加载更多
							    loadingView.setVisibility(View.VISIBLE);
							    layout_loading.setVisibility(View.GONE);
							    layout_loadmore.setVisibility(View.VISIBLE);
							}else{
								loadingView.setVisibility(View.GONE);
							}
						}else{
							// No rows: the list is hidden and the empty-data tip is shown.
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
						// Undoes the page increment from the load-more click, so the next tap
						// requests the same page again.
						page--;
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_ADD:// 关闭加载框消息标识符
					loadingProgress.dismiss();
					break;
				}
			}
		};
		getJJList(type_name,title,area_id,page,rows,user_id);//获取列表数据
	}
	
	private void init(){
		// Requires the starting Intent to carry extras; getExtras() returning null would throw
		// here.
		type_name = this.getIntent().getExtras().getString("type_name");
		title ="";
		page =1;
		rows=15;
		// An empty user_id turns off read records and the read-colour marking.
		user_id = SharedPreferencesUtil.getString(this, "user_id");
		area_id = SharedPreferencesUtil.getString(this, "area_id");
		loadingProgress = new CustomDialog(this);
		
		// 自定义HTTP服务
		mHttpService = new UserHtttpService(this);
		TextView titletop = (TextView) findViewById(R.id.title);
		titletop.setText(type_name);
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		home.setImageDrawable(getResources().getDrawable(R.drawable.edit));
		home.setVisibility(View.VISIBLE);
		home.setPadding(10, 0, 10, 0);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		linear_loading = (LinearLayout) findViewById(R.id.linear_loading);
		loadingView =  LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		layout_loading= (LinearLayout)loadingView.findViewById(R.id.loading_layout);//加载提示布局
		layout_loadmore = (LinearLayout)loadingView.findViewById(R.id.loade_more);//加载更多提示布局
		loadingView.setVisibility(View.GONE);//隐藏加载更多提示View
		// 展示数据listView
		mListview = (ListView) findViewById(R.id.videoListView);
		// The footer is added before setAdapter, which older ListView versions require for headers
		// and footers.
		mListview.addFooterView(loadingView);
		dyltAdapter = new DyltAdapter(this, news_list);
		mListview.setAdapter(dyltAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the data belong to the footer view and are ignored.
				if (position >= news_list.size()) return;
				Intent infoIntent = new Intent(DYLTListActivity.this,
						DYLTDetailActivity.class);
				infoIntent.putExtra("id", news_list.get(position).get("id").toString());
				infoIntent.putExtra("head_pic", news_list.get(position).get("head_pic").toString());
				infoIntent.putExtra("userName", news_list.get(position).get("userName").toString());
				infoIntent.putExtra("createDate", news_list.get(position).get("createDate").toString());
				infoIntent.putExtra("title", news_list.get(position).get("title").toString());
				infoIntent.putExtra("content", news_list.get(position).get("content").toString());
				infoIntent.putExtra("paramscount", news_list.get(position).get("paramscount").toString());
				startActivity(infoIntent);
                if (!user_id.equals("")){
					AddReadRecord(user_id,news_list.get(position).get("id").toString());
					// Greys the tapped row's text so it shows as read without reloading.
					TextView txt_title = (TextView) view.findViewById(R.id.txt_content);
					txt_title.setTextColor(getResources().getColor(R.color.plan_gray));
                }
			}

		});
		layout_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer switches to its loading state before the next page is requested.
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				page += 1;
				getJJList(type_name, title,area_id, page, rows, user_id);
			}
		});
	}
	//获取列表
	private void getJJList(final String type_name, final String title,final String area_id, final int page, final int rows, final String user_id){
		// 打开一个网络连接
		new Thread(new Runnable() {
			// Runs off the main thread; any exception, including a JSON error from the service,
			// becomes WHAT_FAIL.
			public void run() {
				try {
					// The parameters shadow the fields, so the values sent are the ones captured
					// when the request started.
					json = mHttpService.getXdxxList(type_name,title,area_id,page,rows,user_id);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//添加阅读记录
	private void AddReadRecord(final String user_id, final String id ){
		// 打开一个网络连接
		new Thread(new Runnable() {
			// Sends the read record and does not wait for it; a failure is only printed and the UI
			// is not told.
			public void run() {
				try {
					mHttpService.AddReadRecord(user_id,id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	// 按返回键触发的方法
	public void onBackPressed() {
		// Closes this screen directly.
		this.finish();
	}
	@Override
	protected void onResume() {
		// Each time the screen comes back to the front it reloads from page one and replaces the
		// list. This also runs after onCreate, which has already started its own fetch.
		page=1;
		// 从第一页重新加载，替换而不是追加
		isLoadMore = false;
		getJJList(type_name, title,area_id, page, rows, user_id);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// back closes the screen; home opens ADDDYLTActivity with a fixed type_name.
		if(v == back){
			this.finish();
		}
		if(v == home){
			Intent i = new Intent(this,ADDDYLTActivity.class);
			i.putExtra("type_name", "发帖");
			startActivity(i);
		}
	}
}
