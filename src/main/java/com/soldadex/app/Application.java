/*
 * Central Android application object: its onCreate registers a process-wide singleton, opens a
 * city SQLite database copied from assets onto external storage, and runs initData to build lookup
 * tables. The tables map Chinese labels to category ids and drawable resources. Most tables are
 * filled eagerly at startup and rebuilt lazily by their getters if they are null or empty. The
 * city list and its alphabetical section index are built on a background thread from the database,
 * so getCityList, getSections, getMap, getPositions and getIndexer can return null or partly
 * filled data until that thread finishes. Image-loader settings and a fade-in listener are also
 * handed out for the views that show remote images.
 */
package com.soldadex.app;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.soldadex.R;
import com.soldadex.bean.City;
import com.soldadex.bean.WeatherInfo;
import com.soldadex.db.CityDB;
import com.soldadex.utils.NetUtil;
import com.soldadex.utils.SharePreferenceUtil;
import com.soldadex.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Application extends android.app.Application {

	/**
	 * Regex applied to the uppercased first character of a city's pinyin; a match files the city
	 * under that letter's section, anything else goes to the "#" section.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	/**
	 * Set in onCreate, so getInstance returns null before the framework has created the
	 * application.
	 */
	private static Application mApplication;
	/**
	 * Snapshot taken once by initData through NetUtil; it is not refreshed anywhere in this class.
	 */
	public static int mNetWorkState;

	/**
	 * The five fields below are written by the background thread in prepareCityList and read
	 * through the plain getters, with no locking between them.
	 */
	private List<City> mCityList;
	private List<String> mSections;
	private Map<String, List<City>> mMap;
	/**
	 * Start index of each section within the flattened city list, in the same order as mSections.
	 */
	private List<Integer> mPositions;
	/**
	 * Maps a section header ("#", "A", "B", ...) to the index of its first city in the flattened
	 * list; used to jump a list view to a letter.
	 */
	private Map<String, Integer> mIndexer;

	public static final int CITY_LIST_SCUESS = 100;
	private SharePreferenceUtil mSpUtil;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	private ImageLoadingListener animateFirstListener;
	private CityDB mCityDB;

	/**
	 * Each category list holds one map per tab: "type_name" gives the tab label, and that label is
	 * also a key whose value is the category id, so callers read the label and then look up the id
	 * by it.
	 */
	List<HashMap<String, String>> mVideoType = null;
	List<HashMap<String, String>> mYWSDType = null;
	List<HashMap<String, String>> mDSJCType = null;
	List<HashMap<String, String>> mXXJLType = null;
	List<HashMap<String, String>> mXFFCType = null;
	List<HashMap<String, String>> mDYKJType = null;

	private WeatherInfo mAllWeather;

	private HashMap<String, Integer> mObjectIcon;
	private HashMap<String, Integer> mObjectIconJy;
	private HashMap<String, Integer> mObjectIconSs;
	private HashMap<String, Integer> mWeatherIcon;
	private HashMap<String, Integer> mWidgetWeatherIcon;

	private NotificationManager mNotificationManager;

	private LocationClient mLocationClient = null;

	public static synchronized Application getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before openCityDB because the error path there shows a toast through
		// mApplication.
		mApplication = this;
		// The database must be open before initData, since initCityList starts a thread that reads
		// mCityDB at once.
		mCityDB = openCityDB();
		initData();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// After closing, getCityDB sees isOpen() false and reopens the database on demand.
		if (mCityDB != null && mCityDB.isOpen()) {
			mCityDB.close();

		}
	}

	/**
	 * Drops the city index, the weather icon map and the cached weather so they can be collected;
	 * getWeatherIconMap and getWeatherIcon rebuild the icon map lazily, but the city getters
	 * return null until initData runs again.
	 */
	public void free() {
		mCityList = null;
		mSections = null;
		mMap = null;
		mPositions = null;
		mIndexer = null;
		mWeatherIcon = null;
		mAllWeather = null;
		System.gc();
	}

	/**
	 * Location settings shared by initData and getLocationClient: GPS enabled, full address data
	 * requested, cache disabled, and a scan span of 0, which the Baidu SDK treats as a single fix
	 * instead of periodic updates.
	 */
	private LocationClientOption getLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setServiceName(this.getPackageName());
		option.setScanSpan(0);
		option.disableCache(true);
		return option;
	}

	/**
	 * Called from onCreate after the city database is open; the order of the init calls below does
	 * not matter except that initCityList depends on mCityDB.
	 */
	public void initData() {
		// 获取极光推送设备id
		String device_id = JPushInterface
				.getRegistrationID(getApplicationContext());
		// Stores the JPush registration id under "device_id" so other screens can send it to the
		// server.
		SharedPreferencesUtil.putString(getApplicationContext(), "device_id",
				device_id);
		mNetWorkState = NetUtil.getNetworkState(this);
		// Returns immediately; the city index is filled later on its own thread.
		initCityList();
		mLocationClient = new LocationClient(this, getLocationClientOption());
		initVideoFragmentMap();
		initObjectIconMap();
		initObjectIconMapJy();
		initObjectIconMapSs();
		initWeatherIconMap();
		initWidgetWeather();
		initYWSDFragmentMap();
		initDSJCFragmentMap();
		initXXJLFragmentMap();
		initXFFCFragmentMap();
		// Replaces any SharePreferenceUtil created lazily during openCityDB with a fresh instance
		// over the same "city" preferences file.
		mSpUtil = new SharePreferenceUtil(this, "city");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The guard makes a second call a no-op once the list is non-empty, so the public getter can
	 * call this safely at any time.
	 */
	private List<HashMap<String, String>> initVideoFragmentMap() {
		if (mVideoType != null && !mVideoType.isEmpty()) {
			return mVideoType;
		}
		// Four video tabs; the ids are stored as strings, e.g. the first tab's label maps to "8".
		mVideoType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "西宁远教");
		map1.put("西宁远教", "8");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "党员电视");
		map2.put("党员电视", "3");

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("type_name", "红色故事");
		map3.put("红色故事", "4");

		HashMap<String, String> map4 = new HashMap<String, String>();
		map4.put("type_name", "夏都好声音");
		map4.put("夏都好声音", "9");

		mVideoType.add(map1);
		mVideoType.add(map2);
		mVideoType.add(map3);
		mVideoType.add(map4);
		return mVideoType;

	}

	private List<HashMap<String, String>> initYWSDFragmentMap() {
		if (mYWSDType != null && !mYWSDType.isEmpty()) {
			return mYWSDType;
		}
		mYWSDType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "西宁要闻");
		map1.put("西宁要闻", "36");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "国内时政");
		map2.put("国内时政", "37");

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("type_name", "公示公告");
		map3.put("公示公告", "38");

		mYWSDType.add(map1);
		mYWSDType.add(map2);
		mYWSDType.add(map3);
		return mYWSDType;

	}

	private List<HashMap<String, String>> initDSJCFragmentMap() {
		if (mDSJCType != null && !mDSJCType.isEmpty()) {
			return mDSJCType;
		}
		mDSJCType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "党建历史");
		map1.put("党建历史", "39");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "党史人物");
		map2.put("党史人物", "40");

		mDSJCType.add(map1);
		mDSJCType.add(map2);
		return mDSJCType;

	}

	private List<HashMap<String, String>> initXXJLFragmentMap() {
		if (mXXJLType != null && !mXXJLType.isEmpty()) {
			return mXXJLType;
		}
		mXXJLType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "个人学习记录");
		map1.put("个人学习记录", "41");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "单位学习记录");
		map2.put("单位学习记录", "42");

		mXXJLType.add(map1);
		mXXJLType.add(map2);
		return mXXJLType;

	}

	private List<HashMap<String, String>> initXFFCFragmentMap() {
		if (mXFFCType != null && !mXFFCType.isEmpty()) {
			return mXFFCType;
		}
		mXFFCType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "先进集体");
		// Ids here are strings in the same "type_name" then label-to-id shape as the other
		// category lists.
		map1.put("先进集体", "41");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "先进个人");
		map2.put("先进个人", "42");

		mXFFCType.add(map1);
		mXFFCType.add(map2);
		return mXFFCType;

	}

	/**
	 * initData does not call this one, so the list is first built when getDYKJType is called; all
	 * four tabs carry the id "100".
	 */
	private List<HashMap<String, String>> initDYKJFragmentMap() {
		if (mDYKJType != null && !mDYKJType.isEmpty()) {
			return mDYKJType;
		}
		mDYKJType = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("type_name", "党建知识");
		map1.put("党建知识", "100");

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type_name", "生活助手");
		map2.put("生活助手", "100");

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("type_name", "人文风情");
		map3.put("人文风情", "100");

		HashMap<String, String> map4 = new HashMap<String, String>();
		map4.put("type_name", "生活常识");
		map4.put("生活常识", "100");

		mDYKJType.add(map1);
		mDYKJType.add(map2);
		mDYKJType.add(map3);
		mDYKJType.add(map4);
		return mDYKJType;

	}

	/**
	 * Synchronized so two threads cannot both see a closed database and open two copies; reopens
	 * after onTerminate or an external close.
	 */
	public synchronized CityDB getCityDB() {
		if (mCityDB == null || !mCityDB.isOpen()) {
			mCityDB = openCityDB();
		}
		return mCityDB;
	}

	/**
	 * Created lazily because openCityDB calls this during onCreate, before initData has set
	 * mSpUtil.
	 */
	public synchronized SharePreferenceUtil getSharePreferenceUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, "city");
		}
		return mSpUtil;
	}

	public synchronized LocationClient getLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this,
					getLocationClientOption());
		}
		return mLocationClient;
	}

	/**
	 * Databases cannot be opened straight from the APK's assets, so city.db is copied to a fixed
	 * directory on external storage and opened from there.
	 */
	private CityDB openCityDB() {
		File dataDir = new File(Environment.getExternalStorageDirectory()
				+ "/gqt/data");

		// mkdirs result is ignored; if the directory cannot be created, the FileOutputStream below
		// throws and the IOException branch runs.
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		final String path = Environment.getExternalStorageDirectory()
				+ "/gqt/data" + "/" + "city.db";

		File dbFile = new File(path);
		// The copy runs on first launch (no file yet) or when the stored version is below 0, which
		// lets a negative version force the bundled database to overwrite the existing file.
		if (!dbFile.exists() || getSharePreferenceUtil().getVersion() < 0) {
			try {
				InputStream is = getAssets().open("city.db");
				FileOutputStream fos = new FileOutputStream(dbFile);
				// The stream is copied in 1 KB chunks until read returns -1 at the end of the
				// asset.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					fos.flush();
				}
				fos.close();
				is.close();
				// The version is recorded only after a complete copy, so an interrupted copy is
				// retried on the next launch.
				getSharePreferenceUtil().setVersion(1);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy leaves no usable database, so the error text is shown and the
				// process is ended.
				T.showLong(mApplication, e.getMessage());
				System.exit(0);
			}
		}

		return new CityDB(this, path);

	}

	public List<City> getCityList() {
		return mCityList;
	}

	public List<String> getSections() {
		return mSections;
	}

	public Map<String, List<City>> getMap() {
		return mMap;
	}

	public List<Integer> getPositions() {
		return mPositions;
	}

	public Map<String, Integer> getIndexer() {
		return mIndexer;
	}

	public Map<String, Integer> getWeatherIconMap() {
		if (mWeatherIcon == null || mWeatherIcon.isEmpty()) {
			mWeatherIcon = initWeatherIconMap();
		}
		return mWeatherIcon;
	}

	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}

	/**
	 * Reduces a forecast phrase to one weather word and returns its drawable, falling back to
	 * icon_about for empty or unknown keys.
	 */
	public int getWeatherIcon(String key) {

		if (!TextUtils.isEmpty(key)) {
			String[] str = { "晴", "晴" };
			// For a change such as "小雨转多云" the split gives ["小雨", "多云"] and only the first part
			// "小雨" is kept; a range such as "小到中雨转阴" first becomes "小到中雨", then the "到" split
			// gives ["小", "中雨"] and the upper end "中雨" is used.
			if (key.contains("转")) {
				str = key.split("转");
				key = str[0];
				if (key.contains("到")) {
					str = key.split("到");
					key = str[1];
				}
			}
			// Lazily rebuilt here because free() sets mWeatherIcon to null.
			if (mWeatherIcon == null || mWeatherIcon.isEmpty()) {
				mWeatherIcon = initWeatherIconMap();
			}
			if (mWeatherIcon.containsKey(key)) {
				return mWeatherIcon.get(key);
			}
		}
		return R.drawable.icon_about;
	}

	public List<HashMap<String, String>> getVideoType() {
		if (mVideoType == null || mVideoType.isEmpty()) {
			mVideoType = initVideoFragmentMap();
		}
		return mVideoType;
	}

	public List<HashMap<String, String>> getYWSDType() {
		if (mYWSDType == null || mYWSDType.isEmpty()) {
			mYWSDType = initYWSDFragmentMap();
		}
		return mYWSDType;
	}

	public List<HashMap<String, String>> getDSJCType() {
		if (mDSJCType == null || mDSJCType.isEmpty()) {
			mDSJCType = initDSJCFragmentMap();
		}
		return mDSJCType;
	}

	public List<HashMap<String, String>> getXXJLType() {
		if (mXXJLType == null || mXXJLType.isEmpty()) {
			mXXJLType = initXXJLFragmentMap();
		}
		return mXXJLType;
	}

	public List<HashMap<String, String>> getXFFCType() {
		if (mXFFCType == null || mXFFCType.isEmpty()) {
			mXFFCType = initXFFCFragmentMap();
		}
		return mXFFCType;
	}

	public List<HashMap<String, String>> getDYKJType() {
		if (mDYKJType == null || mDYKJType.isEmpty()) {
			mDYKJType = initDYKJFragmentMap();
		}
		return mDYKJType;
	}

	/**
	 * Looks up a feature label's icon and falls back to icon_djsp when the label is not in the
	 * table.
	 */
	public int getObjectIconIcon(String key) {

		if (mObjectIcon == null || mObjectIcon.isEmpty()) {
			mObjectIcon = initObjectIconMap();
		}
		if (mObjectIcon.containsKey(key)) {
			return mObjectIcon.get(key);
		}
		return R.drawable.icon_djsp;
	}

	public int getObjectIconIconJy(String key) {

		if (mObjectIconJy == null || mObjectIconJy.isEmpty()) {
			mObjectIconJy = initObjectIconMapJy();
		}
		if (mObjectIconJy.containsKey(key)) {
			return mObjectIconJy.get(key);
		}
		return R.drawable.icon_djsp;
	}

	public int getObjectIconIconSs(String key) {

		if (mObjectIconSs == null || mObjectIconSs.isEmpty()) {
			mObjectIconSs = initObjectIconMapJy();
		}
		if (mObjectIconSs.containsKey(key)) {
			return mObjectIconSs.get(key);
		}
		return R.drawable.icon_djsp;
	}

	/**
	 * Same phrase reduction as getWeatherIcon, but resolved against the widget icon table.
	 */
	public int getWidgetWeatherIcon(String key) {

		if (!TextUtils.isEmpty(key)) {
			String[] str = { "晴", "晴" };
			if (key.contains("转")) {
				str = key.split("转");
				key = str[0];
				if (key.contains("到")) {
					str = key.split("到");
					key = str[1];
				}
			}
			if (mWidgetWeatherIcon == null || mWidgetWeatherIcon.isEmpty()) {
				mWidgetWeatherIcon = initWidgetWeather();
			}
			if (mWidgetWeatherIcon.containsKey(key)) {
				return mWidgetWeatherIcon.get(key);
			}
		}
		return R.drawable.icon_about;
	}

	public WeatherInfo getAllWeather() {
		return mAllWeather;
	}

	/**
	 * Plain setter; free() clears this value again.
	 */
	public void SetAllWeather(WeatherInfo allWeather) {
		mAllWeather = allWeather;
	}

	/**
	 * All twenty weather words currently map to the same drawable; the keys are the
	 * single-condition words produced by the phrase reduction in getWeatherIcon.
	 */
	private HashMap<String, Integer> initWeatherIconMap() {
		if (mWeatherIcon != null && !mWeatherIcon.isEmpty()) {
			return mWeatherIcon;
		}
		mWeatherIcon = new HashMap<String, Integer>();
		mWeatherIcon.put("暴雪", R.drawable.icon_about);
		mWeatherIcon.put("暴雨", R.drawable.icon_about);
		mWeatherIcon.put("大暴雨", R.drawable.icon_about);
		mWeatherIcon.put("大雪", R.drawable.icon_about);
		mWeatherIcon.put("大雨", R.drawable.icon_about);
		mWeatherIcon.put("多云", R.drawable.icon_about);
		mWeatherIcon.put("雷阵雨", R.drawable.icon_about);
		mWeatherIcon.put("雷阵雨冰雹", R.drawable.icon_about);
		mWeatherIcon.put("晴", R.drawable.icon_about);
		mWeatherIcon.put("沙尘暴", R.drawable.icon_about);
		mWeatherIcon.put("特大暴雨", R.drawable.icon_about);
		mWeatherIcon.put("雾", R.drawable.icon_about);
		mWeatherIcon.put("小雪", R.drawable.icon_about);
		mWeatherIcon.put("小雨", R.drawable.icon_about);
		mWeatherIcon.put("阴", R.drawable.icon_about);
		mWeatherIcon.put("雨夹雪", R.drawable.icon_about);
		mWeatherIcon.put("阵雪", R.drawable.icon_about);
		mWeatherIcon.put("阵雨", R.drawable.icon_about);
		mWeatherIcon.put("中雪", R.drawable.icon_about);
		mWeatherIcon.put("中雨", R.drawable.icon_about);

		return mWeatherIcon;
	}

	private HashMap<String, Integer> initObjectIconMap() {
		if (mObjectIcon != null && !mObjectIcon.isEmpty()) {
			return mObjectIcon;
		}
		// "党教视频" is put twice; HashMap keeps the later put, so it resolves to main_djsp_img and
		// not icon_rcgz.
		mObjectIcon = new HashMap<String, Integer>();
		mObjectIcon.put("群众路线", R.drawable.icon_rcgz);
		mObjectIcon.put("专家服务团", R.drawable.icon_rcgz);
		mObjectIcon.put("专家咨询", R.drawable.icon_rcgz);
		mObjectIcon.put("政策文件", R.drawable.icon_rcgz);
		mObjectIcon.put("供求信息", R.drawable.icon_rcgz);
		mObjectIcon.put("民情通道", R.drawable.icon_rcgz);
		mObjectIcon.put("日志上报", R.drawable.icon_rcgz);
		mObjectIcon.put("工作审阅", R.drawable.icon_rcgz);
		mObjectIcon.put("乡村风采", R.drawable.icon_rcgz);
		mObjectIcon.put("通讯录", R.drawable.icon_rcgz);
		mObjectIcon.put("工作交流", R.drawable.about_logo);
		mObjectIcon.put("最新咨询", R.drawable.icon_rcgz);
		mObjectIcon.put("专家团队", R.drawable.icon_rcgz);
		mObjectIcon.put("农村电商", R.drawable.icon_rcgz);
		mObjectIcon.put("党教视频", R.drawable.icon_rcgz);
		mObjectIcon.put("农业科技", R.drawable.icon_rcgz);
		mObjectIcon.put("便民服务", R.drawable.icon_rcgz);
		mObjectIcon.put("通知公告", R.drawable.icon_rcgz);
		mObjectIcon.put("新闻导航", R.drawable.icon_rcgz);
		mObjectIcon.put("守望乡村", R.drawable.icon_rcgz);
		mObjectIcon.put("省内资讯", R.drawable.icon_rcgz);
		mObjectIcon.put("宜春政府网", R.drawable.icon_share);
		mObjectIcon.put("丰城政府网", R.drawable.icon_share);
		mObjectIcon.put("村官风采", R.drawable.icon_rcgz);
		mObjectIcon.put("村官视角", R.drawable.icon_rcgz);
		mObjectIcon.put("村官网站", R.drawable.icon_share);
		mObjectIcon.put("惠民政策", R.drawable.icon_rcgz);
		mObjectIcon.put("公共服务", R.drawable.icon_rcgz);
		mObjectIcon.put("人才就业", R.drawable.icon_rcgz);
		mObjectIcon.put("要闻速递", R.drawable.main_ywsd_img);
		mObjectIcon.put("党教视频", R.drawable.main_djsp_img);
		mObjectIcon.put("党史撷萃", R.drawable.main_dsxc_img);
		mObjectIcon.put("先锋风采", R.drawable.main_xffc_img);
		mObjectIcon.put("理论平台", R.drawable.main_llpt_img);
		mObjectIcon.put("个人空间", R.drawable.main_grkj_img);
		mObjectIcon.put("生活服务", R.drawable.main_shfw_img);
		mObjectIcon.put("区县风采", R.drawable.main_qxfc_img);
		mObjectIcon.put("市直单位", R.drawable.main_szdw_img);
		return mObjectIcon;
	}

	private HashMap<String, Integer> initObjectIconMapJy() {
		if (mObjectIconJy != null && !mObjectIconJy.isEmpty()) {
			return mObjectIconJy;
		}
		mObjectIconJy = new HashMap<String, Integer>();
		mObjectIconJy.put("专家团队", R.drawable.icon_rcgz);
		mObjectIconJy.put("农村电商", R.drawable.icon_rcgz);
		mObjectIconJy.put("党教视频", R.drawable.icon_rcgz);
		mObjectIconJy.put("农业科技", R.drawable.icon_rcgz);
		mObjectIconJy.put("便民服务", R.drawable.icon_rcgz);
		mObjectIconJy.put("通知公告", R.drawable.icon_rcgz);
		mObjectIconJy.put("新闻导航", R.drawable.icon_rcgz);
		mObjectIconJy.put("守望乡村", R.drawable.icon_rcgz);
		mObjectIconJy.put("惠民政策", R.drawable.icon_rcgz);
		return mObjectIconJy;
	}

	private HashMap<String, Integer> initObjectIconMapSs() {
		if (mObjectIconSs != null && !mObjectIconSs.isEmpty()) {
			return mObjectIconSs;
		}
		mObjectIconSs = new HashMap<String, Integer>();
		mObjectIconSs.put("专家团队", R.drawable.icon_rcgz);
		mObjectIconSs.put("农村电商", R.drawable.icon_rcgz);
		mObjectIconSs.put("党教视频", R.drawable.icon_rcgz);
		mObjectIconSs.put("农业科技", R.drawable.icon_rcgz);
		mObjectIconSs.put("便民服务", R.drawable.icon_rcgz);
		mObjectIconSs.put("通知公告", R.drawable.icon_rcgz);
		mObjectIconSs.put("新闻导航", R.drawable.icon_rcgz);
		mObjectIconSs.put("守望乡村", R.drawable.icon_rcgz);
		mObjectIconSs.put("惠民政策", R.drawable.icon_rcgz);
		return mObjectIconSs;
	}

	private HashMap<String, Integer> initWidgetWeather() {
		if (mWidgetWeatherIcon != null && !mWidgetWeatherIcon.isEmpty()) {
			return mWidgetWeatherIcon;
		}
		mWidgetWeatherIcon = new HashMap<String, Integer>();
		mWidgetWeatherIcon.put("暴雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("暴雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("大暴雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("大雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("大雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("多云", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("雷阵雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("雷阵雨冰雹", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("晴", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("沙尘暴", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("特大暴雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("雾", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("小雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("小雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("阴", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("雨夹雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("阵雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("阵雨", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("中雪", R.drawable.icon_rcgz);
		mWidgetWeatherIcon.put("中雨", R.drawable.icon_rcgz);

		return mWidgetWeatherIcon;
	}

	/**
	 * Runs prepareCityList off the main thread so the database query does not block startup; there
	 * is no completion callback, so readers must tolerate unfilled data.
	 */
	private void initCityList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				prepareCityList();
			}
		}).start();

	}

	/**
	 * Groups cities into letter sections and records where each section starts, so an alphabet
	 * sidebar can scroll a flat list.
	 */
	private boolean prepareCityList() {
		// These fresh containers are visible to other threads while the loop below is still
		// filling them.
		mCityList = new ArrayList<City>();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<City>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		mCityList = mCityDB.getAllCity();// 获取数据库数据
		for (City city : mCityList) {
			// Only the first pinyin character decides the section, e.g. "beijing" goes under "B".
			String firstName = city.getPy().substring(0, 1).toUpperCase();
			if (firstName.matches(Application.FORMAT)) {
				// mSections and mMap always gain the same key together, so mMap.get(firstName) is
				// non-null whenever the section already exists.
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(city);
				} else {
					mSections.add(firstName);
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put(firstName, list);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(city);
				} else {
					mSections.add("#");
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put("#", list);
				}
			}

		}

		// Sorting uses String order, so "#" (code 0x23) comes before the uppercase letters.
		Collections.sort(mSections);
		int position = 0;
		// Worked example: with sections "#" (1 city), "A" (3) and "B" (2), the indexer gets #→0,
		// A→1, B→4 and mPositions becomes [0, 1, 4], matching the cities' order in the flattened
		// list.
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 存入list中，项目位置对应首字母位置值
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}
		return true;
	}

	/**
	 * Builds a new configuration on every call and keeps only the latest in the config field; it
	 * is meant to be passed to ImageLoader.init before images load.
	 */
	public ImageLoaderConfiguration getConfig(Context context) {
		// Loads run at priority 3 (NORM_PRIORITY 5 minus 2) with newest requests first (LIFO),
		// disc cache files named by MD5 of the URI, and one in-memory bitmap size per URI.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		return config;

	}

	/**
	 * A new listener is returned each time, but the shown-URI list is static, so the
	 * once-per-image fade holds across all listeners in the process.
	 */
	public ImageLoadingListener getAnimateFirstDisplayListener() {
		animateFirstListener = new AnimateFirstDisplayListener();
		return animateFirstListener;
	}

	/**
	 * Fades an image in only the first time its URI is shown, so images reloaded from cache while
	 * scrolling do not flicker.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized wrapper because load callbacks for different views may arrive from
		 * different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was shown, so the URI is not recorded and a later
			// successful load still fades in.
			if (loadedImage != null) {
				// The cast assumes the listener is only used for ImageView targets.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade duration is 500 ms; the URI is recorded afterwards so later displays of
					// the same image appear instantly.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
