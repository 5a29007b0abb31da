/*
 * Drives the settings screen and the screens it opens (change password, feedback, about and three
 * document pages) through Robolectric, with output() called before every test. Accounts come from
 * the phone, register and login helpers; a finishing login activity marks a successful sign-in in
 * these tests. Views are tapped by their text and fields are filled in, then toasts, alert
 * dialogs, started intents and Futil values are checked, with waitFor used wherever the result
 * comes back later.
 */
package com.sellenex;

import static com.sellenex.ShopServerHelper.*;
import static com.sellenex.StartAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.bymylove.activity.*;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

/** Settings, change password, feedback, about and its documents. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
	@Before
	public void server() throws Exception {
		output();
	}

	@Test
	public void settingsShowsVersionClearsCacheChecksUpdateAndOpensScreens() throws Exception {
		// The first instance supplies the cache folder; a second one is built after 1536 bytes are
		// written there, so its setup shows 1536 / 1024 = 1.5KB.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		File junk = new File(s.getCacheDir(), "junk");
		Files.write(junk.toPath(), new byte[1536]);
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本  1.0", text(s, R.id.textView2));
		assertEquals("1.5KB", text(s, R.id.textView26));
		tapText(view(s), "清除缓存");
		// Confirming the clear dialog deletes the file.
		tapText(top(), "确定");
		assertFalse(junk.exists());

		// A stored android version of 1.0.1, above the app's 1.0, brings up the update prompt;
		// accepting it starts ACTION_VIEW on the stored android_url.
		SharedPreUtils.putString("android", "1.0.1", s);
		SharedPreUtils.putString("android_url", "http://shop.example/app.apk", s);
		tapText(view(s), "检查更新");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/app.apk", view.getDataString());
		// With the stored version equal to 1.0, only the up-to-date toast appears.
		SharedPreUtils.putString("android", "1.0", s);
		tapText(view(s), "检查更新");
		assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

		String[] rows = { "修改密码", "问题反馈", "关于我们" };
		Class<?>[] screens = { AlterPasswordActivity.class, FeedbackActivity.class, AboutUsActivity.class };
		// Rows and screens are paired by index.
		for (int i = 0; i < rows.length; i++) {
			tapText(view(s), rows[i]);
			assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutKeepsCommunityAndOpensLogin() throws Exception {
		String phone = phone();
		register(phone, "pw1111");
		Activity l = login(phone, "pw1111");
		// id is saved in the same store (type 2) as the session values, to see which entries
		// logout clears.
		Futil.saveValue(l, "id", "1", 2);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tapText(view(s), "退出登录");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the login screen starts, mid and session_key are emptied, and id keeps
		// its value of 1.
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Futil.getValue(s, "mid", 2));
		assertEquals("", Futil.getValue(s, "session_key", 2));
		assertEquals("1", Futil.getValue(s, "id", 2));
	}

	@Test
	public void changedPasswordWorksAtNextLoginAndOldNoLonger() throws Exception {
		String phone = phone();
		register(phone, "old111");
		login(phone, "old111");
		AlterPasswordActivity a = Robolectric.buildActivity(AlterPasswordActivity.class).setup().get();
		type(a, R.id.edit_oldpassword, "old111");
		type(a, R.id.edit_password1, "new222");
		type(a, R.id.edit_password2, "new223");
		// Mismatched new passwords are rejected by a toast at once, before any server call, so no
		// wait is needed.
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_oldpassword, "wrong1");
		type(a, R.id.edit_password2, "new222");
		a.findViewById(R.id.btn_confirm).performClick();
		// A wrong old password gets an error toast and leaves the screen open; the correct one
		// finishes it with the success toast.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		type(a, R.id.edit_oldpassword, "old111");
		a.findViewById(R.id.btn_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// The old password no longer signs in (the login screen stays open), and the new one does.
		assertFalse(login(phone, "old111").isFinishing());
		assertTrue(login(phone, "new222").isFinishing());
	}

	@Test
	public void feedbackReachesServerOnlyWhenLoggedIn() throws Exception {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Empty text is caught locally; filled text without a session gets the log-in prompt back,
		// and the screen stays open.
		f.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(f, R.id.edit_feedback, "送货太慢");
		f.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());

		String phone = phone();
		register(phone, "pw1111");
		String mid = (String) Futil.getValue(login(phone, "pw1111"), "mid", 2);
		f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The phone number is appended to the text so the server line can be matched to this run.
		type(f, R.id.edit_feedback, "希望多进水果 " + phone);
		f.findViewById(R.id.btn_send).performClick();
		FeedbackActivity g = f;
		waitFor(g::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		java.util.List<String> out = output();
		// The list from output() must come to hold FEEDBACK, the mid from login and the exact
		// text.
		waitFor(() -> out.contains("FEEDBACK " + mid + " 希望多进水果 " + phone));
	}

	@Test
	public void aboutShowsServerInfoCallsMailsAndOpensDocuments() throws Exception {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Name, phone and email come from the server, so the test waits for the name before
		// reading the other fields.
		waitFor(() -> text(a, R.id.about_name).equals("社区小店"));
		assertEquals("400-800-1234", text(a, R.id.about_phone));
		assertEquals("service@shop.example", text(a, R.id.about_emil));
		assertEquals("1.0", text(a, R.id.about_ver));
		// Tapping the phone row shows a dialog with the number, and confirming starts ACTION_CALL
		// on tel:; the email row starts a mailto: intent directly.
		tapText(view(a), "电话");
		assertNotNull(findByText(top(), "400-800-1234"));
		tapText(top(), "确定");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());
		tapText(view(a), "邮箱");
		assertEquals("mailto:service@shop.example", shadowOf(a).getNextStartedActivity().getDataString());
		String[] rows = { "免责声明", "常见问题", "服务条款" };
		Class<?>[] screens = { DisclaimerActivity.class, FrequentlyQuestionsActvivity.class,
				ServiceProcedulActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tapText(view(a), rows[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void documentScreensShowTheirOwnText() throws Exception {
		// Screens and titles are paired by index; the service terms page's heading differs from
		// its row label on the about screen.
		Class<?>[] screens = { ServiceProcedulActivity.class, DisclaimerActivity.class,
				FrequentlyQuestionsActvivity.class };
		String[] titles = { "用户服务协议", "免责声明", "常见问题" };
		for (int i = 0; i < screens.length; i++) {
			Activity d = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			ShadowWebView web = shadowOf((WebView) d.findViewById(R.id.webView1));
			// The page arrives later through loadDataWithBaseURL, so the test waits before
			// checking its h3 heading.
			waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
			assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>" + titles[i] + "</h3>"));
			// The back image finishes each document screen.
			d.findViewById(R.id.imgv_back).performClick();
			assertTrue(d.isFinishing());
		}
	}
}
