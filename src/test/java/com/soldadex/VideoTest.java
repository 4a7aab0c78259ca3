/*
 * Drives the video section against the server: the hub's tiles, badges and carousel, the category
 * lists with paging and search, the two video players, the XDHSYActivity audio player, the data
 * usage screen and a video forum post. The Traffic shadow makes per-app received bytes read as the
 * static bytes field, which tests set before and during playback to produce a known difference.
 * Players are started through prepared, which hands the view a prepared MediaPlayer. The helpers
 * searches, loadsMoreAfterAFailure and sendsAgain repeat the offline-failure-then-retry checks
 * across screens. Each offline(true) here is undone with offline(false) before later steps need
 * the network.
 */
package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldadex.activity.BbsDetaiOfVideolActivity;
import com.soldadex.activity.FlowActivity;
import com.soldadex.activity.VideoOfPartyActivity;
import com.soldadex.app.Application;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.video.VideoViewPlayer;
import com.soldadex.video.VideoViewPlayer_NEW;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/** 党教视频: the hub, the category lists, the two players, data usage and the video screens nothing starts. */
@Config(shadows = VideoTest.Traffic.class)
public class VideoTest extends AppTest {
	/**
	 * Base of the media URLs; the id and extension are appended, as in V + "6.mp4".
	 */
	static final String V = "http://203.0.113.10:8080/gqt/attached/video/v";

	/** Byte counts per app as a device keeps them (Robolectric's TrafficStats has none). */
	@Implements(TrafficStats.class)
	public static class Traffic {
		/**
		 * Static, so the value carries over between tests; tests that measure usage set it to 1000
		 * first, and usage comes out as the later value minus that start, as in 5096 - 1000 =
		 * 4096.
		 */
		static long bytes = 1000;

		/**
		 * The uid is ignored, so every app sees the same count.
		 */
		@Implementation
		protected static long getUidRxBytes(int uid) {
			return bytes;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			// Sent bytes are always 0, so only received bytes make up usage.
			return 0;
		}
	}

	@Test
	public void hubShowsTopVideosOpensEachTileAndDropsABadgeOnceAllItsVideosAreWatched() {
		logIn("lisi", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 1, 1);
		ActivityController<NEW_DJSPActivity> c = hub(shadowOf(main).getNextStartedActivity());
		final NEW_DJSPActivity hub = c.get();
		assertEquals("红色故事：飞夺泸定桥", text(hub, R.id.tvSlideTitle));
		// The badges come from a fetch; waiting for the loading dialog to close as well means no
		// request is still pending when the tiles are clicked.
		until("the badges", () -> shown(hub, R.id.iv_hsgsh_isread) && shown(hub, R.id.iv_xnyj_isread) && !dialog(hub, "loadingDialog"));
		int[] tiles = { R.id.layout_xnyj, R.id.layout_dyds, R.id.layout_hsgsh, R.id.layout_xdhsy };
		// Each string is the intent's type_name followed by its video_type, so one assert checks
		// both, as in 红色故事汇 then 4.
		String[] types = { "西宁远教8", "党员电视3", "红色故事汇4", "夏都好声音9" };
		Intent red = null;
		for (int i = 0; i < 4; i++) {
			hub.findViewById(tiles[i]).performClick();
			Intent in = shadowOf(hub).getNextStartedActivity();
			assertEquals(VideoListActivity.class.getName(), in.getComponent().getClassName());
			assertEquals(types[i], in.getStringExtra("type_name") + in.getStringExtra("video_type"));
			// Only the third tile's intent, index 2, is kept to open its list.
			red = i == 2 ? in : red;
		}
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, red).setup().get();
		final ListView l = (ListView) list.findViewById(R.id.videoListView);
		// This category has two videos, so both must be read before its badge drops.
		until("the list", () -> rows(l) == 2);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		// Opening a row records a read for user 3 on the server; the count is polled because the
		// request is asynchronous.
		until("one read", () -> count("videoReads", "userId", "3", "videoId", "6") == 1);
		// Pausing and resuming the hub makes it fetch the badges again.
		c.pause().resume();
		until("the badge after one of two", () -> !dialog(hub, "loadingDialog"));
		// One of the two videos read still leaves the badge shown.
		assertTrue(shown(hub, R.id.iv_hsgsh_isread));
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		until("both reads", () -> count("videoReads", "userId", "3", "videoId", "7") == 1);
		c.pause().resume();
		until("the badge to go", () -> !shown(hub, R.id.iv_hsgsh_isread) && !dialog(hub, "loadingDialog"));
		// The other category's badge does not change.
		assertTrue(shown(hub, R.id.iv_xnyj_isread));
		// the play record sent with no network: its dialog closes and the user is told
		offline(true);
		// Returning the player's result with a playTime makes the list send a play record;
		// offline, its dialog must open and then close along with the network error toast.
		shadowOf(list).receiveResult(play, Activity.RESULT_CANCELED, new Intent().putExtra("playTime", "00:00:05"));
		assertTrue(dialog(list, "loadingProgress"));
		until("the record's dialog closed", () -> !dialog(list, "loadingProgress") && "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		// the carousel stops turning once the hub is gone
		c.destroy();
		// After destroy, nine seconds of looper time must leave the title unchanged, so the
		// carousel's flips have stopped.
		String slide = text(hub, R.id.tvSlideTitle);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(slide, text(hub, R.id.tvSlideTitle));
	}

