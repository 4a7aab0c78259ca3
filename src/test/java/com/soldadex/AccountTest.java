/*
 * Robolectric tests that drive the register, login, splash auto-login, logout, switch-account,
 * password-reset and profile screens, then check the outcome in the server's Store rows, the
 * shared preferences and the latest toast. Store data outlives a single test, so tests that change
 * a user register a new one through fresh() and registered() rather than altering fixed accounts.
 * Network replies reach the screens through the main looper, so each wait goes through until(),
 * which idles that looper and polls. next() opens whichever screen the previous one started, with
 * the intent it was given.
 */
package com.soldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilazo.utillibrary.SharedPreferencesUtil;
import com.soldadex.httpservice.UserHtttpService;
import com.soldadex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The account screens and the splash screen's login: register, login, auto-login, logout, switch account, reset password, profile, visits. */
public class AccountTest extends AppTest {

	/**
	 * Counter behind fresh()'s unique names, ID numbers and phones; seeded from the clock's
	 * microseconds mod 1,000,000, so it starts below the 7 digits that fresh() pads to and differs
	 * between runs.
	 */
	private static int seq = (int) (System.nanoTime() / 1000 % 1000000);

	@Test
	public void registerChecksEachFieldSendsNothingThenCreatesTheUser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.txt_register).performClick();
		final RegisterUserActivity reg = next(login, RegisterUserActivity.class);
		// The spinner is filled by a request, so wait until it holds one entry per company row in
		// the Store.
		until("the companies", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) reg.findViewById(R.id.spinner_companyId)).getCount() == Store.rows("companies").size();
			}
		});
		// Before any choice the first company is selected.
		assertEquals("西宁市委组织部", ((Spinner) reg.findViewById(R.id.spinner_companyId)).getSelectedItem().toString());
		String[] form = fresh();
		int[] ids = { R.id.et_username, R.id.et_password, R.id.et_again_password, R.id.et_realname, R.id.et_idnumber,
				R.id.et_phone, R.id.et_dzb };
		// Each row holds the index into ids of the field to spoil, the bad value, and the toast
		// that value must raise.
		String[][] bad = { { "0", "", "请填写用户名!" }, { "0", "ab#cd", "用户名不能包含特殊字符！" }, { "0", "ab张三", "用户名不能包含中文！" },
				{ "1", "12#456", "密码不能包含特殊字符！" }, { "1", "密码1234", "密码不能包含中文！" }, { "3", "Zhang", "请输入中文姓名!" },
				{ "6", "Party1", "请输入中文党支部!" }, { "4", "63010219900101123X1", "请输入正确的身份证号码!" },
				{ "5", "12345678901", "请输入正确的手机号码!" } };
		for (String[] b : bad) {
			for (int i = 0; i < ids.length; i++) {
				// A bad password also goes into the confirmation field, so the two still match and
				// only the character rule can fail. Example: row {"1", "12#456", ...} writes
				// 12#456 into fields 1 and 2 and the fresh values everywhere else.
				String v = i == Integer.parseInt(b[0]) || (i == 2 && "1".equals(b[0])) ? b[1] : form[i];
				((EditText) reg.findViewById(ids[i])).setText(v);
			}
			reg.findViewById(R.id.btn_res_register).performClick();
			// The bad value doubles as the failure message, naming which row failed.
			assertEquals(b[1], b[2], ShadowToast.getTextOfLatestToast());
		}
		// Let any reply queued by the rejected clicks run before checking that no user was
		// created.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(user("idnumber", form[4]));
		assertNull(user("phone", form[5]));
		for (int i = 0; i < ids.length; i++) {
			((EditText) reg.findViewById(ids[i])).setText(form[i]);
		}
		((Spinner) reg.findViewById(R.id.spinner_companyId)).setSelection(1);
		reg.findViewById(R.id.btn_res_register).performClick();
		finished(reg);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> u = user("userName", form[0]);
		assertEquals("张三丰", u.get("realName"));
		assertEquals("2", String.valueOf(u.get("companyId")));
	}

	@Test
	public void loginFromTheMenuStoresTheUserAndShowsTheRealName() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.txt_login_exit).performClick();
		final LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.et_username, "zhangsan");
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The refusal comes back from the server, so wait for its toast.
		until("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused login leaves user_id empty and the login screen open.
		assertEquals("", pref("user_id"));
		assertFalse(login.isFinishing());
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		finished(login);
		// Opened from the menu, login simply finishes and starts nothing of its own.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("2", pref("user_id"));
		// The home screen shows the logged-in name only once it resumes.
		c.pause().resume();
		assertEquals("张三", text(main, R.id.txt_realname));
		assertEquals("【退出】", text(main, R.id.txt_login_exit));
	}

	@Test
	public void detailScreenGetsResultOneFromLoginAndEnablesSending() {
		// News detail for id 1, opened while nobody is logged in.
		final JJNewsActivity detail = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "1")).setup().get();
		// The comment tag's text is set only after the comments load.
		until("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.t_tag).startsWith("评论(");
			}
		});
		type(detail, R.id.edit_comment, "好");
		detail.findViewById(R.id.btn_send).performClick();
		// Sending while logged out disables the button and asks login for a result.
		assertFalse(detail.findViewById(R.id.btn_send).isEnabled());
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Login is built from the intent the detail screen sent, so it knows a result is wanted.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		type(login, R.id.et_username, "zhangsan");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		finished(login);
		// Logging in for the detail screen returns result code 1.
		assertEquals(1, shadowOf(login).getResultCode());
		// Handing result 1 back to the detail screen turns sending on again.
		shadowOf(detail).receiveResult(asked, 1, null);
		assertTrue(detail.findViewById(R.id.btn_send).isEnabled());
	}

	@Test
	public void autoLoginOnLaunchStoresTheUserAndRecordsTheLogin() {
		String[] f = registered();
		// Saved name and password make the splash screen log in by itself.
		prefs("name", f[0], "pass", f[1]);
		final WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		// The splash screen starts the home screen only after its wait, so poll for it.
		until("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		next(welcome, MainActivity.class);
		final String id = pref("user_id");
		assertEquals(String.valueOf(user("userName", f[0]).get("id")), id);
		assertEquals("张三丰", pref("real_name"));
		// The login record is written by a separate request that may land after the home screen
		// opens.
		until("the login record", new Callable<Boolean>() {
			public Boolean call() {
				return record(id, "登陆次数");
			}
		});
	}

	@Test
	public void autoLoginWithARejectedPasswordClearsTheSavedUser() {
		// A saved user whose password the server rejects.
		prefs("name", "zhangsan", "pass", "old", "user_id", "2", "real_name", "张三");
		final WelecomActivity welcome = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		until("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		next(welcome, MainActivity.class);
		// A rejected auto-login clears the saved id, password and real name, yet still leads on to
		// the home screen.
		assertEquals("", pref("user_id"));
		assertEquals("", pref("pass"));
		assertEquals("", pref("real_name"));
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashGoesOnWhenAutoLoginFailsAndOpensNothingOnceTheUserHasLeft() {
		// first_pref set to 1 marks a later launch, as homeScreen in MenuTest also does.
		prefs("name", "zhangsan", "pass", "123456", "first_pref", "1");
		// With the network gone auto-login fails, yet the splash screen must still move on.
		offline(true);
		final WelecomActivity lost = Robolectric.buildActivity(WelecomActivity.class).setup().get();
		until("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(lost).peekNextStartedActivity() != null;
			}
		});
		offline(false);
		next(lost, MainActivity.class);
		// A login that fails to reach the server keeps the saved password, unlike a rejected one.
		assertEquals("123456", pref("pass"));
		// Back finishes the splash screen (before Android 12; later ones move the task back instead).
		WelecomActivity left = Robolectric.buildActivity(WelecomActivity.class).create().get();
		left.finish();
		// The login started in onCreate still completes and stores user id 2.
		until("the login reply", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(pref("user_id"));
			}
		});
		// A splash screen that has been left opens nothing.
		assertNull(shadowOf(left).getNextStartedActivity());
		// Without a password there is no auto-login; the splash screen is then finished and
		// destroyed.
		prefs("pass", "");
		ActivityController<WelecomActivity> c = Robolectric.buildActivity(WelecomActivity.class).setup();
		c.get().finish();
		c.pause().stop().destroy();
		// Four seconds covers the splash wait, which homeScreen in MenuTest lets pass in three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void aCommentWithAnAmpersandAndAPlusIsStoredAsTyped() {
		logIn("zhangsan", "123456");
		final JJNewsActivity detail = Robolectric.buildActivity(JJNewsActivity.class, new Intent().putExtra("id", "1")).setup().get();
		until("the comments", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.t_tag).startsWith("评论(");
			}
		});
		// In a form-encoded body & splits fields and + reads as a space, so finding exactly this
		// text once shows it arrived as typed.
		type(detail, R.id.edit_comment, "学习&实践，收获+1");
		detail.findViewById(R.id.btn_send).performClick();
		until("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return count("reviews", "content", "学习&实践，收获+1") == 1;
			}
		});
	}

	@Test
	public void withoutTheCompanyListRegisterAndProfileSaveSayItInsteadOfCrashing() {
		// A stored user id lets the profile screen open as logged in.
		prefs("user_id", "2");
		// Both screens request the company list on opening; offline, each fails with a toast.
		offline(true);
		RegisterUserActivity reg = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Two toasts mean both loads have failed before either button is pressed.
		until("both failures", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		reg.findViewById(R.id.btn_res_register).performClick();
		assertEquals("获取单位失败", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.btn_res_change).performClick();
		assertEquals("获取单位失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutFromTheMenuClearsTheUser() {
		logIn("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("【退出】", text(main, R.id.txt_login_exit));
		main.findViewById(R.id.txt_login_exit).performClick();
		// Logging out restores the anonymous name and the login label and clears user_id.
		assertEquals("群众", text(main, R.id.txt_realname));
		assertEquals("【登录】", text(main, R.id.txt_login_exit));
		assertEquals("", pref("user_id"));
		main.findViewById(R.id.layout_user_info).performClick();
		// While logged out, tapping the user area opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void switchAccountCallsChangeLoginStatusAndOpensLogin() {
		String[] f = registered();
		logIn(f[0], f[1]);
		final Map<String, Object> before = user("userName", f[0]);
		// Logging in sets the user's loginStatus to 1 on the server.
		assertEquals("1", String.valueOf(before.get("loginStatus")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.right).performClick();
		final MoreActivity more = next(main, MoreActivity.class);
		// Switching account first tells the server, then opens login and closes settings;
		// loginStatus returns to 0.
		more.findViewById(R.id.btn_change).performClick();
		until("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(more).peekNextStartedActivity() != null;
			}
		});
		next(more, LoginActivity.class);
		assertTrue(more.isFinishing());
		assertEquals("0", String.valueOf(user("userName", f[0]).get("loginStatus")));
	}

	@Test
	public void resetPasswordLetsTheUserLogInWithTheNewOne() {
		String[] f = registered();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.txt_reset).performClick();
		final ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		type(reset, R.id.et_username, f[0]);
		// An ID number that does not belong to this user is refused and the screen stays open.
		type(reset, R.id.et_cardnum, "630102199001019999");
		reset.findViewById(R.id.btn_reset_password).performClick();
		until("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "用户名与身份证号不符".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(reset.isFinishing());
		// f[4] is the ID number the user registered with.
		type(reset, R.id.et_cardnum, f[4]);
		reset.findViewById(R.id.btn_reset_password).performClick();
		finished(reset);
		// The reset password is saved locally, and it is the one login accepts afterwards.
		assertEquals("111111", pref("pass"));
		logIn(f[0], "111111");
		assertEquals(String.valueOf(user("userName", f[0]).get("id")), pref("user_id"));
	}

	@Test
	public void editProfileSavesAndReadsBackThenAPasswordChangeAsksToLogInAgain() {
		final String[] f = registered();
		logIn(f[0], f[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final UserInfoActivity info = openProfile(main, f[0]);
		assertEquals(f[5], text(info, R.id.et_phone));
		assertEquals("", text(info, R.id.et_password));
		assertEquals("张三丰", text(info, R.id.et_realname));
		// registered() uses company 2 and type 1, shown at spinner position 1 in both spinners.
		assertEquals(1, ((Spinner) info.findViewById(R.id.spinner_companyId)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) info.findViewById(R.id.spinner_idtype)).getSelectedItemPosition());
		type(info, R.id.et_realname, "李小龙");
		((Spinner) info.findViewById(R.id.spinner_companyId)).setSelection(3);
		((Spinner) info.findViewById(R.id.spinner_idtype)).setSelection(3);
		info.findViewById(R.id.btn_res_change).performClick();
		until("the save", new Callable<Boolean>() {
			public Boolean call() {
				return "修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A save that leaves the password alone stays on the profile screen.
		assertNull(shadowOf(info).getNextStartedActivity());

		final UserInfoActivity again = openProfile(main, f[0]);
		assertEquals("李小龙", text(again, R.id.et_realname));
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_companyId)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_idtype)).getSelectedItemPosition());
		// A new password without its confirmation is refused and the confirmation row appears.
		type(again, R.id.et_password, "654321");
		again.findViewById(R.id.btn_res_change).performClick();
		assertEquals("请再次输入密码!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_again_password).getVisibility());
		type(again, R.id.et_again_password, "654321");
		again.findViewById(R.id.btn_res_change).performClick();
		// A password change clears the saved user and asks login for a result.
		until("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivityForResult() != null;
			}
		});
		assertEquals("", pref("user_id"));
		assertEquals("", pref("pass"));
		final LoginActivity login = next(again, LoginActivity.class);
		type(login, R.id.et_username, f[0]);
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		finished(login);
		// Logging in after a password change returns result code 2, where the detail screen's
		// login gives 1.
		assertEquals(2, shadowOf(login).getResultCode());
	}

	@Test
	public void openingAHomeTileWhileLoggedInRecordsTheVisit() {
		String[] f = registered();
		logIn(f[0], f[1]);
		final String id = pref("user_id");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		// The first home tile opens the YWSD screen; being logged in, the visit is recorded under
		// the tile's name.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(YWSDActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		until("the visit record", new Callable<Boolean>() {
			public Boolean call() {
				return record(id, "要闻速递");
			}
		});
	}

	/**
	 * Opens the profile from the home screen and waits until the loaded user name matches, which
	 * shows the profile request has answered.
	 */
	private static UserInfoActivity openProfile(MainActivity main, final String name) {
		main.findViewById(R.id.layout_user_info).performClick();
		final UserInfoActivity info = next(main, UserInfoActivity.class);
		until("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(info, R.id.et_username));
			}
		});
		return info;
	}

	/** A valid register form not yet on the server: user name, password twice, real name, ID number, phone, branch. */
	private static String[] fresh() {
		// Example: n = 42 gives user acc42, ID number 63010219900 followed by 0000042 (18
		// characters) and phone 1390 followed by 0000042 (11 digits).
		int n = seq++;
		return new String[] { "acc" + n, "123456", "123456", "张三丰", "63010219900" + String.format("%07d", n),
				"1390" + String.format("%07d", n), "城西区第二党支部" };
	}

	/** A user of this test's own, registered on the server (company 2, 预备党员). */
	private static String[] registered() {
		// Registers through the HTTP service directly, bypassing the screen, with company 2 and
		// type 1.
		String[] f = fresh();
		try {
			new UserHtttpService(RuntimeEnvironment.getApplication()).goRegisterUser(f[0], f[1], f[3], f[4], f[5], 2, 1, f[6]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		assertNotNull(user("userName", f[0]));
		return f;
	}

	/**
	 * Compares through String.valueOf, so numeric fields match their text; gives the first match
	 * or null.
	 */
	private static Map<String, Object> user(String key, String value) {
		for (Map<String, Object> u : Store.rows("users")) {
			if (value.equals(String.valueOf(u.get(key)))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * True once a record exists with this user id and name.
	 */
	private static boolean record(String userId, String name) {
		for (Map<String, Object> r : Store.rows("records")) {
			if (userId.equals(String.valueOf(r.get("userId"))) && name.equals(r.get("name"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits for the activity to finish, since many screens finish only after a reply.
	 */
	private static void finished(final Activity a) {
		until(a.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String pref(String key) {
		return SharedPreferencesUtil.getString(app(), key);
	}

	/**
	 * Arguments alternate key and value.
	 */
	private static void prefs(String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			SharedPreferencesUtil.putString(app(), kv[i], kv[i + 1]);
		}
	}
}
