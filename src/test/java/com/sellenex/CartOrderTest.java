/*
 * Drives the shop's cart, checkout, address list, coupon list and delivery-time wheel end to end
 * under Robolectric, against the HTTP API the app uses. Each test seeds its state, such as a
 * registered member, cart rows in SQLite or an address added through the API, and then taps
 * through real screens. cur, prev and started track the screen in front, the one that launched it
 * and the launching intent. follow() builds the next screen from a recorded intent, and back()
 * hands cur's result to prev.
 */
package com.sellenex;

import static com.sellenex.ShopServerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.bymylove.activity.CouponActivity;
import com.sellenex.bymylove.activity.LoginActivity;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

/** The cart (job 1), the order confirmation (job 2), the coupons (job 3) and the delivery-day wheel (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
	private Activity cur, prev;
	private Intent started;

	@Test
	public void cart() throws Exception {
		// Apples 1 × 12.80, rice 2 × 45.00 (stock 2) and bananas 1 × 6.50 total 12.80 + 90.00 +
		// 6.50 = 109.30; the badge counts 1 + 2 + 1 = 4 items.
		start(true, "101", "红富士苹果", "12.80", 1, 50, "105", "东北大米", "45.00", 2, 2, "103", "香蕉", "6.50", 1, 40);
		tap("购物车");
		assertEquals("109.30", text(R.id.tv_totalprice));
		assertEquals("免费配送", text(R.id.send_fee));
		assertEquals("4", MainActivity.home_car.getText().toString());
		// At a count of 1, minus asks before deleting; declining keeps the row at 1.
		rowTap("香蕉", R.id.img_reduce);
		answer("是否删除该商品", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", ((TextView) row("香蕉").findViewById(R.id.tv_percheshcount)).getText().toString());
		rowTap("香蕉", R.id.img_reduce);
		answer("是否删除该商品", DialogInterface.BUTTON_POSITIVE);
		assertNull(findByText(top(), "香蕉"));
		// 109.30 − 6.50 = 102.80 once the bananas are gone.
		assertEquals("102.80", text(R.id.tv_totalprice));
		// The rice already holds its full stock of 2, so plus is refused.
		rowTap("东北大米", R.id.img_add);
		assertEquals("库存不足", toast());
		rowTap("红富士苹果", R.id.img_add);
		// Apples go to 2: 25.60 + 90.00 = 115.60.
		assertEquals("115.60", text(R.id.tv_totalprice));
		rowTap("东北大米", R.id.lly_select);
		// With the rice deselected, 25.60 is under the 30.00 free-delivery threshold, so the 3.00
		// fee appears.
		assertEquals("25.60", text(R.id.tv_totalprice));
		assertEquals("配送费￥3.00", text(R.id.send_fee));
		tap("结算");
		// Shortfall shown at checkout: 30.00 − 25.60 = 4.40.
		assertEquals("满30.00免运费，您还差4.40", text(R.id.tv_villagename));
		tap("去结算");
		// -1 is the request code of a plain startActivity, which calls startActivityForResult with
		// -1.
		assertEquals("3.00", next(-1).getStringExtra("send_fee"));
		// Checkout leaves the community's discount rule in preferences: 0.9 of the price from
		// 50.00 upward.
		assertEquals("50.00", SharedPreUtils.getString("to_price", cur));
		assertEquals("0.9", SharedPreUtils.getString("favour_price", cur));
		tap("全选");
		assertEquals("115.60", text(R.id.tv_totalprice));
		tap("结算");
		// 115.60 is over 30.00, so delivery is free.
		assertEquals("0.00", next(-1).getStringExtra("send_fee"));
		tap("全选");
		assertEquals("0.00", text(R.id.tv_totalprice));
		tap("结算");
		assertEquals("请选择您需要的商品 ", toast());
		SharedPreUtils.putString("send_start", "0.00", cur); // free delivery from 0: still nothing to order
		tap("全选");
		tap("全选");
		tap("结算");
		assertEquals("请选择您需要的商品 ", toast());
		tap("清空");
		answer("是否清空购物车", DialogInterface.BUTTON_POSITIVE);
		assertNotNull(findByText(top(), "购物车还是空的"));
		// Emptying the cart also hides the badge on the main screen.
		assertEquals(View.INVISIBLE, MainActivity.home_car.getVisibility());
		tap("去逛逛");
		assertTrue(cur.findViewById(R.id.home).isShown());
	}

	/** + in the cart reaches the stock itself, as product details and the server allow. */
	@Test
	public void plusReachesTheStock() throws Exception {
		// With one of two in stock, plus makes 2 × 45.00 = 90.00 instead of refusing.
		start(false, "105", "东北大米", "45.00", 1, 2);
		tap("购物车");
		rowTap("东北大米", R.id.img_add);
		assertEquals("90.00", text(R.id.tv_totalprice));
	}

	/** Logged out, checkout asks to log in. */
	@Test
	public void checkoutAsksALoggedOutShopperToLogIn() throws Exception {
		start(false, "103", "香蕉", "6.50", 4, 40, "104", "纯牛奶", "3.50", 2, 100);
		tap("购物车");
		rowTap("纯牛奶", R.id.lly_select);
		tap("结算");
		tap("去登录");
		assertEquals(LoginActivity.class.getName(), next(-1).getComponent().getClassName());
	}

	@Test
	public void orderCashOnDelivery() throws Exception {
		order(false);
		// 5 × 12.80 = 64.00; 10% off from 50.00 takes 6.40, which leaves 57.60 with free delivery.
		assertEquals("￥64.00", text(R.id.tv_totalprice));
		assertEquals("-￥6.40", text(R.id.tv_totalprice_discount));
		assertEquals("￥0.00", text(R.id.tv_totalprice1));
		assertEquals("￥57.60", text(R.id.tv_actualHandingover));
		assertNotNull(findByText(top(), "X  5"));
		// last() + 1 is the wheel index of next month's day 1, as deliveryDayWheel asserts.
		pick(last() + 1, 10, "30");
		tap("提交订单");
		tap("继续下单");
		// The refusal arrives asynchronously, hence the wait; afterwards the submit button must be
		// enabled again.
		waitFor(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue("a refused order can be sent again", cur.findViewById(R.id.tv_tijiao).isEnabled());
		click(R.id.lly_selectrecievead);
		// With no address yet, the order screen opens the address form under request code 434.
		follow(434);
		tap("保存");
		assertEquals("请填写完整信息", toast());
		// "123" fails the phone check, so saving is refused again until a valid number is typed.
		fill("张三", "123", "幸福路1号");
		tap("保存");
		assertEquals("请输入正确的手机号", toast());
		type(R.id.edt_phone, "13800000000");
		tap("保存");
		waitFor(cur::isFinishing);
		back();
		waitFor(() -> text(R.id.tv_name).equals("张三"));
		coupon("新人立减券");
		assertEquals("-￥5.00", text(R.id.tv_coupon));
		String due = text(R.id.tv_actualHandingover);
		// 57.60 − 5.00 for 新人立减券 = 52.60; the value is kept for comparison with the amount on the
		// order's details screen.
		assertEquals("￥52.60", due);
		tap("支付方式");
		tap("货到付款");
		assertEquals("货到付款", text(R.id.tv_payment));
		pick(last() + 1, 10, "30");
		type(R.id.edt_beizhu, "放门口");
		tap("提交订单");
		follow(-1);
		waitFor(() -> text(R.id.tv_amount).equals(due));
		assertEquals("货到付款", text(R.id.tv_status));
		assertEquals("放门口", text(R.id.tv_remark));
		coupons();
		waitFor(() -> findByText(top(), "满百优惠券") != null);
		// The spent coupon drops out of the select list, while the other one remains.
		assertNull(findByText(top(), "新人立减券"));
	}

	/** The address list in select mode: add, make default, edit, delete on a confirmed long press, tap to use. */
	@Test
	public void addressListInSelectMode() throws Exception {
		order(true);
		Activity order = cur;
		click(R.id.lly_selectrecievead);
		// Request code 10 opens the address list, which records where="select" in preferences.
		ActivityController<? extends Activity> list = follow(10);
		Intent toList = started;
		assertEquals("select", pref("where"));
		waitFor(() -> findByText(top(), "张三") != null);
		Futil.saveValue(app(), "id", "3", 2); // 李四, later 王五, lives in another community
		tap("添加");
		follow(-1);
		fill("李四", "13900000000", "幸福路2号");
		tap("保存");
		waitFor(cur::isFinishing);
		// Pausing and resuming the list makes it reload after the form closes, since no result is
		// handed back here.
		cur = list.pause().resume().get();
		waitFor(() -> findByText(top(), "李四") != null);
		rowTap("李四", R.id.rrl_setdefault);
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Asking the server for the default address confirms that 设置成功 changed the stored default,
		// not only the screen.
		assertEquals("李四", post("address.php", "action", "get").getJSONObject("return_data")
				.getJSONObject("address").getString("name"));
		rowTap("李四", R.id.lly_edit);
		follow(-1);
		assertEquals("李四", ((EditText) cur.findViewById(R.id.edt_name)).getText().toString());
		type(R.id.edt_name, "王五");
		tap("保存");
		waitFor(cur::isFinishing);
		Futil.saveValue(app(), "id", "1", 2);
		cur = list.pause().resume().get();
		waitFor(() -> findByText(top(), "王五") != null);
		// Delete sits behind a long press, and its confirmation is posted, hence the idle before
		// answer().
		row("张三").findViewById(R.id.rrl_detail).performLongClick();
		idle();
		answer("是否删除该地址", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> findByText(top(), "张三") == null);
		rowTap("王五", R.id.rrl_detail);
		assertTrue(cur.isFinishing());
		// The list finished itself, so its result is delivered by hand to the order screen with
		// the intent that opened the list.
		shadowOf(order).receiveResult(toList, shadowOf(cur).getResultCode(), shadowOf(cur).getResultIntent());
		cur = order;
		assertEquals("王五", text(R.id.tv_name));
		assertEquals("13900000000", text(R.id.tv_phonenumber));
		pick(last() + 1, 10, "30");
		tap("提交订单");
		// The prompt names the chosen address because that address's community differs from the id
		// preference.
		assertEquals("幸福路2号", text(R.id.tv_villagename)); // the chosen address is in another community
		tap("不，谢谢");
		Futil.saveValue(app(), "id", "3", 2); // now in the chosen one: no question
		tap("提交订单");
		follow(-1);
	}

	@Test
	public void orderOnlineGoesToThePayScreen() throws Exception {
		order(true);
		assertEquals("在线支付", text(R.id.tv_payment));
		tap("提交订单");
		// A delivery time is required before submitting.
		assertEquals("请选择送达时间", toast());
		pick(last() + 1, 10, "30");
		tap("提交订单");
		follow(-1);
		assertEquals("￥57.60", text(R.id.tv_money));
		tap("查看订单");
		follow(-1);
		// An online order not yet paid shows 待付款 on its details.
		waitFor(() -> text(R.id.tv_status).equals("待付款"));
		assertEquals("￥57.60", text(R.id.tv_amount));
	}

	/** A coupon whose threshold the goods miss is refused with the shortfall, and is not sent with the order. */
	@Test
	public void couponBelowItsThresholdIsNotUsed() throws Exception {
		order(true);
		coupon("满百优惠券");
		// The 满百 coupon needs 100.00 and is measured against the discounted goods: 100.00 − 57.60
		// = 42.40.
		assertEquals("亲，还差42.40就可以使用了哦", toast());
		assertEquals("￥57.60", text(R.id.tv_actualHandingover));
		pick(last() + 1, 10, "30");
		tap("提交订单");
		settle();
		assertEquals("提交成功", toast());
		follow(-1);
		// The amount due stays 57.60, so the coupon was not applied.
		assertEquals("￥57.60", text(R.id.tv_money));
	}

	/** Issue 9 and the time checks: after this month's last day comes next month's day 1; a past time is refused; cancel clears. */
	@Test
	public void deliveryDayWheel() throws Exception {
		order(false);
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DATE), hour = c.get(Calendar.HOUR_OF_DAY);
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, 1);
		// Calendar.MONTH is zero-based, hence + 1; after December the add moves to January of the
		// next year, which the expected YEAR follows.
		int month = c.get(Calendar.MONTH) + 1;
		assertEquals(month + "月1日", pick(last() + 1, 10, "30"));
		String chosen = c.get(Calendar.YEAR) + "-" + month + "-1  10:30";
		assertEquals(chosen, text(R.id.tv_dilieverdata));
		// Minute 0 of the current hour on today is normally already past, so it is refused and the
		// earlier choice stays.
		pick(today, hour, "0");
		assertEquals("选择时间有误!", toast());
		assertEquals(chosen, text(R.id.tv_dilieverdata));
		pick(0, hour, "0"); // the blank first day
		assertEquals("请选择送达时间", toast());
		assertEquals(chosen, text(R.id.tv_dilieverdata));
		tap("送达时间");
		// Cancelling the wheel dialog resets the field to its prompt.
		tap("取消");
		assertEquals("请选择送达时间", text(R.id.tv_dilieverdata));
	}

	/** Logged out the list is empty; logged in, a pull on the empty view lists the coupons; a pull on the list drops one used meanwhile. */
	@Test
	public void couponsEmptyStateAndPullToRefresh() throws Exception {
		output();
		coupons();
		View empty = cur.findViewById(R.id.lv_noorder), list = cur.findViewById(R.id.lv_coupon_ListView);
		// With no member registered yet, the coupon screen shows only its empty view.
		waitFor(empty::isShown);
		assertFalse(list.isShown());
		register();
		pull(empty);
		waitFor(() -> findByText(top(), "新人立减券") != null);
		assertFalse("empty text still shown", empty.isShown());
		addAddress("张三");
		String addr = post("address.php", "action", "get").getJSONObject("return_data").getJSONObject("address").getString("id");
		// Spends the first listed type-1 coupon directly through the order API, so the screen's
		// list is out of date until it is pulled.
		JSONObject used = post("coupon.php", "action", "list", "type", "1").getJSONObject("return_data").getJSONArray("list").getJSONObject(0);
		assertEquals("1", post("order.php", "action", "submit", "pay_types", "2", "addr_id", addr, "products", "101",
				"nums", "2", "ticket_id", used.getString("coupon_id")).getString("state"));
		pull(list);
		waitFor(() -> findByText(top(), used.optString("coupon_name")) == null);
		assertNotNull(findByText(top(), "满百优惠券"));
	}

	/** A member registered through the server's flow, logged in as LoginActivity does. */
	private void register() throws Exception {
		// nextInt(900000000) gives 0 to 899999999, so the suffix runs from 100000000 to 999999999:
		// always nine digits, for an 11-digit number beginning with 13.
		String phone = "13" + (100000000 + new Random().nextInt(900000000));
		// Each step uses the previous one's output: a verification token, then an SMS code sent
		// for the phone, then the registration.
		String token = post("product.php", "action", "verification_code", "comm_id", "1").getString("verification_code");
		post("member_sms.php", "type", "0", "phone", phone, "verification_code", token);
		JSONObject m = post("register.php", "account", phone, "captcha", smsCode(phone), "pwd", "123456", "cpwd", "123456")
				.getJSONObject("return_data");
		Futil.saveValue(app(), "mid", m.getString("mid"), 2);
		Futil.saveValue(app(), "session_key", m.getString("session_key"), 2);
	}

	/** The launcher with 阳光花园 chosen (send_start 30.00, send_fee 3.00, 10% off from 50.00) and cart rows (id, name, price, number, stock). */
	private void start(boolean member, Object... rows) throws Exception {
		output();
		if (member) {
			register();
		}
		SQLiteDatabase db = new SqlHelper().getWritableDatabase();
		for (int i = 0; i < rows.length; i += 5) {
			ContentValues v = new ContentValues();
			v.put("id", (String) rows[i]);
			v.put("name", (String) rows[i + 1]);
			v.put("img", "http://shop.example/img/" + rows[i] + ".png");
			v.put("price", (String) rows[i + 2]);
			v.put("standard", "500g");
			v.put("isdiscount", "0");
			v.put("repertory", rows[i + 4].toString());
			v.put("number", (Integer) rows[i + 3]);
			// Written straight into sql_shoppingcar, with the same columns that
			// SeachAdapter.saveCart fills.
			db.insert("sql_shoppingcar", null, v);
		}
		db.close();
		cur = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> findByText(top(), "阳光花园") != null);
		tap("阳光花园");
	}

	/** The order screen from the cart's checkout: 5 × 12.80 = 64.00, store discount 6.40, free delivery. */
	private void order(boolean address) throws Exception {
		start(true, "101", "红富士苹果", "12.80", 5, 50);
		if (address) {
			addAddress("张三");
		}
		tap("购物车");
		tap("结算");
		follow(-1);
		if (address) {
			waitFor(() -> text(R.id.tv_name).equals("张三"));
		} else {
			settle();
		}
	}

	private void addAddress(String name) throws Exception {
		post("address.php", "action", "add", "name", name, "phone", "13800000000", "province", "浙江", "city", "杭州",
				"county", "西湖区", "addr", "幸福路1号", "postcode", "310000", "community_id", "1");
	}

	private void coupons() {
		cur = Robolectric.buildActivity(CouponActivity.class, new Intent().putExtra("flag", "select")).setup().get();
	}

	private void coupon(String name) throws Exception {
		tap("优惠券");
		follow(1);
		waitFor(() -> findByText(top(), name) != null);
		rowTap(name, R.id.lly_coupon);
		back();
	}

	/** Opens the delivery-time wheel, turns it to the given day, hour and minute, confirms; returns the day's label. */
	private String pick(int day, int hour, String minute) {
		tap("送达时间");
		View d = top();
		WheelView days = d.findViewById(R.id.wheel_view_wvday), minutes = d.findViewById(R.id.wheel_view_wvfenzhong);
		days.setCurrentItem(day);
		((WheelView) d.findViewById(R.id.wheel_view_wvhour)).setCurrentItem(hour);
		// Every minute label is checked, and the matching index is selected.
		for (int i = 0; i < 60; i++) {
			if (label(minutes, i).equals(minute)) {
				minutes.setCurrentItem(i);
			}
		}
		tapText(d, "确定");
		idle();
		return label(days, day);
	}

	private static String label(WheelView wheel, int i) {
		// The wheel keeps its adapter in a private field, which is read by reflection to get each
		// item's label.
		return ((ArrayWheelAdapter<?>) ReflectionHelpers.getField(wheel, "adapter")).getItemText(i).toString();
	}

	/** A finger pulling the view down from its top. */
	private static void pull(View v) {
		// Each pair is an action and a y coordinate: down at 0, a move to 400, up at 400, all at x
		// 10.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		}
	}

	private void fill(String name, String phone, String addr) {
		int[] ids = { R.id.edt_name, R.id.edt_phone, R.id.edt_province, R.id.edt_city, R.id.edt_county, R.id.edt_addr, R.id.edt_postcode };
		String[] values = { name, phone, "浙江", "杭州", "西湖区", addr, "310000" };
		for (int i = 0; i < ids.length; i++) {
			type(ids[i], values[i]);
		}
	}

	private void type(int id, String s) {
		((EditText) cur.findViewById(id)).setText(s);
	}

	/** The screen that cur started last, checked for its request code. */
	private Intent next(int request) throws Exception {
		IntentForResult[] n = new IntentForResult[1];
		// A one-element array, because the lambda cannot assign a local; the wait ends once cur
		// has started something.
		waitFor(() -> (n[0] = shadowOf(cur).getNextStartedActivityForResult()) != null);
		assertEquals(request, n[0].requestCode);
		return n[0].intent;
	}

	private ActivityController<? extends Activity> follow(int request) throws Exception {
		// Records the intent and the launching screen so that back() can return a result; only one
		// level is kept.
		started = next(request);
		prev = cur;
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
		cur = c.get();
		return c;
	}

	/** Hands cur's result back to the screen that started it. */
	private void back() {
		shadowOf(prev).receiveResult(started, shadowOf(cur).getResultCode(), shadowOf(cur).getResultIntent());
		cur = prev;
		idle();
	}

	private void answer(String message, int button) {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(a).getMessage().toString());
		a.getButton(button).performClick();
		idle();
	}

	private View top() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that is still showing wins over the activity window, so lookups reach whatever
		// is in front.
		return (d != null && d.isShowing() ? d.getWindow() : cur.getWindow()).getDecorView();
	}

	private View row(String name) {
		View v = findByText(top(), name);
		// Climbs from the matched text to the ListView's direct child, which is the row.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void rowTap(String name, int id) {
		row(name).findViewById(id).performClick();
		idle();
	}

	private void tap(String text) {
		tapText(top(), text);
		idle();
	}

	private void click(int id) {
		top().findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		// Reset so that a later call cannot return this toast again.
		ShadowToast.reset();
		return t;
	}

	private static int last() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String pref(String key) {
		return Futil.getValue(app(), key, 2).toString();
	}

	private static JSONObject post(String file, String... kv) throws Exception {
		// Starts with the stored mid and session_key, the same pair that Futil.AddHashMap adds to
		// the app's requests.
		StringBuilder body = new StringBuilder("mid=" + pref("mid") + "&session_key=" + pref("session_key"));
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/api/" + file).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
