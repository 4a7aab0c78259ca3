/*
 * Lists items of the category named by the type_name extra, 15 per page, for the stored user and
 * area. A footer loads the next page, and tapping an item opens JJNewsActivity. getJJList fetches
 * on a worker thread, stores the reply in json and posts WHAT_SUCCESS or WHAT_FAIL. The handler
 * then parses rows into news_list, appending when isLoadMore is set and replacing the list
 * otherwise. When a user id is stored, each item carries a read record from the server, and
 * tapping an item posts a read record and greys its title.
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
import com.soldadex.adapter.PljxAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLJXListActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private ImageView home;
	private ListView mListview;// 下拉刷新列表
	private CustomDialog loadingProgress;// 加载框
	private LinearLayout layout_loadmore;// 加载更多布局
	private LinearLayout layout_loading;// 加载中布局
	private LinearLayout linear_loading;// 加载中布局
	private View loadingView;// 底部加载更多布局
	List<Map<String, String>> news_list = new ArrayList<Map<String, String>>();
	private PljxAdapter pljxAdapter;
	private TextView txt_tip;// 提示信息（列表为空的时候出现）
	/**
	 * One-based page. The load-more click adds one before requesting, and a failed load more takes
	 * it back.
	 */
	private int page;//当前页
	private String type_name;//类型名称
	private String title;//标题
	private int rows;//每页显示条数
	private int dynid;
	private UserHtttpService mHttpService;//网络访问servcice
	private JSONObject json = null;
	private String user_id="";
	private String area_id;//区域id
	private boolean isLoadMore = false; // 当前是否是加载更多的点击
	private static final int WHAT_SUCCESS = 1;// 成功
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_ADD = 2;// 添加
	private Handler handler;
	private Button btn_search;//搜索按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjnews_list);
		init();// 初始化对象
		/*
		 * 网络请求结束后的数据处理
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					linear_loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					try {
						JSONArray jarr = json.getJSONArray("rows");
						int count=json.getInt("total");
						int len = jarr.length();
						if(len>0){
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
								map.put("subtitle", json.getString("subtitle"));//子标题
								// The record field is read only when a user id is stored;
								// otherwise an empty value is put in, so every map has the same
								// keys.
								if(!user_id.equals("")){
									map.put("record", json.getString("record"));//记录（判断这条信息是否登陆用户看过）
								}else{
									map.put("record","");//为空记录
								}
								list.add(map);
							}
							// A load more appends to the existing list and refreshes the same
							// adapter; a first load swaps in a new list and a new adapter.
							if (isLoadMore) {
								news_list.addAll(list);
								pljxAdapter.notifyDataSetChanged();
							} else {
								news_list=list;
								pljxAdapter = new PljxAdapter(PLJXListActivity.this, news_list);
								mListview.setAdapter(pljxAdapter);
							}
							// Another page is offered only when this page was full and the rows
							// loaded so far don't equal the total. Worked example with rows 15 and
							// total 30: page 1 gives 15 rows, and 15*1=15 is not 30, so the footer
							// shows; page 2 gives 15 rows, and 30 equals 30, so it hides. With
							// total 20, page 2 gives 5 rows, and 5<15 hides it.
							if (len>=rows && rows*page!=count) {
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							} else {
								loadingView.setVisibility(View.GONE);
							}
						}else{
							// A reply with no rows hides the list and shows txt_tip.
							mListview.setVisibility(View.GONE);
							txt_tip.setVisibility(View.VISIBLE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_FAIL:
					linear_loading.setVisibility(View.GONE);
					// A failed load more restores page and brings back the load-more button, so
					// the same page can be asked for again.
					if (isLoadMore) {
						page--;
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				case WHAT_ADD:
					loadingProgress.dismiss();
					break;

				}
			}
		};
		// Started only after the handler is assigned, because the worker thread posts to it; the
		// first call asks for page 1 with an empty title.
		getJJList(type_name,title,area_id,page, rows,user_id);
	}

	/*
	 * 初始化对象
	 */
	private void init() {
		/*接收数据*/
		type_name=this.getIntent().getExtras().getString("type_name");
		title="";
		page=1;
		rows=15;
		user_id=SharedPreferencesUtil.getString(this, "user_id");
		area_id=SharedPreferencesUtil.getString(this, "area_id");
		loadingProgress = new CustomDialog(this);// 加载等待框
		mHttpService=new UserHtttpService(this);
		/*标题内容修改*/
		TextView titletop=(TextView) findViewById(R.id.title);
		titletop.setText(type_name);
		/*返回、首页*/
		back=(ImageView)findViewById(R.id.back);
		home=(ImageView)findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		//提示：没有列表时
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		linear_loading=(LinearLayout) findViewById(R.id.linear_loading);
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		layout_loading = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
		layout_loadmore = (LinearLayout) loadingView.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);// 刚开始不显示加载更多这一行
		mListview=(ListView)findViewById(R.id.videoListView);
		mListview.addFooterView(loadingView);
		// An adapter on the empty news_list is bound at once, so the list already has one before
		// the first reply arrives.
		pljxAdapter = new PljxAdapter(PLJXListActivity.this, news_list);
		mListview.setAdapter(pljxAdapter);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits after the last item, so its position equals news_list.size()
				// and the tap is ignored here.
				if (position >= news_list.size()) return;
				Intent infoIntent = new Intent(PLJXListActivity.this,
				JJNewsActivity.class);// 意向
				infoIntent.putExtra("id", news_list.get(position).get("id").toString());
				infoIntent.putExtra("type_name", type_name);
				startActivityForResult(infoIntent, 0);
				// Only when a user id is stored is the read recorded on the server in the
				// background; the tapped row's title is greyed at once rather than after a reload.
				if(!user_id.equals("")){//修改颜色
					AddReadRecord(user_id,news_list.get(position).get("id").toString());
					TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
					txt_title.setTextColor(getResources().getColor(R.color.plan_gray));//设置字体颜色
				}
				
			}
		});
		layout_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadMore = true;// 加载更多
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				page = page + 1;// 当前页加1
				getJJList(type_name,title,area_id,page, rows,user_id);
			}
		});
		
	}
	
	/**
	 * 网络请求获取数据
	 */
	private void getJJList(final String type_name,final String title,final String area_id,final int page, final int rows,final String user_id) {
		// The result goes through the json field, which handleMessage reads after WHAT_SUCCESS.
		// An exception posts WHAT_FAIL instead.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					json=mHttpService.getXdxxList(type_name,title,area_id,page,rows,user_id);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 添加阅读记录
	 */
	private void AddReadRecord(final String user_id,final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on its own thread and posts nothing to the handler; a failure is only
				// logged.
				try {
					mHttpService.AddReadRecord(user_id,id);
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
