/*
 * Shows a fixed list of apps and offers to install any app that cannot be opened. initData builds
 * the entries as JSON in memory and turns them into maps keyed title, package and purllink.
 * initView binds those maps to HotAppAdapter. A row tap asks CommUtil.isLaunchApp about the
 * package, and when that returns false intiUpdateWindow shows an install dialog whose install
 * button is handled by MyOnClickListener with the download link. getImageViewInputStream is a
 * standalone static helper for opening an HTTP stream.
 */
package com.soldadex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.R;
import com.soldadex.adapter.HotAppAdapter;
import com.soldadex.utils.MyOnClickListener;
import com.soldadex.widget.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAppActivity extends Activity implements View.OnClickListener {

	private String user_id;
	private ImageView btn_back;
	private HotAppAdapter adapter;
	private ListView hot_listview;
	/**
	 * Row maps in display order; the click handler finds an entry by the ListView position, so the
	 * order must match the adapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private CustomDialog versionWindow;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hot_app);
		user_id = SharedPreferencesUtil.getString(getApplicationContext(),
				"user_id");

		initData();
		initView();
	}

	private void initData() {
		// The app list is written in code rather than fetched, and it goes through a JSONObject
		// before being read back into maps.
		JSONObject json = new JSONObject();
		try {
			JSONArray jarray4 = new JSONArray();

			JSONObject hotappmode1 = new JSONObject();
			hotappmode1.put("obj", "易信");
			hotappmode1.put("package", "im.yixin");
			hotappmode1.put("icon", "wwwwwww");
			hotappmode1.put("urllink",
					"http://yixin.dl.126.net/update/installer/yixin.apk");
			jarray4.put(hotappmode1);

			JSONObject hotappmode2 = new JSONObject();
			hotappmode2.put("obj", "189邮箱");
			hotappmode2.put("package", "com.corp21cn.mail189");
			hotappmode2.put("icon", "wwwwwww");
			hotappmode2.put("urllink",
					"http://m.mail.21cn.com:2222/189/189mail.apk");
			jarray4.put(hotappmode2);

			JSONObject hotappmode3 = new JSONObject();
			hotappmode3.put("obj", "翼支付");
			hotappmode3.put("package", "com.chinatelecom.bestpayclient");
			hotappmode3.put("icon", "wwwwwww");
			hotappmode3.put("urllink", "http://m.bestpay.com.cn");
			jarray4.put(hotappmode3);

			JSONObject hotappmode4 = new JSONObject();
			hotappmode4.put("obj", "智慧城市");
			hotappmode4.put("package", "com.cndatacom.views");
			hotappmode4.put("icon", "wwwwwww");
			hotappmode4.put("urllink",
					"http://app.lenovo.com/appdown/11234026-2/17049");
			jarray4.put(hotappmode4);

			json.put("hotapp", jarray4);

			// Reading the array back out of json returns the same entries that were just added, in
			// the same order.
			JSONArray jarr = json.getJSONArray("hotapp");
			final int len = jarr.length();

			for (int i = 0; i < len; i++) {
				JSONObject js = jarr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Keys are renamed here: obj becomes title and urllink becomes purllink. The icon
				// value is not copied into the map.
				map.put("title", js.getString("obj"));
				map.put("package", js.getString("package"));
				map.put("purllink", js.getString("urllink"));

				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the response stream only for HTTP 200 and null for any other status, with a 3000 ms
	 * connect timeout. Closing the stream is left to the caller.
	 */
	public static InputStream getImageViewInputStream(String URL_PATH)
			throws IOException {

		InputStream inputStream = null;
		URL url = new URL(URL_PATH);
		if (url != null) {

			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);

			if (httpURLConnection.getResponseCode() == 200) {
				inputStream = httpURLConnection.getInputStream();
			}

		}

		return inputStream;
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.title_back);
		btn_back.setOnClickListener(this);

		hot_listview = (ListView) findViewById(R.id.hot_listview);
		adapter = new HotAppAdapter(this, list, 0);
		hot_listview.setAdapter(adapter);

		hot_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The three values are read from the tapped row's map using the keys set in
				// initData.
				String packagename = (String) list.get(position).get("package");
				String appname = (String) list.get(position).get("title");
				String urllink = (String) list.get(position).get("purllink");
				System.out.println("clickitem");
				// The install prompt appears only when CommUtil.isLaunchApp returns false for the
				// package.
				if (!CommUtil.isLaunchApp(HotAppActivity.this, packagename)) {
					intiUpdateWindow(appname, packagename, urllink);
				}

			}
		});
	}

	/**
	 * Each call builds a new dialog and points versionWindow at it, so the ignore button dismisses
	 * the dialog it belongs to.
	 */
	private void intiUpdateWindow(String name, String packgename, String urllink) {
		// The version_update layout is reused here with width 300 and wrap-content height, and its
		// title, body and button texts are replaced to make an install prompt.
		versionWindow = new CustomDialog(this, 300,
				LinearLayout.LayoutParams.WRAP_CONTENT, R.layout.version_update,
				R.style.Theme_dialog);
		Button btn_update = (Button) versionWindow
				.findViewById(R.id.btn_update);
		Button btn_ignore = (Button) versionWindow
				.findViewById(R.id.btn_ignore);
		TextView txt_title = (TextView) versionWindow
				.findViewById(R.id.txt_title);
		TextView txt_content = (TextView) versionWindow
				.findViewById(R.id.txt_content);

		txt_content.setText("您还未安装《" + name + "》客户端，是否安装？");
		btn_update.setText("现在安装");
		txt_title.setText("安装提示");
		// The install button's listener gets the download link and the dialog, so it can handle
		// the download and the dialog itself.
		MyOnClickListener mylistener = new MyOnClickListener(urllink,
				versionWindow, this);
		btn_update.setOnClickListener(mylistener);

		btn_ignore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				versionWindow.dismiss();
			}
		});
		versionWindow.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the title back icon is registered with this listener, and it closes the screen.
		if (v == btn_back) {
			finish();
		}
	}

}
