/*
 * Lists videos of one type, with paging, keyword search and a play-history upload after playback.
 * getVideoList runs the request on a worker thread and leaves the response in the json field. It
 * then posts WHAT_SUCCESS or WHAT_FAIL to the Handler, which reads that field on the main thread.
 * The flags isCheck (search in progress) and isLoadMore (next-page request), together with
 * currentPage and totalPage, decide whether a result replaces the list, extends it, or is shown as
 * separate search results. When the player returns, onActivityResult sends a play record, whose
 * outcome arrives as WHAT_ADD, and a data-usage record, whose outcome is not reported.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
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

public class VideoOfPartyActivity extends Activity implements View.OnClickListener {

	private static final int WHAT_SUCCESS = 1;
	private static final int WHAT_ADD = 2;
	private static final int WHAT_FAIL = -1;
	private TextView label_title, txt_tip;
	private ImageView btn_back;
	private Button btn_search;
	private LinearLayout layout_loading, layout_loadmore;
	private EditText search_edit;
	private ListView mListview;
	private CustomDialog loadingProgress;
	private UserHtttpService mHttpService;
	private Handler handler;
	/**
	 * Holds the unfiltered, paged list; search results go into their own list, so this one
	 * survives a search and is shown again when the search text is cleared.
	 */
	List<Map<String, String>> info_list = new ArrayList<Map<String, String>>();
	private String title;
	/**
	 * The intent extra in onCreate overwrites this default, and it is sent with every list request
	 * and play record.
	 */
	private String video_type = "1";
	private VideoAdapter videoAdapter;
	private View loadingView;
	private JSONObject json = null;
	private int totalPage = 0;
	private int currentPage = 1;
	private int totalRecords = 0;
	/**
	 * Once set by the load-more footer, nothing here resets it, so every later non-search success
	 * appends to info_list.
	 */
	private boolean isLoadMore = false;
	private boolean isCheck = false;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lay_video);
		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");
		title = getIntent().getStringExtra("title");
		// The title must be read before init, because init writes it into label_title.
		video_type = getIntent().getStringExtra("video_type");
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
						// A search result does not change paging state, so the main list's page
						// position is kept for when the search is cleared.
						if (!isCheck) {
							currentPage = json.getInt("currentPage");
							totalPage = json.getInt("totalPage");
						}
						if (totalRecords > 0) {
							JSONArray jarr = json.getJSONArray("videoList");
							int len = jarr.length();
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (int i = 0; i < len; i++) {
								JSONObject json = jarr.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("ID", json.getString("id"));
								map.put("TITLE", json.getString("title"));
								// Only the first ten characters of create_date are kept for
								// display.
								map.put("CREATE_TIME", json
										.getString("create_date")
										.substring(0, 10));
								map.put("ADDRESS", json.getString("address"));
								map.put("img_url", json.getString("image_url"));
								// The record key is always left empty here.
								map.put("record", "");
								list.add(map);
							}

							// Search results get their own adapter and list, and the footer is
							// hidden, so searching never pages.
							if (isCheck) {
								videoAdapter = new VideoAdapter(
										VideoOfPartyActivity.this, list);
								mListview.setAdapter(videoAdapter);
								mListview.setVisibility(View.VISIBLE);
								txt_tip.setVisibility(View.GONE);
								loadingView.setVisibility(View.GONE);
								isCheck = false;
							} else {
								if (isLoadMore) {
									info_list.addAll(list);
									videoAdapter.notifyDataSetChanged();
								} else {
									info_list = list;
									videoAdapter = new VideoAdapter(
											VideoOfPartyActivity.this,
											info_list);
									mListview.setAdapter(videoAdapter);
								}

								// Shows the load-more footer only while pages remain; for example,
								// with totalPage 3 and currentPage 1 the load-more button appears,
								// and at currentPage 3 the footer is hidden.
								if (totalPage <= currentPage) {
									loadingView.setVisibility(View.GONE);
								} else {
									loadingView.setVisibility(View.VISIBLE);
									layout_loading.setVisibility(View.GONE);
									layout_loadmore.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// With zero records, the list is swapped for the empty tip, whether
							// the request was a search or a page load.
							mListview.setVisibility(View.GONE);
							txt_tip.setVisibility(View.VISIBLE);
							isCheck = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_ADD:
					loadingProgress.dismiss();
					try {
						// 记录的回复随自己的消息送到；请求失败时没有回复
						String result = msg.obj == null ? "" : ((JSONObject) msg.obj).getString("result");
						if ("1".equals(result)) {
							Toast.makeText(VideoOfPartyActivity.this
									.getApplicationContext(), "添加播放记录成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(VideoOfPartyActivity.this
									.getApplicationContext(), "网络不太好，添加播放记录失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case WHAT_FAIL:
					loadingProgress.dismiss();
					if (isCheck) {
						isCheck = false;
					} else if (isLoadMore) {
						currentPage--;
						layout_loading.setVisibility(View.GONE);
						layout_loadmore.setVisibility(View.VISIBLE);
					}
					Toast.makeText(VideoOfPartyActivity.this, "网络异常，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		getVideoList(currentPage, 15, "");

	}

	private void init() {
		mHttpService = new UserHtttpService(this);
		loadingProgress = new CustomDialog(this);
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		label_title = (TextView) findViewById(R.id.label_title);
		label_title.setText(title);
		// The footer is inflated without a parent and attached through addFooterView below, so its
		// visibility alone controls whether paging is offered.
		loadingView = LayoutInflater.from(VideoOfPartyActivity.this).inflate(
				R.layout.loade_more, null);
		layout_loading = (LinearLayout) loadingView
				.findViewById(R.id.loading_layout);
		layout_loadmore = (LinearLayout) loadingView
				.findViewById(R.id.loade_more);
		loadingView.setVisibility(View.GONE);
		search_edit = (EditText) findViewById(R.id.search_edit);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (ImageView) findViewById(R.id.title_back);
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		mListview = (ListView) findViewById(R.id.videoListView);
		mListview.addFooterView(loadingView);
		videoAdapter = new VideoAdapter(this, info_list);
		mListview.setAdapter(videoAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on the footer row yields null here, because addFooterView(View)
				// registers it with no data object, so the guard keeps footer clicks from opening
				// the player.
				Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
				if (row == null) {
					return;
				}
				Intent infoIntent = new Intent(VideoOfPartyActivity.this,
						VideoViewPlayer_NEW.class);
				infoIntent.putExtra("ID", row.get("ID"));
				infoIntent.putExtra("title", row.get(
						"TITLE"));
				infoIntent.putExtra("url", row.get(
						"ADDRESS"));
				// Started for a result, so the play time and data usage the player returns reach
				// onActivityResult.
				startActivityForResult(infoIntent, 0);
			}
		});

		layout_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadMore = true;
				layout_loadmore.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				// The pre-increment moves currentPage to the requested page before the request;
				// WHAT_FAIL rolls it back if the request fails.
				getVideoList(++currentPage, 15, "");
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search button appears only while there is text to search.
				if (s.length() > 0) {
					btn_search.setVisibility(View.VISIBLE);
				} else {
					btn_search.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
					txt_tip.setVisibility(View.GONE);
					// Clearing the text rebuilds the adapter over info_list, undoing any search
					// result without a new request, and restores the footer from the saved paging
					// state.
					videoAdapter = new VideoAdapter(VideoOfPartyActivity.this,
							info_list);
					mListview.setAdapter(videoAdapter);

					if (totalPage <= currentPage) {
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
	}

	/**
	 * The parameters shadow the fields of the same names, so currentPage and title here are the
	 * requested page and keyword, not the activity's state; an empty title requests the unfiltered
	 * list with 15 items per page.
	 */
	private void getVideoList(final int currentPage, final int limit,
			final String title) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json = mHttpService.getVideoList(currentPage, limit,
							video_type, title, SharedPreferencesUtil.getString(
									VideoOfPartyActivity.this, "user_id"));
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(WHAT_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void addVideoRecord(final String mobile, final String totaltaime) {
		// The progress dialog is skipped once paging has been used, though WHAT_ADD still
		// dismisses it.
		if (!isLoadMore) {
			loadingProgress.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The service result travels in msg.obj, so the handler reads the reply to
					// this specific request rather than a shared field.
					handler.obtainMessage(WHAT_ADD, mHttpService.addVideoRecord(user_id,
							SharedPreferencesUtil.getString(
									VideoOfPartyActivity.this, "area_id"),
							video_type + "", mobile, totaltaime)).sendToTarget();
				} catch (Exception e) {
					// An empty WHAT_ADD has a null obj, which the handler reports as a failure.
					handler.sendEmptyMessage(WHAT_ADD);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reports data usage as fire-and-forget: no message is posted, and a failure is only logged.
	 */
	private void addMobileRecord(final String time, final String flow,
			final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mHttpService.addFlow(user_id, time, flow, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player hands back its data only with a RESULT_CANCELED result; without data, nothing
		// is recorded.
		if (resultCode == RESULT_CANCELED && data != null) {
			String flow = data.getStringExtra("flow");
			String totaltaime = data.getStringExtra("playTime");
			// Build.PRODUCT is passed as the mobile argument of the play record.
			addVideoRecord(Build.PRODUCT, totaltaime);
			addMobileRecord(CommUtil.DateToDayString(new Date()), flow,
					CommUtil.getNetworkType(VideoOfPartyActivity.this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_search) {
			// isCheck is set before the key is checked, so the flag stays set even when the
			// empty-key toast is shown and no request is made.
			isCheck = true;
			String key = search_edit.getText().toString();
			if ("".equals(key)) {
				Toast.makeText(VideoOfPartyActivity.this, "输入查询条件", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A search always asks for page 1 with the typed key, and the main list's paging
				// fields stay untouched.
				getVideoList(1, 15, key);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
