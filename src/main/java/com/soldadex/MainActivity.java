/*
 * Builds the home screen: an image carousel with dot markers and captions that the user can swipe
 * and that also advances on a timer, a nine-cell grid that opens feature screens, and a sliding
 * left menu for login state, traffic statistics, version check, sharing and about. Network work
 * runs on plain background threads, which fill fields and then post a message to one main-thread
 * Handler; that Handler updates the views and also carries the 4-second carousel timer. Login
 * state lives in SharedPreferences under keys such as "user_id", and the user_id field mirrors it
 * for click handling. onCreate must measure the screen before building views, and must create the
 * Handler before the carousel fetch starts.
 */
package com.soldadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.activity.AboutActivity;
import com.soldadex.activity.FlowActivity;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.slidelibrary.SlidingMenu;
import com.soldadex.utils.AsyncImageLoader;
import com.soldadex.utils.SmartImageLoader;
import com.soldadex.utils.SystemManager;
import com.soldadex.widget.CustomDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener{
	private ImageView img_user_headpic;//用户头像
	private TextView txt_realname;//真实姓名
	private TextView txt_user_position;//单位，区域
	private TextView txt_login_exit;//登录，退出
	private LinearLayout layout_user_info;//用户个人信息设置
	private String user_id ;
	private String area_id ;
	private String head_pic ;
	private ImageLoader imageLoader;
	/**
	 * Message codes shared by the worker threads and the Handler; WHAT_FAIL is negative, so it
	 * cannot clash with the positive codes.
	 */
	public static final int WHAT_IMG = 1;
	public static final int WHAT_VERSION = 2;
	public static final int WHAT_NO_VERSION = 3;
	public static final int WHAT_DLCS = 4;
	public static final int WHAT_FAIL = -1;
	/**
	 * The X positions of finger-down and finger-up on the flipper; the difference between them
	 * decides swipe versus tap.
	 */
	private float touchDownX ;
	private float touchUpX;
	private TextView txt_title;
	private ImageView right;
	private Application mApplication;
	private CustomDialog loadingDialog;
	private Handler handler;
	/**
	 * Grid labels. The click listener dispatches by this exact text, and GridViewAdapter picks
	 * backgrounds by index, so the order and wording must stay in step with both.
	 */
	private String[] list_g = { "要闻速递",
			"党教视频", "党史撷萃", "先锋风采", "理论平台", "个人空间", "生活服务", "区县风采",
			"市直单位" };
	/**
	 * Carousel item ids from each row's "id", indexed like imgs and slideTitles; the id of the
	 * displayed page is passed to PictureActivity on a tap.
	 */
	private String[] img_urls;
	/**
	 * Picture URLs; the length sets how many flipper pages and dots exist and is the wrap-around
	 * bound for Pindex.
	 */
	private String[] imgs;
	private String[] slideTitles;
	/**
	 * Bitmap loader whose cache path is the external storage directory plus "/gqt/pic", built when
	 * the activity object is created.
	 */
	private SmartImageLoader smartImageLoader = new SmartImageLoader(Environment
			.getExternalStorageDirectory().getPath() + "/gqt/pic");
	// 标题新闻
	private TextView tvSlideTitle = null;
	//图片切换资源
	private LinearLayout imageCircleView = null;
	/**
	 * One dot per carousel image, recreated on every WHAT_IMG message.
	 */
	private ImageView[] imageCircleViews = null;
	//图片切换
	private ViewFlipper mViewFlipper;
	private GridView home_gridview;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * The 320 default is replaced by getScreen, which onCreate runs before initView uses the width
	 * for grid sizing.
	 */
	private int screenWidth = 320;// 默认屏幕宽度
	private int screenHeight;// 屏幕高度
	private SlidingMenu menu;
	/**
	 * Selected dots use 13x13 with an 8 px left margin; unselected dots below use 7x7 with 10 px.
	 */
	private LinearLayout.LayoutParams slp;//图标圆圈 选中
	private LinearLayout.LayoutParams nslp;//没选中 
	/**
	 * Index of the carousel page shown; swipes and the timer keep it in step with the flipper,
	 * wrapping from the last page to 0 and back.
	 */
	private int Pindex = 0;//滚图标记，滚动到第几个便是多少
	/**
	 * Set to 1 only by the menu's version item; while 0, the Handler shows no toast for "up to
	 * date" or failure, so the automatic check at start stays silent.
	 */
	private int bbjc = 0;//手动检查版本标记
	private CustomDialog versionWindow;
	private RelativeLayout layout_flow;//流量统计
	private RelativeLayout layout_version;//版本检测
	private RelativeLayout layout_share;//分享
	private RelativeLayout layout_about;//关于
	/**
	 * Last visit-logging response, written by the addDLCS thread and read by the Handler on
	 * WHAT_DLCS.
	 */
	private JSONObject json;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The version thread starts ahead of the Handler assignment below; its runnable first
		// sleeps 2 seconds before any network call.
		new Thread(versionRunnable).start();//检查版本
		// An empty user_id means a guest; it gates visit logging and the personal-space entry.
		user_id = SharedPreferencesUtil.getString(getApplicationContext(), "user_id");
		area_id = SharedPreferencesUtil.getString(getApplicationContext(), "area_id");
		head_pic = SharedPreferencesUtil.getString(getApplicationContext(), "head_pic");
		imageLoader = ImageLoader.getInstance();
		// The global ImageLoader must be initialised before initLeftMenu and onResume display the
		// avatar through it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		getScreen();//获取屏幕高度，宽度
		initView();//初始化
		initLeftMenu();//初始化侧滑
		// Main-thread Handler that receives every worker result and also holds the carousel
		// runnables, so clearing it in onDestroy stops both.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == WHAT_DLCS){
					try {
						// Only prints the server's "msg" field; a missing field is caught and
						// printed.
						String result = json.getString("msg");
						System.out.println(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if (msg.what == WHAT_IMG) {
						// Rebuilds the carousel from imgs, creating one page and one dot per URL.
						final int len = imgs.length;
						System.out.println("len==" + len);
						mViewFlipper.removeAllViews();
						imageCircleViews = new ImageView[len];
						for (int i = 0; i < len; i++) {
							final RelativeLayout lay = (RelativeLayout) LayoutInflater
									.from(MainActivity.this).inflate(R.layout.adv_img, null);
							final ImageView img = (ImageView) lay
									.findViewById(R.id.ad_img);
							img.setLayoutParams(layoutParams);
							
							// loadBitmap returns a cached bitmap at once when it has one,
							// otherwise null; the callback then sets the image later, and both
							// paths target the same ImageView.
							Bitmap bmp = smartImageLoader.loadBitmap(
									imgs[i], new AsyncImageLoader.ImageBitmapCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageBitmap, String tag) {
											if (imageBitmap != null) {
												img.setImageBitmap(imageBitmap);
											}
										}
									});
							if (bmp != null) {
								img.setImageBitmap(bmp);
							}
							
							mViewFlipper.addView(lay);
							imageCircleViews[i] = new ImageView(MainActivity.this);
							imageCircleViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
							// The first dot starts selected and the caption starts at index 0,
							// matching Pindex's initial 0.
							if (i == 0) {
								// 第一个小圆点为选中状态
								tvSlideTitle.setText(slideTitles[0]);
								imageCircleViews[i]
										.setBackgroundResource(R.drawable.news_dot_ative);
								imageCircleViews[i].setLayoutParams(slp);
							} else {
								// 其他小圆点为未选中状态
								imageCircleViews[i]
										.setBackgroundResource(R.drawable.news_dot);
								imageCircleViews[i].setLayoutParams(nslp);
							}
							// 将小圆点添加到指示器布局
							imageCircleView.addView(imageCircleViews[i]);
						}

						// 添加完之后开始执行轮播
						if (len > 1 && !isFinishing()) {
							CircleImg();
						}
					} else if (msg.what == WHAT_VERSION) {
						// 本地版本低于服务器版本，显示更新对话框
						intiVersionWindow((JSONObject) msg.obj);
						if(!versionWindow.isShowing() && !isFinishing()){
							versionWindow.show();
						}
					} else if (msg.what == WHAT_NO_VERSION && bbjc==1) {
						Toast.makeText(MainActivity.this, "已是最新版本！", Toast.LENGTH_SHORT).show();
					} else if (msg.what == WHAT_FAIL && bbjc==1) {
						Toast.makeText(MainActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		getAdImg();//获取资源图片
	}
	
	private void initView(){
		loadingDialog = new CustomDialog(this);
		mApplication = Application.getInstance();
		// Version dialog, 300 wide and as tall as its content.
		versionWindow = new CustomDialog(this, 300, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.version_update, R.style.Theme_dialog);
		slp = new LinearLayout.LayoutParams(13,13);
		slp.setMargins(8, 0, 0, 0);// 设置小圆点左右之间的间隔
		nslp = new LinearLayout.LayoutParams(7,7);
		nslp.setMargins(10, 0, 0, 0);// 设置小圆点左右之间的间隔
		View left = findViewById(R.id.left);// 左侧设置按钮
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// menu is assigned in initLeftMenu, which onCreate calls right after initView, so
				// it exists by the time a click arrives.
				menu.showMenu();
			}
		});
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		tvSlideTitle = (TextView) findViewById(R.id.tvSlideTitle);
		right = (ImageView) findViewById(R.id.right);
		txt_title = (TextView) findViewById(R.id.title);
		imageCircleView = (LinearLayout) findViewById(R.id.layout_circle_images); 
		mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper); 
		home_gridview = (GridView) findViewById(R.id.main_grid);
		// Columns are a quarter of the screen width, e.g. 1080 px gives 270, while getView sizes
		// each cell to a third of the width.
		home_gridview.setColumnWidth(screenWidth / 4);
		// A transparent selector keeps the grid's default highlight from being drawn over the
		// cells.
		home_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		GridViewAdapter adapter = new GridViewAdapter( MainActivity.this,
				list_g, screenWidth / 4);
		home_gridview.setAdapter(adapter);
		//设置宫格点击事件
		home_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int p,
					long arg3) {
				// Every entry except personal space opens its screen for anyone and logs a visit
				// only for a logged-in user; personal space requires login and otherwise opens
				// LoginActivity.
				if ("要闻速递".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							YWSDActivity.class);
					startActivity(intent);
					// "".equals(null) is false, so a null user_id falls through to the null check
					// without throwing.
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				} else if ("党教视频".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							NEW_DJSPActivity.class);
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}else if ("党史撷萃".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							DSJCActivity.class);
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				} else if ("先锋风采".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							XFFCActivity.class);
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}
				else if ("理论平台".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							NEW_LLPTActivity.class);
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}else if ("个人空间".equals(list_g[p])) {
					if(!"".equals(user_id) && user_id != null){
						Intent intent = new Intent(MainActivity.this,
								NEW_GRKJActivity.class);
						startActivity(intent);
						addDLCS(user_id,area_id,list_g[p]);
					}else{
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						intent.putExtra("backActivity", "startActivity");
						startActivity(intent);
					}
				}else if ("生活服务".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							DYKJActivity.class);
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}else if ("区县风采".equals(list_g[p])) {
					// This entry and "市直单位" open the same activity and differ only by the
					// "type_name" extra.
					Intent intent = new Intent(MainActivity.this,
							XXFCGridActivity.class);
					intent.putExtra("type_name", "区县风采");
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}else if ("市直单位".equals(list_g[p])) {
					Intent intent = new Intent(MainActivity.this,
							XXFCGridActivity.class);
					intent.putExtra("type_name", "市直单位");
					startActivity(intent);
					if(!"".equals(user_id) && user_id != null){
						addDLCS(user_id,area_id,list_g[p]);
					}
				}
			}
		});
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v ,MotionEvent event) {
				// If the image list is not loaded yet or came back empty, the touch is not
				// consumed.
				if(imgs == null || imgs.length == 0){
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
					// Returning true on down is what makes the matching UP arrive here.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchUpX = event.getX();
					// A rightward move of more than 100 px goes back one page; e.g. down at 50 and
					// up at 200 gives 150. Moves of 100 px or less in either direction count as a
					// tap.
					if (touchUpX - touchDownX > 100) {
						// 从左向右滑动（左进右出）
						mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, android.R.anim.slide_in_left));
						mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
								MainActivity.this, android.R.anim.slide_out_right));
						mViewFlipper.showPrevious();
						if (Pindex > 0) {
							Pindex--;
							RrfreshImgCircleViews(Pindex);
						} else {
							// Wraps from the first page to the last, just as the flipper's
							// showPrevious wraps.
							Pindex = imgs.length - 1;
							RrfreshImgCircleViews(Pindex);
						}
					} else if (touchDownX - touchUpX > 100) {
						// 从右向左滑动（右进左出）
						mViewFlipper.setInAnimation(AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.slide_in_right));
						mViewFlipper.setOutAnimation(AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.slide_out_left));
						mViewFlipper.showNext();// 显示下一个布局view
						if (Pindex < imgs.length - 1) {
							Pindex++;
							RrfreshImgCircleViews(Pindex);
						} else {
							// Wraps from the last page back to 0, as showNext does.
							Pindex = 0;
							RrfreshImgCircleViews(Pindex);
						}
					}else{
						//点击图片的事件
						int index = mViewFlipper.getDisplayedChild(); 
						if(img_urls.length >0){
							Intent it = new Intent(MainActivity.this,PictureActivity.class);
							it.putExtra("id", img_urls[index]);
							startActivity(it);
						}
					}
					return true;
				}
				return false;
			}

		});
		right.setOnClickListener(this);
	}
	/**
	 * Logs a visit to the named entry for the user and area on a worker thread, stores the reply
	 * in json and posts WHAT_DLCS. On any exception nothing is posted and the user sees nothing.
	 */
	private void addDLCS(final String user_id,final String area_id,final String name){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					json = new UserHtttpService(MainActivity.this).addFWJL(user_id, area_id, name);
					handler.sendEmptyMessage(WHAT_DLCS);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Attaches a new sliding menu to the activity, binds its views and sets the avatar and login
	 * text from SharedPreferences. onActivityResult calls it again, building a fresh menu each
	 * time.
	 */
	private void initLeftMenu(){
		menu = new SlidingMenu(this);
		menu.setMode(0);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);
		menu.setMenu(R.layout.leftmenu);
		//找到控件
		img_user_headpic = (ImageView) menu.findViewById(R.id.img_user_headpic);
		txt_realname = (TextView) menu.findViewById(R.id.txt_realname);
		txt_user_position = (TextView) menu.findViewById(R.id.txt_user_position);
		txt_login_exit = (TextView) menu.findViewById(R.id.txt_login_exit);
		layout_flow = (RelativeLayout) menu.findViewById(R.id.layout_flow);
		layout_version = (RelativeLayout) menu.findViewById(R.id.layout_version);
		layout_share = (RelativeLayout) menu.findViewById(R.id.layout_share);
		layout_about = (RelativeLayout) menu.findViewById(R.id.layout_about);
		layout_user_info = (LinearLayout) menu.findViewById(R.id.layout_user_info);
		// Runs when the stored avatar is empty; head_pic was read from the same key, so the loader
		// gets that empty value and the empty-URI placeholder is shown.
		if(SharedPreferencesUtil.getString(getApplicationContext(), "head_pic").equals("")){
			imageLoader.displayImage(head_pic, img_user_headpic, new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.grkj_head_photo)
			.showImageForEmptyUri(R.drawable.grkj_head_photo)
			.showImageOnFail(R.drawable.grkj_head_photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build(), Application.getInstance().getAnimateFirstDisplayListener());
		}
		// The "【登录】" label set here is the exact text onClick compares to choose login or logout,
		// so the strings must match.
		if(SharedPreferencesUtil.getString(getApplicationContext(), "user_id").equals("")){
			user_id = SharedPreferencesUtil.getString(getApplicationContext(), "user_id");
			txt_login_exit.setText("【登录】");
			txt_realname.setText("群众");
		}else{
			txt_realname.setText(SharedPreferencesUtil.getString(getApplicationContext(), "real_name"));
			txt_login_exit.setText("【退出】");
		}
		//设置点击事件
		img_user_headpic.setOnClickListener(this);
		txt_login_exit.setOnClickListener(this);
		layout_flow.setOnClickListener(this);
		layout_version.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_user_info.setOnClickListener(this);
	}
	/**
	 * Fills screenWidth and screenHeight with the default display's size in pixels.
	 */
	private void getScreen() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
	}
	/**
	 * Fetches the carousel list with the fixed arguments "201" and "滚动图片". It fills three parallel
	 * arrays of equal length from each row's id, picture_url and title, and posts WHAT_IMG only
	 * when there is at least one row. An empty list leaves imgs zero-length, so the touch listener
	 * ignores touches; any exception is printed and nothing is posted.
	 */
	private void getAdImg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserHtttpService service = new UserHtttpService(MainActivity.this);
					JSONObject json = service.getTabPictureNavigation("201", "滚动图片");
					JSONArray jar = json.getJSONArray("rows");
					int len = jar.length();
					imgs = new String[len];
					if (len > 0) {
						img_urls = new String[len];
						slideTitles = new String[len];
						for (int i = 0; i < len; i++) {
							JSONObject jsb = jar.getJSONObject(i);
							img_urls[i] = jsb.getString("id");
							imgs[i] = jsb.getString("picture_url");
							slideTitles[i] = jsb.getString("title");
						}
						handler.sendEmptyMessage(WHAT_IMG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Schedules a runnable that shows the next page every 4000 ms and then reposts itself. The
	 * chain continues until onDestroy clears the Handler. With 3 images, Pindex steps 0, 1, 2, 0.
	 */
	void CircleImg() {
		Runnable r = new Runnable() {
			public void run() {
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.slide_in_right));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.slide_out_left));
				mViewFlipper.showNext();// 显示下一个布局view
				if (Pindex < imgs.length - 1) {
					Pindex++;
					RrfreshImgCircleViews(Pindex);
				} else {
					Pindex = 0;
					RrfreshImgCircleViews(Pindex);
				}
                  
               handler.postDelayed(this,4000);
			}
		};

		handler.postDelayed(r, 4000);
	}

	/**
	 * Sets the caption to slideTitles[i], marks dot i as selected with the larger size, and resets
	 * every other dot to unselected; i must lie within the dot array.
	 */
	private void RrfreshImgCircleViews(int i) {
		tvSlideTitle.setText(slideTitles[i]);
		for (int j = 0; j < imageCircleViews.length; j++) {
			imageCircleViews[i].setBackgroundResource(R.drawable.news_dot_ative);
			imageCircleViews[i].setLayoutParams(slp);
			if (i != j) {
				imageCircleViews[j].setBackgroundResource(R.drawable.news_dot);
				imageCircleViews[j].setLayoutParams(nslp);
			}
		}
	}
	
	/**
	 * Grid adapter over the label array; each cell's background is chosen by position and its icon
	 * is looked up by its title.
	 */
	public class GridViewAdapter extends BaseAdapter {
		protected LayoutInflater mInflater;
		protected String[] list;
		protected int with;

		public GridViewAdapter(Context context, String[] list, int with) {
			this.with = with;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new cell is inflated and sized square at a third of the screen width, e.g. 720
				// px gives 240x240; the holder is stored in the tag so recycled cells skip
				// findViewById.
				convertView = mInflater.inflate(R.layout.item_grid, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams( 
								screenWidth / 3, 
								screenWidth / 3);
				convertView.setLayoutParams(params); 
				holder = new ViewHolder();
				holder.item_img = (ImageView) convertView .findViewById(R.id.item_img);
				holder.txt_title = (TextView) convertView.findViewById(R.id.item_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Backgrounds are tied to positions 0 to 8, so reordering list_g needs the same
			// reordering here; positions past 8 get no background set here.
			if(position == 0){
				convertView.setBackgroundResource(R.drawable.main_ywsd_selector);
			}else if(position == 1){
				convertView.setBackgroundResource(R.drawable.main_djsp_selector);
			}else if(position == 2){
				convertView.setBackgroundResource(R.drawable.main_dsxc_selector);
			}else if(position == 3){
				convertView.setBackgroundResource(R.drawable.main_xffc_selector);
			}else if(position == 4){
				convertView.setBackgroundResource(R.drawable.main_llpt_selector);
			}else if(position == 5){
				convertView.setBackgroundResource(R.drawable.main_grkj_selector);
			}else if(position == 6){
				convertView.setBackgroundResource(R.drawable.main_shfw_selector);
			}else if(position == 7){
				convertView.setBackgroundResource(R.drawable.main_qxfc_selector);
			}else if(position == 8){
				convertView.setBackgroundResource(R.drawable.main_szdw_selector);
			}
			String title = list[position];
			// The icon resource id comes from Application, keyed by the label text.
			int img = mApplication.getObjectIconIcon(title);
			holder.txt_title.setText(title);
			holder.item_img.setImageResource(img);
			return convertView;
		}

		private class ViewHolder {
			ImageView item_img;
			TextView txt_title;
		}
	}

	@Override
	public void onClick(View v) {
		// The other checks below are separate ifs, but each view matches only one. MoreActivity
		// replaces this screen because finish() closes it.
		if(v == right){
			Intent i = new Intent(this, MoreActivity.class);
			startActivity(i);
			finish();
		}
		if(v == layout_user_info){
			// Opens user info only when logged in; a guest's user_id is "".
			if (!user_id.equals("")) { 
				Intent i = new Intent(this, UserInfoActivity.class);
				startActivity(i);
			}
		}
		if(v == txt_login_exit){//用户登录或退出
			System.out.println(1);
			// Login versus logout is decided by the label text, not by user_id.
			if (txt_login_exit.getText().equals("【登录】")) {
				menu.showContent();
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("backActivity", "startActivity");
				startActivity(i);
			} else {
				// Logout resets the menu views, clears six preference keys to "", and rereads
				// user_id, which leaves it "".
				txt_login_exit.setText("【登录】");
				txt_realname.setText("群众");
				img_user_headpic.setImageDrawable(getResources().getDrawable(R.drawable.grkj_head_photo));
				SharedPreferencesUtil.putString(getApplicationContext(), "user_id", "");
				SharedPreferencesUtil.putString(getApplicationContext(), "area_id", "");
				SharedPreferencesUtil.putString(getApplicationContext(), "real_name", "");
				SharedPreferencesUtil.putString(getApplicationContext(), "area_name", "");
				SharedPreferencesUtil.putString(getApplicationContext(), "company_id", "");
				SharedPreferencesUtil.putString(getApplicationContext(), "head_pic", "");
				user_id = SharedPreferencesUtil.getString(getApplicationContext(),
						"user_id");
			}
		}
		if(v == layout_flow){//流量统计
			Intent intent=new Intent();
			intent.setClass(this,FlowActivity.class);
			startActivity(intent);
		}
		if(v == layout_version){//版本检测
			// Marks the check as manual so the Handler reports both "up to date" and failure by
			// toast.
			bbjc = 1;
			Toast.makeText(this, "开始检测版本", Toast.LENGTH_SHORT).show();
			new Thread(versionRunnable).start();
		}
		if(v == layout_share){//分享
			// Shares a plain-text download message through a chooser titled with the activity
			// title.
			Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, "夏都学习下载地址：http://203.0.113.10/apk/files/xdxx.apk");
            startActivity(Intent.createChooser(intent, getTitle()));  
		}
		if(v == layout_about){//关于
			Intent intent=new Intent();
			intent.setClass(this,AboutActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Fills the update dialog from the manifest. "Version" and "versionDesc" are shown, and a
	 * missing key leaves the description empty. The dialog cannot be cancelled, so only the ignore
	 * button closes it. The update button opens a URL built from "apkName" plus ".apk" with
	 * ACTION_VIEW and does nothing if that key is missing. Each call replaces both button
	 * listeners.
	 */
	private void intiVersionWindow(final JSONObject shimeiJO){
		
		Button btn_update = (Button) versionWindow.findViewById(R.id.btn_update);
		Button btn_ignore = (Button) versionWindow.findViewById(R.id.btn_ignore);
		TextView txt_version = (TextView) versionWindow.findViewById(R.id.txt_version);
		TextView txt_content = (TextView) versionWindow.findViewById(R.id.txt_content);
		try {
			txt_version.setText("新版本号："+shimeiJO.getString("Version"));
			txt_content.setText(shimeiJO.getString("versionDesc"));
		} catch (JSONException e1) {
			txt_content.setText("");
		}
		versionWindow.setCancelable(false);
		//立即更新
		btn_update.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("http://203.0.113.10/apk/files/" + shimeiJO.getString("apkName") + ".apk");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (JSONException e) {
				}
			}
		});
		//暂不更新
		btn_ignore.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				versionWindow.dismiss();
			}
		});
		
		
	}
	
	/**
	 * Waits 2 seconds, reads the installed versionCode and fetches the JSON manifest. A non-200
	 * status returns with no message. A higher manifest "versionCode" posts WHAT_VERSION with the
	 * object; e.g. installed 5 and manifest 6 shows the dialog, while 5 reports up to date. Any
	 * exception, including a missing key, posts WHAT_FAIL.
	 */
	private Runnable versionRunnable = new Runnable() {
		@Override
		public void run() {
			PackageManager manager = getPackageManager();
			try {
				Thread.sleep(2000);
				// 获取当前版本的版本号
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				int versionCode = info.versionCode;
				
				HttpGet htttGet = new HttpGet("http://203.0.113.10/apk/files/xdxx.json");
				htttGet.addHeader("Content-Type", "application/json");
				htttGet.addHeader("charset", HTTP.UTF_8);
				HttpClient httpclient = new DefaultHttpClient();
				((DefaultHttpClient) httpclient).setRoutePlanner(new ProxySelectorRoutePlanner(((DefaultHttpClient) httpclient).getConnectionManager().getSchemeRegistry(), null));
				HttpResponse httpResponse = httpclient.execute(htttGet);
				JSONObject shimeiJO;
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String shimei = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);  
					shimeiJO = new JSONObject(shimei);
				}else{
					return;
				}
				
				if (shimeiJO.getInt("versionCode") > versionCode) {
					handler.obtainMessage(WHAT_VERSION, shimeiJO).sendToTarget();
				} else {
					handler.sendEmptyMessage(WHAT_NO_VERSION);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(WHAT_FAIL);
				e.printStackTrace();
			}
		}
	};
	//对返回键进行监听
	@Override
	public void onBackPressed() {
		// The back key is handed to SystemManager.onExit rather than the default finish.
		SystemManager.onExit(this);
	}

	@Override
	protected void onResume() {
		//如果用户改变了信息，更新信息
		if(!"".equals(SharedPreferencesUtil.getString(this, "user_id"))){
			user_id = SharedPreferencesUtil.getString(this, "user_id");
			head_pic = SharedPreferencesUtil.getString(this, "head_pic");
			imageLoader.displayImage(head_pic, img_user_headpic, new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.grkj_head_photo)
			.showImageForEmptyUri(R.drawable.grkj_head_photo)
			.showImageOnFail(R.drawable.grkj_head_photo)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build(), Application.getInstance().getAnimateFirstDisplayListener());
			txt_realname.setText(SharedPreferencesUtil.getString(getApplicationContext(), "real_name"));
			txt_login_exit.setText("【退出】");
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Drops all pending callbacks and messages, stopping the carousel chain and discarding
		// worker results that have not been handled yet.
		handler.removeCallbacksAndMessages(null);//停止轮播
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 rereads the login fields and rebuilds the sliding menu.
		if (resultCode == 2) { 
			user_id = SharedPreferencesUtil.getString(this, "user_id");
			head_pic = SharedPreferencesUtil.getString(this, "head_pic");
			initLeftMenu();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
