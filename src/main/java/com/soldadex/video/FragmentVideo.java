/*
 * Shows a paged list of videos of one type, given by the "video_type" argument, with a search box
 * and a load-more footer. onCreateView reads the arguments and the saved user and area ids, builds
 * the views, creates the main-thread Handler and requests page 1 of 15 rows. Each request runs on
 * a worker thread that stores the reply in the shared json field and posts WHAT_SUCCESS or
 * WHAT_FAIL. The Handler then fills or extends info_list, or for a search shows a separate result
 * list. When a launched activity returns with extras, a viewing record and a traffic record are
 * each sent on their own thread.
 */
package com.soldadex.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
import com.soldadex.XDHSYActivity;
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

public class FragmentVideo extends Fragment  implements View.OnClickListener{

	/**
	 * Unfiltered rows behind videoAdapter, each a map with keys ID, TITLE, CREATE_TIME, ADDRESS,
	 * img_url and record. A first page replaces it and a load more appends to it; search results
	 * are never put here.
	 */
	List<Map<String, String>> info_list = new ArrayList<Map<String, String>>();
	private TextView txt_tip;
	private LinearLayout linear_loading;
	
	private ListView mListview;
	private VideoAdapter videoAdapter;
	
	/**
	 * Message codes for the Handler: a page reply, a viewing-record reply and a failed page
	 * request.
	 */
	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_ADD = 2;
	private static final int WHAT_FAIL = -1;
	private Handler handler;
	/**
	 * Replaced in onCreateView by the argument; the value "9" makes an item tap open XDHSYActivity
	 * instead of the player.
	 */
	private String video_type = "1";
	/**
	 * Written by the page request's worker and read by the handler. The worker assigns it before
	 * posting its message.
	 */
	private JSONObject json = null;
	private UserHtttpService mHttpService;
 	private View loadingView;
	/**
	 * currentPage is raised before a load-more request, then overwritten by the server's value or
	 * lowered again on failure.
	 */
	private int totalPage = 0;//总页数
	private int currentPage = 1;//当前页码
	private int totalRecords = 0;//总记录条数
	private LinearLayout layout_loading,layout_loadmore;	//加载中
	
	private EditText search_edit;
	private Button btn_search;
	
	private CustomDialog loadingProgress;
	
