package com.soldadex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prilazo.utillibrary.CommUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.AsyncImageLoader;
import com.soldadex.utils.SmartImageLoader;
import com.soldadex.video.VideoViewPlayer_NEW;
import com.soldadex.widget.CustomDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新党教视频页面
 */
public class NEW_DJSPActivity extends FragmentActivity implements View.OnClickListener {
	private static final int WHAT_GET_LBTP = 1;
	private static final int WHAT_GET_XNYJ = 2;
	private static final int WHAT_GET_DYDS = 3;
	private static final int WHAT_GET_HSGSH = 4;
	private static final int WHAT_GET_XDHSY = 5;
	private static final int ERROR = -1;

	private ImageView back, home, iv_dyds_isread, iv_hsgsh_isread, iv_xdhsy_isread, iv_xnyj_isread;
	private LinearLayout layout_dyds, layout_hsgsh, layout_xdhsy, layout_xnyj;

	private JSONObject json = null;
	private String user_id = "";
	private String area_id = "";
	private UserHtttpService mHttpService;
	private String[] imgs;// 图片路径
	private String[] img_urls;// 图片id
	private String[] slideTitles;// 图片标题
	private String[] addresss;// 视频地址
	private String[] type_ids;
	private CustomDialog loadingDialog;
	private Handler handler;
	// 页卡内容
	private ViewFlipper mViewFlipper;
	private ImageView[] imageCircleViews;// 动态数组（内容数量不定），如焦点视图。
	private LinearLayout.LayoutParams slp;
	private LinearLayout.LayoutParams nslp;
	private RelativeLayout.LayoutParams layoutParams;
	private TextView tvSlideTitle;
	private LinearLayout imageCircleView;

