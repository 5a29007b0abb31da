/*
 * Robolectric tests drive the search screen, the product dialog, the product details screen and
 * the comment screen against the server process that `output()` starts. Replies arrive on other
 * threads, so every step that depends on the server goes through `waitFor` or `settle`, which idle
 * the main looper. Robolectric only records started activities, so `next` builds each screen from
 * the intent the previous one started. Cart checks read the rows of `LookUpDB.sql()` directly
 * through `inCart`, and badge and cell counts are read from the views.
 */
package com.sellenex;

import static com.sellenex.ShopServerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.LookUpDB;
import com.sellenex.bymylove.activity.ActivityComment;
import com.sellenex.bymylove.activity.ActivityProductDetails;
import com.sellenex.bymylove.activity.LoginActivity;
import com.sellenex.bymylove.activity.SearchActivty;
import com.sellenex.bymylove.adapter.SeachAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Jobs 5 (search), 4 (product details) and 6 (comment) of shared/PROJECT.md. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
	/**
	 * `output()` starts the server only once per JVM and keeps it in system properties, so this
	 * just makes sure it runs before any screen sends a request.
	 */
	@Before
	public void server() throws Exception {
		output();
	}

	/** From the launcher: choose the community, search, "+" in the grid, the product dialog, go to cart. */
	@Test
	public void searchFillsCartThroughGridAndDialog() throws Exception {
		// On a fresh sandbox the launcher shows a community dialog, which only appears after the
		// looper has run.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// `tapText` climbs from the matching text to a clickable parent, or fires the list's item
		// click when it reaches an `AdapterView` first.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "阳光花园");
		tapText(decor(main.get()), "搜索");
		SearchActivty search = next(main.get());
		// With null as the old adapter, any adapter counts as new, so this waits only for cells to
		// appear.
		GridView grid = search(search, "苹果", null);
		assertNotNull(cell(grid, "青苹果"));
		// The badge changes after the looper runs, so it is awaited. The cell count and the
		// database row must then agree on 1.
		cell(grid, "红富士苹果").findViewById(R.id.tv_add).performClick();
		waitFor(() -> "1".equals(text(search, R.id.home_car)));
		assertEquals("1", count(cell(grid, "红富士苹果")));
		assertEquals("1", inCart("101"));

		Activity dialog = openDialog(search, grid, "红富士苹果");
		assertEquals("1", text(dialog, R.id.tv_percheshcount));
		assertEquals("50", text(dialog, R.id.tv_kucun));
		// The dialog starts at the cart's 1; two adds and one reduce leave 1+1+1−1 = 2, which the
		// row for 101 shows after exit.
		dialog.findViewById(R.id.img_add).performClick();
		dialog.findViewById(R.id.img_add).performClick();
		dialog.findViewById(R.id.img_reduce).performClick();
		dialog.findViewById(R.id.img_exit).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals("2", inCart("101"));
		// Robolectric does not deliver results by itself, so the search screen gets the dialog's
		// request back with `RESULT_CANCELED`. That lets it refresh the badge and the cell to 2.
		shadowOf(search).receiveResult(dialog.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor(() -> "2".equals(text(search, R.id.home_car)) && "2".equals(count(cell(grid, "红富士苹果"))));

		tapText(decor(search), "去购物车");
		assertTrue(search.isFinishing());
		// Pausing and resuming the launcher makes it re-read the cart, where the product must then
		// be listed.
		main.pause().resume();
		waitFor(() -> findByText(decor(main.get()), "红富士苹果") != null);
	}

	/** Search's branches: no community yet, another community's product, the stock limit, 0 removes the row. */
	@Test
	public void searchRules() throws Exception {
		ActivityController<SearchActivty> screen = Robolectric.buildActivity(SearchActivty.class).setup();
		SearchActivty search = screen.get();
		((EditText) search.findViewById(R.id.edit_search)).setText("苹果");
		// The prompt toast is checked at once, with no wait, while no community id is saved.
		assertEquals("请输入您要查询的商品", ShadowToast.getTextOfLatestToast());

		// Saving community id 1 lets searches reach the server. "鸡蛋" finds nothing there, so the
		// no-data view shows.
		Futil.saveValue(search, "id", "1", 2);
		((EditText) search.findViewById(R.id.edit_search)).setText("鸡蛋");
		waitFor(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.seach_nodata).getVisibility());

		GridView grid = search(search, "大米", null);
		// Nine taps against a stock of 8: the ninth is refused with "库存不足" and the row stays at 8.
		for (int i = 0; i < 9; i++) {
			cell(grid, "东北大米").findViewById(R.id.tv_add).performClick();
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("8", inCart("105"));
		// a new search shows the quantity already in the cart
		grid = search(search, "东北大米", grid.getAdapter());
		assertEquals("8", count(cell(grid, "东北大米")));

		screen.pause().stop().restart().resume(); // left and come back to: the badge still follows the cart
		Activity dialog = openDialog(search, grid, "东北大米");
		// Reset first so the assertion sees the dialog's own refusal, not the toast left from the
		// grid.
		ShadowToast.reset();
		dialog.findViewById(R.id.img_add).performClick();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		// Nine reduces from 8 reach 0 and stay there. Exiting at 0 deletes the row, so `inCart`
		// returns null.
		for (int i = 0; i < 9; i++) {
			dialog.findViewById(R.id.img_reduce).performClick();
		}
		assertEquals("0", text(dialog, R.id.tv_percheshcount));
		dialog.findViewById(R.id.img_exit).performClick();
		assertNull(inCart("105"));
		// Nothing signals the badge update, so the looper just runs for a while before the check.
		settle();
		assertEquals("0", text(search, R.id.home_car));
	}

	/** Details opened from the product dialog's picture: info tab, add to cart, badge, go to cart. */
	@Test
	public void detailsShowsInfoAndAddsToCart() throws Exception {
		// The community id goes into the application's preferences, which the search screen built
		// next reads.
		Futil.saveValue(RuntimeEnvironment.getApplication(), "id", "1", 2);
		SearchActivty search = Robolectric.buildActivity(SearchActivty.class).setup().get();
		Activity dialog = openDialog(search, search(search, "青苹果", null), "青苹果");
		// The dialog's picture finishes the dialog and starts the details screen, which `next`
		// then builds.
		dialog.findViewById(R.id.imageView1).performClick();
		assertTrue(dialog.isFinishing());
		ActivityProductDetails details = next(dialog);
		// The product text is rendered from HTML, so its words must show without any raw "<p>"
		// tag.
		settle();
		assertTrue(allText(decor(details)).contains("酸甜清爽的青苹果。"));
		assertFalse(allText(decor(details)).contains("<p>"));
		// The cart of this sandbox is empty, so the badge starts hidden.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.home_car).getVisibility());

		tapText(decor(details), "加入购物车");
		assertEquals("1", text(details, R.id.home_car));
		assertEquals(View.VISIBLE, details.findViewById(R.id.home_car).getVisibility());
		assertEquals("1", inCart("102"));
		tapText(decor(details), "去购物车");
		// "3" is the flag that `MainActivity` checks on resume to show its `fl_content` pane and
		// then clears.
		assertEquals("3", Futil.getValue(details, "flag", 2));
		assertTrue(details.isFinishing());
	}

	/** Details: stock is checked against this product's own row, not the whole cart; no comments; pull to refresh. */
	@Test
	public void detailsStockAndEmptyComments() throws Exception {
		// Three units of another product (101) go in first, so the badge counts the whole cart
		// while stock is judged per row.
		Product other = new Product();
		other.setId("101");
		other.setKucun("50");
		SeachAdapter.saveCart(other, 3);
		// Product "0" with a stock of "1": the first add makes its row 1 and the badge 3+1 = 4.
		// The second add is refused because the row, not the badge total of 4, has reached 1.
		ActivityController<ActivityProductDetails> screen = details("0", "1");
		ActivityProductDetails details = screen.get();
		assertEquals("3", text(details, R.id.home_car));
		tapText(decor(details), "加入购物车");
		assertEquals("1", inCart("0"));
		assertEquals("4", text(details, R.id.home_car));
		tapText(decor(details), "加入购物车");
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1", inCart("0"));

		tapText(decor(details), "评价");
		// The server has no comments for product "0", so the tab answers with the "暂无数据" toast.
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next wait needs a fresh toast, produced by the reload.
		ShadowToast.reset();
		View pull = details.findViewById(R.id.lv_noorder);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, a move to y 300 and up there make a 300-pixel downward drag, which the
		// pull-to-refresh list treats as a refresh.
		float[] ys = { 0, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		screen.recreate(); // as after a rotation: the comments tab comes back and loads again
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A new member logs in, rates a product 3 stars with a text, and the comment leads its list in details. */
	@Test
	public void commentListsInDetails() throws Exception {
		// Built before any login, this screen refuses to submit. It stays open after the "提交失败"
		// toast.
		ActivityComment comment = Robolectric.buildActivity(ActivityComment.class,
				new Intent().putExtra("product_id", "303")).setup().get();
		((EditText) comment.findViewById(R.id.et_content)).setText("未登录");
		comment.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());

		// `nextInt(899999999)` gives 0..899999998, so the suffix is always nine digits
		// (100000000..999999998) and the phone has 11.
		String phone = "13" + (100000000 + new Random().nextInt(899999999));
		// `member_sms.php` needs the `verification_code` from `product.php`. It then makes the
		// server print "SMS <phone> <code>", which `smsCode` waits for.
		String token = post("product.php", "action=verification_code&comm_id=1").getString("verification_code");
		post("member_sms.php", "type=0&phone=" + phone + "&verification_code=" + token);
		String form = "account=" + phone + "&captcha=" + smsCode(phone) + "&pwd=abc123&cpwd=abc123";
		assertEquals("1", post("register.php", form).getString("state"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) login.findViewById(R.id.edt_password)).setText("abc123");
		// The login finishes its screen on success. The comment screen opened earlier now submits,
		// so it reads the login at submit time.
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);

		String content = "很好喝" + phone;
		// The third star sets a rating of 3 before the text is typed.
		comment.findViewById(R.id.lv_star3).performClick();
		((EditText) comment.findViewById(R.id.et_content)).setText(content);
		comment.findViewById(R.id.btn_next).performClick();
		waitFor(comment::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		ActivityProductDetails details = details("303", "200").get();
		tapText(decor(details), "评价");
		// `lv_order_listview` is a container whose second child is the `ListView`. The tab's view
		// and then its adapter come later, so both are awaited.
		waitFor(() -> details.findViewById(R.id.lv_order_listview) != null);
		ListView list = (ListView) ((ViewGroup) details.findViewById(R.id.lv_order_listview)).getChildAt(1);
		waitFor(() -> list.getAdapter() != null);
		// Building row 0 straight from the adapter checks that the new comment leads the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(content, text(row, R.id.tv_content));
		// The name shows the first three and last four digits, e.g. 13812345678 becomes
		// 138****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(row, R.id.tv_name));
		// With 3 stars, star 3 and star 4 use different drawables, marking where the rating ends.
		assertEquals(R.drawable.sysiocn_2x03, star(row, R.id.lv_star3));
		assertEquals(R.drawable.sysiocn_2x02, star(row, R.id.lv_star4));
	}

	private static ActivityController<ActivityProductDetails> details(String id, String stock) {
		// An empty "info" extra is passed, so the details screen starts without product text.
		Intent intent = new Intent().putExtra("Id", id).putExtra("Kucun", stock).putExtra("info", "");
		return Robolectric.buildActivity(ActivityProductDetails.class, intent).setup();
	}

	/** Types the keyword and waits for a new result grid. */
	private static GridView search(Activity search, String keyword, Object old) throws Exception {
		((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
		GridView grid = search.findViewById(R.id.search_result);
		// Both checks are needed: a new adapter can exist before any cell has been laid out.
		waitFor(() -> grid.getAdapter() != old && grid.getChildCount() > 0);
		return grid;
	}

	/** Taps a grid cell (its own click, as a finger does) and starts the product dialog it asks for. */
	private static Activity openDialog(Activity search, GridView grid, String name) throws Exception {
		// The cell's own click, not the grid's item click, starts the dialog. `settle` lets that
		// start be recorded before `next` reads it.
		cell(grid, name).performClick();
		settle();
		return next(search);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		// This consumes the recorded intent. When nothing was started it returns null, and the
		// next line then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static View cell(GridView grid, String name) {
		// Only cells the grid has created are searched; a name not among them gives null.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(text(grid.getChildAt(i), R.id.tv_productName))) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	private static String count(View cell) {
		return text(cell, R.id.tv_percheshcount);
	}

	private static String inCart(String id) {
		// Returns the row's purchase quantity as stored, or null when the product has no row.
		for (Product p : LookUpDB.sql()) {
			if (p.getId().equals(id)) {
				return p.getPurchaseQuantity();
			}
		}
		return null;
	}

	private static int star(View row, int id) {
		// Gives the resource id the star's background drawable was created from, so drawables
		// compare as ids.
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Collects the texts of visible views in tree order, each followed by a newline. A hidden view
	 * drops its whole subtree.
	 */
	private static String allText(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** The server's own registration steps, straight over HTTP. */
	private static JSONObject post(String php, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/api/" + php).openConnection();
		// With output enabled, `HttpURLConnection` sends a POST when the body is written. A
		// non-2xx status makes `getInputStream` throw.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