	private String user_id = "";
	/**
	 * Set by the footer tap; while true, a page reply is appended instead of replacing the list, a
	 * failure lowers currentPage, and addVideoRecord skips its dialog.
	 */
	private boolean isLoadMore = false;	
	private String area_id;
	/**
	 * Set by the search button. The next WHAT_SUCCESS shows the results in a separate adapter,
	 * or the tip when there are none, then clears this flag.
	 */
	private boolean isCheck = false;
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_video, container, false);
	        Bundle mBundle = getArguments();
	      //获取Bundle中的数据，注意类型和key  
            video_type = mBundle.getString("video_type"); 
            user_id = SharedPreferencesUtil.getString(getActivity(), "user_id");
            area_id = SharedPreferencesUtil.getString(getActivity(), "area_id");
        	initView(view);
		   	handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case WHAT_SUCCESS:
						linear_loading.setVisibility(View.GONE);
						mListview.setVisibility(View.VISIBLE);
						try {
							// totalRecords decides between filling the list and showing the empty
							// tip below.
							totalRecords = json.getInt("totalRecords");
							// The server's page number replaces the one sent, including the
							// ++currentPage done by load more; a search's reply leaves the
							// unfiltered list's pages as they are.
							if(!isCheck){
								currentPage = json.getInt("currentPage");
								totalPage = json.getInt("totalPage");
							}
							
							if(totalRecords > 0){								
								JSONArray jarr = json.getJSONArray("videoList");
								int len = jarr.length();
								ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
								Map<String, String> map;
								JSONObject json;
								for (int i = 0; i < len; i++) {
									json = jarr.getJSONObject(i);
									map = new HashMap<String, String>();
									map.put("ID", json.getString("id"));
									map.put("TITLE", json.getString("title"));
									// Keeps only the first ten characters of create_date.
									map.put("CREATE_TIME", json.getString("create_date").substring(0,10));
									map.put("ADDRESS", json.getString("address"));
									map.put("img_url", json.getString("image_url"));
									map.put("record", "");
									list.add(map);								
								}
								// Search results get their own adapter and never touch info_list,
								// so clearing the search box can bring the full list back; the
								// footer is hidden for them.
								if(isCheck){
									videoAdapter = new VideoAdapter(getActivity(), list);
									mListview.setAdapter(videoAdapter);
									txt_tip.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);		
									isCheck = false;
								}else{
									// Load more appends to the list the current adapter already
									// holds and only notifies it; otherwise the list is replaced
									// and a new adapter is bound.
									if(isLoadMore){
										info_list.addAll(list); 
										videoAdapter.notifyDataSetChanged();
									}else{
										info_list = list;
										videoAdapter = new VideoAdapter(getActivity(), info_list);
										mListview.setAdapter(videoAdapter);
									}										
									//判断是否要加载更多
									if(totalPage <= currentPage )
										loadingView.setVisibility(View.GONE);
									else{
										// Example: with totalPage 3 and currentPage 2 the footer
										// stays and shows the tap target, not the spinner; once
										// page 3 arrives, 3 <= 3 hides it.
										loadingView.setVisibility(View.VISIBLE);
										layout_loading.setVisibility(View.GONE);
										layout_loadmore.setVisibility(View.VISIBLE);
									}
								}		
							}else{
								// No records: the list is hidden, the tip shown, and any search
								// mode ends.
								mListview.setVisibility(View.GONE);
								txt_tip.setVisibility(View.VISIBLE);
								isCheck = false;
							}	

						} catch (JSONException e) {
							// A malformed reply is only logged; the loading panel has already been
							// hidden.
							e.printStackTrace();
						}
						
						break;
						case WHAT_ADD:
							// Closes the dialog opened by addVideoRecord or by a tap on a type "9"
							// item.
							loadingProgress.dismiss();
							// The record's reply comes in its own message; none means the request failed.
							if (msg.obj == null) {
								Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
							}
							break;
						case WHAT_FAIL:
							// A failed search ends the search; a failed load more gives back its page
							// and its footer.
							linear_loading.setVisibility(View.GONE);
							if (isCheck) {
								isCheck = false;
							} else if (isLoadMore) {
								currentPage--;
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
			// First request: page 1, 15 rows, no search text.
			getVideoList(currentPage,15,"");
	        return view;
	    }
	 private void initView(View v) {	
		 loadingProgress = new CustomDialog(getActivity());
		 mHttpService = new UserHtttpService(getActivity());
		 
		 txt_tip = (TextView) v.findViewById(R.id.txt_tip);
		 linear_loading = (LinearLayout) v.findViewById(R.id.linear_loading);	
		 // Inflated without a parent and kept hidden until a reply reports more pages; its two
		 // children swap between the spinner and the tap target.
		 loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loade_more, null);
		 layout_loading = (LinearLayout) loadingView.findViewById(R.id.loading_layout);
		 layout_loadmore = (LinearLayout) loadingView.findViewById(R.id.loade_more);
		 loadingView.setVisibility(View.GONE);
		 
		 search_edit = (EditText)v.findViewById(R.id.search_edit);
		 btn_search = (Button)v.findViewById(R.id.btn_search);
		 btn_search.setOnClickListener(this);

		 mListview = (ListView)v.findViewById(R.id.videoListView);
		 // On older Android versions a footer must be added before setAdapter.
		 mListview.addFooterView(loadingView);
		 videoAdapter = new VideoAdapter(getActivity(), info_list);
	     mListview.setAdapter(videoAdapter);
	     mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Tapping the footer row gives a null item, so it is ignored.
					Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
					if (row == null) {
						return;
					}
					Intent infoIntent;
					System.out.println("video_type="+video_type);
					// Both branches use request code 0, so onActivityResult handles the return of
					// either activity.
					if(video_type.equals("9")){
						infoIntent = new Intent(getActivity(), XDHSYActivity.class);
						infoIntent.putExtra("ID", row.get("ID"));
						infoIntent.putExtra("title", row.get("TITLE"));
						infoIntent.putExtra("url", row.get("ADDRESS"));
						loadingProgress.show();
						startActivityForResult(infoIntent,0);
					}else{
						infoIntent = new Intent(getActivity(), VideoViewPlayer_NEW.class);
						infoIntent.putExtra("ID", row.get("ID"));
						infoIntent.putExtra("title", row.get("TITLE"));
						infoIntent.putExtra("url", row.get("ADDRESS"));					
						startActivityForResult(infoIntent,0);
					}
				}
			});	
	     
	     layout_loadmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is set before the request so the reply is appended; the
					// pre-increment sends the next page, e.g. 1 becomes 2.
					isLoadMore = true;
					layout_loadmore.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					getVideoList(++currentPage,15,"");//加载更多
					
				}
			});
	     
	     /**
	 	 *为EidtText添加TextChanged事件
	 	 * */
	     search_edit.addTextChangedListener(new TextWatcher() {  
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) {  
	                // Non-empty text shows the search button; empty text brings back info_list
	                // with a new adapter and applies the same footer rule as the Handler.
	                if(s.length()>0){
	                	btn_search.setVisibility(View.VISIBLE);
	                }else{
	                	btn_search.setVisibility(View.GONE);
	                	mListview.setVisibility(View.VISIBLE);
	                	txt_tip.setVisibility(View.GONE);
	     				videoAdapter = new VideoAdapter(getActivity(), info_list);
	     				mListview.setAdapter(videoAdapter);
	     				//判断是否要加载更多
	     				if(totalPage <= currentPage )
	     					loadingView.setVisibility(View.GONE);
	     				else{
	     					loadingView.setVisibility(View.VISIBLE);
	     					layout_loading.setVisibility(View.GONE);
	     					layout_loadmore.setVisibility(View.VISIBLE);
	     				}
	                }
	            }  
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {   
	            }
	            public void afterTextChanged(Editable s) {  
	           }   
	        });   
	 }
	 
	 //获取视频列表
		private void getVideoList(final int currentPage,final int limit,final String title) {	
			// Network calls run off the main thread. On an exception WHAT_FAIL is posted.
			new Thread(new Runnable() {					
				@Override
				public void run() {	
					try {
						// The user id is read again from preferences rather than from the user_id
						// field.
						json = mHttpService.getVideoList(currentPage, limit,
								video_type, title,SharedPreferencesUtil.getString(getActivity(), "user_id"));
				        // json is assigned before the message is sent, so the Handler reads this
				        // reply.
				        handler.sendEmptyMessage(WHAT_SUCCESS);
					} catch (Exception e) {
						handler.sendEmptyMessage(WHAT_FAIL);
						e.printStackTrace();
					}		  
				}
			}).start();
		}
		
		
		/**
		 * 添加视频观看记录
		 * @param mobile
		 * @param totaltaime
		 */
		private void addVideoRecord(final String mobile, final String totaltaime) {
			// The dialog appears only before any load more; WHAT_ADD dismisses it either way.
			if (!isLoadMore) {
				loadingProgress.show();
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The reply travels as msg.obj; the exception path sends an empty message,
						// whose null obj makes the Handler show the toast.
						handler.obtainMessage(WHAT_ADD, mHttpService.addVideoRecord(user_id,area_id, video_type+"", mobile, totaltaime)).sendToTarget();
					} catch (Exception e) {
						handler.sendEmptyMessage(WHAT_ADD);
						e.printStackTrace();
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
						// The reply is ignored and failures are only logged; no message is posted
						// to the Handler.
						mHttpService.addFlow(user_id, time, flow, type);
						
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
	    
	    @Override
		public void onClick(View v) {
			// The search flag is set even when the text is empty; a non-empty key requests page 1
			// filtered by it.
			if(v == btn_search){
				isCheck = true;
				String key = search_edit.getText().toString();
				if("".equals(key))
					Toast.makeText(getActivity(), "输入查询条件", Toast.LENGTH_SHORT).show();
				else{
					getVideoList(1,15,key);
				}
			}
		}
	    
	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// This runs when the launched activity returns Activity.RESULT_CANCELED together with
	    	// an Intent.
	    	if (resultCode == Activity.RESULT_CANCELED && data != null) {
				String flow = data.getStringExtra("flow");
				String totaltaime = data.getStringExtra("playTime");
				// Build.PRODUCT is sent as the mobile argument and the playTime extra as the play
				// time.
				addVideoRecord(Build.PRODUCT,totaltaime);
				
				// The day string of the current date and the current network type go with the flow
				// extra.
				addMobileRecord(CommUtil.DateToDayString(new Date()), flow, CommUtil.getNetworkType(getActivity()));
				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
