/*
 * Checks the app's two launch paths. On a first run the welcome screen leads to the guide, whose
 * last page's start button opens the home screen and stores first_pref as "1". Once first_pref is
 * "1", the welcome screen goes straight to home and finishes. Each test advances the main looper
 * after building the welcome screen so its delayed hand-off runs before next reads the started
 * intent. startFromLastGuidePage is also used by Start.
 */
package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prilazo.utillibrary.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

public class StartTest extends AppTest {

	@Test
	public void firstLaunchGoesThroughTheGuideToTheHomeScreen() {
		WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		// Three seconds of simulated time let the welcome screen's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(welcome, GuideActivity.class);
		startFromLastGuidePage(guide);
		final MainActivity main = next(guide, MainActivity.class);

		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// The home grid has nine tiles; the labels of the first and last are checked.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("要闻速递", grid.getAdapter().getItem(0));
		assertEquals("市直单位", grid.getAdapter().getItem(8));
		// The carousel title is filled in later, so it is polled rather than read once.
		until("the carousel", new Callable<Boolean>() {
			public Boolean call() {
				return "庆祝建党节文艺汇演".equals(((TextView) main.findViewById(R.id.tvSlideTitle)).getText().toString());
			}
		});
		assertEquals(3, ((android.widget.ViewFlipper) main.findViewById(R.id.mViewFlipper)).getChildCount());
		// Reaching home through the guide must have stored first_pref, which the second test
		// relies on to skip the guide.
		assertEquals("1", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "first_pref"));
	}

	/** Swipes to the guide's last page and taps its start button. */
	static void startFromLastGuidePage(GuideActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpager);
		// Jumping to the last index avoids swiping page by page, and idling lets the pager lay out
		// the pages it keeps.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager can hold several page views, each with a btn_start, so only the visible button
		// is clicked; a page without btn_start would throw a NullPointerException here.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
	}

	@Test
	public void laterLaunchGoesStraightToTheHomeScreen() {
		// Presetting the flag makes the welcome screen treat this as a later launch.
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "first_pref", "1");
		WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(welcome, MainActivity.class);
		// The welcome screen must finish itself so that back does not return to it.
		assertTrue(welcome.isFinishing());
	}
}
