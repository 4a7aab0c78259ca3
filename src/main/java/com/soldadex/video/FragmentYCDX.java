/*
 * Shows a paged list of entries of one category, named by the "type_name" argument, using the
 * video layout and its load-more footer. onCreateView stores the arguments and the saved area and
 * user ids, builds the views, creates the Handler and requests page 1 of 15 rows. A worker thread
 * stores each reply in the shared json field and posts a message to the Handler. WHAT_SUCCESS
 * fills or extends news_list behind a JJNewsAdapter, and WHAT_SUCCESS_GRID fills gridList for a
 * GridView. Tapping an entry opens JJNewsActivity, and a returning activity with extras triggers a
 * traffic record on its own thread.
 */
package com.soldadex.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.JJNewsActivity;
import com.soldadex.R;
import com.soldadex.adapter.JJNewsAdapter;
import com.soldadex.adapter.LSRWGridViewAdapter;
import com.soldadex.adapter.VideoAdapter;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentYCDX extends Fragment  implements View.OnClickListener{

	private TextView txt_tip;
	private LinearLayout linear_loading;
	
	/*****************视频列表*****************/
	List<Map<String, String>> video_list = new ArrayList<Map<String, String>>();
	
	/*****************资讯列表*****************/
	List<Map<String, String>> news_list = new ArrayList<Map<String, String>>();
	
	/**
	 * Grid entries, holding the same fields as news_list plus a drawable id under "image", hence
	 * Object values.
	 */
	ArrayList<Map<String,Object>> gridList = new ArrayList<Map<String,Object>>();
	 
	private ListView mListview;
	private GridView gridView;
	
	private VideoAdapter videoAdapter;
	private JJNewsAdapter jjNewsAdapter;	
	private static final int WHAT_SUCCESS = 1;
	/**
	 * Message codes: grid reply, list reply, record reply and failed request.
	 */
	private static final int WHAT_SUCCESS_GRID = 0;
	private static final int WHAT_ADD = 2;
	private static final int WHAT_FAIL = -1;
	private Handler handler;
	/**
	 * Fixed at 320, so each grid cell gets 320 / 4 = 80.
	 */
	private int screenWidth = 320;//屏幕宽度
	
	private JSONObject json = null;
	private UserHtttpService mHttpService;
	private View loadingView;
	private LinearLayout layout_loading,layout_loadmore;	//加载中
	private Button btn_search;
	
	private CustomDialog loadingProgress;
	
	private String user_id = "";
	private boolean isLoadMore = false;	
	private String area_id;	
	
	/**
	 * Request parameters: title stays empty, page starts at 1 and rows at 15 in onCreateView.
	 */
	private String title;
	private int page;
	private int rows;
	private String type_name;
	private int type = 0;
	
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_video, container, false);
	        Bundle mBundle = getArguments();
	        // getInt gives 0 when "dynid" is absent.
	        type = mBundle.getInt("dynid");
	        type_name = mBundle.getString("type_name");
	        title = "";
	        page = 1;
	        rows = 15;
	        isLoadMore = false;
            area_id = SharedPreferencesUtil.getString(getActivity(), "area_id");
            user_id = SharedPreferencesUtil.getString(getActivity(), "user_id");
        	initView(view);
		   	handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A reply that comes after the page is gone has no screen to show on.
					if (getActivity() == null) {
						return;
					}
					switch (msg.what) {
					case WHAT_SUCCESS_GRID:					
						linear_loading.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						try {
							JSONArray jarr = json.getJSONArray("rows");
							// total is the server's record count, used by the footer rule below.
							int count = json.getInt("total");
							int len = jarr.length();
							if(len > 0){		
								ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
								Map<String,Object> map;
								JSONObject json;							
								for(int i = 0; i < len; i++){
									json = jarr.getJSONObject(i);
									map = new HashMap<String, Object>();
									map.put("id", json.getString("id"));
									map.put("title", json.getString("title"));
									map.put("createDate", json.getString("createDate"));
									map.put("content", json.getString("content"));
									map.put("pic", json.getString("pic"));	
									map.put("count", json.getString("count"));
									map.put("image", R.drawable.lanmu);
									list.add(map);
								}
								// A load more appends, a first page replaces; in both cases a new
								// grid adapter is bound.
								if(isLoadMore)
									gridList.addAll(list);
								else
									gridList = list;
								LSRWGridViewAdapter adapter = new LSRWGridViewAdapter(getActivity(),gridList, screenWidth/4);
								gridView.setAdapter(adapter);
								// Example with rows 15: page 2 with 15 entries and total 30 gives
								// 15 * 2 == 30, so the footer hides; with total 40 it shows; a
								// page of 10 entries hides it.
								if(len < rows || (rows * page) == count)
									loadingView.setVisibility(View.GONE);
								else{
									loadingView.setVisibility(View.VISIBLE);
									layout_loading.setVisibility(View.GONE);
									layout_loadmore.setVisibility(View.VISIBLE);
								}
								
							}else{
								gridView.setVisibility(View.GONE);
								txt_tip.setVisibility(View.VISIBLE);
							}								
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case WHAT_SUCCESS:
						linear_loading.setVisibility(View.GONE);
						mListview.setVisibility(View.VISIBLE);
						try {	
							JSONArray jarr = json.getJSONArray("rows");
							int count = json.getInt("total");
							int len = jarr.length();								
							if(len > 0){							
								ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
								Map<String, String> map;
								JSONObject json;
								for (int i = 0; i < len; i++) {
									json = jarr.getJSONObject(i);
									map = new HashMap<String, String>();
									map.put("id", json.getString("id"));
									map.put("title", json.getString("title"));
									map.put("createDate", json.getString("createDate"));
									map.put("content", json.getString("content"));
									map.put("pic", json.getString("pic"));	
									map.put("count", json.getString("count"));
									// record is read only for a signed-in user; getString throws
									// when the key is missing, and the catch below leaves the list
									// unchanged.
									if(!user_id.equals("")){
										map.put("record", json.getString("record"));
									}else{
										map.put("record", "");
									}
									list.add(map);								
								}
								
								// Load more appends to the list the adapter holds and notifies it;
								// a first page replaces the list and binds a new adapter.
								if(isLoadMore){
									news_list.addAll(list);
									jjNewsAdapter.notifyDataSetChanged();
								}else{
									news_list = list;	
									jjNewsAdapter = new JJNewsAdapter(getActivity(), news_list);	
									mListview.setAdapter(jjNewsAdapter);	
								}									
								
								// Same footer rule as the grid: a short page or an exact multiple
								// of rows ends paging.
								if(len < rows || (rows * page) == count)
									loadingView.setVisibility(View.GONE);
								else{
									loadingView.setVisibility(View.VISIBLE);
									layout_loading.setVisibility(View.GONE);
									layout_loadmore.setVisibility(View.VISIBLE);
								}
													
							}else{
								mListview.setVisibility(View.GONE);
								txt_tip.setVisibility(View.VISIBLE);
							}	

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						break;
					case WHAT_ADD:
						// Closes the progress dialog; nothing else is shown.
						loadingProgress.dismiss();
						break;
					case WHAT_FAIL:
						linear_loading.setVisibility(View.GONE);
						// A failed load more gives back its page, e.g. 3 returns to 2, and
						// restores the tap target.
						if (isLoadMore) {
							page--;
							layout_loading.setVisibility(View.GONE);
							layout_loadmore.setVisibility(View.VISIBLE);
						}
						Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				};
			};	
			// First request with the values set above: empty title, page 1, 15 rows.
			getJJList(type_name,title,area_id,page,rows,user_id);
	        return view;
	    }
	 private void initView(View v) {	
		 loadingProgress = new CustomDialog(getActivity());
		 mHttpService = new UserHtttpService(getActivity());
		 
		 txt_tip = (TextView) v.findViewById(R.id.txt_tip);
		 linear_loading = (LinearLayout) v.findViewById(R.id.linear_loading);	
		 loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loade_more, null);
		 layout_loading = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
		 layout_loadmore = (LinearLayout) loadingView.findViewById(R.id.loade_more);
		 loadingView.setVisibility(View.GONE);
		 
		 btn_search = (Button)v.findViewById(R.id.btn_search);
		 btn_search.setOnClickListener(this);

		 mListview = (ListView)v.findViewById(R.id.videoListView);
		 mListview.addFooterView(loadingView);
		 gridView = (GridView)v.findViewById(R.id.grid);
		 // A transparent selector removes the default highlight on tapped grid cells.
		 gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
		 // The list gets an adapter only when the first page arrives, which replaces this one.
		 jjNewsAdapter  = new JJNewsAdapter(getActivity(), news_list);		
		 videoAdapter = new VideoAdapter(getActivity(), video_list);
	     mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Positions at or past news_list.size() are the footer row and are ignored.
					if (position >= news_list.size()) return;
					Intent infoIntent;
					infoIntent = new Intent(getActivity(), JJNewsActivity.class);
					infoIntent.putExtra("id", news_list.get(position).get("id").toString());
					infoIntent.putExtra("type_name", type_name);
					startActivityForResult(infoIntent,0);
				}
			});
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent infoIntent;
					infoIntent = new Intent(getActivity(), JJNewsActivity.class);
					// The grid has no footer, so the position indexes gridList directly.
					infoIntent.putExtra("id", gridList.get(position).get("id").toString());
					infoIntent.putExtra("type_name", type_name);
					startActivityForResult(infoIntent,0);
				}
		     });
	     
	     layout_loadmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is set before the request so the reply is appended; ++page asks for
					// the next page, e.g. 1 becomes 2.
					isLoadMore = true;
					layout_loadmore.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					getJJList(type_name, title, area_id, ++page, rows, user_id);
				}
			});
	 }
	 
	 //获取列表
		private void getJJList(final String type_name,final String title,final String area_id
				,final int page,final int rows,final String user_id) {	
			// Runs off the main thread. WHAT_SUCCESS is posted, or WHAT_FAIL when the request fails.
			new Thread(new Runnable() {					
				@Override
				public void run() {	
					try {
						// json is assigned before the message is sent, so the Handler reads this
						// reply.
						json = mHttpService.getXdxxList(type_name,title,area_id,page,rows,user_id);
						handler.sendEmptyMessage(WHAT_SUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(WHAT_FAIL);
					}		  
				}
			}).start();
		}		
		
		
		/**
		 * 添加手机流量播放情况
		 * @param time 日期
		 * @param flow 流量
		 * @param type 联网方式
		 */
		private void addMobileRecord(final String time, final String flow, final String type) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Failures are only logged; no message is posted to the Handler.
						json = mHttpService.addFlow(user_id, time, flow, type);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	    @Override  
		 public void onHiddenChanged(boolean hidden) {  
		        super.onHiddenChanged(hidden);  

		 }  
	   
	    @Override  
		 public void onDestroy() {  
		        super.onDestroy();  
		 }
	    
	    /**
	     * The search button is wired to this listener, but a click does nothing here.
	     */
	    @Override
		public void onClick(View v) {
			
		}
	    
	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Only the flow extra is reported.
	    	if (resultCode == Activity.RESULT_CANCELED && data != null) {
				String flow = data.getStringExtra("flow");
				data.getStringExtra("playTime");
				// The day string of the current date and the current network type go with the flow
				// extra.
				addMobileRecord(CommUtil.DateToDayString(new Date()), flow, CommUtil.getNetworkType(getActivity()));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
