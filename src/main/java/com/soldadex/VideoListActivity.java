/*
 * Shows one category of videos as a list, 15 per page, and records what the user watches. Each
 * request runs on its own thread. The page request stores its reply in json and posts WHAT_SUCCESS
 * or WHAT_FAIL to handler, which parses the reply on the UI thread. Tapping a row opens a detail
 * or player screen for a result. When that screen returns with data, onActivityResult posts a play
 * record and a traffic record. The footer view asks for the next page and tracks its progress
 * through currentPage and isLoadMore.
 */
package com.soldadex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.adapter.VideoAdapter;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.video.VideoViewPlayer_NEW;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends FragmentActivity implements View.OnClickListener{
	private ListView mListview;
	private ImageView back, home;
	private View loadingView;
	private VideoAdapter videoAdapter;
	private LinearLayout linear_loading, layout_loading, layout_loadmore;
	/**
	 * video_type and type_name come from the starting intent. user_id and area_id come from shared
	 * preferences, where an empty user_id means no user is saved.
	 */
	private String video_type, user_id, type_name = "", area_id;
	
	private static final int WHAT_SUCCESS = 0x001; //获取成功
	private static final int WHAT_ADD = 0x002; //保存上网记录
	private static final int WHAT_FAIL = -1; //网络异常
	
	private TextView txt_tip;
	
	private UserHtttpService mHttpService;
	List<Map<String, String>> info_list = new ArrayList<Map<String,String>>();
	/**
	 * The page request's reply, which the WHAT_SUCCESS case parses. Only that request stores it here;
	 * the record, read and flow requests leave it alone.
	 */
	private JSONObject json = null;
	
	  //载入层对象
	private CustomDialog loadingProgress;
	/**
	 * totalPage is derived from totalRecords on every reply. currentPage starts at 1 and moves
	 * only through the footer click and WHAT_FAIL.
	 */
	private int totalPage = 0;  //一共几页
	private int currentPage = 1; //当前第几页
	private int totalRecords = 0; //一共几条数据
	
	private boolean isLoadMore = false; //是否是加载更多数据
	private boolean isCheck = false; //是否手动刷新读取最新数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		
		Bundle bundle = getIntent().getExtras();
		video_type = bundle.getString("video_type"); //获取视频分类
		type_name = bundle.getString("type_name"); //获取视频分类名称
		
		//获取用户id
		user_id = SharedPreferencesUtil.getString(VideoListActivity.this, "user_id");
		area_id = SharedPreferencesUtil.getString(VideoListActivity.this, "area_id");
		
		initView();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case WHAT_SUCCESS: //获取数据
						linear_loading.setVisibility(View.GONE);
						mListview.setVisibility(View.VISIBLE);
						
						try {
							// The parse assumes the reply holds rows.totalRecords and
							// rows.pageList. A missing key throws JSONException, which is only
							// printed, so the list stays as it was.
							totalRecords = json.getJSONObject("rows").getInt("totalRecords"); //总共条数
							// Rounds up to whole pages of 15. For example, 31 records gives 31 %
							// 15 = 1, so 31 / 15 + 1 = 3 pages, and 30 records gives exactly 2.
							totalPage = totalRecords % 15 == 0 ? (totalRecords) / 15 : (totalRecords) / 15 + 1;
							// With zero records the list is hidden and the empty tip is shown
							// instead.
							if(totalRecords > 0) {
								JSONArray jarr=json.getJSONObject("rows").getJSONArray(
									"pageList");
								int len = jarr.length();
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								for(int i = 0; i < len; i++) {
									JSONObject json = jarr.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("ID", json.getString("id"));
									map.put("TITLE", json.getString("title"));
									// Only the first ten characters of create_date are kept, so
									// the value must be at least ten characters long.
									map.put("CREATE_TIME", json.getString("create_date").substring(0, 10));
									map.put("ADDRESS", json.getString("url"));
									map.put("img_url", json.getString("imageurl"));
									// The per-user record field is read from the reply only when a
									// user is saved; otherwise it is stored as an empty string.
									if(!user_id.equals(""))
										 map.put("record", json.getString("record"));
									else
										map.put("record", "");
									list.add(map);
								}
								
								//手动刷新
								if(isCheck) {
									videoAdapter = new VideoAdapter(VideoListActivity.this, list);
									mListview.setAdapter(videoAdapter);
									loadingView.setVisibility(View.GONE);
									isCheck = false;
								} else {
									//加载更多数据
									if(isLoadMore) {
										// Appends to info_list, the list that the current adapter
										// was created with, and then asks that adapter to redraw.
										info_list.addAll(list);
										videoAdapter.notifyDataSetChanged();
									} else {
										// The first page replaces info_list, so row positions in
										// the click listener index the rows on screen.
										info_list = list;
										videoAdapter = new VideoAdapter(VideoListActivity.this, info_list);
										mListview.setAdapter(videoAdapter);
									}
									// The footer disappears once the last page is shown. For
									// example, with totalPage 3 and currentPage 3 it is hidden;
									// with currentPage 2 the load-more button is shown.
									if(totalPage <= currentPage)
										loadingView.setVisibility(View.GONE);
									else{
										loadingView.setVisibility(View.VISIBLE);
										layout_loading.setVisibility(View.GONE);
										layout_loadmore.setVisibility(View.VISIBLE);
									}
								}
								
							} else {
								mListview.setVisibility(View.GONE);
								txt_tip.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						break;
					case WHAT_ADD: //保存上网记录
						// Closes the dialog opened by addVideoRecord or by a tap on a type 9 row.
						loadingProgress.dismiss();
						// The record's reply comes in its own message; none means the request failed.
						if (msg.obj == null)
							Toast.makeText(VideoListActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
					case WHAT_FAIL: //网络异常
						// A failed load more gives back its page and its footer.
						linear_loading.setVisibility(View.GONE);
						if(isLoadMore) {
							currentPage--;
							layout_loading.setVisibility(View.GONE);
							layout_loadmore.setVisibility(View.VISIBLE);
						}
						Toast.makeText(VideoListActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
							
					default:
						break;
				}
			}
		};
		// The handler must exist before this first request, because the worker thread posts to it.
		getVideoList(currentPage, 15, "");
	}
	
	private void initView() {
		loadingProgress = new CustomDialog(this);
		mHttpService = new UserHtttpService(this);
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(type_name);
		
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		linear_loading = (LinearLayout) findViewById(R.id.linear_loading);
		// The footer is inflated on its own and starts hidden. It is added before setAdapter,
		// which older ListView versions require.
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more, null);
		layout_loading = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
		layout_loadmore = (LinearLayout) loadingView.findViewById(R.id.loade_more);
		
		loadingView.setVisibility(View.GONE);
		
		mListview = (ListView) findViewById(R.id.videoListView);
		mListview.addFooterView(loadingView);

		videoAdapter = new VideoAdapter(VideoListActivity.this, info_list);
		mListview.setAdapter(videoAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
					// Positions past the data rows belong to the footer, so they open nothing.
					if(position >= info_list.size())
						return;
					// Category 9 opens XDHSYActivity and shows the dialog. Every other category
					// opens the player. Both use request code 0, and the result comes back in
					// onActivityResult.
					if(video_type.equals("9")) {
						Intent infoIntent = new Intent(VideoListActivity.this, XDHSYActivity.class); //详细页
						infoIntent.putExtra("ID", info_list.get(position).get("ID"));
						infoIntent.putExtra("title", info_list.get(position).get("TITLE"));
						infoIntent.putExtra("url", info_list.get(position).get("ADDRESS"));
						infoIntent.putExtra("type_id", video_type);
						loadingProgress.show();
						startActivityForResult(infoIntent, 0);
					} else {
						Intent infoIntent = new Intent(VideoListActivity.this, VideoViewPlayer_NEW.class);//详细页
						infoIntent.putExtra("ID", info_list.get(position).get("ID"));
						infoIntent.putExtra("title", info_list.get(position).get("TITLE"));
						infoIntent.putExtra("url", info_list.get(position).get("ADDRESS"));
						infoIntent.putExtra("type_id", video_type);
						startActivityForResult(infoIntent, 0);
					}
					// For a saved user the view is sent to the server and the tapped title turns
					// gray at once, without waiting for the server.
					if(!user_id.equals("")) {
					  addvideoREAD(user_id, info_list.get(position).get("ID")); //保存该视频观看记录
					  TextView txt_title = (TextView)view.findViewById(R.id.label_title);
					  txt_title.setTextColor(getResources().getColor(R.color.plan_gray)); //设置标题为灰色
					}
			}
		});
		layout_loadmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// isLoadMore stays true from here on, so later results are appended. currentPage
				// advances before the request; a failure (WHAT_FAIL) takes it back.
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// The pre-increment requests the next page. For example, from page 1 it asks for
				// page 2 and leaves currentPage at 2.
				getVideoList(++currentPage, 15, "");
			}
		});
	}
	
	/**
	 * 获取视频列表
	 * @param currentPage
	 * @param limit
	 * @param title
	 */
	private void getVideoList(final int currentPage, final int limit, final String title) {
		
		// Network work runs off the UI thread. On an exception WHAT_FAIL is sent to the handler.
		new Thread(new Runnable() {
			public void run() {
        try {
					// The parameter currentPage shadows the field. json is written here before the
					// message is sent, so the handler reads this reply.
					json = mHttpService.getXnVideoList(currentPage, limit, video_type, user_id);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e1) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e1.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Sends the view record and ignores the outcome. Errors are only printed and no message
	 * reaches the handler.
	 */
	private void addvideoREAD(final String user_id, final String video_id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					mHttpService.addvideoREAD(user_id, video_id);				
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 保存播放记录
	 * @param mobile
	 * @param totaltaime
	 */
	private void addVideoRecord(final String mobile, final String totaltaime) {
		// The dialog is shown only while no load-more has happened; WHAT_ADD closes it.
		if(!isLoadMore)
		  loadingProgress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The server's reply travels in msg.obj rather than in json. On an exception
					// an empty WHAT_ADD is still sent, so the dialog is closed either way.
					handler.obtainMessage(WHAT_ADD, mHttpService.addVideoRecord(user_id, area_id, video_type+"", mobile, totaltaime)).sendToTarget();
				} catch (Exception e1) {
					handler.sendEmptyMessage(WHAT_ADD);
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 添加流量记录
	 * @param time
	 * @param flow
	 * @param type
	 */
	private void addMobileRecord(final String time, final String flow, final String type) {
		// Sends the traffic record and ignores the outcome, as addvideoREAD does.
		new Thread(new Runnable() {
			public void run() {
				try {
					mHttpService.addFlow(user_id, time, flow, type);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created in onCreate and used by every worker thread to return results to the UI thread.
	 */
	private Handler handler;
	@Override
	public void onClick(View v) {
		// Back and home both just close this screen.
		if(v == back)
			finish();
		if(v == home)
			finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Playback is recorded when the player returns RESULT_CANCELED, for example via back.
		// data is null if the player set no result.
		if(resultCode == RESULT_CANCELED) {
			if(data != null) {
				String flow = data.getStringExtra("flow");
				String totaltaime = data.getStringExtra("playTime");
				
				// Build.PRODUCT is sent as the mobile argument and playTime as the total time. The
				// flow value, today's date and the current network type then go into the traffic
				// record.
				addVideoRecord(Build.PRODUCT, totaltaime);
				//消耗流量值（ 传递值：Vo ）
				addMobileRecord(CommUtil.DateToDayString(new Date()), flow, CommUtil.getNetworkType(VideoListActivity.this));
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
