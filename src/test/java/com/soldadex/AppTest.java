package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldadex.stub.Store;
import com.soldadex.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Points the app at the server stand-in and drives its screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void pointAtStub() {
		int port = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the app at a closed port, as a lost network would, or back at the server stand-in. */
	public static void offline(boolean off) {
		int port = StubServer.start();
		if (off) {
			try (ServerSocket closed = new ServerSocket(0)) {
				port = closed.getLocalPort();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Makes the server stand-in answer the next request for path with a server error. */
	public static void failNext(String path) {
		Map<String, Object> failure = new HashMap<String, Object>();
		failure.put("path", path);
		synchronized (Store.data()) {
			Store.data().computeIfAbsent("failures", k -> new ArrayList<Map<String, Object>>()).add(failure);
		}
	}

	/** Logs in through LoginActivity as the detail screens do (backActivity "finish"). */
	public static void logIn(String name, String pass) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("backActivity", "finish")).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(pass);
		final int logins = count("records", "name", "登陆次数");
		login.findViewById(R.id.btn_login).performClick();
		until("the login and its record", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && count("records", "name", "登陆次数") > logins;
			}
		});
	}

	/** Rows of the server's collection whose fields have the given values. */
	public static int count(String collection, Object... kv) {
		int n = 0;
		for (Map<String, Object> row : Store.rows(collection)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				all &= String.valueOf(kv[i + 1]).equals(String.valueOf(row.get(kv[i])));
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper until the condition holds: the app's threads answer through Handlers. */
	public static void until(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen that from started next, opened with the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the visible TextViews below v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
