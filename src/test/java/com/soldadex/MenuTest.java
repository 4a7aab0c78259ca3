package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.activity.AboutActivity;
import com.soldadex.activity.FlowActivity;
import com.soldadex.activity.HotAppActivity;
import com.soldadex.activity.RankingActivity;
import com.soldadex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MenuTest extends AppTest {

	@Test
	public void versionCheckOnStartOffersTheNewerVersion() {
		Map<String, Object> was = setVersion("xdxx.json", 2);
		try {
			MainActivity main = home();
			Dialog d = versionDialog(main);
			assertTrue(texts(d.getWindow().getDecorView()).contains("新版本号：2.0"));
			assertTrue(texts(d.getWindow().getDecorView()).contains("新功能"));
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
		assertEquals("开始检测版本", ShadowToast.getTextOfLatestToast());
		until("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return "已是最新版本！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(owner(d) == main && d.isShowing());
		}
	}

	@Test
	public void versionCheckFromSettingsOffersTheDownload() {
		Map<String, Object> was = setVersion("gqt_jj.json", 2);
		try {
			MoreActivity more = settings(home());
			more.findViewById(R.id.layout_version).performClick();
			Dialog d = versionDialog(more);
			assertTrue(texts(d.getWindow().getDecorView()).contains("新版本号：2.0"));
			d.findViewById(R.id.btn_update).performClick();
			assertFalse(d.isShowing());
			assertEquals("http://203.0.113.10/apk/files/gqt_jj2.apk", shadowOf(more).getNextStartedActivity().getDataString());
		} finally {
			setVersion("gqt_jj.json", was);
		}
	}

	@Test
	public void shareOffersTheDownloadAddress() {
		MainActivity main = menu(home());
		main.findViewById(R.id.layout_share).performClick();
		assertShared(shadowOf(main).getNextStartedActivity(), "http://203.0.113.10/apk/files/xdxx.apk");
		MoreActivity more = settings(home());
		more.findViewById(R.id.layout_share).performClick();
		assertShared(shadowOf(more).getNextStartedActivity(), "http://203.0.113.10/apk/files/gqt_jj.apk");
	}

	private static void assertShared(Intent chooser, String address) {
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
		AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("时尚风格", skins.getListView().getAdapter().getItem(2));
		shadowOf(skins).clickOnItem(2);
		assertEquals("ss", SharedPreferencesUtil.getString(more, "style"));
		assertEquals(MainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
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
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = texts(list);
		assertEquals("易信", rows.get(0));
		assertTrue(rows.containsAll(Arrays.asList("189邮箱", "翼支付", "智慧城市", "打开", "下载")));

		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent launch = shadowOf(hot).getNextStartedActivity();
		assertEquals(pay.getPackageName(), launch.getComponent().getPackageName());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您还未安装《易信》客户端，是否安装？"));
		d.findViewById(R.id.btn_update).performClick();
		assertFalse(d.isShowing());
		assertEquals("http://yixin.dl.126.net/update/installer/yixin.apk", shadowOf(hot).getNextStartedActivity().getDataString());
	}

	@Test
	public void rankingShowsTheUsersPlaceAmongTheMembersOfTheArea() {
		logIn("zhangsan", "123456");
		RankingActivity rank = ranking();
		assertEquals("张三", text(rank, R.id.my_name));
		assertEquals("西宁市", text(rank, R.id.my_add));
		int members = 0;
		for (Map<String, Object> u : Store.rows("users")) {
			members += "手机端用户".equals(u.get("roleName")) && "201".equals(u.get("areaId")) ? 1 : 0;
		}
		ListView list = (ListView) rank.findViewById(R.id.rank_list);
		assertEquals(members, list.getAdapter().getCount());
		int place = Integer.parseInt(text(rank, R.id.my_rank));
		assertEquals(Arrays.asList(String.valueOf(place), "张三", "西宁市", text(rank, R.id.my_integral)),
				texts(list.getAdapter().getView(place - 1, null, list)));
		// a user who isn't ranked has no place of his own
		logIn("admin", "admin888");
		assertEquals("", text(ranking(), R.id.my_rank));
	}

	/** One test: the exit window (2 s of real time) is shared by every home screen. */
	@Test
	public void backTwiceOnTheHomeScreenExits() {
		MainActivity main = home();
		main.onBackPressed();
		assertEquals("再按一次返回到桌面", ShadowToast.getTextOfLatestToast());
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
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** RankingActivity once the server's ranking is listed. */
	private static RankingActivity ranking() {
		final RankingActivity rank = Robolectric.buildActivity(RankingActivity.class).setup().get();
		until("the ranking", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) rank.findViewById(R.id.rank_list)).getAdapter().getCount() > 0;
			}
		});
		return rank;
	}

	/** The home screen as a later launch opens it. */
	private static MainActivity home() {
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "first_pref", "1");
		WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(welcome, MainActivity.class);
	}

	/** The side menu, opened by the title bar's left button. */
	private static MainActivity menu(MainActivity main) {
		main.findViewById(R.id.left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(main.findViewById(R.id.layout_user_info).getRootView()).contains("流量统计"));
		return main;
	}

	/** Settings, from the home screen's title bar. */
	private static MoreActivity settings(MainActivity main) {
		main.findViewById(R.id.right).performClick();
		assertTrue(main.isFinishing());
		return next(main, MoreActivity.class);
	}

	/** The update dialog of this screen (a check started by an earlier test's home screen may show its own). */
	private static Dialog versionDialog(final Activity of) {
		final Dialog[] found = new Dialog[1];
		until("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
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
					Map<String, Object> was = new HashMap<String, Object>(row);
					if (to instanceof Map) {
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
		throw new AssertionError(file);
	}
}