	@Test
	public void videoListShowsDatesAndThumbnailsLoadsMoreAndGreysAWatchedVideo() {
		logIn("zhangsan", "123456");
		NEW_DJSPActivity hub = hub(null).get();
		hub.findViewById(R.id.layout_xnyj).performClick();
		VideoListActivity list = next(hub, VideoListActivity.class);
		assertEquals("西宁远教", text(list, R.id.title));
		final ListView l = (ListView) list.findViewById(R.id.videoListView);
		// The first page holds 15 rows; rows leaves out the footer.
		until("page one", () -> rows(l) == 15);
		View first = l.getAdapter().getView(0, null, l);
		assertEquals("西宁远教：党员冬训辅导", text(first, R.id.label_title));
		assertEquals("2024-06-12", text(first, R.id.label_date));
		final ImageView thumb = (ImageView) first.findViewById(R.id.img_deafault);
		// The thumbnail counts as loaded once the image view's drawable is a RoundedDrawable.
		until("the thumbnail", () -> "RoundedDrawable".equals(thumb.getDrawable().getClass().getSimpleName()));
		// Position 15 is the footer just past the first page; it is hidden once all 16 rows are
		// in.
		View more = l.getAdapter().getView(15, null, l);
		assertEquals(View.VISIBLE, more.getVisibility());
		loadsMoreAfterAFailure(l, 16);
		assertEquals(View.GONE, more.getVisibility());
		l.performItemClick(first, 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoViewPlayer_NEW.class.getName(), play.getComponent().getClassName());
		// ID and url are joined: video 3's id, then its mp4 address.
		assertEquals("3" + V + "3.mp4", play.getStringExtra("ID") + play.getStringExtra("url"));
		// The opened row turns plan_gray at once, before its read reaches the server.
		assertEquals(list.getResources().getColor(R.color.plan_gray), ((TextView) first.findViewById(R.id.label_title)).getCurrentTextColor());
		until("the read", () -> count("videoReads", "userId", "2", "videoId", "3") == 1);
	}

