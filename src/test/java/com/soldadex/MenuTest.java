/*
 * Robolectric tests of the side menu, the settings screen and what they open: version check and
 * update dialog, share, about, skins, hot apps, the paged flow list, ranking, the carousel,
 * picture detail, downloads, and back-to-exit. The Store is shared by every test, so changes to
 * its rows are made inside synchronized blocks and undone in finally clauses. Dialogs and toasts
 * from earlier screens may still be around, so dialogs are matched to their owning activity
 * through owner(), and toast waits reset the toasts first. home() reaches the home screen through
 * the splash screen, as a later launch does.
 */
package com.soldadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.activity.AboutActivity;
import com.soldadex.activity.FlowActivity;
import com.soldadex.activity.HotAppActivity;
import com.soldadex.activity.RankingActivity;
import com.soldadex.adapter.HotAppAdapter;
import com.soldadex.app.Config;
import com.soldadex.stub.Store;
import com.soldadex.utils.SmartFileLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MenuTest extends AppTest {

	@Test
	public void versionCheckOnStartOffersTheNewerVersion() {
		// Raises the stored version to code 2 and keeps the old row so finally can put it back.
		Map<String, Object> was = setVersion("xdxx.json", 2);
		try {
			MainActivity main = home();
			Dialog d = versionDialog(main);
			assertTrue(texts(d.getWindow().getDecorView()).contains("新版本号：2.0"));
			assertTrue(texts(d.getWindow().getDecorView()).contains("新功能"));
			// Update views the download address, which ends in the apkName setVersion wrote:
			// xdxx.json gives xdxx2.
			d.findViewById(R.id.btn_update).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals("http://203.0.113.10/apk/files/xdxx2.apk", it.getDataString());
			d.findViewById(R.id.btn_ignore).performClick();
			assertFalse(d.isShowing());
		} finally {
			setVersion("xdxx.json", was);
		}
	}

	@Test
	public void versionCheckFromTheMenuSaysItIsTheLatest() {
		MainActivity main = menu(home());
		main.findViewById(R.id.layout_version).performClick();
		// The start toast appears at once; the verdict follows the reply.
		assertEquals("开始检测版本", ShadowToast.getTextOfLatestToast());
		until("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return "已是最新版本！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A version that is already current leaves this home screen without a dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(owner(d) == main && d.isShowing());
		}
		// a check, or a change of account in settings, that can't reach the server says so
		final MoreActivity more = settings(home());
		offline(true);
		try {
			main.findViewById(R.id.layout_version).performClick();
			networkFailureToast();
			more.findViewById(R.id.layout_version).performClick();
			networkFailureToast();
			more.findViewById(R.id.btn_change).performClick();
			networkFailureToast();
		} finally {
			offline(false);
		}
	}

	private static void networkFailureToast() {
		// The failure comes from a request answering later, so clearing after the click drops only
		// older toasts.
		ShadowToast.reset();
		until("the failure", new Callable<Boolean>() {
			public Boolean call() {
				return "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void versionCheckFromSettingsOffersTheDownload() {
		Map<String, Object> was = setVersion("gqt_jj.json", 2);
		try {
			MoreActivity left = settings(home());
			// This settings screen starts a check and is left at once; its reply comes after it
			// has closed.
			left.findViewById(R.id.layout_version).performClick();
			left.findViewById(R.id.title_back).performClick();
			MoreActivity more = settings(home());
			more.findViewById(R.id.layout_version).performClick();
			Dialog d = versionDialog(more);
			assertTrue(texts(d.getWindow().getDecorView()).contains("新版本号：2.0"));
			d.findViewById(R.id.btn_update).performClick();
			assertFalse(d.isShowing());
			assertEquals("http://203.0.113.10/apk/files/gqt_jj2.apk", shadowOf(more).getNextStartedActivity().getDataString());
			// the screen left while its check ran (it started first) shows no dialog when the answer comes
			final long end = System.currentTimeMillis() + 1000;
			until("the left screen's answer", new Callable<Boolean>() {
				public Boolean call() {
					return System.currentTimeMillis() > end;
				}
			});
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				assertFalse(owner(shown) == left && shown.isShowing());
			}
		} finally {
			setVersion("gqt_jj.json", was);
		}
	}

	@Test
	public void shareOffersTheDownloadAddress() {
		MainActivity main = menu(home());
		main.findViewById(R.id.layout_share).performClick();
		// The home menu and settings share different packages.
		assertShared(shadowOf(main).getNextStartedActivity(), "http://203.0.113.10/apk/files/xdxx.apk");
		MoreActivity more = settings(home());
		more.findViewById(R.id.layout_share).performClick();
		assertShared(shadowOf(more).getNextStartedActivity(), "http://203.0.113.10/apk/files/gqt_jj.apk");
	}

	private static void assertShared(Intent chooser, String address) {
		// Sharing wraps an ACTION_SEND of plain text in a chooser; the text ends with the download
		// address.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(address));
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() {
		MainActivity main = menu(home());
		main.findViewById(R.id.layout_about).performClick();
		List<String> shown = texts(next(main, AboutActivity.class).getWindow().getDecorView());
		assertTrue(shown.contains("夏都学习"));
		assertTrue(shown.contains("版本：1.0"));
		MoreActivity more = settings(home());
		more.findViewById(R.id.layout_about).performClick();
		AboutActivity about = next(more, AboutActivity.class);
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void settingsLeadWhereTheirEntriesSay() {
		MoreActivity more = settings(home());
		more.findViewById(R.id.layout_flow).performClick();
		assertEquals(FlowActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.layout_hf).performClick();
		// The skin entry opens a list dialog; item 2 stores style ss and restarts the home screen.
		AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("时尚风格", skins.getListView().getAdapter().getItem(2));
		shadowOf(skins).clickOnItem(2);
		assertEquals("ss", SharedPreferencesUtil.getString(more, "style"));
		assertEquals(MainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// Both the title's back button and the back key finish settings and open the home screen.
		more.findViewById(R.id.title_back).performClick();
		assertTrue(more.isFinishing());
		next(more, MainActivity.class);
		MoreActivity again = settings(home());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		next(again, MainActivity.class);
	}

	@Test
	public void hotAppsLaunchAnInstalledAppOrOfferItsDownload() throws Exception {
		// Registers one installed package with a launcher activity, so its row offers open and the
		// others offer download.
		ComponentName pay = new ComponentName("com.chinatelecom.bestpayclient", "com.chinatelecom.bestpayclient.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = pay.getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pay);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pay, launcher);
		MoreActivity more = settings(home());
		more.findViewById(R.id.layout_hot_app).performClick();
		HotAppActivity hot = next(more, HotAppActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.hot_listview);
		// Let the list fill before reading its rows.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = texts(list);
		assertEquals("易信", rows.get(0));
		assertTrue(rows.containsAll(Arrays.asList("189邮箱", "翼支付", "智慧城市", "打开", "下载")));

		// Row 2 is the installed app, so clicking it launches that package.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent launch = shadowOf(hot).getNextStartedActivity();
		assertEquals(pay.getPackageName(), launch.getComponent().getPackageName());

		// Row 0 is not installed; its dialog offers the download, and confirming closes it and
		// views the address.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您还未安装《易信》客户端，是否安装？"));
		d.findViewById(R.id.btn_update).performClick();
		assertFalse(d.isShowing());
		assertEquals("http://yixin.dl.126.net/update/installer/yixin.apk", shadowOf(hot).getNextStartedActivity().getDataString());

		// a recycled row given an app without an icon of its own shows the layout's image, not the last app's
		List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		for (String title : new String[] { "189邮箱", "天翼云盘" }) {
			Map<String, Object> app = new HashMap<String, Object>();
			app.put("title", title);
			app.put("package", "cn.example." + apps.size());
			apps.add(app);
		}
		HotAppAdapter adapter = new HotAppAdapter(hot, apps, 0);
		// The row built for position 0 is recycled for position 1, whose app has no icon, so the
		// layout's own image must come back.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals(R.drawable.about_logo, shadowOf(((ImageView) row.findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void flowListLoadsItsPagesAndSaysWhenTheNetworkFails() {
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "user_id", "flowuser");
		synchronized (Store.data()) {
			// Seeded once only, as the Store outlives the test: 16 rows give a first page of 15
			// with load more, then a second of 1. createTime cycles days 1 to 9.
			if (Store.rows("flows").stream().noneMatch(f -> "flowuser".equals(f.get("userId")))) {
				for (int i = 0; i < 16; i++) {
					Map<String, Object> f = new HashMap<String, Object>();
					f.put("userId", "flowuser");
					f.put("type", "3G");
					f.put("flow", "2048");
					f.put("createTime", "2026-01-0" + (i % 9 + 1));
					Store.data().computeIfAbsent("flows", k -> new ArrayList<Map<String, Object>>()).add(f);
				}
			}
		}
		final FlowActivity flow = Robolectric.buildActivity(FlowActivity.class).setup().get();
		final ListView list = (ListView) flow.findViewById(R.id.videoListView);
		// For the footer position the list's adapter returns the footer view itself.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		final View more = footer.findViewById(R.id.loade_more);
		until("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 15 && loadMoreShown(footer);
			}
		});
		offline(true);
		try {
			// A failed page load shows the failure and puts the load-more button back.
			more.performClick();
			until("the failure", new Callable<Boolean>() {
				public Boolean call() {
					return "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()) && loadMoreShown(footer);
				}
			});
		} finally {
			offline(false);
		}
		more.performClick();
		until("the second page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 16;
			}
		});
		// a first load that fails closes its loading dialog
		offline(true);
		try {
			ShadowToast.reset();
			final FlowActivity lost = Robolectric.buildActivity(FlowActivity.class).setup().get();
			until("the failure", new Callable<Boolean>() {
				public Boolean call() {
					return "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()) && !showsDialog(lost);
				}
			});
		} finally {
			offline(false);
		}
	}

	/**
	 * Idle footer: load more showing and the loading row hidden.
	 */
	private static boolean loadMoreShown(View footer) {
		return footer.getVisibility() == View.VISIBLE && footer.findViewById(R.id.loade_more).getVisibility() == View.VISIBLE
				&& footer.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
	}

	private static int rows(ListView list) {
		// Counts only the data rows, leaving out the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static boolean showsDialog(Activity of) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (owner(d) == of && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void rankingShowsTheUsersPlaceAmongTheMembersOfTheArea() {
		logIn("zhangsan", "123456");
		RankingActivity rank = ranking();
		assertEquals("张三", text(rank, R.id.my_name));
		assertEquals("西宁市", text(rank, R.id.my_add));
		int members = 0;
		for (Map<String, Object> u : Store.rows("users")) {
			// Ranked members are phone users of area 201.
			members += "手机端用户".equals(u.get("roleName")) && "201".equals(u.get("areaId")) ? 1 : 0;
		}
		ListView list = (ListView) rank.findViewById(R.id.rank_list);
		assertEquals(members, list.getAdapter().getCount());
		int place = Integer.parseInt(text(rank, R.id.my_rank));
		// The row at place - 1 repeats the user's place, name, area and score.
		assertEquals(Arrays.asList(String.valueOf(place), "张三", "西宁市", text(rank, R.id.my_integral)),
				texts(list.getAdapter().getView(place - 1, null, list)));
		// a user who isn't ranked has no place of his own
		logIn("admin", "admin888");
		assertEquals("", text(ranking(), R.id.my_rank));
	}

	@Test
	public void carouselShowsPicturesWhateverTheirAddressAndStopsWithItsScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first picture points to a full address with host and port, restored in finally.
		serve("/gqt/attached/image/banner", png());
		Map<String, Object> first = Store.data().get("pictures").get(0);
		Object url = first.get("picture_url");
		first.put("picture_url", "http://203.0.113.10:8080/gqt/attached/image/banner");
		try {
			ActivityController<MainActivity> home = homeScreen();
			final ViewFlipper flipper = (ViewFlipper) home.get().findViewById(R.id.mViewFlipper);
			// Ready once three slides exist and none still shows the placeholder image.
			until("every slide's picture", new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < flipper.getChildCount(); i++) {
						ImageView img = (ImageView) flipper.getChildAt(i).findViewById(R.id.ad_img);
						if (shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.news_img) {
							return false;
						}
					}
					return flipper.getChildCount() == 3;
				}
			});
			// After four seconds the flipper has moved to slide 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(1, flipper.getDisplayedChild());
			home.get().findViewById(R.id.right).performClick();
			home.pause().stop().destroy();
			// Once the screen is destroyed, five more seconds leave the flipper on slide 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(1, flipper.getDisplayedChild());
		} finally {
			first.put("picture_url", url);
		}
	}

	/** Native graphics: a picture that can't be decoded decodes to null, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureDetailClosesItsLoadingDialogWhateverTheAnswer() {
		// Bytes that are no picture.
		serve("/gqt/attached/image/broken", "no picture".getBytes());
		Map<String, Object> pic = new HashMap<String, Object>();
		pic.put("id", 2201);
		pic.put("areaId", "none");
		pic.put("title", "图片说明");
		pic.put("description", "<p>说明文字</p><img src=\"/gqt/attached/image/broken\"/>");
		synchronized (Store.data()) {
			Store.data().get("pictures").add(pic);
		}
		try {
			// a picture that can't be decoded is left out of the text
			final PictureActivity shown = picture("2201");
			until("the text", new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) shown.findViewById(R.id.txt_content)).getText().toString().contains("说明文字") && !showsDialog(shown);
				}
			});
			// a picture the server doesn't have
			final PictureActivity missing = picture("9999");
			until("the answer", new Callable<Boolean>() {
				public Boolean call() {
					return "详情为空，请联系管理员！".equals(ShadowToast.getTextOfLatestToast()) && !showsDialog(missing);
				}
			});
			offline(true);
			try {
				final PictureActivity lost = picture("2201");
				until("the failure", new Callable<Boolean>() {
					public Boolean call() {
						return "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()) && !showsDialog(lost);
					}
				});
			} finally {
				offline(false);
			}
		} finally {
			synchronized (Store.data()) {
				Store.data().get("pictures").remove(pic);
			}
		}
	}

	private static PictureActivity picture(String id) {
		// Clears toasts so each wait sees only this screen's.
		ShadowToast.reset();
		return Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void downloadsKeepEachAddressAndAnUpdateMustBeThisAppSignedAsItIs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serve("/gqt/attached/file/a.doc", new byte[] { 1 });
		serve("/gqt/attached/file/b.doc", new byte[] { 2 });
		SmartFileLoader loader = new SmartFileLoader();
		// One loader fetches two paths, and each file keeps its own content.
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(download(loader, "http://203.0.113.10:8080/gqt/attached/file/a.doc").toPath()));
		assertArrayEquals(new byte[] { 2 }, Files.readAllBytes(download(loader, "http://203.0.113.10:8080/gqt/attached/file/b.doc").toPath()));

		// an update that isn't this app's package signed with its certificate is not handed on, kept or downloaded
		serve("/apk/files/xdxx.apk", "PK not this app".getBytes());
		File apk = new File(Config.SD_PATH, "xdxx.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "PK not this app".getBytes());
		final Object[] got = new Object[1];
		SmartFileLoader.SimpleFileLoadListener listener = new SmartFileLoader.SimpleFileLoadListener() {
			public void onLoaded(File file) {
				got[0] = file;
			}
			public void onError(String exception) {
				got[0] = exception;
			}
		};
		// Null means no usable file yet; the verdict arrives through the listener, and the bad
		// file is deleted.
		assertNull(loader.loadFileByUpdate("xdxx.apk", listener));
		until("the check", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals("更新包校验失败", got[0]);
		assertFalse(apk.exists());
		// this app's own package, signed as the installed app is, is handed on
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo update = new PackageInfo();
		update.packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Installed app and archive get the same signature and package name, so the file is
		// accepted.
		update.signatures = new Signature[] { new Signature("308201") };
		shadowOf(pm).getInternalMutablePackageInfo(update.packageName).signatures = new Signature[] { new Signature("308201") };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), update);
		got[0] = null;
		assertNull(loader.loadFileByUpdate("xdxx.apk", listener));
		until("the update", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals(apk, got[0]);
		// A file now valid on disk is returned at once.
		assertEquals(apk, loader.loadFileByUpdate("xdxx.apk", listener));
	}

	private static File download(SmartFileLoader loader, String url) {
		final File[] got = new File[1];
		got[0] = loader.loadFileWithProgress(url, new SmartFileLoader.FileLoadListener() {
			public void onLoaded(File file) {
				got[0] = file;
			}
			public void onProgress(int progress, int max) {
			}
			public void onError(String exception) {
				// Any download error fails the test.
				throw new AssertionError(exception);
			}
		});
		until("the download", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		return got[0];
	}

	/** Has the server stand-in answer path with these bytes. */
	private static void serve(String path, byte[] bytes) {
		synchronized (Store.data()) {
			Map<String, Object> file = new HashMap<String, Object>();
			file.put("path", path);
			file.put("bytes", bytes);
			// Put at the front, so a path served again lists its newest bytes first.
			Store.data().computeIfAbsent("images", k -> new ArrayList<Map<String, Object>>()).add(0, file);
		}
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 by 8 bitmap compressed into real PNG bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** One test: the exit window (2 s of real time) is shared by every home screen. */
	@Test
	public void backTwiceOnTheHomeScreenExits() {
		MainActivity main = home();
		main.onBackPressed();
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
		// Wait 2.3 s, past the 2 s window, so the next press counts as a first press again.
		final long end = System.currentTimeMillis() + 2300;
		until("the exit window to close", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press inside the window finishes the home screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** RankingActivity once the server's ranking is listed. */
	private static RankingActivity ranking() {
		final RankingActivity rank = Robolectric.buildActivity(RankingActivity.class).setup().get();
		until("the ranking", new Callable<Boolean>() {
			public Boolean call() {
				// The list stays empty until the ranking request answers.
				return ((ListView) rank.findViewById(R.id.rank_list)).getAdapter().getCount() > 0;
			}
		});
		return rank;
	}

	/** The home screen as a later launch opens it. */
	private static MainActivity home() {
		return homeScreen().get();
	}

	private static ActivityController<MainActivity> homeScreen() {
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "first_pref", "1");
		WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		// Three seconds lets the splash screen start the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the controller so the carousel test can drive the lifecycle.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The side menu, opened by the title bar's left button. */
	private static MainActivity menu(MainActivity main) {
		main.findViewById(R.id.left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The menu counts as open once one of its entries is visible.
		assertTrue(texts(main.findViewById(R.id.layout_user_info).getRootView()).contains("流量统计"));
		return main;
	}

	/** Settings, from the home screen's title bar. */
	private static MoreActivity settings(MainActivity main) {
		main.findViewById(R.id.right).performClick();
		// Opening settings finishes the home screen.
		assertTrue(main.isFinishing());
		return next(main, MoreActivity.class);
	}

	/** The update dialog of this screen (a check started by an earlier test's home screen may show its own). */
	private static Dialog versionDialog(final Activity of) {
		final Dialog[] found = new Dialog[1];
		until("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// A dialog counts only if this activity owns it, it is showing and it has the
					// update button.
					if (owner(d) == of && d.isShowing() && d.findViewById(R.id.btn_update) != null) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static Context owner(Dialog d) {
		Context c = d.getContext();
		// Unwraps context wrappers until an activity appears; if none does, the innermost context
		// is returned.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	private static String text(RankingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets the store's version file to versionCode, version 2.0, or puts back the given entry; returns the old one. */
	private static Map<String, Object> setVersion(String file, Object to) {
		synchronized (Store.data()) {
			for (Map<String, Object> row : Store.data().get("apk")) {
				if (file.equals(row.get("file"))) {
					// Copy taken before any change, so it can be passed back in later.
					Map<String, Object> was = new HashMap<String, Object>(row);
					if (to instanceof Map) {
						// Passing the saved copy writes its old values back.
						row.putAll((Map<String, Object>) to);
					} else {
						row.put("versionCode", to);
						row.put("Version", "2.0");
						row.put("versionDesc", "新功能");
						row.put("apkName", file.replace(".json", "2"));
					}
					return was;
				}
			}
		}
		// Fails when no version row names this file.
		throw new AssertionError(file);
	}
}
