/*
 * Robolectric tests for the personal space screen, NEW_GRKJActivity, and the study, exam, notes,
 * record, greeting and comment screens it opens, run against the seeded Store from AppTest. Most
 * tests begin with grkj, which logs a seeded user in, opens the space from the main grid and
 * builds it from the intent MainActivity started. Each step then taps views, waits with until for
 * the asynchronous result, and checks toasts, texts and Store rows through count. Tests that
 * change shared state put it back: offline is switched off again and added Store rows are removed
 * in a finally block.
 */
package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.activity.RankingActivity;
import com.soldadex.adapter.DyltAdapter;
import com.soldadex.adapter.XxxdAdapter;
import com.soldadex.stub.Store;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** 个人空间 (NEW_GRKJActivity) and the screens it opens; seeded users 王五 … 钱九 are used only here. */
public class PersonalTest extends AppTest {

	@Test
	public void scoreAndRankShowAndRefreshOnReturn() throws Exception {
		// 王五 logs in with user id 21; the figures below are 王五's seeded score and rank within the
		// unit.
		ActivityController<NEW_GRKJActivity> c = grkj("wangwu", "21");
		NEW_GRKJActivity g = c.get();
		// Waits for score 2 and rank 2 before reading anything, because the space fills its
		// figures asynchronously.
		shows(g, "王五", "2", "2");
		// a note (2 points) posted from a child screen puts 王五 above 赵六 (3 points) on return
		g.findViewById(R.id.layout_xxxd).performClick();
		// next takes the screen g started and builds it, so each tap in the chain must start
		// exactly the screen named.
		XXXDListActivity list = next(g, XXXDListActivity.class);
		// On the notes list the home view opens the add form instead of going back.
		list.findViewById(R.id.home).performClick();
		final ADDXXXDActivity add = next(list, ADDXXXDActivity.class);
		((EditText) add.findViewById(R.id.et_content)).setText("学以致用");
		add.findViewById(R.id.btn_add).performClick();
		// Posting a note closes the form, so waiting for it to finish means the post has been
		// answered.
		finished(add);
		// Pausing and resuming the space makes it fetch its figures again: 2 seeded points plus 2
		// for the note gives 4, which passes 赵六's 3, so rank 2 becomes 1.
		c.pause().resume();
		shows(g, "王五", "4", "1");
	}