	@Test
	public void playerPlaysTogglesFullScreenPraisesPagesAndPostsCommentsAndReturnsItsRecord() throws Exception {
		logIn("admin", "admin888");
		UserHtttpService http = new UserHtttpService(RuntimeEnvironment.getApplication());
		// 21 reviews on video 6 give a first page of 20 with the load more row as child 20; page
		// two adds the 21st, 评论0, at the end.
		for (int i = 0; i < 21; i++) {
			http.xnAddVideoReview("1", "201", "6", "评论" + i);
		}
		// An existing praise by user 1 makes the player open praised with a count of 1.
		http.goVideoPraise("6", "1", "1");
		Traffic.bytes = 1000;
		NEW_DJSPActivity hub = hub(null).get();
		// A down and up at the same x is a tap on the carousel, which opens the current slide's
		// video, id 6.
		swipe(hub.findViewById(R.id.mViewFlipper), 100, 100);
		final VideoViewPlayer_NEW p = next(hub, VideoViewPlayer_NEW.class);
		assertEquals("6", p.getIntent().getStringExtra("ID"));
		VideoView video = (VideoView) p.findViewById(R.id.surface_view);
		assertEquals(V + "6.mp4", shadowOf(video).getVideoPath());
		// The loading dialog stays up until prepared runs; then playback starts and the dialog
		// closes.
		assertTrue(dialog(p, "loadingProgress"));
		assertTrue(prepared(video).isPlaying());
		assertFalse(dialog(p, "loadingProgress"));
		Timer first = ReflectionHelpers.getField(p, "timer");
		// Preparing a second time must cancel the first timer so that only one progress timer
		// runs.
		prepared(video);
		assertTrue(cancelled(first));

		View full = p.findViewById(R.id.btn_control);
		// a device starts it in the manifest's orientation; Robolectric leaves that unset
		p.setRequestedOrientation(p.getPackageManager().getActivityInfo(p.getComponentName(), 0).screenOrientation);
		// The first click turns to landscape with the frame filling its parent; the second returns
		// to portrait with wrap_content height.
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, p.findViewById(R.id.frame_video).getLayoutParams().height);
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.findViewById(R.id.frame_video).getLayoutParams().height);

		final LinearLayout lay = (LinearLayout) p.findViewById(R.id.lay_comments);
		until("page one of the comments", () -> "评论(21):".equals(text(p, R.id.t_tag)) && lay.getChildCount() == 21);
		until("the praise", () -> shown(p, R.id.btn_ispraiseNew) && "1".equals(text(p, R.id.txt_praiseNew)));
		p.findViewById(R.id.btn_ispraiseNew).performClick();
		until("the praise undone", () -> shown(p, R.id.btn_nopraiseNew) && "0".equals(text(p, R.id.txt_praiseNew)));
		p.findViewById(R.id.btn_nopraiseNew).performClick();
		until("the praise again", () -> shown(p, R.id.btn_ispraiseNew) && "1".equals(text(p, R.id.txt_praiseNew)));
		// Undoing and redoing leaves exactly one praise row on the server.
		assertEquals(1, count("videoPraises", "userId", "1", "videoId", "6"));
		offline(true);
		// Offline, load more must restore the list to 21 children and toast the network error.
		lay.getChildAt(20).findViewById(R.id.loade_more).performClick();
		until("the comments' load more back", () -> lay.getChildCount() == 21 && "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		// each page's reply fetches the praise state again: hidden, its return tells that fetch is over
		p.findViewById(R.id.btn_ispraiseNew).setVisibility(View.GONE);
		lay.getChildAt(20).findViewById(R.id.loade_more).performClick();
		until("page two", () -> lay.getChildCount() == 21 && "评论0".equals(text(lay.getChildAt(20), R.id.label_contents))
				&& shown(p, R.id.btn_ispraiseNew));
		((EditText) p.findViewById(R.id.edit_comment)).setText("讲得透彻");
		p.findViewById(R.id.btn_send).performClick();
		until("the new comment", () -> "评论(22):".equals(text(p, R.id.t_tag)) && "讲得透彻".equals(text(lay.getChildAt(0), R.id.label_contents)));
		assertEquals("西宁市委组织部-管理员", text(lay.getChildAt(0), R.id.label_name));
		sendsAgain(p);

		// A position of 65000 ms is what the record reports as 00:01:05.
		video.seekTo(65000);
		Traffic.bytes = 5096;
		// currByte must reach 5096 - 1000 = 4096, the bytes received since the player started.
		until("the bytes counted", () -> (Long) ReflectionHelpers.getField(p, "currByte") == 4096);
		p.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		// Back gives RESULT_CANCELED with the record in its result intent; passing it to the hub
		// must store a play record and a 3G flow of 4096 bytes.
		shadowOf(hub).receiveResult(p.getIntent(), Activity.RESULT_CANCELED, shadowOf(p).getResultIntent());
		until("the records", () -> count("videoRecords", "userId", "1", "videoId", "4", "useTime", "00:01:05") == 1
				&& count("flows", "userId", "1", "flow", "4096", "type", "3G") == 1);
	}

	@Test
	public void songPlayerPlaysPausesSeeksAndPraisesAfterLoginAndTheHubKeepsNoDialogOpen() throws Exception {
		// A praise by user 1 on item 8 gives a count of 1 while nobody is logged in.
		new UserHtttpService(RuntimeEnvironment.getApplication()).goVideoPraise("8", "1", "1");
		// Registers 200 s of audio at the mp3 path so ShadowMediaPlayer can prepare it; 200000 ms
		// shows as 03:20.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(V + "8.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		ActivityController<NEW_DJSPActivity> c = hub(null);
		NEW_DJSPActivity hub = c.get();
		// A leftward swipe moves the carousel on, then a down and up at one point taps the song
		// slide.
		swipe(hub.findViewById(R.id.mViewFlipper), 300, 100);
		swipe(hub.findViewById(R.id.mViewFlipper), 100, 100);
		// The hub is paused as it would be behind the player, so the later resume runs its
		// refresh.
		c.pause();
		final XDHSYActivity x = next(hub, XDHSYActivity.class);
		assertEquals("夏都好声音：唱支山歌给党听", text(x, R.id.play_title));
		assertEquals("03:20", text(x, R.id.total_time));
		final SeekBar bar = (SeekBar) x.findViewById(R.id.music_progress);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds of 200 put the bar at 5, a percentage.
		until("ten seconds played", () -> "00:10".equals(text(x, R.id.play_time)) && bar.getProgress() == 5);
		x.findViewById(R.id.ib_pause).performClick();
		assertTrue(shown(x, R.id.ib_play));
		bar.setProgress(50);
		// Ending the touch at 50 seeks to half of 200 s, 100 s; one more second of play gives
		// 01:41.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		x.findViewById(R.id.ib_play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until("the seek", () -> "01:41".equals(text(x, R.id.play_time)) && bar.getProgress() == 50);

		until("the praise count", () -> "1".equals(text(x, R.id.txt_praiseNew)));
		((EditText) x.findViewById(R.id.edit_comment)).setText("唱得真好");
		x.findViewById(R.id.btn_send).performClick();
		// Sending while logged out opens the login screen; cancelling it must re-enable send.
		shadowOf(x).receiveResult(shadowOf(x).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(x.findViewById(R.id.btn_send).isEnabled());
		x.findViewById(R.id.btn_nopraiseNew).performClick();
		Intent login = shadowOf(x).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		logIn("admin", "admin888");
		// Praising while logged out also asks for login; a result code of 1 after logIn makes the
		// player load the praise state again.
		shadowOf(x).receiveResult(login, 1, null);
		until("the praise state", () -> shown(x, R.id.btn_ispraiseNew));
		x.findViewById(R.id.btn_ispraiseNew).performClick();
		until("the praise undone", () -> shown(x, R.id.btn_nopraiseNew) && "0".equals(text(x, R.id.txt_praiseNew)));
		((EditText) x.findViewById(R.id.edit_comment)).setText("唱得真好");
		x.findViewById(R.id.btn_send).performClick();
		final LinearLayout lay = (LinearLayout) x.findViewById(R.id.lay_comments);
		until("the new comment", () -> lay.getChildCount() > 0 && "唱得真好".equals(text(lay.getChildAt(0), R.id.label_contents)));
		sendsAgain(x);

		x.onBackPressed();
		Intent back = shadowOf(x).getResultIntent();
		// playTime and type_id are joined: 00:01:41, then type 9.
		assertEquals("00:01:419", back.getStringExtra("playTime") + back.getStringExtra("type_id"));
		shadowOf(hub).receiveResult(x.getIntent(), shadowOf(x).getResultCode(), back);
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After the result and the resume, the hub must not leave its loading dialog open.
		assertFalse(dialog(hub, "loadingDialog"));
	}

	@Test
	public void dataUsageShowsTheTipWithNoneRecordedAndPagesTheRecordedFlows() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.layout_flow).performClick();
		final FlowActivity none = next(more, FlowActivity.class);
		// With nobody logged in, the flow screen shows its tip.
		until("the tip", () -> shown(none, R.id.txt_tip));
		logIn("zhangsan", "123456");
		UserHtttpService http = new UserHtttpService(RuntimeEnvironment.getApplication());
		// Sixteen flows of i × 2048 bytes; the last added sorts first, 16 × 2048 = 32768 bytes,
		// shown as 32.0KB.
		for (int i = 1; i <= 16; i++) {
			http.addFlow("2", "2024-07-" + (10 + i), String.valueOf(i * 2048), "3G");
		}
		// total counts all of user 2's 3G flows on the server, so page two is checked against it
		// rather than against 16.
		final int total = count("flows", "userId", "2", "type", "3G");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_flow).performClick();
		FlowActivity flow = next(main, FlowActivity.class);
		final ListView l = (ListView) flow.findViewById(R.id.videoListView);
		until("page one", () -> rows(l) == 15);
		View first = l.getAdapter().getView(0, null, l);
		assertEquals(Arrays.asList("32.0KB", "2024-07-26"), texts(first));
		// Row 15 is the footer; its load more button fetches the rest.
		l.getAdapter().getView(15, null, l).findViewById(R.id.loade_more).performClick();
		until("page two", () -> rows(l) == total);
	}

	@Test
	public void videoTabsListEachCategoryAndSearchByTitle() {
		HashMap<String, String> tv = new HashMap<String, String>();
		tv.put("type_name", "tv党员");
		tv.put("tv党员", "3");
		// A category added to the app-wide type list gives a fifth tab, labelled upper-case as
		// TV党员, whose video_type is read from the key tv党员.
		Application.getInstance().getVideoType().add(tv);
		TabVideoActivity tabs = Robolectric.buildActivity(TabVideoActivity.class).setup().get();
		assertEquals(Arrays.asList("西宁远教", "党员电视", "红色故事", "夏都好声音", "TV党员"), texts(tabs.findViewById(R.id.vindicator)));
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) tabs.findViewById(R.id.vpager)).getAdapter();
		assertEquals("3", pages.getItem(4).getArguments().getString("video_type"));
		shadowOf(Looper.getMainLooper()).idle();
		// The first page's fragment is found by the tag FragmentPagerAdapter gives it:
		// android:switcher:, the pager id and position 0.
		searches(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpager + ":0").getView(), 16, "讲座15",
				"西宁远教：专题讲座15");
	}

	@Test
	public void partyVideosListAndSearchByTitle() {
		VideoOfPartyActivity party = Robolectric.buildActivity(VideoOfPartyActivity.class,
				new Intent().putExtra("title", "西宁远教").putExtra("video_type", "8")).setup().get();
		assertEquals("西宁远教", text(party, R.id.label_title));
		searches(party.getWindow().getDecorView(), 16, "党员冬训", "西宁远教：党员冬训辅导");
	}

	/**
	 * A video list under root shows its first page of 15, then only the row whose title holds key, opening it, then a
	 * search that finds nothing and the first search again; emptied, the box brings back the first page, whose load
	 * more reaches all rows once the network is back.
	 */
	static void searches(View root, final int all, String key, String found) {
		final ListView l = (ListView) root.findViewById(R.id.videoListView);
		until("the list", () -> rows(l) == 15);
		EditText edit = (EditText) root.findViewById(R.id.search_edit);
		edit.setText(key);
		root.findViewById(R.id.btn_search).performClick();
		until("the search", () -> rows(l) == 1);
		assertEquals(found, text(l.getAdapter().getView(0, null, l), R.id.label_title));
		// Opening the found row must start a screen carrying the same title.
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(found, shadowOf((Activity) l.getContext()).getNextStartedActivity().getStringExtra("title"));
		// A search with no match must show the tip.
		edit.setText("查无此视频");
		root.findViewById(R.id.btn_search).performClick();
		until("the tip", () -> root.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE);
		edit.setText(key);
		root.findViewById(R.id.btn_search).performClick();
		until("the search again", () -> rows(l) == 1 && root.findViewById(R.id.txt_tip).getVisibility() == View.GONE);
		// Clearing the box brings back the first page at once, with no wait.
		edit.setText("");
		assertEquals(15, rows(l));
		loadsMoreAfterAFailure(l, all);
	}

	/** Load more with no network, a tap on its footer row, then load more again: the list reaches all rows. */
	static void loadsMoreAfterAFailure(final ListView l, final int all) {
		offline(true);
		// The footer button is clicked while offline, then the footer row at position 15, so both
		// ways of loading more are covered.
		NewsTest.more(l).performClick();
		l.performItemClick(null, 15, 15);
		// The load more button must be back, along with the network error toast.
		until("the load more back", () -> NewsTest.more(l) != null && "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		NewsTest.more(l).performClick();
		until("the rest", () -> rows(l) == all);
	}

	/** A comment the server refuses (blank), then one sent with no network: each time sending comes back. */
	static void sendsAgain(Activity a) {
		final View send = a.findViewById(R.id.btn_send);
		((EditText) a.findViewById(R.id.edit_comment)).setText(" ");
		send.performClick();
		until("sending after a refusal", () -> send.isEnabled() && "发布失败,请重发！".equals(ShadowToast.getTextOfLatestToast()));
		offline(true);
		((EditText) a.findViewById(R.id.edit_comment)).setText("再说一句");
		send.performClick();
		until("sending after a lost network", () -> send.isEnabled() && "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
	}

	@Test
	public void plainPlayerPlaysAndShowsTheBytesUsed() throws Exception {
		Traffic.bytes = 1000;
		final VideoViewPlayer p = Robolectric.buildActivity(VideoViewPlayer.class,
				new Intent().putExtra("title", "社区书记访谈").putExtra("url", V + "5.mp4")).setup().get();
		VideoView video = (VideoView) p.findViewById(R.id.surface_view);
		assertEquals(V + "5.mp4", shadowOf(video).getVideoPath());
		assertTrue(prepared(video).isPlaying());
		// 3072 bytes received since the start show as 3072 / 1024 = 3.0KB.
		Traffic.bytes = 1000 + 3072;
		until("the bytes used", () -> "3.0KB".equals(text(p, R.id.text_mobile)));
	}

	@Test
	public void playersCloseTheirDialogOnABadAddressOrAnErrorAndStopTheirTimersWhenClosed() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(VideoViewPlayer_NEW.class, VideoViewPlayer.class)) {
			// With no url, the player must not leave its loading dialog up.
			assertFalse(dialog(Robolectric.buildActivity(cls, new Intent().putExtra("ID", "6")).setup().get(), "loadingProgress"));
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent().putExtra("ID", "6").putExtra("url", V + "6.mp4")).setup();
			VideoView video = (VideoView) c.get().findViewById(R.id.surface_view);
			// An error from the video view must also close the dialog.
			shadowOf(video).getOnErrorListener().onError(null, 1, 0);
			assertFalse(dialog(c.get(), "loadingProgress"));
			prepared(video);
			// Destroying the activity must cancel the timer that prepared started.
			Timer t = ReflectionHelpers.getField(c.get(), "timer");
			c.destroy();
			assertTrue(cancelled(t));
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(V + "8.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
		ActivityController<XDHSYActivity> x = Robolectric.buildActivity(XDHSYActivity.class, new Intent().putExtra("ID", "8").putExtra("url", V + "8.mp3")).setup();
		// The audio player keeps its timer in mTimer, not timer.
		Timer t = ReflectionHelpers.getField(x.get(), "mTimer");
		x.destroy();
		assertTrue(cancelled(t));
	}

	static boolean cancelled(Timer t) {
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so a successful
		// schedule means it is still live; the task does nothing if it ever runs.
		try {
			t.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void forumPostOfAVideoShowsItsCommentsAndANewOne() {
		// Opened offline, the forum post must still close its loading dialog.
		offline(true);
		final BbsDetaiOfVideolActivity lost = Robolectric.buildActivity(BbsDetaiOfVideolActivity.class,
				new Intent().putExtra("ID", "1")).setup().get();
		until("the dialog closed with no network", () -> !dialog(lost, "loadingProgress"));
		offline(false);
		logIn("admin", "admin888");
		final BbsDetaiOfVideolActivity bbs = Robolectric.buildActivity(BbsDetaiOfVideolActivity.class,
				new Intent().putExtra("ID", "1")).setup().get();
		final LinearLayout lay = (LinearLayout) bbs.findViewById(R.id.lay_comments);
		until("the post and its comments", () -> "西宁远教：基层党建工作方法".equals(text(bbs, R.id.dw_title)) && lay.getChildCount() > 0);
		assertEquals("作者:管理员", text(bbs, R.id.dw_author));
		assertEquals("2024-04-10 10:00:00.0", text(bbs, R.id.dw_date));
		// Each comment row shows the commenter, the time and the text.
		assertTrue(texts(lay).containsAll(Arrays.asList("李四", "2024-04-12 09:00:00.0", "讲得很好，受益匪浅。")));
		((EditText) bbs.findViewById(R.id.edit_comment)).setText("学习了");
		bbs.findViewById(R.id.btn_send).performClick();
		// A new comment appears first with the login name, 刚刚 and its text, and is stored as a
		// review of video 1.
		until("the new comment", () -> Arrays.asList("admin", "刚刚", "学习了").equals(texts(lay.getChildAt(0))));
		assertEquals(1, count("videoReviews", "userId", "1", "videoId", "1", "content", "学习了"));
	}

	/** Opens the 党教视频 hub (with the intent that started it, if any) and waits for its carousel of top videos. */
	static ActivityController<NEW_DJSPActivity> hub(Intent started) {
		// Given null, the hub is built with no intent, as for tests that open it directly.
		if (started != null) {
			assertEquals(NEW_DJSPActivity.class.getName(), started.getComponent().getClassName());
		}
		ActivityController<NEW_DJSPActivity> c = Robolectric.buildActivity(NEW_DJSPActivity.class, started).setup();
		final View flipper = c.get().findViewById(R.id.mViewFlipper);
		// Four children in the flipper mean the top videos have loaded.
		until("the carousel", () -> ((ViewGroup) flipper).getChildCount() == 4);
		return c;
	}

	/** Tells the video view its stream is ready, as the platform player does once it has loaded the path. */
	static MediaPlayer prepared(VideoView v) throws Exception {
		// Registers a 60 s stream at the view's path, prepares a MediaPlayer on it and passes that
		// to the view's listener, so the player's onPrepared code runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(v).getVideoPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(shadowOf(v).getVideoPath());
		mp.prepare();
		shadowOf(v).getOnPreparedListener().onPrepared(mp);
		return mp;
	}

	/** A finger put down at x1 and lifted at x2. */
	static void swipe(View v, float x1, float x2) {
		// Both events share time 0 and y 50; only x differs, so x1 equal to x2 makes a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, 50, 0));
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(Object in, int id) {
		// Looks the id up in an Activity or a View; any other type throws ClassCastException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static boolean dialog(Activity a, String field) {
		// Reads a private Dialog field by name; a null field throws.
		return ((Dialog) ReflectionHelpers.getField(a, field)).isShowing();
	}

	static int rows(ListView l) {
		// Adapter rows minus footers, as in 16 items with one footer giving 16; a hidden list
		// gives -1 so it matches no wanted count.
		return l.getVisibility() == View.VISIBLE ? l.getAdapter().getCount() - l.getFooterViewsCount() : -1;
	}

}
