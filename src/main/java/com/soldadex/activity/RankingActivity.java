/*
 * Shows a points ranking screen with the current user's own standing in a header row and the full
 * ranking in a list. onCreate reads user_id and area_id from shared preferences, builds the
 * Handler, and then starts the request. getintegralList fetches the ranking on a worker thread,
 * stores the JSON in rankJsonObj and posts a message. The Handler then fills the views on the main
 * thread. rankJsonObj is the state the worker and the Handler share.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
import com.soldadex.adapter.RankAdapter;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity {

	private TextView my_name, my_add, my_rank, my_integral;
	private ListView mListview;
	private RankAdapter rankAdapter;
	private CustomDialog loadingDialog;
	private UserHtttpService userHtttpService;
	private static final int MES_SUCCESS = 1;
	private static final int MES_FAIL = -1;
	private Handler handler;
	private JSONObject rankJsonObj;
	private ImageView btn_back;

	/**
	 * Rows handed to RankAdapter, each keyed by real_name, area_name, ranking and integral; it is
	 * replaced as a whole on each successful load.
	 */
	List<Map<String, String>> info_list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		init();

		String user_id = SharedPreferencesUtil.getString(this, "user_id");
		String area_id = SharedPreferencesUtil.getString(this, "area_id");

		// The handler must be assigned before getintegralList runs, because the worker thread
		// posts to it as soon as the request returns.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed first, so it closes on both failure and success.
				loadingDialog.dismiss();
				if (msg.what == MES_FAIL) {
					Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONArray array = rankJsonObj
						.optJSONArray("myRank");
				if (array != null) {
					int len = array.length();
					if (len > 0) {
						JSONObject json;
						try {
							// Each entry overwrites the same four header views, so when myRank
							// holds several entries the last one stays on screen.
							for (int i = 0; i < len; i++) {
								json = array.getJSONObject(i);
								my_name.setText(json.getString("real_name"));
								my_add.setText(json.getString("area_name"));
								my_rank.setText(json.getString("ranking"));
								my_integral.setText(json.getString("integral"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// totalRank is parsed only when myRank is present; a missing totalRank throws
					// a JSONException, which is logged, and the list keeps its previous contents.
					try {
						JSONArray jarr = rankJsonObj
								.getJSONArray("totalRank");
						int t_len = jarr.length();
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < t_len; i++) {
							JSONObject json = jarr.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("real_name", json.getString("real_name"));
							map.put("area_name", json.getString("area_name"));
							map.put("ranking", json.getString("ranking"));
							map.put("integral", json.getString("integral"));
							list.add(map);
						}
						// A new adapter is created over the freshly built list rather than
						// notifying the old one, so the whole list view is rebuilt on every load.
						info_list = list;
						rankAdapter = new RankAdapter(RankingActivity.this,
								info_list);
						mListview.setAdapter(rankAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		getintegralList(user_id, area_id);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		userHtttpService = new UserHtttpService(this);
		loadingDialog = new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		mListview = (ListView) findViewById(R.id.rank_list);
		my_name = (TextView) findViewById(R.id.my_name);
		my_add = (TextView) findViewById(R.id.my_add);
		my_rank = (TextView) findViewById(R.id.my_rank);
		my_integral = (TextView) findViewById(R.id.my_integral);
		btn_back = (ImageView) findViewById(R.id.title_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RankingActivity.this.finish();
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void getintegralList(final String user_id, final String area_id) {
		// The dialog is shown here, on the caller's thread, and is dismissed by the handler for
		// both outcomes.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The response is stored in the field before the message is posted, so the
					// handler always reads the result of this request.
					rankJsonObj = userHtttpService.getintegralList(user_id, area_id);
					Message message = new Message();
					message.what = MES_SUCCESS;
					handler.sendMessage(message);
				} catch (Exception e) {
					// Any exception from the service, including a parse error inside it, is
					// reported as MES_FAIL, and the handler then only shows a network-error toast.
					handler.sendEmptyMessage(MES_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
