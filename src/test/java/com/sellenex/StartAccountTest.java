/*
 * Robolectric tests cover the launcher's first run and then registration, password reset and
 * login, all against the server that `output()` starts. The launcher test checks what picking a
 * community stores, the version details fetched later, the cart badge driven by broadcasts, and
 * the preference flag read on resume. The account tests read each verification code from the
 * server's "SMS <phone> <code>" lines and wait on toasts for server answers. `register`, `login`
 * and the view helpers are package-level so other tests can reuse them.
 */
package com.sellenex;

import static com.sellenex.ShopServerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.bymylove.activity.*;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The start (community, version, badge), register, reset password and login. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
	/**
	 * The server is started once per JVM and cached, so this only makes sure it runs first.
	 */
	@Before
	public void server() throws Exception {
		output();
	}

	@Test
	public void firstRunChoosesCommunitySavesStoreAndVersionThenBadgeAndCart() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// The dialog can be shown before its list arrives from the server, so the wait also needs
		// the community's text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && findByText(top(), "翠竹苑") != null);
		tapText(top(), "翠竹苑");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2", Futil.getValue(main, "id", 2));
		// `keys` and `want` pair by index. Each assertion names its key, so a failure shows which
		// stored value differs.
		String[] keys = { "merchant_id", "send_fee", "send_start", "is_payment", "is_cash", "is_favour" };
		String[] want = { "12", "5.00", "40.00", "1", "1", "0" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], want[i], SharedPreUtils.getString(keys[i], main));
		}
		assertEquals("翠竹苑", text(main, R.id.tv_village));
		// The version check answers later than the community choice, so it is awaited.
		waitFor(() -> SharedPreUtils.getString("android", main).equals("1.0.1"));
		assertEquals("http://shop.example/app.apk", SharedPreUtils.getString("android_url", main));

		assertEquals(View.INVISIBLE, MainActivity.home_car.getVisibility());
		// An "IWantToAddCar" broadcast sets the badge: a quantity of "3" shows it with that
		// number, and "0" hides it again.
		main.sendBroadcast(new Intent("IWantToAddCar").putExtra("PurchaseQuantity", "3"));
		settle();
		assertEquals(View.VISIBLE, MainActivity.home_car.getVisibility());
		assertEquals("3", MainActivity.home_car.getText().toString());
		main.sendBroadcast(new Intent("IWantToAddCar").putExtra("PurchaseQuantity", "0"));
		settle();
		assertEquals(View.INVISIBLE, MainActivity.home_car.getVisibility());

		// Flag "3" makes the resume show `fl_content` and hide `home`, and it is cleared after
		// use. `change()` brings `home` back.
		Futil.saveValue(main, "flag", "3", 2);
		c.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home).getVisibility());
		assertEquals("", Futil.getValue(main, "flag", 2));
		main.change();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home).getVisibility());
		// chosen: a new start asks no more
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void registerWithSmsCodeThenLogin() throws Exception {
		String phone = phone();
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// "12345" is not a valid phone, so the screen refuses it at once with a toast.
		type(r, R.id.edit_phoneNumber, "12345");
		tapText(view(r), "获取验证码");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.edit_phoneNumber, phone);
		tapText(view(r), "获取验证码");
		tapText(view(r), "获取验证码"); // a second tap before the first answer: still one countdown
		List<String> out = output();
		// Both taps reach the server, which prints two codes. Waiting for both makes `smsCode`
		// return the newer one.
		waitFor(() -> codes(out, "SMS " + phone + " ").size() == 2);
		String code = smsCode(phone);
		waitFor(() -> text(r, R.id.tv_logincode1).endsWith("秒后重新发送"));
		assertFalse(r.findViewById(R.id.tv_logincode1).isClickable());
		settle();
		// `Thread.sleep` lets real time pass. A single countdown loses about 3 over 3 s, while two
		// running together would lose about 6, hence the limit of 4.
		int left = seconds(text(r, R.id.tv_logincode1));
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("counted down twice as fast", left - seconds(text(r, R.id.tv_logincode1)) <= 4);
		// This picks a code that surely differs from the real one.
		type(r, R.id.edt_logincode, code.equals("000000") ? "111111" : "000000");
		type(r, R.id.edit_password1, "abc123");
		type(r, R.id.edit_password2, "abc124");
		r.findViewById(R.id.btn_regist).performClick();
		// Mismatched passwords are caught on the screen, before any request, so no wait is needed.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不一致"));
		type(r, R.id.edit_password2, "abc123");
		r.findViewById(R.id.btn_regist).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal, the progress dialog must be dismissed so the user can retry.
		assertFalse("正在验证 still locks the screen", ShadowDialog.getLatestDialog().isShowing());
		type(r, R.id.edt_logincode, code);
		r.findViewById(R.id.btn_regist).performClick();
		waitFor(r::isFinishing);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		// the phone is taken now
		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(again, R.id.edit_phoneNumber, phone);
		tapText(view(again), "获取验证码");
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

		// A wrong password keeps the screen open and shows the refusal.
		assertFalse(login(phone, "abc12").isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		LoginActivity l = login(phone, "abc123");
		assertTrue(l.isFinishing());
		// A successful login stores the member id and session key in preferences.
		assertNotEquals("", Futil.getValue(l, "mid", 2));
		assertNotEquals("", Futil.getValue(l, "session_key", 2));
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogin() throws Exception {
		String phone = phone();
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(r, R.id.edt_phoneN, phone);
		tapText(view(r), "发送验证码");
		// Before registration the server refuses the reset for an unknown phone.
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		register(phone, "old111");

		r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(r, R.id.edt_phoneN, phone);
		tapText(view(r), "发送验证码");
		ResetPasswordActivity s = r;
		waitFor(() -> text(s, R.id.tv_logincode).endsWith("秒后重新发送"));
		List<String> out = output(); // the second code for this phone (the first registered it)
		// The list is copied first so it is not iterated while the reader thread appends to it.
		waitFor(() -> new ArrayList<>(out).stream().filter(l -> l.startsWith("SMS " + phone)).count() == 2);
		String code = smsCode(phone);
		type(r, R.id.edt_logincode, code.equals("000000") ? "111111" : "000000");
		type(r, R.id.edit_password1, "new222");
		type(r, R.id.edit_password2, "new222");
		tapText(view(r), "确认");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("正在验证 still locks the screen", ShadowDialog.getLatestDialog().isShowing());
		type(r, R.id.edit_password1, "");
		type(r, R.id.edt_logincode, code);
		tapText(view(r), "确认");
		// These checks run on the screen without a request, so their toasts are asserted at once.
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.edit_password1, "new222");
		type(r, R.id.edit_password2, "new223");
		tapText(view(r), "确认");
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.edit_password2, "new222");
		tapText(view(r), "确认");
		waitFor(() -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		// After the reset, the old password fails and the new one logs in.
		assertFalse(login(phone, "old111").isFinishing());
		assertTrue(login(phone, "new222").isFinishing());
	}

	@Test
	public void loginChecksFieldsAndLeadsToRegisterAndReset() throws Exception {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tapText(view(l), "忘记密码");
		assertEquals(ResetPasswordActivity.class.getName(),
				shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		tapText(view(l), "注册");
		assertEquals(RegistActivity.class.getName(),
				shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		type(l, R.id.edt_phone, phone());
		l.findViewById(R.id.btn_login).performClick();
		// With a phone but no password, the login is refused on the screen at once.
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
	}

	// --- helpers, also used by SettingsAboutTest

	static String phone() {
		// The suffix is zero-padded to nine digits, e.g. 42 gives 13000000042, so every phone has
		// 11 digits.
		return String.format("13%09d", new Random().nextInt(1000000000));
	}

	/** Registers through the register screen. */
	static void register(String phone, String pwd) throws Exception {
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(r, R.id.edit_phoneNumber, phone);
		tapText(view(r), "获取验证码");
		type(r, R.id.edt_logincode, smsCode(phone));
		type(r, R.id.edit_password1, pwd);
		type(r, R.id.edit_password2, pwd);
		r.findViewById(R.id.btn_regist).performClick();
		waitFor(r::isFinishing);
	}

	/** Logs in through the login screen; waits for the answer (finish or the refusal). */
	static LoginActivity login(String phone, String pwd) throws Exception {
		// Clearing old toasts keeps a stale "账号或密码错误" from ending the wait early.
		ShadowToast.reset();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.edt_phone, phone);
		type(l, R.id.edt_password, pwd);
		l.findViewById(R.id.btn_login).performClick();
		waitFor(() -> l.isFinishing() || "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		return l;
	}

	static View view(Activity a) {
		return a.getWindow().getDecorView();
	}

	static View top() {
		// This uses the latest dialog ever shown. A test must have shown one, or this throws.
		Dialog d = ShadowDialog.getLatestDialog();
		return d.getWindow().getDecorView();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The seconds in a countdown text such as "(58)秒后重新发送". */
	private static int seconds(String countdown) {
		// The number sits between the opening parenthesis and ')': "(58)秒后重新发送" gives
		// `substring(1, 3)`, which is 58.
		return Integer.parseInt(countdown.substring(1, countdown.indexOf(')')));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
