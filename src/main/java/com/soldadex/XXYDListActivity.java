/*
 * Shows a paged list of entries for the category named by the launching Intent's "type_name"
 * extra, using JJNewsAdapter, and opens JJNewsActivity for a tapped entry. init sets page 1 and 15
 * rows and wires the header and the load-more footer; onCreate then installs the handler and makes
 * the first request. getJJList fetches on a worker thread into the shared json field and posts
 * WHAT_SUCCESS or WHAT_FAIL, and the handler parses the "rows" array, replacing the list on a
 * first load and appending when isLoadMore is set. The list is fetched only from onCreate and the
 * load-more button.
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
import com.soldadex.adapter.JJNewsAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XXYDListActivity extends Activity implements View.OnClickListener{
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_ADD = 2;
	private String title;// 关键字
		
	private Handler handler;
	private CustomDialog loadingProgress;
	private UserHtttpService mHttpService;
	private ImageView back,home;
	private int page,rows;
	/**
	 * Backs the adapter; the first successful load replaces this reference, and later load-more
	 * pages are appended to it.
	 */
	List<Map<String, String>> news_list=new ArrayList<Map<String, String>>();//列表数据
	private ListView mListview;//列表
	private JJNewsAdapter xxydAdapter;//列表适配器
	private String type_name;//类型名称
	private Button btn_search;//搜索按钮
	private TextView txt_tip;
	private LinearLayout layout_loading,linear_loading,layout_loadmore;//加载布局
	private View loadingView;//加载布局
	/**
	 * Reply written by the worker thread and read by the handler after WHAT_SUCCESS.
	 */
	private JSONObject json=null;
	private int dynid;
	private String user_id="";
	/**
	 * Set by the load-more click and never cleared here, since no reload from page 1 follows
	 * onCreate.
	 */
	private boolean isLoadMore=false;//标记是否加载更多
	private String area_id;//地区ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jjnews_list);
		init();
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					linear_loading.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					try {
						// Needs a "rows" array and a "total" count; a JSONException is only
						// printed and the list stays as it was.
						JSONArray jarr=json.getJSONArray("rows");
						int count=json.getInt("total");
						int len=jarr.length();
						if(len>0){
							ArrayList<Map<String, String>> list_more= new ArrayList<Map<String, String>>();
							for(int i=0;i<len;i++){
								// Rows here need seven keys plus "record" for a stored user; a
								// missing one throws and drops the page.
								JSONObject json=jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("title", json.getString("title"));
								map.put("createDate",json.getString("createDate"));
								map.put("content", json.getString("content"));
								map.put("pic", json.getString("pic"));
								map.put("count",json.getString("count"));
								map.put("userName",json.getString("userName"));
								// Without a stored user id, "record" is set to an empty string so
								// every map still has the key.
								if(!user_id.equals("")){
									map.put("record", json.getString("record"));
								}else{
									map.put("record", "");
								}
								list_more.add(map);
							}
							if (isLoadMore) {
								news_list.addAll(list_more);
								xxydAdapter.notifyDataSetChanged();
							}else{
								// The first page replaces the list and installs a new adapter over
								// it, so the click listener and the adapter share one list.
								news_list=list_more;
								xxydAdapter=new JJNewsAdapter(XXYDListActivity.this,news_list);
								mListview.setAdapter(xxydAdapter);
							}
							//显示加载更多布局
							if(len<rows|| rows*page==count){
								// Footer hidden when the page is short or page times rows equals
								// the total: rows 15, page 3, total 45 gives 45, so no more pages;
								// total 46 keeps the load-more button.
								loadingView.setVisibility(View.GONE);
							}else{
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							}
						}else{
							// A reply with no rows hides the list and shows the tip view.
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
						// Steps back the page++ from the load-more click so a retry asks for the
						// same page, and restores the button.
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
		getJJList(type_name,title,area_id,page,rows,user_id);
	}
	
	/**
	 * 描述：初始化界面.
	 */
	private void init() {
		// The launching Intent must carry a type_name extra, used as the request type and the
		// header title.
		type_name=getIntent().getExtras().getString("type_name");
		title="";
		page=1;
		rows=15;
		// Stored user and area ids go into every list request; an empty user id skips read
		// records.
		user_id=SharedPreferencesUtil.getString(this, "user_id");
		area_id=SharedPreferencesUtil.getString(this, "area_id");
		loadingProgress=new CustomDialog(this);
		mHttpService=new UserHtttpService(this);
		TextView titletop=(TextView)findViewById(R.id.title);
		titletop.setText(type_name);
		back=(ImageView)findViewById(R.id.back);
		home=(ImageView)findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		txt_tip=(TextView)findViewById(R.id.txt_tip);
		linear_loading=(LinearLayout)findViewById(R.id.linear_loading);
		// Footer inflated without a parent and added before setAdapter; it starts hidden.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		layout_loading=(LinearLayout) loadingView.findViewById(R.id.loading_layout);
		layout_loadmore=(LinearLayout) loadingView.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);
		mListview=(ListView)findViewById(R.id.videoListView);
		mListview.addFooterView(loadingView);
		// An adapter over the still empty list is set right away so the list has one before any
		// reply.
		xxydAdapter=new JJNewsAdapter(XXYDListActivity.this,news_list);
		mListview.setAdapter(xxydAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer's position equals news_list.size(), so taps on it are ignored.
				if (position >= news_list.size()) return;
				Intent infoIntent=new Intent(XXYDListActivity.this,JJNewsActivity.class); 
				infoIntent.putExtra("id", news_list.get(position).get("id").toString());
				infoIntent.putExtra("type_name", type_name);
				// Opens the entry by id and passes this screen's type_name along; request code 0
				// is not handled here.
				startActivityForResult(infoIntent, 0);
				// For a stored user, the read is recorded on a worker thread and the row title is
				// greyed without waiting for the server.
				if(!user_id.equals("")){
					AddReadRecord(user_id,news_list.get(position).get("id").toString());
					TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
					txt_title.setTextColor(getResources().getColor(R.color.plan_gray));
				}
			}
		});
		//加载更多
		layout_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the request as an append and shows the spinner before asking for page+1.
				isLoadMore=true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				page++;
				getJJList(type_name,title,area_id,page,rows,user_id);
			}
		});
	}
	
	/**
	 * 描述：获取列表数据
	 */
	private void getJJList(final String type_name,final String title,final String area_id,final int page,final int rows,final String user_id) {
		// On failure WHAT_FAIL is posted, which ends the loading views and steps a load-more page back.
		new Thread(new Runnable() {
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
	 * 描述：添加阅读记录
	 */
	private void AddReadRecord(final String user_id,final String id) {
		// Fire-and-forget: errors are only printed and no message reaches the handler.
		new Thread(new Runnable() {
			public void run() {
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
	public void onClick(View v){
		if(v==back){
			finish();
		}
		// The home button simply closes this screen, like back.
		if(v==home){
			finish();
		}
	}

}