	/**
	 * Native graphics make bitmaps really compress, decode and draw, so isRed can read real
	 * pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPictureIsCroppedUploadedAndShownNext() throws Exception {
		final NEW_GRKJActivity g = grkj("qianjiu", "25").get();
		// a photo taken goes to the crop too; a cancelled crop changes nothing
		popup(g, R.id.takePhoto);
		IntentForResult shot = shadowOf(g).getNextStartedActivityForResult();
		// The camera is asked for with request code 1; an OK result with no data intent stands for
		// a taken photo.
		assertEquals(1, shot.requestCode);
		shadowOf(g).receiveResult(shot.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		// The crop must work on the file the camera was told to write, so its data is the camera's
		// output extra.
		assertEquals(shot.intent.getParcelableExtra("output"), crop.intent.getData());
		shadowOf(g).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// The upload button stays hidden because a cancelled crop sets no picture.
		assertEquals(View.GONE, g.findViewById(R.id.btn_sub).getVisibility());
		// a photo chosen goes to the crop, whose picture shows with the upload button
		popup(g, R.id.selectPhoto);
		IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
		// Choosing from the gallery uses request code 2; the chosen content uri comes back as the
		// result's data.
		assertEquals(2, pick.requestCode);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		// The crop is the system crop action with request code 3 for both sources.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// the crop screen writes the picture where it was told and hands back its data
		Bitmap red = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// It is written as PNG at quality 100 to the path the crop was told to use, since the
		// screen reads the picture from that file.
		FileOutputStream out = new FileOutputStream(cropped.getPath());
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(g).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		assertEquals(View.VISIBLE, g.findViewById(R.id.btn_sub).getVisibility());
		// Once a picture is cropped, the default head view hides and iv_tx shows the red picture.
		assertEquals(View.GONE, g.findViewById(R.id.img_head).getVisibility());
		assertTrue(isRed((ImageView) g.findViewById(R.id.iv_tx)));
		// an upload with the network lost is told and can be tried again
		offline(true);
		g.findViewById(R.id.btn_sub).performClick();
		until("the upload's failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
		offline(false);
		// The retry succeeds when the upload button hides again.
		g.findViewById(R.id.btn_sub).performClick();
		until("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return g.findViewById(R.id.btn_sub).getVisibility() == View.GONE;
			}
		});
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		// The uploaded picture's url is saved in preferences and must also be the head_pic of user
		// 25's single row.
		String url = SharedPreferencesUtil.getString(g, "head_pic");
		assertEquals(1, count("users", "id", "25", "head_pic", url));
		// the menu and this screen show the new picture next; a tap enlarges it
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until("the menu picture", new Callable<Boolean>() {
			public Boolean call() {
				return isRed((ImageView) main.findViewById(R.id.img_user_headpic));
			}
		});
		// Built without an intent, the space still shows the saved picture.
		final NEW_GRKJActivity again = Robolectric.buildActivity(NEW_GRKJActivity.class).setup().get();
		until("the head picture", new Callable<Boolean>() {
			public Boolean call() {
				return isRed((ImageView) again.findViewById(R.id.iv_tx));
			}
		});
		// A one-element array lets the anonymous Callable hand the started intent out.
		final Intent[] tap = new Intent[1];
		until("the picture to enlarge", new Callable<Boolean>() {
			public Boolean call() {
				// The tap is repeated on each try because the enlarged view gets its imgStr only
				// after the picture has loaded.
				again.findViewById(R.id.iv_tx).performClick();
				tap[0] = shadowOf(again).getNextStartedActivity();
				return tap[0].getStringExtra("imgStr").length() > 0;
			}
		});
		assertEquals(ImgShowActivity.class.getName(), tap[0].getComponent().getClassName());
		// The enlarging screen built from that intent must show the same red picture.
		ImgShowActivity show = Robolectric.buildActivity(ImgShowActivity.class, tap[0]).setup().get();
		assertTrue(isRed((ImageView) show.findViewById(R.id.img_show)));
	}

	@Test
	public void studyPointsPageOpenAndGreyOnceRead() {
		// 钱九 logs in with user id 25; 钱九 is used by most of the later tests.
		NEW_GRKJActivity g = grkj("qianjiu", "25").get();
		g.findViewById(R.id.layout_xxyd).performClick();
		final XXYDListActivity list = next(g, XXYDListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.videoListView);
		// 16 rows need a second page, since loadAll treats 15 as one full page.
		loadAll(list, lv, 16);
		assertEquals("党的纪律", title(lv, 0));
		assertEquals("学习要点一", title(lv, 15));
		// The row view is made directly from the adapter, so the click handler acts on that same
		// view and its title colour can be read right after.
		View row = lv.getAdapter().getView(1, null, lv);
		// Clicking a row greys its title at once, before the article has loaded.
		lv.performItemClick(row, 1, 0);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.plan_gray),
				((TextView) row.findViewById(R.id.txt_title)).getCurrentTextColor());
		JJNewsActivity article = next(list, JJNewsActivity.class);
		// Row 1 is the study point with id 50, which the article screen receives as its id extra.
		assertEquals("50", article.getIntent().getStringExtra("id"));
		// Opening the article records a reads row for user 25 and detail 50; reopening the list
		// must wait for it.
		until("the read mark", new Callable<Boolean>() {
			public Boolean call() {
				return count("reads", "userId", "25", "detailsId", "50") > 0;
			}
		});
		g.findViewById(R.id.layout_xxyd).performClick();
		XXYDListActivity again = next(g, XXYDListActivity.class);
		ListView lv2 = (ListView) again.findViewById(R.id.videoListView);
		// Reopened, one page of 15 rows is enough: row 1 comes back grey from the read record, and
		// row 0, which is unread, does not.
		loadAll(again, lv2, 15);
		int grey = RuntimeEnvironment.getApplication().getResources().getColor(R.color.plan_gray);
		assertEquals(grey, ((TextView) lv2.getAdapter().getView(1, null, lv2).findViewById(R.id.txt_title)).getCurrentTextColor());
		assertFalse(grey == ((TextView) lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.txt_title)).getCurrentTextColor());
	}

	@Test
	public void examAsksEachQuestionSubmitsTheScoreAndReviewsTheAnswers() {
		NEW_GRKJActivity g = grkj("qianjiu", "25").get();
		g.findViewById(R.id.layout_mzyt).performClick();
		final KSYDActivity points = next(g, KSYDActivity.class);
		final ListView lv = (ListView) points.findViewById(R.id.ksydListView);
		// More than 3 items are needed before row 2, 党章基本知识, can be read and tapped.
		until("the points", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 3;
			}
		});
		assertEquals("党章基本知识", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.txt_title)).getText());
		// performItemClick with a null view still reaches the list's item listener, which opens
		// the exam for that point.
		lv.performItemClick(null, 2, 0);
		final TestActivity t = next(points, TestActivity.class);
		until("the first question", new Callable<Boolean>() {
			public Boolean call() {
				return "党章是党的什么？".equals(text(t, R.id.txt_title));
			}
		});
		// The first question is single choice, shown by the radio icon.
		assertEquals(View.VISIBLE, t.findViewById(R.id.iv_radio).getVisibility());
		t.findViewById(R.id.btn_next).performClick();
		assertEquals("请先选择答案！", ShadowToast.getTextOfLatestToast());
		// Next without an answer is refused with a toast and the question number stays at 1.
		assertEquals("第1题", text(t, R.id.txt_num));
		t.findViewById(R.id.btn_last).performClick();
		assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
		// Rows 1 and then 0 are ticked on the single-choice question.
		tick(t, 1, 0);
		t.findViewById(R.id.btn_next).performClick();
		assertEquals("党员必须履行的义务包括哪些？", text(t, R.id.txt_title));
		// The second question allows several answers, shown by the checkbox icon.
		assertEquals(View.VISIBLE, t.findViewById(R.id.iv_checkbox).getVisibility());
		tick(t, 0, 1, 2);
		t.findViewById(R.id.btn_next).performClick();
		assertEquals("第3题", text(t, R.id.txt_num));
		// The third question is the last, so the submit button shows.
		assertEquals(View.VISIBLE, t.findViewById(R.id.btn_sub).getVisibility());
		tick(t, 0);
		t.findViewById(R.id.btn_sub).performClick();
		until("the score", new Callable<Boolean>() {
			public Boolean call() {
				return t.findViewById(R.id.lin_show_test).getVisibility() == View.VISIBLE;
			}
		});
		// These answers score 20, and one scores row for user 25 and point 49 holds that score.
		assertEquals("您本次考试成绩为20分", text(t, R.id.txt_show_test));
		assertEquals(1, count("scores", "userId", "25", "knowledgePonitId", "49", "score", "20"));
		// The review walks the questions again, showing each correct answer; a multiple answer is
		// joined with commas.
		t.findViewById(R.id.btn_show).performClick();
		assertEquals("正确答案为：根本大法", text(t, R.id.txt_true));
		t.findViewById(R.id.btn_next).performClick();
		assertEquals("正确答案为：认真学习,贯彻执行党的路线,维护党的团结", text(t, R.id.txt_true));
		t.findViewById(R.id.btn_next).performClick();
		assertEquals("正确答案为：1921年", text(t, R.id.txt_true));
		// The last answer's text is also found among the texts of the whole window.
		assertTrue(texts(t.getWindow().getDecorView()).contains("正确答案为：1921年"));
	}

	@Test
	public void notesPageAddAndOpenWithPraiseAndComments() {
		NEW_GRKJActivity g = grkj("qianjiu", "25").get();
		g.findViewById(R.id.layout_xxxd).performClick();
		// The list is kept as a controller so it can be paused and resumed after the post.
		ActivityController<XXXDListActivity> c = Robolectric.buildActivity(XXXDListActivity.class,
				shadowOf(g).getNextStartedActivity()).setup();
		XXXDListActivity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.videoListView);
		loadAll(list, lv, 16);
		list.findViewById(R.id.home).performClick();
		final ADDXXXDActivity add = next(list, ADDXXXDActivity.class);
		assertEquals("发微心得", text(add, R.id.title));
		// An empty note is refused on the device with a toast, without a request being sent.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入微心得内容！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("知行合一 学思践悟");
		add.findViewById(R.id.btn_add).performClick();
		finished(add);
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		c.pause().resume();
		until("the new note", new Callable<Boolean>() {
			public Boolean call() {
				// The new note is expected as the first row, with its text shown without the typed
				// space.
				return texts(lv.getAdapter().getView(0, null, lv)).contains("知行合一学思践悟");
			}
		});
		// The row shows the poster, the relative time 刚刚 and no praise yet.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).containsAll(Arrays.asList("钱九", "刚刚", "0赞")));
		int at = 0;
		// The seeded note is found by its text, because the new note has shifted the rows.
		while (!texts(lv.getAdapter().getView(at, null, lv)).contains("学习强国每天打卡")) {
			at++;
		}
		lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, 0);
		final XXXDDetailActivity d = next(list, XXXDDetailActivity.class);
		assertEquals("孙七", text(d, R.id.txt_fbr));
		// 孙七's seeded note starts with 1 praise and 1 comment.
		assertEquals("1", text(d, R.id.txt_praisenum));
		until("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return "评论(1):".equals(text(d, R.id.t_tag));
			}
		});
		// A commenter is shown with the unit name in front, joined by a hyphen.
		assertTrue(texts(d.findViewById(R.id.lay_comments)).contains("西宁市文旅局-孙七"));
		// Praising raises the count to 2 and swaps in the praised button.
		d.findViewById(R.id.btn_nopraise).performClick();
		until("the praise", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(d, R.id.txt_praisenum));
			}
		});
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_ispraise).getVisibility());
		((EditText) d.findViewById(R.id.edit_comment)).setText("说得好");
		d.findViewById(R.id.btn_send).performClick();
		// The sent comment raises the comment header from 1 to 2.
		until("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return "评论(2):".equals(text(d, R.id.t_tag));
			}
		});
		assertTrue(texts(d.findViewById(R.id.lay_comments)).contains("说得好"));
	}

	@Test
	public void learningRecordShowsTheUsersAndTheUnitsFigures() {
		// 孙七, user id 23, holds the seeded learning figures checked below.
		NEW_GRKJActivity g = grkj("sunqi", "23").get();
		g.findViewById(R.id.layout_xxjl).performClick();
		final XXJLActivity r = next(g, XXJLActivity.class);
		until("the record", new Callable<Boolean>() {
			public Boolean call() {
				return r.findViewById(R.id.sv_xxjl).getVisibility() == View.VISIBLE;
			}
		});
		// All texts inside the scroll view are gathered once and searched for each expected
		// figure, and a failure message prints the list.
		List<String> t = texts(r.findViewById(R.id.sv_xxjl));
		for (String s : new String[] { "41", "登陆次数：3", "浏览次数：2", "发表心得：1", "观看视频：1", "答题积分：30", "点赞次数：1", "发表评论：2",
				"西宁市文旅局", "单位积分：42" }) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		// Only the form of the unit's rank is checked, not its number.
		assertTrue(text(r, R.id.c_dwpm).matches("单位排名：\\d+"));
	}

	@Test
	public void pushedGreetingOpensAndStaysSaved() throws Exception {
		// The pushed extras carry the recipient name, the greeting and its sender.
		JSONObject greeting = new JSONObject().put("userName", "钱九同志").put("content", "祝你生日快乐！").put("jsy", "西宁市委组织部");
		Application app = RuntimeEnvironment.getApplication();
		// A notification-opened broadcast in the app's category reaches the app's push receiver,
		// which starts the greeting screen.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.soldadex")
				.putExtra(JPushInterface.EXTRA_EXTRA, greeting.toString()));
		// Running the main looper delivers the broadcast before the started activity is read.
		shadowOf(getMainLooper()).idle();
		Intent pushed = shadowOf(app).getNextStartedActivity();
		assertEquals(SRZFActivity.class.getName(), pushed.getComponent().getClassName());
		SRZFActivity s = Robolectric.buildActivity(SRZFActivity.class, pushed).setup().get();
		greets(s);
		// Going back from a pushed greeting opens the main screen.
		s.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		NEW_GRKJActivity g = grkj("qianjiu", "25").get();
		// The same greeting is saved, so the space's greeting tile shows it again later.
		g.findViewById(R.id.layout_srzf).performClick();
		greets(next(g, SRZFActivity.class));
	}

	private static void greets(SRZFActivity s) {
		assertEquals("钱九同志", text(s, R.id.tv_name));
		// The content is shown indented by three tabs.
		assertEquals("\t\t\t祝你生日快乐！", text(s, R.id.tv_content));
		assertEquals("西宁市委组织部", text(s, R.id.tv_jsy));
	}

	@Test
	public void refusalsAndFailuresAreTold() throws Exception {
		ActivityController<NEW_GRKJActivity> c = grkj("qianjiu", "25");
		NEW_GRKJActivity g = c.get();
		// a point without questions
		g.findViewById(R.id.layout_mzyt).performClick();
		KSYDActivity points = next(g, KSYDActivity.class);
		final ListView lv = (ListView) points.findViewById(R.id.ksydListView);
		until("the points", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 1;
			}
		});
		// Point 0 has no questions, so the exam shows its tip and hides the question area.
		lv.performItemClick(null, 0, 0);
		final TestActivity t = next(points, TestActivity.class);
		until("the tip", new Callable<Boolean>() {
			public Boolean call() {
				return t.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, t.findViewById(R.id.lin_test).getVisibility());
		// a note of spaces only is sent, and the server's refusal keeps the form open
		g.findViewById(R.id.layout_xxxd).performClick();
		XXXDListActivity list = next(g, XXXDListActivity.class);
		list.findViewById(R.id.home).performClick();
		final ADDXXXDActivity add = next(list, ADDXXXDActivity.class);
		((EditText) add.findViewById(R.id.et_content)).setText("   ");
		add.findViewById(R.id.btn_add).performClick();
		until("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "网络不太好，发表失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused note keeps the form open for another try.
		assertFalse(add.isFinishing());
		// the server out of reach
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		// Resuming after the change makes the space's next requests go through the closed port.
		c.pause().resume();
		g.findViewById(R.id.layout_xxjl).performClick();
		next(g, XXJLActivity.class);
		// The record screen shows both a network toast and an interface toast, in either order,
		// since each is searched among all toasts shown.
		for (final String toast : new String[] { "网络异常，请重试", "接口异常！" }) {
			until(toast, new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.showedToast(toast);
				}
			});
		}
		// The loading dialog must be dismissed after the failures.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		Robolectric.buildActivity(RankingActivity.class).setup();
		until("the ranking's failure", () -> ShadowToast.showedToast("网络异常，请重试"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// Exam 49 is opened directly, and next is tapped before its questions have arrived.
		TestActivity exam = Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("id", "49")).setup().get();
		exam.findViewById(R.id.btn_next).performClick(); // before any question has come
		until("the exam's failure", () -> ShadowToast.showedToast("网络异常，请重试"));
		assertEquals(View.GONE, exam.findViewById(R.id.lin_test).getVisibility());
	}

	@Test
	public void listsIgnoreFooterTapsAndTellALostNetwork() {
		logIn("qianjiu", "123456");
		// Each entry is the list screen, its type_name extra and its list view id; 0 means the
		// list uses videoListView and also gets the failing first-page check.
		Object[][] lists = { { KSYDActivity.class, "", R.id.ksydListView }, { XXYDListActivity.class, "学习要点", R.id.videoListView },
				{ XXXDListActivity.class, "学习心得", R.id.videoListView }, { LLDDListActivity.class, "理论导读", R.id.videoListView },
				{ PLJXListActivity.class, "评论精选", 0 }, { DYLTListActivity.class, "党员论坛", 0 } };
		for (Object[] l : lists) {
			Intent in = new Intent().putExtra("type_name", (String) l[1]);
			if (l[2].equals(0)) {
				// a first page that can't be fetched ends the loading view, told
				offline(true);
				ShadowToast.reset();
				// With the network off the first page fails; the loading view must hide and the
				// toast must show.
				Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0], in).setup().get();
				until(l[1] + " failing", () -> ShadowToast.showedToast("网络异常，请重试")
						&& a.findViewById(R.id.linear_loading).getVisibility() == View.GONE);
				offline(false);
			}
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0], in).setup().get();
			ListView lv = (ListView) a.findViewById(l[2].equals(0) ? R.id.videoListView : (Integer) l[2]);
			until(l[1] + " listed", () -> lv.getAdapter().getCount() > 1);
			// The last adapter item is the footer, so tapping it must start no screen.
			int n = lv.getAdapter().getCount() - 1;
			lv.performItemClick(null, n, 0);
			assertNull(shadowOf(a).getNextStartedActivity());
			// A count of 15 before the footer means a full first page, so a second page exists to
			// load.
			if (n == 15) {
				// load more with the network lost offers itself again, and then loads the next page
				View more = lv.getAdapter().getView(n, null, lv).findViewById(R.id.loade_more);
				offline(true);
				more.performClick();
				// The load-more footer shows again after the failed request, so it can be tapped
				// once more.
				until(l[1] + " failing", () -> more.getVisibility() == View.VISIBLE);
				assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
				offline(false);
				more.performClick();
				// The second page is in when more than 15 rows precede the footer.
				until(l[1] + " page 2", () -> lv.getAdapter().getCount() - 1 > 15);
			}
		}
	}

	@Test
	public void failedCommentsCanBeSentAgain() throws Exception {
		// The extras describe a dynamic item with id 7 and no comments, opened directly on each
		// detail screen.
		Intent in = new Intent().putExtra("id", "7").putExtra("head_pic", "").putExtra("userName", "管理员")
				.putExtra("createDate", "2024-03-18 09:30:00.0").putExtra("title", "公示").putExtra("content", "内容").putExtra("paramscount", "0");
		List<Class<? extends Activity>> screens = Arrays.asList(XXXDDetailActivity.class, DYLTDetailActivity.class);
		// The detail screens load pictures through ImageLoader, which must be set up first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as the app's start does
		logIn("qianjiu", "123456");
		List<Map<String, Object>> more = new ArrayList<Map<String, Object>>();
		// 21 copies of the first seeded review, with ids 9100 to 9120, are tied to item 7, which
		// is more than one page of comments.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> r = new HashMap<String, Object>(Store.rows("reviews").get(0));
			r.put("id", 9100 + i);
			r.put("dynDetailId", 7);
			more.add(r);
		}
		// Store's data is changed only while holding the lock on that same map.
		synchronized (Store.data()) {
			Store.data().get("reviews").addAll(more);
		}
		try {
			for (Class<? extends Activity> cls : screens) {
				// The praise-state request is made to fail once, so its toast must show while the
				// comments still load.
				failNext("/gqt/dynDetails/praiseStatus");
				ShadowToast.reset();
				Activity d = Robolectric.buildActivity(cls, in).setup().get();
				LinearLayout comments = (LinearLayout) d.findViewById(R.id.lay_comments);
				// the praise state fails, and the comments load all the same
				until("the comments", () -> "评论(21):".equals(text(d, R.id.t_tag)) && d.findViewById(R.id.loade_more) != null);
				assertTrue(ShadowToast.showedToast("网络异常，请重试"));
				// a lost page of comments gives its footer back, which loads it once the network is back
				for (boolean off : new boolean[] { true, false }) {
					offline(off);
					d.findViewById(R.id.loade_more).performClick();
					until("the footer or the last comment", () -> off ? d.findViewById(R.id.loade_more) != null
							: d.findViewById(R.id.loade_more) == null && comments.getChildCount() == 21);
				}
				// the network lost, then the server's refusal of a blank comment
				String[][] tries = { { "说得好", "网络异常，请重试" }, { "   ", "发布失败,请重发！" } };
				for (String[] t : tries) {
					// The first comment is tried offline; the comment of spaces is tried online
					// and refused by the server.
					offline(t[0].equals("说得好"));
					ShadowToast.reset();
					((EditText) d.findViewById(R.id.edit_comment)).setText(t[0]);
					d.findViewById(R.id.btn_send).performClick();
					// Send is disabled while a comment is out and enabled again after the
					// failure's toast.
					assertFalse(d.findViewById(R.id.btn_send).isEnabled());
					until(t[1], () -> t[1].equals(ShadowToast.getTextOfLatestToast()) && d.findViewById(R.id.btn_send).isEnabled());
				}
			}
		} finally {
			// The added reviews are removed even after a failure, so later tests see the seeded
			// comments.
			synchronized (Store.data()) {
				Store.data().get("reviews").removeAll(more);
			}
		}
		// An empty user id makes the screens treat the user as a guest.
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "user_id", "");
		for (Class<? extends Activity> cls : screens) {
			// a guest sent to log in who comes back without logging in can still send
			Activity g = Robolectric.buildActivity(cls, in).setup().get();
			((EditText) g.findViewById(R.id.edit_comment)).setText("说得好");
			g.findViewById(R.id.btn_send).performClick();
			// Sending as a guest starts the login screen; coming back cancelled must re-enable
			// send.
			shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			assertTrue(g.findViewById(R.id.btn_send).isEnabled());
		}
	}

	@Test
	public void recycledRowsWithoutAPictureShowTheDefaultHead() {
		Application a = RuntimeEnvironment.getApplication();
		Map<String, String> item = new HashMap<String, String>();
		// The row has every field empty except the date, so it has no head picture.
		for (String k : new String[] { "record", "head_pic", "userName", "paramscount", "content", "title" }) {
			item.put(k, "");
		}
		item.put("createDate", "2024-03-18 09:30:00.0");
		List<Map<String, String>> items = Arrays.asList(item);
		for (android.widget.BaseAdapter ad : Arrays.asList(new XxxdAdapter(a, items), new DyltAdapter(a, items))) {
			View row = ad.getView(0, null, null);
			ImageView head = (ImageView) row.findViewById(R.id.img_news);
			// A stray bitmap is set on the head view, standing in for a picture left by an earlier
			// row.
			head.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
			// Reusing the row as convertView for a row without a picture must reset the head to
			// the default drawable.
			ad.getView(0, row, null);
			assertEquals(R.drawable.grkj_head_photo, shadowOf(head.getDrawable()).getCreatedFromResId());
		}
	}

	// ---------- helpers ----------

	private static void popup(NEW_GRKJActivity g, int item) {
		// The head picture opens a popup window, and the entry is tapped in that window's content.
		g.findViewById(R.id.img_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Logs in and opens 个人空间 from its home tile, once the tile's visit is recorded. */
	private static ActivityController<NEW_GRKJActivity> grkj(String name, final String id) {
		// Every seeded user in these tests logs in with the same password.
		logIn(name, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.main_grid)).performItemClick(null, 5, 0);
		// The tap records a visit for that user in records; the space is opened only after that
		// row exists.
		until("the visit record", new Callable<Boolean>() {
			public Boolean call() {
				return count("records", "userId", id, "name", "个人空间") > 0;
			}
		});
		// The space is built from the intent the tile started, so it gets the same extras as in
		// the app.
		return Robolectric.buildActivity(NEW_GRKJActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static void shows(final NEW_GRKJActivity g, String name, final String score, final String rank) {
		until("score " + score + " rank " + rank, new Callable<Boolean>() {
			public Boolean call() {
				// Score and rank must both match at once, since they can arrive separately.
				return score.equals(text(g, R.id.tv_wdjf)) && rank.equals(text(g, R.id.tv_dwpm));
			}
		});
		// The name is checked only after the figures, once the profile has loaded.
		assertEquals(name, text(g, R.id.tv_xm));
	}

	/** Waits for the first page, then taps load more until n rows are there. */
	private static void loadAll(final Activity a, final ListView lv, final int n) {
		// A count above 1 means at least one row beside the footer.
		until("the first page", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 1;
			}
		});
		// Load more is tapped only for more than one page of 15, and only once, so at most two
		// pages load.
		if (n > 15) {
			View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
			assertEquals(View.VISIBLE, footer.getVisibility());
			footer.findViewById(R.id.loade_more).performClick();
		}
		until(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The footer is not counted: 16 rows need 17 items.
				return lv.getAdapter().getCount() - 1 >= n;
			}
		});
	}

	private static String title(ListView lv, int i) {
		// The row view is made fresh from the adapter, so it shows the adapter's current data.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt_title)).getText().toString();
	}

	/** Ticks the given answers of the current question. */
	private static void tick(TestActivity t, int... at) {
		ListView lv = (ListView) t.findViewById(R.id.testListView);
		for (int i : at) {
			// Each ticked row's checkbox is clicked on a fresh row view, in the order given.
			lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_cb_section).performClick();
		}
	}

	private static void finished(final Activity a) {
		until("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	/** Whether the image view draws the red picture of the crop (JPEG may shift it a little). */
	private static boolean isRed(ImageView v) {
		Bitmap b;
		// A bitmap drawable is sampled directly; anything else is laid out at 60 by 60 and drawn
		// into a bitmap.
		if (v.getDrawable() instanceof BitmapDrawable) {
			b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		} else {
			v.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 60, 60);
			b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
		}
		// Only the centre pixel is read: 255, 0, 0 passes, while the grey or pale default head
		// fails on red or on green and blue.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 220 && Color.green(p) < 40 && Color.blue(p) < 40;
	}
}
