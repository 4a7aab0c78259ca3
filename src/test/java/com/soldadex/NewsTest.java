/*
 * Robolectric tests drive the app's news, article, forum, picture-grid and notice screens against
 * the data held in Store, and check what the views show once each asynchronous reply has arrived.
 * Tests build an activity, tap a view or item, pick up the started screen with next, and pass a
 * condition to until before asserting. The shared state is Store's tables, the "user_id"
 * preference, and the offline and failNext switches from AppTest. The helpers at the end read rows
 * through each adapter's getView, so assertions see what the adapter would draw, and they leave a
 * ListView's footer out of row counts.
 */
package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldadex.adapter.JJNewsAdapter;
import com.soldadex.adapter.LSRWGridViewAdapter;
import com.soldadex.app.Application;
import com.soldadex.stub.Store;

import com.prilazo.utillibrary.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** News and forum jobs: carousel, tab screens, articles, life services, theory platform, forum, grids, notices. */
public class NewsTest extends AppTest {

	@Test
	public void carouselShowsServerSlidesAndOpensTheTappedOne() {
		// setup() takes the activity through create, start and resume, which starts the slide
		// request.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.tvSlideTitle);
		// The first slide's title shows that the server's slides have replaced whatever the
		// flipper held before.
		until("the slides", () -> "庆祝建党节文艺汇演".equals(text(title)));
		View flipper = main.findViewById(R.id.mViewFlipper);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_circle_images);
		// The flipper has one indicator dot for each of the three slides.
		assertEquals(3, dots.getChildCount());
		// Down at x=300 and up at x=100 is a leftward swipe of 200 pixels, which moves to the
		// second slide.
		touch(flipper, 300, 100);
		assertEquals("党员志愿服务进社区", text(title));
		// After the swipe, only the second dot carries the active drawable, and the first goes
		// back to the plain one.
		assertEquals(R.drawable.news_dot_ative, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.news_dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Moving the main looper's clock on by four seconds lets a scheduled flip run, which
		// brings up the third slide with no touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("夏都西宁美景", text(title));
		// Down and up at the same x=200 is a tap rather than a swipe, so it opens the slide now
		// shown.
		touch(flipper, 200, 200);
		PictureActivity pic = next(main, PictureActivity.class);
		until("the picture", () -> text(pic.findViewById(R.id.txt_content)).contains("夏都西宁美景。"));
		assertEquals("夏都西宁美景", text(pic.findViewById(R.id.txt_title)));
	}

	@Test
	public void tabScreensListEachTypeWithLoadMoreAndOpenArticles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tile(main, "要闻速递");
		YWSDActivity ywsd = next(main, YWSDActivity.class);
		AdapterView<?> list = tab(ywsd, 0);
		// The first page of the first tab holds 15 rows.
		until("the first page", () -> rows(list) == 15);
		assertEquals("[西宁要闻, 国内时政, 公示公告]", texts(ywsd.findViewById(R.id.vindicator)).toString());
		assertEquals("湟水河畔新建党建主题公园开园", row(list, 0).get(0));
		more(list).performClick();
		// 15 + 1 = 16, so the second page brings a single row, and the footer then hides (asserted
		// next).
		until("the second page", () -> rows(list) == 16);
		assertEquals("西宁要闻简讯一", row(list, 15).get(0));
		assertNull(more(list));
		click(list, 0);
		// The tapped row's article id goes to the article screen as the "id" extra.
		assertEquals("3", next(ywsd, JJNewsActivity.class).getIntent().getStringExtra("id"));
		// Tapping the third tab title brings up pager page 2, whose list is then read.
		tabAt(ywsd, 2).performClick();
		AdapterView<?> notices = tab(ywsd, 2);
		until("the third tab", () -> rows(notices) == 3);
		assertEquals("发展党员对象公示", row(notices, 0).get(0));

