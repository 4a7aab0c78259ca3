/*
 * Shows the user's data-usage records as a paged list with a tap-to-load-more footer. onCreate
 * builds the views, installs a UI-thread handler and requests page 1 with 15 records of type "3G".
 * getFlowList runs the request on a worker thread, stores the response in json and sends
 * WHAT_SUCCESS or WHAT_FAIL. The handler formats each record, then either replaces the list or
 * appends to it depending on isLoadMore, and shows or hides the footer. Tapping the footer moves
 * currentPage forward before the request, and a failure moves it back.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
import com.soldadex.adapter.FlowAdapter;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.TextFormater;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowActivity extends Activity implements View.OnClickListener {

	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_FAIL = -1;

	private String user_id;
	private ImageView home, back;
	private LinearLayout layout_loadmore, layout_loading;
	private ListView mListview;
	private View loadingView;
	private Handler handler;
	private FlowAdapter flowAdapter;
	private TextView txt_tip;
	/**
	 * Backing data for FlowAdapter: the first page replaces it and later pages are appended to it.
	 */
	List<Map<String, String>> info_list = new ArrayList<Map<String, String>>();
	private UserHtttpService mHttpService;
	private JSONObject json = null;
	private CustomDialog loadingProgress;
	/**
	 * currentPage is moved forward locally on each load-more tap and then overwritten with the
	 * page number the server reports.
	 */
	private int totalPage = 0, currentPage = 1, totalRecords = 0;
	/**
	 * Set to true on the first load-more tap and never reset, so every later response is appended
	 * and the full-screen dialog stays hidden.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);

		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");
		init();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SUCCESS:
					loadingProgress.dismiss();
					try {
						totalRecords = json.getInt("totalRecords");
						currentPage = json.getInt("currentPage");
						totalPage = json.getInt("totalPage");
						if (totalRecords > 0) {
							JSONArray jarr = json.getJSONArray("flowList");
							int len = jarr.length();
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();

							for (int i = 0; i < len; i++) {
								JSONObject json = jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// The raw flow value is parsed as a long and turned into a
								// readable size by TextFormater.dataSizeFormat before it goes into
								// the row map.
								map.put("flow", TextFormater
										.dataSizeFormat(Long.parseLong(json
												.getString("flow"))));
								map.put("time", json.getString("create_time"));

								list.add(map);
							}

							if (isLoadMore) {
								info_list.addAll(list);
								flowAdapter.notifyDataSetChanged();
							} else {
								// A new adapter is built because the old one still holds the
								// previous list object that was just replaced.
								info_list = list;
								flowAdapter = new FlowAdapter(FlowActivity.this,
										info_list);
								mListview.setAdapter(flowAdapter);
							}

							// For example, totalPage 3 with currentPage 3 hides the footer, while
							// currentPage 1 shows it with the load-more button.
							if (totalPage <= currentPage) {
								loadingView.setVisibility(View.GONE);
							} else {
								loadingView.setVisibility(View.VISIBLE);
								layout_loading.setVisibility(View.GONE);
								layout_loadmore.setVisibility(View.VISIBLE);
							}

						} else {
							// With zero records the list is hidden and txt_tip explains that there
							// are no records.
							mListview.setVisibility(View.GONE);

							txt_tip.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_FAIL:
					loadingProgress.dismiss();
					if (isLoadMore) {
						// This undoes the advance made on the tap. If page 2 fails, currentPage
						// goes back to 1 and the next tap asks for page 2 again.
						currentPage--;
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(FlowActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		getFlowList(currentPage, 15, user_id, "3G");
	}

	private void init() {
		mHttpService = new UserHtttpService(this);
		loadingProgress = new CustomDialog(this);
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		loadingView = LayoutInflater.from(this).inflate(R.layout.loade_more,
				null);
		layout_loading = (LinearLayout) loadingView
				.findViewById(R.id.loading_layout);
		layout_loadmore = (LinearLayout) loadingView
				.findViewById(R.id.loade_more);
		// The footer stays hidden until a response shows that more pages exist.
		loadingView.setVisibility(View.GONE);

		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);

		back.setOnClickListener(this);
		home.setOnClickListener(this);
		mListview = (ListView) this.findViewById(R.id.videoListView);
		// The footer is added before setAdapter, which older ListView versions require.
		mListview.addFooterView(loadingView);

		flowAdapter = new FlowAdapter(this, info_list);
		mListview.setAdapter(flowAdapter);

		layout_loadmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// The pre-increment moves the field forward and passes the new page number to the
				// request.
				getFlowList(++currentPage, 15, user_id, "3G");

			}
		});

	}

	/**
	 * 获取流量列表
	 * 
	 */
	private void getFlowList(final int currentPage, final int limit,
			final String user_id, final String type) {
		// The parameters hide the fields of the same name, so currentPage here is the page
		// requested, not the field.
		if (!isLoadMore)
			loadingProgress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					json = mHttpService.getFlowList(currentPage, limit,
							user_id, type);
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
		if (v == back) {
			this.finish();
		}
		if (v == home) {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
