/*
 * Shows a paged list of entries for the category named by the launching Intent's "type_name"
 * extra, 15 rows per request. init reads that extra and the saved user and area ids, wires the
 * header and the load-more footer, and sets page to 1. getJJList fetches on a worker thread,
 * stores the reply in the shared json field and posts a message to the main-thread handler, which
 * turns the "rows" array into string maps for XxxdAdapter. A first-page load replaces the list and
 * adapter, while a load-more appends to it; isLoadMore and page tell the handler which case
 * applies. Tapping an entry opens its detail screen and, when a user id is stored, records the
 * read.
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
import com.soldadex.adapter.XxxdAdapter;
import com.soldadex.httpservice.UserHtttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XXXDListActivity extends Activity implements View.OnClickListener{
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_ADD = 2;
	private String title;// 关键字
	
	private Handler handler;
	private CustomDialog loadingProgress;
	private UserHtttpService mHttpService;
	private ImageView back,home;
	/**
	 * page is 1-based and is the last page requested; rows is the page size, 15 from init.
	 */
	private int page,rows;
	/**
	 * Backs the adapter: a first-page load replaces this reference with a new list, while
	 * load-more appends to it in place.
	 */
	List<Map<String, String>> news_list=new ArrayList<Map<String, String>>();//列表数据
	private ListView mListview;//列表
	private XxxdAdapter xxxdAdapter;//列表适配器
	private String type_name;//类型名称
	private TextView txt_tip;
	private LinearLayout layout_loading,linear_loading,layout_loadmore;//加载布局
	private View loadingView;//加载布局
	/**
	 * Last server reply, written by the worker thread in getJJList and read by the handler once
	 * WHAT_SUCCESS arrives.
	 */
	private JSONObject json=null;
	private int dynid;
	/**
	 * Empty when no user id is stored; an empty id skips the "record" field and the read record.
	 */
	private String user_id="";
	/**
	 * True while the pending request is a load-more; the handler uses it to choose append over
	 * replace and to step page back on failure.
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
						// The reply must hold a "rows" array and a "total" count; a missing key
						// throws JSONException, which is only printed, leaving news_list
						// unchanged.
						JSONArray jarr=json.getJSONArray("rows");
						int count=json.getInt("total");
						int len=jarr.length();
						if(len>0){
							ArrayList<Map<String, String>> list_more= new ArrayList<Map<String, String>>();
							for(int i=0;i<len;i++){
								// Each row must carry every key read below, since getString throws
								// on a missing one and the whole page is then dropped.
								JSONObject json=jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("title", json.getString("title"));
								map.put("createDate",json.getString("createDate"));
								map.put("content", json.getString("content"));
								map.put("pic", json.getString("pic"));
								map.put("count",json.getString("count"));
								map.put("userName",json.getString("userName"));
								map.put("subtitle",json.getString("subtitle"));
								map.put("head_pic",json.getString("head_pic"));
								// paramscount is read as an int and stored as its decimal string,
								// because every map value is a String.
								map.put("paramscount",""+json.getInt("paramscount"));
								// "record" is read from the row only when a user id is stored;
								// otherwise an empty string is stored, so every map has the key.
								if(!user_id.equals("")){
									map.put("record", json.getString("record"));
								}else{
									map.put("record", "");
								}
								list_more.add(map);
							}
							// Appending keeps the same list and adapter, and notifyDataSetChanged
							// redraws them.
							if (isLoadMore) {
								news_list.addAll(list_more);
								xxxdAdapter.notifyDataSetChanged();
							}else{
								// A first-page load swaps in the new list and a new adapter over
								// it, so the click listener, which reads news_list, sees the rows
								// the adapter shows.
								news_list=list_more;
								xxxdAdapter=new XxxdAdapter(XXXDListActivity.this,news_list);
								mListview.setAdapter(xxxdAdapter);
							}
							//显示加载更多布局
							if(len<rows|| rows*page==count){
								// The footer is hidden when the page came back short or page times
								// rows equals the total: with rows 15, page 2 and total 30, 30
								// equals 30 so it goes; with total 31 and 15 rows returned it
								// stays, showing the load-more button.
								loadingView.setVisibility(View.GONE);
							}else{
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							}
						}else{
							// An empty rows array hides the list and shows the tip view instead.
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
						// Undoes the page++ from the load-more click, so the next tap asks for the
						// same page again, and brings back the load-more button in place of the
						// spinner.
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
		// The launching Intent must carry extras with a type_name; it is both the request's type
		// and the header title.
		type_name=getIntent().getExtras().getString("type_name");
		title="";
		page=1;
		rows=15;
		// User and area ids come from saved preferences and are passed on every list request.
		user_id=SharedPreferencesUtil.getString(this, "user_id");
		area_id=SharedPreferencesUtil.getString(this, "area_id");
		loadingProgress=new CustomDialog(this);
		mHttpService=new UserHtttpService(this);
		TextView titletop=findViewById(R.id.title);
		titletop.setText(type_name);
		back=findViewById(R.id.back);
		home=findViewById(R.id.home);
		// The header's home button shows an edit icon here and opens the add screen in onClick.
		home.setImageDrawable(getResources().getDrawable(R.drawable.edit));
		home.setVisibility(View.VISIBLE);
		home.setPadding(10, 0, 10, 0);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		txt_tip=(TextView)findViewById(R.id.txt_tip);
		linear_loading=(LinearLayout)findViewById(R.id.linear_loading);
		// The footer is inflated with no parent and added before setAdapter, the order older
		// ListView versions require for footers; it stays hidden until a reply shows more pages
		// may follow.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		layout_loading=(LinearLayout) loadingView.findViewById(R.id.loading_layout);
		layout_loadmore=(LinearLayout) loadingView.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);
		mListview=(ListView)findViewById(R.id.videoListView);
		mListview.addFooterView(loadingView);
		// An adapter over the empty list is set at once so the list has one before the first reply
		// arrives.
		xxxdAdapter=new XxxdAdapter(XXXDListActivity.this,news_list);
		mListview.setAdapter(xxxdAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position news_list.size(), so this ignores taps on it.
				if (position >= news_list.size()) return;
				Intent infoIntent=new Intent(XXXDListActivity.this,XXXDDetailActivity.class); 
				infoIntent.putExtra("id", news_list.get(position).get("id").toString());
				infoIntent.putExtra("head_pic", news_list.get(position).get("head_pic").toString());
				infoIntent.putExtra("userName", news_list.get(position).get("userName").toString());
				infoIntent.putExtra("createDate", news_list.get(position).get("createDate").toString());
				infoIntent.putExtra("title", news_list.get(position).get("title").toString());
				infoIntent.putExtra("content", news_list.get(position).get("content").toString());
				infoIntent.putExtra("paramscount", news_list.get(position).get("paramscount").toString());
				startActivity(infoIntent);
				// For a stored user, the read is recorded on a worker thread and the tapped row's
				// text is greyed at once, without waiting for the server.
				if(!user_id.equals("")){
					AddReadRecord(user_id,news_list.get(position).get("id").toString());
					TextView txt_title=(TextView) view.findViewById(R.id.txt_content);
					txt_title.setTextColor(getResources().getColor(R.color.plan_gray));
				}
			}
		});
		//加载更多
		layout_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the request as an append and swaps the button for the spinner before
				// asking for the next page.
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
		// Network work stays off the main thread. On failure WHAT_FAIL is posted, which ends the
		// loading views and steps a load-more page back.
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
		// Any error is only printed; nothing is posted to the handler and the list is left as it
		// is.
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
	protected void onResume() {
		// Each resume, including the one right after onCreate, requests page 1 again with
		// isLoadMore off, so the reply replaces the list rather than appending to it.
		page=1;
		isLoadMore=false;
		getJJList(type_name,title,area_id,page,rows,user_id);
		super.onResume();
	}
	
	@Override
	public void onClick(View v){
		if(v==back){
			finish();
		}
		if(v==home){
			// Opens the add screen with a fixed type_name extra.
			Intent i=new Intent(XXXDListActivity.this,ADDXXXDActivity.class);
			i.putExtra("type_name", "发微心得");
			startActivity(i);
		}
	}

}