	private SmartImageLoader smartImageLoader = new SmartImageLoader(Environment.getExternalStorageDirectory() + "/gqt/pic");
	private float touchDownX, touchUpX;
	private int Pindex = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_djsp);
		
		init();
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONObject json = (JSONObject) msg.obj;
				switch (msg.what) {
				case ERROR:// 错误
					loadingDialog.dismiss();
					Toast.makeText(NEW_DJSPActivity.this, "网络异常，请重试", 500).show();
					break;
				case WHAT_GET_LBTP:// 轮播图片
					try {
						JSONArray jar = json.getJSONArray("result");
						int len = jar.length();
						imgs = new String[len];
						if (len > 0) {
							img_urls = new String[len];
							slideTitles = new String[len];
							type_ids = new String[len];
							addresss = new String[len];
							for (int i = 0; i < len; i++) {
								JSONObject jsb = jar.getJSONObject(i);
								img_urls[i] = jsb.getString("id");
								imgs[i] = jsb.getString("imageUrl");
								slideTitles[i] = jsb.getString("title");
								type_ids[i] = jsb.getString("typeId");
								addresss[i] = jsb.getString("address");
							}
						}
						mViewFlipper.removeAllViews();

						imageCircleViews = new ImageView[len];
						for (int i = 0; i < len; i++) {
							RelativeLayout lay = (RelativeLayout) LayoutInflater.from(
									NEW_DJSPActivity.this).inflate(R.layout.adv_img, null);
							final ImageView img = (ImageView) lay.findViewById(R.id.ad_img);
							img.setLayoutParams(layoutParams);
							Bitmap bmp = smartImageLoader.loadBitmap(imgs[i],
									new AsyncImageLoader.ImageBitmapCallback() {
										public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
											if (imageBitmap != null) {
												img.setImageBitmap(imageBitmap);
											}
										}
									});
							// 设置图片
							if (bmp != null) {
								img.setImageBitmap(bmp);
							}

							// 将文件句柄添加到ViewFilpper中去
							mViewFlipper.addView(lay);
							imageCircleViews[i] = new ImageView(NEW_DJSPActivity.this);
							imageCircleViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
							if (i == 0) {
								tvSlideTitle.setText(slideTitles[0]);
								imageCircleViews[i].setBackgroundResource(R.drawable.news_dot_ative);
								imageCircleViews[i].setLayoutParams(slp);
							} else {
								imageCircleViews[i].setBackgroundResource(R.drawable.news_dot);
								imageCircleViews[i].setLayoutParams(nslp);
							}
							imageCircleView.addView(imageCircleViews[i]); // 加入到容器中
						}
						if (len > 1) {
							CircleImg();
						}
						if (!"".equals(user_id)) {
							videoisred_XNYJ(user_id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingDialog.dismiss();
					break;
				case WHAT_GET_XNYJ:// 西宁远教
				{
					try {
						int isread = json.getInt("isread");
						if (isread == 1) {
							iv_xnyj_isread.setVisibility(View.GONE);
						} else {
							iv_xnyj_isread.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					videoisred_DYDS(user_id);
				}
					break;
				case WHAT_GET_DYDS:// 党员电视
				{
					try {
						int isread = json.getInt("isread");
						if (isread == 1) {
							iv_dyds_isread.setVisibility(View.GONE);
						} else {
							iv_dyds_isread.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					videoisred_HSGSH(user_id);
				}
					break;
				case WHAT_GET_HSGSH:// 红色故事汇
				{
					try {
						int isread = json.getInt("isread");
						if (isread == 1) {
							iv_hsgsh_isread.setVisibility(View.GONE);
						} else {
							iv_hsgsh_isread.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					videoisred_XDHSY(user_id);
				}
					break;
				case WHAT_GET_XDHSY:// 夏都好声音
				{
					try {
						int isread = json.getInt("isread");
						if (isread == 1) {
							iv_xdhsy_isread.setVisibility(View.GONE);
						} else {
							iv_xdhsy_isread.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadingDialog.dismiss();
				}
					break;
				}
			}
		};
		getAdImg();
	}

	private void init() {
		loadingDialog = new CustomDialog(NEW_DJSPActivity.this);

		user_id = SharedPreferencesUtil.getString(NEW_DJSPActivity.this, "user_id");
		area_id = SharedPreferencesUtil.getString(NEW_DJSPActivity.this, "area_id");

		((TextView) findViewById(R.id.title)).setText("党教视频");
		back = (ImageView) findViewById(R.id.back);
		home = (ImageView) findViewById(R.id.home);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		iv_xnyj_isread = (ImageView) findViewById(R.id.iv_xnyj_isread);
		iv_dyds_isread = (ImageView) findViewById(R.id.iv_dyds_isread);
		iv_hsgsh_isread = (ImageView) findViewById(R.id.iv_hsgsh_isread);
		iv_xdhsy_isread = (ImageView) findViewById(R.id.iv_xdhsy_isread);

		layout_xnyj = (LinearLayout) findViewById(R.id.layout_xnyj);
		layout_dyds = (LinearLayout) findViewById(R.id.layout_dyds);
		layout_hsgsh = (LinearLayout) findViewById(R.id.layout_hsgsh);
		layout_xdhsy = (LinearLayout) findViewById(R.id.layout_xdhsy);

		layout_xnyj.setOnClickListener(this);
		layout_dyds.setOnClickListener(this);
		layout_hsgsh.setOnClickListener(this);
		layout_xdhsy.setOnClickListener(this);

		mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		tvSlideTitle = (TextView) findViewById(R.id.tvSlideTitle);
		imageCircleView = (LinearLayout) findViewById(R.id.layout_circle_images);

		slp = new LinearLayout.LayoutParams(13, 13);
		slp.setMargins(8, 0, 0, 0);

		nslp = new LinearLayout.LayoutParams(7, 7);
		nslp.setMargins(10, 0, 0, 0);

		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (imgs != null && imgs.length != 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						result = true;
						touchDownX = event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						touchUpX = event.getX();

						if (touchUpX - touchDownX > 100) {
							mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
									NEW_DJSPActivity.this, android.R.anim.slide_in_left));
							mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
									NEW_DJSPActivity.this, android.R.anim.slide_out_right));
							mViewFlipper.showPrevious();
							if (Pindex > 0) {
								Pindex--;
								RrfreshImgCircleViews(Pindex);
							} else {
								Pindex = imgs.length - 1;
								RrfreshImgCircleViews(Pindex);
							}
						} else if (touchDownX - touchUpX > 100) {
							mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(NEW_DJSPActivity.this, R.anim.slide_in_right));
							mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(NEW_DJSPActivity.this, R.anim.slide_out_left));
							mViewFlipper.showNext();

							if (Pindex < imgs.length - 1) {
								Pindex++;
								RrfreshImgCircleViews(Pindex);
							} else {
								Pindex = 0;
								RrfreshImgCircleViews(Pindex);
							}
						}else{
							int index = mViewFlipper.getDisplayedChild();
							if (img_urls != null && img_urls.length > 0) {
								if (type_ids[index].equals("9")) {
									Intent infoIntent = new Intent(NEW_DJSPActivity.this, XDHSYActivity.class);
									infoIntent.putExtra("ID", img_urls[index]);
									infoIntent.putExtra("title", slideTitles[index]);
									infoIntent.putExtra("url", addresss[index]);
									infoIntent.putExtra("type_id", type_ids[index]);
									loadingDialog.show();
									startActivityForResult(infoIntent, 0);
								} else {
									Intent infoIntent = new Intent(NEW_DJSPActivity.this,VideoViewPlayer_NEW.class);
									infoIntent.putExtra("ID", img_urls[index]);
									infoIntent.putExtra("title", slideTitles[index]);
									infoIntent.putExtra("url", addresss[index]);
									infoIntent.putExtra("type_id", type_ids[index]);
									startActivityForResult(infoIntent, 0);
								}
							}
						}
						result = true;
					}
				}
				return result;
			}
		});
	}

	private void videoisred_XNYJ(final String user_id) {
		loadingDialog.show();
		mHttpService = new UserHtttpService(NEW_DJSPActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_XNYJ, mHttpService.videoisred(user_id, "8")).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void videoisred_DYDS(final String user_id) {
		mHttpService = new UserHtttpService(NEW_DJSPActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_DYDS, mHttpService.videoisred(user_id, "3")).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void videoisred_HSGSH(final String user_id) {
		mHttpService = new UserHtttpService(NEW_DJSPActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_HSGSH, mHttpService.videoisred(user_id, "4")).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void videoisred_XDHSY(final String user_id) {
		mHttpService = new UserHtttpService(NEW_DJSPActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_XDHSY, mHttpService.videoisred(user_id, "9")).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void AddReadRecord(final String user_id, final String id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					json = mHttpService.AddReadRecord(user_id, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		if (!"".equals(user_id)) {
			videoisred_XNYJ(user_id);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == home) {
			finish();
		} else if (v == layout_xnyj) {
			Intent i = new Intent(NEW_DJSPActivity.this, VideoListActivity.class);
			i.putExtra("type_name", "西宁远教");
			i.putExtra("video_type", "8");
			startActivity(i);
		} else if (v == layout_dyds) {
			Intent i = new Intent(NEW_DJSPActivity.this, VideoListActivity.class);
			i.putExtra("type_name", "党员电视");
			i.putExtra("video_type", "3");
			startActivity(i);
		} else if (v == layout_hsgsh) {
			Intent i = new Intent(NEW_DJSPActivity.this, VideoListActivity.class);
			i.putExtra("type_name", "红色故事汇");
			i.putExtra("video_type", "4");
			startActivity(i);
		} else if (v == layout_xdhsy) {
			Intent i = new Intent(NEW_DJSPActivity.this, VideoListActivity.class);
			i.putExtra("type_name", "夏都好声音");
			i.putExtra("video_type", "9");
			startActivity(i);
		}
	}

	// 获取广告图片
	private void getAdImg() {
		loadingDialog.show();
		mHttpService = new UserHtttpService(NEW_DJSPActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(WHAT_GET_LBTP, mHttpService.topvideo()).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 图片广告自动切换
	void CircleImg() {
		Runnable runnable = new Runnable() {
			public void run() {
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(NEW_DJSPActivity.this, R.anim.slide_in_right));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(NEW_DJSPActivity.this, R.anim.slide_out_left));
				mViewFlipper.showNext();

				if (Pindex < imgs.length - 1) {
					Pindex++;
					RrfreshImgCircleViews(Pindex);
				} else {
					Pindex = 0;
					RrfreshImgCircleViews(Pindex);
				}
				handler.postDelayed(this, 4000);
			}
		};
		handler.postDelayed(runnable, 4000);
	}

	private void RrfreshImgCircleViews(int index) {
		tvSlideTitle.setText(slideTitles[index]);
		for (int i = 0; i < imageCircleViews.length; i++) {
			imageCircleViews[index].setBackgroundResource(R.drawable.news_dot_ative);
			imageCircleViews[index].setLayoutParams(slp);
			if (index != i) {
				imageCircleViews[i].setBackgroundResource(R.drawable.news_dot);
				imageCircleViews[i].setLayoutParams(nslp);
			}
		}
	}

	private void addVideoRecord(final String mobile, final String totaltaime, final String type_id) {
		new Thread(new Runnable() {
			public void run() {
				try {
					json = mHttpService.addVideoRecord(user_id, area_id, type_id + "", mobile, totaltaime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void addMobileRecord(final String time, final String flow, final String type) {
		new Thread(new Runnable() {
			public void run() {
				try {
					json = mHttpService.addFlow(user_id, time, flow, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);// 停止轮播图自动切换
		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadingDialog.dismiss();
		if (resultCode == RESULT_CANCELED && null != data) {
			String flow = data.getStringExtra("flow");
			String type_id = data.getStringExtra("type_id");
			String totaltaime = data.getStringExtra("playTime");
			addVideoRecord(android.os.Build.PRODUCT, totaltaime, type_id);
			addMobileRecord(CommUtil.DateToDayString(new Date()), flow,
					CommUtil.getNetworkType(NEW_DJSPActivity.this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
