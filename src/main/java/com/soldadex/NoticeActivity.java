/*
 * Shows a paged list of notices for the user and area read from shared preferences, with a keyword
 * search and a tap-through to a notice's detail screen. Each request runs on a worker thread,
 * which stores the reply in infoJsonObj and posts WHAT_SUCCESS or WHAT_FAILD to the handler built
 * in onCreate; that handler then updates the list on the main thread. Two flags steer the handler.
 * isLoadMore makes a reply append to info_list. isCheck makes a reply show search results in a
 * separate adapter, while info_list keeps the unfiltered pages for when the search box is cleared.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.adapter.NoticeAdapter;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告列表
 */
public class NoticeActivity extends Activity {

	private ImageButton btn_back;// 返回按钮
	private LinearLayout layout_loadmore;// 加载更多布局
	private LinearLayout layout_loading;// 加载中布局
	private ListView info_listview;//列表
	/**
	 * Footer row, added once to the list. It holds layout_loading and layout_loadmore; the code
	 * shows only one of them at a time, or hides the whole footer when no page is left.
	 */
	private View loadingView;// 底部加载更多布局
	private NoticeAdapter noticeAdapter;//适配器
	private Button btn_search;//搜索按钮
	private EditText edit_search;//搜索框
	private String user_id;// 用户id
	private String area_id;// 区域id
	private JSONObject infoJsonObj;// 信息列表
	private CustomDialog loadingDialog;// 加载等待
	private TextView txt_tip;// 提示信息（列表为空的时候出现）
	private UserHtttpService userHtttpService;// 网络访问类
	private int totalRecords;//记录数
	private int totalPage;//总的页数
	/**
	 * Unfiltered notices from every page loaded so far. Search replies never go into it, so
	 * clearing the search box can rebind it as it stands.
	 */
	List<Map<String, String>> info_list=new ArrayList<Map<String, String>>();//通知公告列表
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAILD = 2;
	/**
	 * One-based page number. A load-more click adds one before sending, and a failed load more
	 * takes that one back.
	 */
	private int currentPage =1;//当前页面
	/**
	 * Set by the load-more click. It decides whether a reply appends to info_list or replaces it,
	 * and whether getNoticeList shows the blocking dialog.
	 */
	private boolean isLoadMore=false;//是否是加载更多
	/**
	 * True from a search click until that search's reply or failure is handled; while it is set,
	 * the reply's paging numbers are ignored.
	 */
	private boolean isCheck=false;//是搜索
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		init();
		/*
		 * 网络请求结束后的数据处理
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					loadingDialog.dismiss();
					try {
						// currentPage is overwritten with the page the server reports, so the next
						// load-more click counts up from that value; a search's reply leaves the
						// unfiltered list's pages as they are.
						totalRecords=infoJsonObj.getInt("totalRecords");
						if (!isCheck) {
							currentPage=infoJsonObj.getInt("currentPage");
							totalPage=infoJsonObj.getInt("totalPage");
						}
						// A reply with zero records hides the list and shows txt_tip, whether it
						// came from a search or from the unfiltered list.
						if(totalRecords>0){
							info_listview.setVisibility(View.VISIBLE);
							txt_tip.setVisibility(View.GONE);
							JSONArray array = infoJsonObj.optJSONArray("noticeList");
							int len = array.length();
							// Each notice becomes a map with the keys id, title, create_date and
							// real_name; the item click reads id from it.
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < len; i++) {
								JSONObject json = array.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("title", json.getString("title"));
								map.put("create_date", json.getString("create_date"));
								map.put("real_name", json.getString("real_name"));
								list.add(map);
							}
							// Search results get their own adapter on this reply's list and no
							// footer, so they are not paged; info_list is left untouched.
							if(isCheck){
								noticeAdapter = new NoticeAdapter(NoticeActivity.this, list, 0);
								info_listview.setAdapter(noticeAdapter);
								
								loadingView.setVisibility(View.GONE);
								isCheck=false;
								noticeAdapter.notifyDataSetChanged();
							}else{
								if (isLoadMore) {
									info_list.addAll(list);
									noticeAdapter.notifyDataSetChanged();
								} else {
									info_list = list;
									noticeAdapter = new NoticeAdapter(NoticeActivity.this, info_list, 0);
									info_listview.setAdapter(noticeAdapter);
								}
								// Worked example with totalPage 3: after page 1 the footer offers
								// load more. A click asks for page 2, and the server reports
								// currentPage 2, so 3<=2 is false and the footer stays. After page
								// 3, 3<=3 is true and the footer is hidden.
								if (totalPage<=currentPage) {
									loadingView.setVisibility(View.GONE);
									
								} else {
									loadingView.setVisibility(View.VISIBLE);
									layout_loading.setVisibility(View.GONE);
									layout_loadmore.setVisibility(View.VISIBLE);
								}
							}
						}else{
							info_listview.setVisibility(View.GONE);
							txt_tip.setVisibility(View.VISIBLE);
							isCheck=false;
						}
						
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_FAILD:
					loadingDialog.dismiss();
					// A failed load more gives its page back; a failed search ends the search.
					if (isLoadMore && !isCheck) {
						// If a click had moved currentPage from 2 to 3, failure sets it back to 2,
						// so the next click asks for page 3 again.
						currentPage--;
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					isCheck=false;
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Runs only after the handler is assigned, because the worker thread posts to handler as
		// soon as its request ends; the first load asks for page 1 of 10 with an empty keyword.
		getNoticeList(1, 10, user_id, area_id, "");

	}

	/*
	 * 界面初始化
	 */
	private void init() {
		
		userHtttpService = new UserHtttpService(this);// 初始化网络访问类
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more,
				null);
		layout_loading = (LinearLayout) loadingView
				.findViewById(R.id.loading_layout);
		layout_loadmore = (LinearLayout) loadingView
				.findViewById(R.id.loade_more);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		btn_search=(Button) findViewById(R.id.btn_search);
		btn_back = (ImageButton) findViewById(R.id.title_back);
		user_id = SharedPreferencesUtil
				.getString(getApplicationContext(), "user_id");
		area_id = SharedPreferencesUtil
				.getString(getApplicationContext(), "area_id");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		info_listview = (ListView) findViewById(R.id.noticeListView);
		info_listview.addFooterView(loadingView);
		edit_search=(EditText) findViewById(R.id.search_edit);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key_word=edit_search.getText().toString();
				// An empty keyword shows a prompt and sends no request, and so starts no search.
				if("".equals(key_word)){//如果搜索框为空，就提示
					Toast.makeText(getApplicationContext(), "请输入搜索条件！", Toast.LENGTH_SHORT).show();
				}else{//否则搜索通知列表
					// isCheck is set before the request so that the handler treats the reply as a
					// search; the request asks for page 1 of 10 rows with the keyword.
					isCheck=true;
					getNoticeList(1, 10, user_id, area_id, key_word);
				}

			}
		});
		layout_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadMore = true;// 加载更多
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				currentPage = currentPage + 1;// 当前页加1
				getNoticeList(currentPage, 10, user_id, area_id,"");
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text only reveals the search button. Emptying the box rebinds
				// info_list and restores the footer from the stored page counts, which replaces
				// any search result on screen.
				if(s.length()>0){
					btn_search.setVisibility(View.VISIBLE);
				}else{
					btn_search.setVisibility(View.GONE);
					info_listview.setVisibility(View.VISIBLE);
					txt_tip.setVisibility(View.GONE);
					noticeAdapter = new NoticeAdapter(NoticeActivity.this, info_list, 0);
					info_listview.setAdapter(noticeAdapter);
					if (totalPage<=currentPage) {
						loadingView.setVisibility(View.GONE);
						
					} else {
						loadingView.setVisibility(View.VISIBLE);
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer is the last row, so tapping it gives a position equal to getCount();
				// this return keeps the footer from being opened as a notice.
				if (position >= noticeAdapter.getCount()) return;
				 Intent infoIntent = new Intent(NoticeActivity.this,
				 NoticeDetailActivity.class);// 意向
				 // The detail screen reads the notice to show from the notice_id extra.
				 infoIntent.putExtra("notice_id",
						 ((Map<String, String>) parent.getItemAtPosition(position)).get("id"));// 传递id
				 System.out.println(((Map<String, String>) parent.getItemAtPosition(position)).get("id"));
				 startActivity(infoIntent);// 设置启动开关
			}
		});
		
		
	}

	/**
	 * 获取通知列表
	 */
	private void getNoticeList(final int currentPage, final int limit, final String user_id, final String area_id, final String title) {
		// During a load more the footer spinner stands in for the blocking dialog. The handler
		// dismisses the dialog on both outcomes.
		if (!isLoadMore) {
			loadingDialog.show();
		}

		// The request runs off the main thread. Its result goes through the infoJsonObj field and
		// is read in handleMessage after WHAT_SUCCESS. An exception posts WHAT_FAILD.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// title carries the search keyword and is empty for the unfiltered list; these
					// parameters shadow the fields of the same names.
					infoJsonObj = userHtttpService.getNoticeList(currentPage,
							limit,user_id,area_id,title);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(WHAT_FAILD);
				}

			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	
}