		// Each entry holds the home tile name, the screen it opens, that screen's tab titles, and
		// the first row title of its first tab.
		Object[][] screens = { { "党史撷萃", DSJCActivity.class, "[党建历史, 党史人物]", "延安整风运动" },
				{ "先锋风采", XFFCActivity.class, "[先进集体, 先进个人]", "湟中区上五庄镇党委" },
				{ "生活服务", DYKJActivity.class, "[党建知识, 生活助手, 人文风情, 生活常识]", "什么是三会一课" } };
		for (Object[] s : screens) {
			tile(main, (String) s[0]);
			@SuppressWarnings("unchecked")
			FragmentActivity screen = next(main, (Class<FragmentActivity>) s[1]);
			AdapterView<?> first = tab(screen, 0);
			// Only a non-empty first page is awaited, because the page sizes differ between these
			// screens.
			until((String) s[0], () -> rows(first) > 0);
			assertEquals(s[2], texts(screen.findViewById(R.id.vindicator)).toString());
			assertEquals(s[3], row(first, 0).get(0));
		}
	}

	@Test
	public void articleShowsPraisesAfterLoginAndPagesComments() {
		// The grid takes its column from the "type_name" extra.
		XXFCGridActivity grid = Robolectric.buildActivity(XXFCGridActivity.class, new Intent().putExtra("type_name", "市直单位")).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.xffc_grid);
		until("the grid", () -> rows(cells) == 3);
		click(cells, 0);
		JJNewsActivity a = next(grid, JJNewsActivity.class);
		TextView tag = (TextView) a.findViewById(R.id.t_tag);
		// A comment count of zero means the article and its comments have both loaded.
		until("the comments", () -> "评论(0):".equals(text(tag)));
		assertEquals("市交通局：服务群众出行", text(a.findViewById(R.id.txt_title)));
		assertEquals("2024-05-16", text(a.findViewById(R.id.txt_date)));
		assertEquals("管理员", text(a.findViewById(R.id.txt_fbr)));
		assertTrue(text(a.findViewById(R.id.txt_content)).contains("开通便民公交线路"));
		// An empty comment is refused locally with a toast, and no request goes out.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		// As a guest, the praise button opens the login screen instead of praising.
		a.findViewById(R.id.btn_nopraise).performClick();
		LoginActivity login = next(a, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		until("the login", () -> login.isFinishing());
		// The login screen's result is handed back to the article as its activity result, which
		// makes the article fetch the praise state again.
		shadowOf(a).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		TextView praises = (TextView) a.findViewById(R.id.txt_praisenum);
		// the praise state is refetched after the login; its reply shares a field with the praise reply
		until("the praise state", () -> !"3".equals(ReflectionHelpers.getField(a, "flag")));
		// Praising now goes through as the logged-in user and raises the count from 0 to 1.
		a.findViewById(R.id.btn_nopraise).performClick();
		until("the praise", () -> "1".equals(text(praises)));
		// The praised button appears, and tapping it withdraws the praise, so the count goes back
		// to 0.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_ispraise).getVisibility());
		a.findViewById(R.id.btn_ispraise).performClick();
		until("the unpraise", () -> "0".equals(text(praises)));

		ViewGroup comments = (ViewGroup) a.findViewById(R.id.lay_comments);
		// The 21 comments are sent one at a time, and each waits until the count reads i and send
		// is enabled again, so the next tap is not lost while a send is in flight.
		for (int i = 1; i <= 21; i++) {
			((EditText) a.findViewById(R.id.edit_comment)).setText("评论" + i);
			a.findViewById(R.id.btn_send).performClick();
			String want = "评论(" + i + "):";
			until("comment " + i, () -> want.equals(text(tag)) && a.findViewById(R.id.btn_send).isEnabled());
		}
		// The newest comment comes first, and its row holds the author line at index 0 and the
		// text at index 2.
		assertEquals("西宁市委组织部-张三", texts(comments.getChildAt(0)).get(0));
		assertEquals("评论21", texts(comments.getChildAt(0)).get(2));
		// The first page shows 20 comments, and child 20 is the row that carries load more.
		assertEquals(21, comments.getChildCount());
		comments.getChildAt(20).findViewById(R.id.loade_more).performClick();
		// Loading more adds the oldest comment, "评论1", as the last child in place of the load-more
		// row, so the count stays 20 + 1 = 21.
		until("the second comment page", () -> texts(comments.getChildAt(comments.getChildCount() - 1)).contains("评论1"));
		assertEquals(21, comments.getChildCount());
	}

	@Test
	public void lifeServiceTilesOpenLinksAndTravelListsMarkingReads() {
		logIn("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tile(main, "生活服务");
		DYKJActivity dykj = next(main, DYKJActivity.class);
		tabAt(dykj, 1).performClick();
		// Page 1's tile starts a view intent whose data string is the service's web address.
		page(dykj, 1).findViewById(R.id.layout_gjj).performClick();
		assertEquals("http://203.0.113.10:9060/icity.qinghai/xining/bianmin/gjjcx/gjjdl.jhtml",
				shadowOf(dykj).getNextStartedActivity().getDataString());
		page(dykj, 1).findViewById(R.id.layout_sbcx).performClick();
		assertEquals("正在开发中", ShadowToast.getTextOfLatestToast());
		tabAt(dykj, 2).performClick();
		page(dykj, 2).findViewById(R.id.layout_ms).performClick();
		JJNewsListActivity food = next(dykj, JJNewsListActivity.class);
		AdapterView<?> list = (AdapterView<?>) food.findViewById(R.id.videoListView);
		until("the food list", () -> rows(list) == 3);
		assertEquals("青海老酸奶", row(list, 0).get(0));
		// click returns the row view it passed to performItemClick, so the recolouring of that
		// same view can be checked.
		TextView title = (TextView) click(list, 0).findViewById(R.id.txt_title);
		assertEquals("33", next(food, JJNewsActivity.class).getIntent().getStringExtra("id"));
		// The tapped row's title turns to plan_gray as soon as the article opens.
		assertEquals(food.getResources().getColor(R.color.plan_gray), title.getCurrentTextColor());
		// The read mark reaches the server on its own, and this waits until the reads table holds
		// user 2's mark for article 33.
		until("the read mark", () -> read("2", "33"));
	}

	@Test
	public void theoryPlatformTilesOpenTheirListsThatGreyReadRows() {
		logIn("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tile(main, "理论平台");
		NEW_LLPTActivity llpt = next(main, NEW_LLPTActivity.class);
		llpt.findViewById(R.id.layout_lldd).performClick();
		LLDDListActivity lldd = next(llpt, LLDDListActivity.class);
		AdapterView<?> guide = (AdapterView<?>) lldd.findViewById(R.id.videoListView);
		until("the guide list", () -> rows(guide) == 15);
		// A guide row shows the title, then a subtitle line, then an issuer line.
		assertEquals("[加强党的政治建设, 副标题：党的政治建设是党的根本性, 下达人：管理员]", row(guide, 0).toString());
		more(guide).performClick();
		until("the second page", () -> rows(guide) == 16);
		assertNull(more(guide));

		llpt.findViewById(R.id.layout_pljx).performClick();
		PLJXListActivity pljx = next(llpt, PLJXListActivity.class);
		AdapterView<?> picks = (AdapterView<?>) pljx.findViewById(R.id.videoListView);
		until("the picks", () -> rows(picks) == 3);
		// Rows already read are drawn in plan_gray, and unread rows in another colour.
		int grey = pljx.getResources().getColor(R.color.plan_gray);
		TextView first = (TextView) click(picks, 0).findViewById(R.id.txt_title);
		assertEquals("干部要敢于担当", text(first));
		assertEquals("42", next(pljx, JJNewsActivity.class).getIntent().getStringExtra("id"));
		assertEquals(grey, first.getCurrentTextColor());
		until("the read mark", () -> read("2", "42"));
		// Reopening the picks builds a fresh adapter, so the grey on row 0 can only come from the
		// read marks, not from the earlier tap.
		llpt.findViewById(R.id.layout_pljx).performClick();
		AdapterView<?> again = (AdapterView<?>) next(llpt, PLJXListActivity.class).findViewById(R.id.videoListView);
		until("the picks again", () -> rows(again) == 3);
		assertEquals(grey, color(again, 0));
		assertTrue(grey != color(again, 1));
	}

	@Test
	public void forumPostsAppearOnTopAndOpenWithPraiseAndComments() {
		logIn("lisi", "123456");
		NEW_LLPTActivity llpt = Robolectric.buildActivity(NEW_LLPTActivity.class).setup().get();
		llpt.findViewById(R.id.layout_dylt).performClick();
		// The controller is kept so the forum list can later be paused and resumed.
		ActivityController<DYLTListActivity> c = Robolectric.buildActivity(DYLTListActivity.class,
				shadowOf(llpt).getNextStartedActivity()).setup();
		DYLTListActivity dylt = c.get();
		// The toolbar's home view opens the new-post screen here.
		dylt.findViewById(R.id.home).performClick();
		ADDDYLTActivity add = next(dylt, ADDDYLTActivity.class);
		assertEquals("发帖", text(add.findViewById(R.id.title)));
		// A post without a title is refused before any request.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_title)).setText("论坛新帖 第一篇");
		((EditText) add.findViewById(R.id.et_content)).setText("大家说说 各自的看法");
		add.findViewById(R.id.btn_add).performClick();
		until("the post", () -> add.isFinishing());
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the list fetch again, which brings the new post to the top.
		c.pause().resume();
		AdapterView<?> forum = (AdapterView<?>) dylt.findViewById(R.id.videoListView);
		until("the post on top", () -> row(forum, 0).contains("论坛新帖 第一篇"));

		click(forum, 0);
		DYLTDetailActivity d = next(dylt, DYLTDetailActivity.class);
		// The detail wraps the post title in corner brackets.
		assertEquals("【论坛新帖 第一篇】", text(d.findViewById(R.id.txt_title)));
		assertEquals("大家说说 各自的看法", text(d.findViewById(R.id.txt_content)));
		assertEquals("李四", text(d.findViewById(R.id.txt_fbr)));
		TextView tag = (TextView) d.findViewById(R.id.t_tag);
		until("the comments", () -> "评论(0):".equals(text(tag)));
		d.findViewById(R.id.btn_nopraise).performClick();
		until("the praise", () -> "1".equals(text(d.findViewById(R.id.txt_praisenum))));
		((EditText) d.findViewById(R.id.edit_comment)).setText("说得好");
		d.findViewById(R.id.btn_send).performClick();
		until("the comment", () -> "评论(1):".equals(text(tag)));
		assertTrue(texts(d.findViewById(R.id.lay_comments)).contains("说得好"));
		// a guest sees the comments too
		SharedPreferencesUtil.putString(d, "user_id", "");
		DYLTDetailActivity guest = Robolectric.buildActivity(DYLTDetailActivity.class, d.getIntent()).setup().get();
		until("the guest's comments", () -> texts(guest.findViewById(R.id.lay_comments)).contains("说得好"));
		assertEquals("评论(1):", text(guest.findViewById(R.id.t_tag)));
	}

	@Test
	public void pictureGridsPageAndOpenArticles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tile(main, "区县风采");
		XXFCGridActivity qx = next(main, XXFCGridActivity.class);
		GridView cells = (GridView) qx.findViewById(R.id.xffc_grid);
		// The grid's first page holds 10 cells.
		until("the grid", () -> rows(cells) == 10);
		assertEquals("湟源县：党建助力乡村振兴", row(cells, 0).get(0));
		qx.findViewById(R.id.loade_more).performClick();
		// The second page adds one cell, for 11, after which the grid hides its load-more view.
		until("the second page", () -> rows(cells) == 11);
		assertEquals(View.GONE, qx.findViewById(R.id.loade_more).getVisibility());
		click(cells, 10);
		// Cell 10 is the eleventh, and it opens article 127.
		assertEquals("127", next(qx, JJNewsActivity.class).getIntent().getStringExtra("id"));
		tile(main, "市直单位");
		GridView units = (GridView) next(main, XXFCGridActivity.class).findViewById(R.id.xffc_grid);
		until("the units", () -> rows(units) == 3);
		assertEquals("市交通局：服务群众出行", row(units, 0).get(0));
	}

	@Test
	public void noticesListSearchLoadMoreAndOpen() {
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = (ListView) n.findViewById(R.id.noticeListView);
		until("the notices", () -> rows(list) == 10);
		// A notice row shows its title, its publisher and its date.
		assertEquals("[系统维护通知, 管理员, 2024-05-08]", row(list, 0).toString());
		((EditText) n.findViewById(R.id.search_edit)).setText("学习");
		n.findViewById(R.id.btn_search).performClick();
		// Searching for "学习" narrows the list to 8 matching notices.
		until("the search", () -> rows(list) == 8);
		click(list, 1);
		NoticeDetailActivity d = next(n, NoticeDetailActivity.class);
		until("the notice", () -> "学习通知第七期".equals(text(d.findViewById(R.id.txt_name))));
		// The detail keeps the trailing spaces and the ".0" fraction of the date just as it
		// formats them.
		assertEquals("发布人：管理员   ", text(d.findViewById(R.id.txt_pub)));
		assertEquals("发布时间:   2024-04-07 08:00:00.0", text(d.findViewById(R.id.txt_date)));
		// the search leaves the list's own pages: load more still reaches the second
		((EditText) n.findViewById(R.id.search_edit)).setText("");
		// Emptying the box brings back the 10 unfiltered rows straight away, with no request in
		// between.
		assertEquals(10, rows(list));
		more(list).performClick();
		until("the second page", () -> rows(list) == 11);
		assertNull(more(list));
		click(list, 10);
		// The eleventh notice has id "5", passed as the "notice_id" extra.
		assertEquals("5", next(n, NoticeDetailActivity.class).getIntent().getStringExtra("notice_id"));
	}

	@Test
	public void lifeAssistantAndCustomsScreensLeadWhereTheirTilesSay() {
		SHZSActivity shzs = Robolectric.buildActivity(SHZSActivity.class).setup().get();
		shzs.findViewById(R.id.layout_lccx).performClick();
		// The tile starts a view intent for the outside service's address.
		assertEquals("http://203.0.113.20:58004/SpringTrain/index.jhtml", shadowOf(shzs).getNextStartedActivity().getDataString());
		shzs.findViewById(R.id.layout_sbcx).performClick();
		assertEquals("正在开发中", ShadowToast.getTextOfLatestToast());
		RWFQActivity rwfq = Robolectric.buildActivity(RWFQActivity.class).setup().get();
		assertEquals("人文风情", text(rwfq.findViewById(R.id.title)));
		rwfq.findViewById(R.id.layout_ly).performClick();
		JJNewsListActivity travel = next(rwfq, JJNewsListActivity.class);
		AdapterView<?> list = (AdapterView<?>) travel.findViewById(R.id.videoListView);
		until("the travel list", () -> rows(list) == 3);
		assertEquals("西宁周边一日游推荐", row(list, 0).get(0));
		rwfq.findViewById(R.id.layout_gw).performClick();
		// The shopping tile passes its column name in the "type_name" extra.
		assertEquals("购物", shadowOf(rwfq).getNextStartedActivity().getStringExtra("type_name"));
	}

	@Test
	public void unknownItemsAreReportedInsteadOfShown() {
		Class<?>[] screens = { JJNewsActivity.class, PictureActivity.class, NoticeDetailActivity.class };
		for (Class<?> c : screens) {
			// Clearing the toasts first stops an earlier screen's toast from satisfying this
			// screen's wait.
			ShadowToast.reset();
			// Both "id" and "notice_id" are set, so one intent serves the article, picture and
			// notice screens alike.
			Robolectric.buildActivity(c.asSubclass(android.app.Activity.class), new Intent().putExtra("id", "99999").putExtra("notice_id", "99999")).setup();
			until(c.getSimpleName(), () -> "详情为空，请联系管理员！".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void emptyResultsShowTheTipAndAnEmptySearchIsRefused() {
		// A column name with no rows makes the list show its tip and hide the list.
		JJNewsListActivity list = Robolectric.buildActivity(JJNewsListActivity.class, new Intent().putExtra("type_name", "无此栏目")).setup().get();
		until("the list tip", () -> list.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.videoListView).getVisibility());
		XXFCGridActivity grid = Robolectric.buildActivity(XXFCGridActivity.class, new Intent().putExtra("type_name", "无此栏目")).setup().get();
		until("the grid tip", () -> grid.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE);
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView notices = (ListView) n.findViewById(R.id.noticeListView);
		until("the notices", () -> rows(notices) == 10);
		EditText search = (EditText) n.findViewById(R.id.search_edit);
		// Searching with an empty box is refused with a toast.
		n.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索条件！", ShadowToast.getTextOfLatestToast());
		search.setText("无此通知");
		n.findViewById(R.id.btn_search).performClick();
		// A search with no matches shows the tip and hides the notice list.
		until("the notice tip", () -> n.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, notices.getVisibility());
		// the search has ended: emptied, the box brings back the list, and load more adds to it
		search.setText("");
		assertEquals(10, rows(notices));
		more(notices).performClick();
		until("the second page", () -> rows(notices) == 11);
	}

	@Test
	public void guestsAreSentToLoginOrRefusedAndMarkNothingRead() {
		JJNewsActivity a = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "46")).setup().get();
		until("the comments", () -> text(a.findViewById(R.id.t_tag)).startsWith("评论("));
		// The review count is taken first so it can show that a guest's comment stores nothing.
		int before = Store.rows("reviews").size();
		((EditText) a.findViewById(R.id.edit_comment)).setText("游客评论");
		a.findViewById(R.id.btn_send).performClick();
		// The login screen is told to finish and return rather than open another screen.
		assertEquals("finish", next(a, LoginActivity.class).getIntent().getStringExtra("backActivity"));
		assertEquals(before, Store.rows("reviews").size());

		ADDDYLTActivity add = Robolectric.buildActivity(ADDDYLTActivity.class, new Intent().putExtra("type_name", "发帖")).setup().get();
		((EditText) add.findViewById(R.id.et_title)).setText("游客帖子");
		((EditText) add.findViewById(R.id.et_content)).setText("内容");
		add.findViewById(R.id.btn_add).performClick();
		// The server refuses a guest's post, and the screen reports it as a network failure and
		// stays open.
		until("the refusal", () -> "网络不太好，发表失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		LLDDListActivity lldd = Robolectric.buildActivity(LLDDListActivity.class, new Intent().putExtra("type_name", "理论导读")).setup().get();
		AdapterView<?> list = (AdapterView<?>) lldd.findViewById(R.id.videoListView);
		until("the list", () -> rows(list) == 15);
		TextView title = (TextView) click(list, 1).findViewById(R.id.txt_title);
		next(lldd, JJNewsActivity.class);
		// A guest's tap opens the article but leaves the title in its unread colour.
		assertTrue(lldd.getResources().getColor(R.color.plan_gray) != title.getCurrentTextColor());
	}

	@Test
	public void cachedTabsWithSmallLettersOpenAndGiveWayToTheServerList() {
		Application app = Application.getInstance();
		// Each entry holds the screen, the Application's cached tab list for it, the server's tab
		// titles, the first row title, and the int passed to getUserModule.
		Object[][] screens = { { YWSDActivity.class, app.getYWSDType(), "[西宁要闻, 国内时政, 公示公告]", "湟水河畔新建党建主题公园开园", 9 },
				{ DSJCActivity.class, app.getDSJCType(), "[党建历史, 党史人物]", "延安整风运动", 10 },
				{ XFFCActivity.class, app.getXFFCType(), "[先进集体, 先进个人]", "湟中区上五庄镇党委", 11 } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			List<HashMap<String, String>> cached = (List<HashMap<String, String>>) s[1];
			HashMap<String, String> old = new HashMap<String, String>();
			old.put("type_name", "e旧栏目");
			old.put("e旧栏目", "99");
			// The cached list is replaced with one entry whose "type_name" is "e旧栏目" and which is
			// also keyed by its own name.
			cached.clear();
			cached.add(old);
			// the first tabs come from the cache; the server's list comes later
			offline(true);
			@SuppressWarnings("unchecked")
			FragmentActivity screen = Robolectric.buildActivity((Class<FragmentActivity>) s[0]).setup().get();
			// The cached name shows with its first letter in upper case, "e旧栏目" becoming "E旧栏目".
			assertEquals("E旧栏目", text(tabAt(screen, 0)));
			offline(false);
			// getUserModule is called by reflection with this screen's int (9, 10 or 11) to fetch
			// the tabs from the server again now that the network is back.
			ReflectionHelpers.callInstanceMethod(screen, "getUserModule", ReflectionHelpers.ClassParameter.from(int.class, s[4]));
			// Both the tab titles and the first tab's first row must match the server's data.
			until("the server's tabs", () -> s[2].equals(texts(screen.findViewById(R.id.vindicator)).toString())
					&& s[3].equals(row(tab(screen, 0), 0).get(0)));
		}
	}

	@Test
	public void lostNetworkIsReportedAndLoadMoreWorksOnceItIsBack() {
		YWSDActivity ywsd = Robolectric.buildActivity(YWSDActivity.class).setup().get();
		AdapterView<?> tab = tab(ywsd, 0);
		JJNewsListActivity news = Robolectric.buildActivity(JJNewsListActivity.class, new Intent().putExtra("type_name", "西宁要闻")).setup().get();
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.videoListView);
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView notices = (ListView) n.findViewById(R.id.noticeListView);
		until("the lists", () -> rows(tab) == 15 && rows(list) == 15 && rows(notices) == 10);
		n.findViewById(R.id.btn_search).performClick(); // an empty search starts no search
		for (AdapterView<?> v : new AdapterView<?>[] { tab, list, notices }) {
			// Each list's next page adds one row here: 15 to 16 for both news lists, and 10 to 11
			// for the notices.
			int want = rows(v) + 1;
			offline(true);
			ShadowToast.reset();
			more(v).performClick();
			click(v, rows(v)); // the footer, while it loads
			// After the failure the footer shows load more again, so a retry is possible.
			until("the failure", () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()) && more(v) != null);
			offline(false);
			more(v).performClick();
			until("the next page", () -> rows(v) == want);
		}
		XXFCGridActivity qx = Robolectric.buildActivity(XXFCGridActivity.class, new Intent().putExtra("type_name", "区县风采")).setup().get();
		GridView cells = (GridView) qx.findViewById(R.id.xffc_grid);
		View more = qx.findViewById(R.id.loade_more);
		until("the grid", () -> rows(cells) == 10);
		offline(true);
		ShadowToast.reset();
		more.performClick();
		// The grid keeps its load-more view visible after a failed page, so it can be tapped
		// again.
		until("the grid's failure", () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()) && more.getVisibility() == View.VISIBLE);
		offline(false);
		more.performClick();
		until("the grid's next page", () -> rows(cells) == 11);

		// With the network off, each detail screen must report the failure and close its loading
		// dialog.
		offline(true);
		Class<?>[] details = { JJNewsActivity.class, NoticeDetailActivity.class };
		for (Class<?> c : details) {
			ShadowToast.reset();
			android.app.Activity a = Robolectric.buildActivity(c.asSubclass(android.app.Activity.class), new Intent().putExtra("id", "3").putExtra("notice_id", "5")).setup().get();
			until(c.getSimpleName(), () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
			// loadingDialog is read by reflection, and it must not be left showing after the
			// failure.
			assertFalse(((android.app.Dialog) ReflectionHelpers.getField(a, "loadingDialog")).isShowing());
		}
	}

	@Test
	public void articleLoadsWithoutItsPraiseStateAndCommentsCanBeSentAgain() {
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "user_id", "2");
		// Only the praise-state request fails, and the article and its comments must still load.
		failNext("/gqt/dynDetails/praiseStatus");
		JJNewsActivity a = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "3")).setup().get();
		until("the article", () -> "湟水河畔新建党建主题公园开园".equals(text(a.findViewById(R.id.txt_title)))
				&& text(a.findViewById(R.id.t_tag)).startsWith("评论("));
		View send = a.findViewById(R.id.btn_send);
		// Each try pairs a comment with the toast it should give: "好文章" sent offline gives the
		// network toast, and the blank "   " sent online gives the send-failure toast.
		String[][] tries = { { "好文章", "网络异常，请重试" }, { "   ", "发布失败,请重发！" } };
		for (String[] t : tries) {
			// The network is off only for the first try.
			offline(t[0].equals("好文章"));
			ShadowToast.reset();
			((EditText) a.findViewById(R.id.edit_comment)).setText(t[0]);
			send.performClick();
			// Send must be enabled again after each failure.
			until(t[1], () -> t[1].equals(ShadowToast.getTextOfLatestToast()) && send.isEnabled());
		}
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "user_id", "");
		// a guest sent to log in who comes back without logging in can still send
		JJNewsActivity g = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "3")).setup().get();
		((EditText) g.findViewById(R.id.edit_comment)).setText("好文章");
		g.findViewById(R.id.btn_send).performClick();
		// A cancelled result from the login screen must re-enable send.
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(g.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void articlePicturesThatAreNoImagesAreLeftOut() {
		// A copy of the first detail row becomes article 9001, whose content holds an image tag
		// pointing at a URL that returns no image.
		Map<String, Object> d = new HashMap<String, Object>(Store.rows("details").get(0));
		d.put("id", 9001);
		d.put("dynId", 0);
		d.put("content", "图前<img src=\"http://203.0.113.10:8080/gqt/dynDetails/findById?id=1\">图后");
		// Store.data() is locked for the add, as it is for the removal below.
		synchronized (Store.data()) {
			Store.data().get("details").add(d);
		}
		// The finally block removes the added row even when the wait fails, so later tests see the
		// table as it was.
		try {
			JJNewsActivity a = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "9001")).setup().get();
			// The text after the image shows that the content was drawn without the bad picture.
			until("the content", () -> text(a.findViewById(R.id.txt_content)).contains("图后"));
		} finally {
			synchronized (Store.data()) {
				Store.data().get("details").remove(d);
			}
		}
	}

	@Test
	public void recycledRowsWithoutAPictureShowTheDefaultOne() {
		XXFCGridActivity grid = Robolectric.buildActivity(XXFCGridActivity.class, new Intent().putExtra("type_name", "市直单位")).setup().get();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The first item has a picture URL and the second an empty "pic", so binding the second
		// onto the first's view must reset the image.
		for (String pic : new String[] { "http://203.0.113.10:8080/gqt/attached/image/news1.png", "" }) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("pic", pic);
			m.put("title", "标题");
			m.put("content", "内容");
			m.put("count", "0");
			m.put("record", "");
			items.add(m);
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Object[][] adapters = { { new JJNewsAdapter(grid, items), R.id.img_news, R.drawable.news_img1 },
				{ new LSRWGridViewAdapter(grid, (ArrayList) items, 80), R.id.ItemImage, R.drawable.news_img },
				{ grid.new XFFCGridAdapter(grid, (List) items), R.id.iv_url, R.drawable.xffc_xjgr } };
		for (Object[] s : adapters) {
			BaseAdapter adapter = (BaseAdapter) s[0];
			View cell = adapter.getView(0, null, null);
			ImageView img = (ImageView) cell.findViewById((Integer) s[1]);
			// This waits until row 0's loaded picture has replaced the default drawable.
			until("the picture", () -> shadowOf(img.getDrawable()).getCreatedFromResId() != (Integer) s[2]);
			// Row 1 is bound onto row 0's view as convertView, and it must show the default
			// drawable rather than keep row 0's picture.
			adapter.getView(1, cell, null);
			assertEquals(s[2], shadowOf(img.getDrawable()).getCreatedFromResId());
		}
	}

	// ---------- helpers ----------

	/** Whether the server holds user's read mark for the article. */
	static boolean read(String user, String detail) {
		// Prefixing "" turns both ids into strings, so a numeric or a string value in Store
		// matches the same way.
		return Store.rows("reads").stream().anyMatch(r -> user.equals("" + r.get("userId")) && detail.equals("" + r.get("detailsId")));
	}

	static int color(AdapterView<?> v, int i) {
		// Row i is drawn fresh and the colour of its title is read, so the colour comes from the
		// adapter's own state.
		return ((TextView) v.getAdapter().getView(i, null, v).findViewById(R.id.txt_title)).getCurrentTextColor();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void touch(View v, float down, float up) {
		// Both events use time 0, y=10 and meta state 0, and only the x of the down and up events
		// changes.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, down, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, up, 10, 0));
	}

	/** Taps the home grid's tile of that name. */
	static void tile(MainActivity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// Every item whose label equals name gets clicked, with a null view and the position also
		// used as the id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	static View tabAt(FragmentActivity a, int position) {
		// The indicator's first child holds the tab title views in position order.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.vindicator)).getChildAt(0)).getChildAt(position);
	}

	/** The view of the tab page at position, once built. */
	static View page(FragmentActivity a, int position) {
		// Idling first lets pending fragment transactions commit, so the pager's fragment exists
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the "android:switcher:<pager id>:<position>" form that
		// FragmentPagerAdapter gives its fragments, and a page not yet built makes this throw.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpager + ":" + position).getView();
	}

	static AdapterView<?> tab(FragmentActivity a, int position) {
		return (AdapterView<?>) page(a, position).findViewById(R.id.videoListView);
	}

	/** Data rows of a list or grid (a list's footer left out). */
	static int rows(AdapterView<?> v) {
		// Grids have no footer, so their full count is taken, while for a list of 15 rows and one
		// footer the count of 16 gives 15.
		return v.getAdapter().getCount() - (v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0);
	}

	/** The texts of row i as the adapter draws it. */
	static List<String> row(AdapterView<?> v, int i) {
		return texts(v.getAdapter().getView(i, null, v));
	}

	static View click(AdapterView<?> v, int i) {
		// A fresh row view is drawn and passed to the click, so callers can check how the click
		// changed it.
		View row = v.getAdapter().getView(i, null, v);
		v.performItemClick(row, i, i);
		return row;
	}

	/** A list's "load more" row when its footer shows, else null. */
	static View more(AdapterView<?> v) {
		// The last adapter position is taken to be the footer.
		View footer = v.getAdapter().getView(v.getAdapter().getCount() - 1, null, v);
		View more = footer.findViewById(R.id.loade_more);
		// The result is null when the footer or its button is hidden, as after the last page has
		// loaded.
		return footer.getVisibility() == View.VISIBLE && more.getVisibility() == View.VISIBLE ? more : null;
	}
}
