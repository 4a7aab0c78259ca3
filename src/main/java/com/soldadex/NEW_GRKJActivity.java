/*
 * Shows a user's personal space: name, score and rank, and an avatar that can be viewed, replaced
 * and uploaded. onCreate builds a main-thread Handler, then init() reads the ids, name and avatar
 * URL from shared preferences and wires the clickable views, then the score request starts;
 * onResume repeats that request. Network calls run on plain threads that store their answer in
 * json, jsonPic or myImgBitmap and post a message code, and the Handler reads those fields and
 * updates views. imgBsae holds the avatar as Base64, from either the downloaded avatar or a
 * cropped camera or gallery picture, and is what gets previewed and uploaded.
 */
package com.soldadex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilazo.utillibrary.BitmapUtil;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.utils.AnimUtils;
import com.soldadex.utils.ModUtils;
import com.soldadex.widget.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 个人空间
 * 
 * */
public class NEW_GRKJActivity extends FragmentActivity implements
		View.OnClickListener, AnimUtils.selectInfoListener {

	private TextView tv_xm, tv_wdjf, tv_dwpm;

	private ImageView back;
	private ImageView iv_head;
	private ImageView iv_tx;

	private ImageView btn_sub;

	private LinearLayout layout_xxyd, layout_mzyt, layout_xxxd, layout_xxjl,
			layout_srzf;
	/**
	 * Last score response, written on a worker thread and read by the WHAT_GET_WDTS branch of the
	 * handler.
	 */
	private JSONObject json = null;

	/**
	 * Empty until init() reads them from shared preferences, so the score request must start after
	 * init().
	 */
	private String user_id = "";
	private String company_id = "";

	private CustomDialog loadingDialog;

	private UserHtttpService mHttpService;

	private Handler handler;
	/**
	 * Message codes posted by worker threads; each selects one branch of handleMessage, and ERROR
	 * covers any exception from the score or upload request.
	 */
	private static final int WHAT_GET_WDTS = 1;
	private static final int WHAT_SUCCESS = 2;
	private static final int WHAT_IMG_SHOW = 3;

	private static final int ERROR = -1;

	/**
	 * Avatar downloaded by getImgBitmap; when it is null, bitmapToBase64 yields null.
	 */
	private Bitmap myImgBitmap;

	/**
	 * Avatar as Base64: JPEG data from the downloaded avatar or PNG data from a cropped picture.
	 * While it is empty, onActivityResult keeps the submit button hidden.
	 */
	private String imgBsae = "";

	private AnimUtils animUtils;

	// 裁剪后头像的缓存路径
	public static final String cacheHeadPath = Environment
			.getExternalStorageDirectory().getPath() + "/cacheHead.png";

	/**
	 * Upload response; the handler treats null as a failed upload.
	 */
	private JSONObject jsonPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_grkj);

		// The Handler is created on the main thread, so handleMessage runs there. That is why the
		// worker threads only send message codes and leave all view updates to it. It must exist
		// before init() and the score request start the threads that post to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Score (jfcs) and rank (pm) are shown only when result equals "success"; the
				// dialog is dismissed in every case, even after a JSONException.
				case WHAT_GET_WDTS:
					try {
						if (json.getString("result").toString()
								.equals("success")) {
							// 我的分数
							tv_wdjf.setText(""
									+ json.getString("jfcs").toString());
							// 当前排名
							tv_dwpm.setText(""
									+ json.getString("pm").toString());

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					loadingDialog.dismiss();

					break;

				case WHAT_SUCCESS:

					try {
						// A null response gets the failure toast and its own dismiss, and break
						// skips the rest of the branch.
						if(jsonPic==null){
							Toast.makeText(getApplicationContext(),
									"上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
							loadingDialog.dismiss();
							break;
						}else if (jsonPic.getBoolean("result")) {
							iv_head.setVisibility(View.VISIBLE);
							btn_sub.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									"上传成功！", Toast.LENGTH_SHORT).show();
							// 存储当前的图片地址变量
							SharedPreferencesUtil.putString(
									getApplicationContext(), "head_pic",
									jsonPic.getString("headPic"));
						} else {
							Toast.makeText(getApplicationContext(),
									"上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					loadingDialog.dismiss();
					break;

				case ERROR:
					loadingDialog.dismiss();
					Toast.makeText(NEW_GRKJActivity.this, "网络异常，请重试", 500)
							.show();
					break;
				// Posted once getImgBitmap's download finishes; encoding here lets a tap on iv_tx
				// show the current avatar full-size before any new picture is chosen.
				case WHAT_IMG_SHOW:
					// 将头像转为Base64
					imgBsae = bitmapToBase64(myImgBitmap);
					break;
				default:
					break;
				}
			};
		};
		// init() creates loadingDialog and mHttpService and loads user_id and company_id, all of
		// which the request below uses.
		init();

		gerenjifenXN(user_id, company_id);
	}

	/********
	 * @功能 初始化
	 *******/
	private void init() {

		loadingDialog = new CustomDialog(this);

		mHttpService = new UserHtttpService(NEW_GRKJActivity.this);

		animUtils = new AnimUtils(NEW_GRKJActivity.this);
		animUtils.setSelectInfoListener(this);

		user_id = SharedPreferencesUtil.getString(NEW_GRKJActivity.this,
				"user_id");
		company_id = SharedPreferencesUtil.getString(NEW_GRKJActivity.this,
				"company_id");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人空间");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		iv_tx = (ImageView) findViewById(R.id.iv_tx);
		iv_head = (ImageView) findViewById(R.id.img_head);
		tv_xm = (TextView) findViewById(R.id.tv_xm);
		tv_wdjf = (TextView) findViewById(R.id.tv_wdjf);
		tv_dwpm = (TextView) findViewById(R.id.tv_dwpm);

		btn_sub = (ImageView) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(this);

		iv_head.setOnClickListener(this);
		iv_tx.setOnClickListener(this);

		// 加载头像
		ImageLoader.getInstance().displayImage(
				SharedPreferencesUtil.getString(NEW_GRKJActivity.this,
						"head_pic"),
				iv_tx,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.grkj_head_photo)
						.showImageForEmptyUri(R.drawable.grkj_head_photo)
						.showImageOnFail(R.drawable.grkj_head_photo)
						.cacheInMemory(true).cacheOnDisc(true)
						.displayer(new RoundedBitmapDisplayer(0)).build(),
				Application.getInstance().getAnimateFirstDisplayListener());

		tv_xm.setText(SharedPreferencesUtil.getString(NEW_GRKJActivity.this,
				"real_name"));

		layout_xxyd = (LinearLayout) findViewById(R.id.layout_xxyd);
		layout_mzyt = (LinearLayout) findViewById(R.id.layout_mzyt);
		layout_xxxd = (LinearLayout) findViewById(R.id.layout_xxxd);
		layout_xxjl = (LinearLayout) findViewById(R.id.layout_xxjl);
		layout_srzf = (LinearLayout) findViewById(R.id.layout_srzf);

		layout_xxyd.setOnClickListener(this);
		layout_mzyt.setOnClickListener(this);
		layout_xxxd.setOnClickListener(this);
		layout_xxjl.setOnClickListener(this);
		layout_srzf.setOnClickListener(this);

		// 判断图片是否存在
		if (!SharedPreferencesUtil.getString(getApplicationContext(),
				"head_pic").equals("")
				&& SharedPreferencesUtil.getString(getApplicationContext(),
						"head_pic") != null) {
			// Only a stored head_pic starts the download that fills imgBsae; otherwise imgBsae
			// stays empty until a picture is cropped.
			getImgBitmap();
		}

	}

	/********
	 * @功能 个人空间 经验值和当前排名
	 *******/
	private void gerenjifenXN(final String user_id, final String company_id) {
		// Dismissed by the WHAT_GET_WDTS or ERROR branch; each call starts a new thread, so
		// onCreate followed by onResume sends two requests.
		loadingDialog.show();
		mHttpService = new UserHtttpService(NEW_GRKJActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking network call kept off the main thread; any exception posts ERROR
					// instead of WHAT_GET_WDTS.
					json = mHttpService.gerenjifenXN(user_id, company_id);
					handler.sendEmptyMessage(WHAT_GET_WDTS);
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/********
	 * @功能 添加阅读记录
	 *******/
	private void AddReadRecord(final String user_id, final String id) {
		// Failures are only printed; nothing is posted to the handler and no dialog is shown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mHttpService.AddReadRecord(user_id, id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields assigned in init().
		if (v == back) {
			finish();

		} else if (v == layout_xxyd) {

			Intent i = new Intent(NEW_GRKJActivity.this, XXYDListActivity.class);
			i.putExtra("type_name", "学习要点");
			startActivity(i);

		} else if (v == layout_mzyt) {

			Intent i = new Intent(NEW_GRKJActivity.this, KSYDActivity.class);
			startActivity(i);

		} else if (v == layout_xxxd) {

			Intent i = new Intent(NEW_GRKJActivity.this, XXXDListActivity.class);
			i.putExtra("type_name", "学习心得");
			startActivity(i);

		} else if (v == layout_xxjl) {

			Intent i = new Intent(NEW_GRKJActivity.this,
					XXJLActivity.class);
			startActivity(i);

		} else if (v == layout_srzf) {

			// Passes type Grkj with empty userName, content and jsy values.
			Intent i = new Intent(NEW_GRKJActivity.this,
					SRZFActivity.class);
			// 添加查询条件
			i.putExtra("type", "Grkj");
			i.putExtra("userName", "");
			i.putExtra("content", "");
			i.putExtra("jsy", "");
			startActivity(i);

		} else if (v == iv_head) {
			// The listener registered in init() is this activity, whose takePoto and
			// selectFromPhone start the camera or the gallery.
			animUtils.initPopupWindowPhoto();
		} else if (v == iv_tx) {
			Intent intent = new Intent(NEW_GRKJActivity.this,
					ImgShowActivity.class);
			// Passes whatever imgBsae holds, which is empty if no avatar was downloaded or
			// cropped.
			intent.putExtra("imgStr", imgBsae);
			startActivity(intent);

		} else if (v == btn_sub) {

			// Uploads imgBsae for user_id; the answer arrives as WHAT_SUCCESS or ERROR.
			picSub(user_id, imgBsae);
		}
	}

	/**
	 * 
	 * 处理拍照、相册选择和裁剪的返回结果
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照返回
		if (requestCode == 1) {
			// Code 1 comes from takePoto, which told the camera to write temp.jpg; that file, not
			// the returned Intent, is handed on for cropping into cacheHeadPath.
			ModUtils.startPhotoZoom(
					NEW_GRKJActivity.this,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/temp.jpg")),
					cacheHeadPath);
		} else if (requestCode == 2) {
			// Code 2 comes from selectFromPhone; the picked image's URI is cropped into
			// cacheHeadPath, and a null Intent does nothing.
			if (data != null) {
				ModUtils.startPhotoZoom(NEW_GRKJActivity.this, data.getData(),
						cacheHeadPath);

			}
			// 取得裁剪后的图片
		} else if (requestCode == 3) {
			// The cropped image is read back from cacheHeadPath, recompressed as PNG at quality
			// 100 and stored as Base64 in imgBsae.
			if (data != null) {
				if (data.getExtras() != null) {
					Bitmap photo = BitmapFactory.decodeFile(cacheHeadPath);
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, outstream);
					imgBsae = Base64.encodeToString(
							outstream.toByteArray(), Base64.DEFAULT);
				}
			}

		}
		// Runs for every request code: an empty imgBsae keeps the picture icon, otherwise the
		// submit button replaces it and iv_tx previews the decoded image.
		if (imgBsae.equals("")) {
			iv_head.setVisibility(View.VISIBLE);
			btn_sub.setVisibility(View.GONE);
		} else {
			iv_head.setVisibility(View.GONE);
			btn_sub.setVisibility(View.VISIBLE);
			iv_tx.setImageBitmap(stringtoBitmap(imgBsae));

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/********
	 * @功能 发送图片
	 *******/
	private void picSub(final String id, final String urlStr) {
		// Dismissed by the WHAT_SUCCESS or ERROR branch.
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// urlStr carries the Base64 image text, not a URL.
					jsonPic = mHttpService.picSub(id, urlStr);
					handler.sendEmptyMessage(WHAT_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Reverses the Base64 encoding; returns null if decoding throws or BitmapFactory cannot read
	 * the bytes as an image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型  
        Bitmap bitmap = null;  
        try {  
            byte[] bitmapArray;  
            bitmapArray = Base64.decode(string, Base64.DEFAULT);  
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,  
                    bitmapArray.length);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return bitmap;  
	}

	/********
	 * @功能 从网络获取头像图片
	 *******/
	private void getImgBitmap() {
		new Thread() {

			public void run() {
				// The result, null or not, is handed to the main thread only through the
				// WHAT_IMG_SHOW message.
				String url = SharedPreferencesUtil.getString(
						getApplicationContext(), "head_pic");
				myImgBitmap = BitmapUtil.getHttpBitmap(url);
				handler.sendEmptyMessage(WHAT_IMG_SHOW);
			}

		}.start();
	};

	/** 
     * bitmap转为base64 
     */  
	public static String bitmapToBase64(Bitmap bitmap) {
		// Returns null for a null bitmap; otherwise JPEG at quality 100, Base64 with DEFAULT
		// flags, which breaks the text into lines.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still works
				// afterwards and the second close in finally has no effect.
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void selectFromPhone() {
		// Request code 2 ties this gallery pick to its branch in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(intent, 2);
	}

	@Override
	public void takePoto() {
		// Request code 1; the camera writes to temp.jpg on external storage, the same file
		// onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 拍照结果存放路径
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "temp.jpg")));

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onResume() {
		// onResume also follows onCreate, so score and rank are fetched again each time the screen
		// comes to the front.
		gerenjifenXN(user_id, company_id);
		super.onResume();
	}
}
