/*
 * Launches the manifest's launcher activity under Robolectric and follows each activity it starts,
 * one after another, until a screen starts nothing more. It then waits for that screen's carousel
 * title, prints its texts and saves a PNG of its window. The guide screen is passed by
 * StartTest.startFromLastGuidePage. The main looper is advanced four seconds on each screen so
 * that delayed hand-offs post their intents before they are read.
 */
package com.soldadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): launches the manifest's launcher under Robolectric against the server
 * stand-in, follows it to the screen it settles on, prints that screen's texts and writes
 * target/start.png. Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The first screen is whatever the package manager reports as the launcher; a null intent
		// would skip the loop and leave screen null.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Each pass builds the activity named by the last started intent and passes that intent
		// along so its extras arrive; the loop ends on a screen that starts no activity.
		while (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			if (screen instanceof GuideActivity) {
				StartTest.startFromLastGuidePage((GuideActivity) screen);
			}
			// Four seconds of main-looper time let a delayed start, such as a timed splash, post
			// its intent before getNextStartedActivity reads it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			next = shadowOf(screen).getNextStartedActivity();
		}
		// The anonymous Callable needs an effectively final reference, so the last screen is
		// copied; the wait expects that screen to have R.id.tvSlideTitle.
		final Activity shown = screen;
		until("the carousel", new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.TextView) shown.findViewById(R.id.tvSlideTitle)).getText().length() > 0;
			}
		});
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String t : texts(root)) {
			System.out.println("  " + t);
		}
		// The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
		// height, and native graphics mode is what gives draw real pixels.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The path is relative to the working directory, so target must already exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
