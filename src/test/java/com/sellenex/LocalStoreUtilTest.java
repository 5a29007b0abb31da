/*
 * Checks, under Robolectric with native graphics, the app's local helpers: an old cart database
 * that must still be read after the app opens it, image download to a file and to sized bitmaps,
 * the ViewUtil dialog builders and list-height measuring, several list adapters, the phone and
 * sample-size rules, the Futil request helper and cache cleaning. Each test that uses a
 * shop.example URL calls the shared output() helper first. Results that arrive in the background
 * are awaited with waitFor and settle before any assertion. Beans are built from JSON by one Gson
 * instance, and rows and drawables are compared through the private text and is helpers.
 */
package com.sellenex;

import static com.sellenex.ShopServerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.easemob.chatuidemo.ui.MainActivity;
import com.google.gson.Gson;
import com.sellenex.buymylove.bean.*;
import com.sellenex.buymylove.sql.LookUpDB;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.*;
import com.sellenex.bymylove.adapter.*;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** Jobs 12-15 and the helpers' rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalStoreUtilTest {
	/**
	 * Base URL for test images; 101.png and c1.png are expected to load, while 999.png is expected
	 * to be missing, so the download returns false or null.
	 */
	private static final String IMG = "http://shop.example/img/";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Gson's fromJson parses leniently, so the unquoted keys and single-quoted values below are
	 * accepted; keys must match the bean field names.
	 */
	private final Gson gson = new Gson();

	@Test
	public void version1CartIsUpgradedAndCounted() throws Exception {
		// A version-1 database under the app's name whose cart table has no is_discount column;
		// the reads below show that its old rows survive once MainActivity opens it, and that they
		// come back with is_discount "0".
		SQLiteDatabase v1 = ctx.openOrCreateDatabase("SQL_gouwoai", 0, null);
		v1.execSQL("CREATE TABLE sql_shoppingcar (id text primary key ,name text,img text,price text,standard text,unit text,number Integer,repertory text,expiration_date text,isselect text)");
		v1.execSQL("INSERT INTO sql_shoppingcar VALUES ('101','苹果','u1','5.5','500g','斤',2,'10',NULL,'true'),"
				+ "('102','香蕉','u2','3','1kg','把',3,'8',NULL,'false')");
		v1.setVersion(1);
		v1.close();
		output();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The cart badge shows the summed number column, 2 + 3 = 5, not the row count of 2.
		assertEquals("5", MainActivity.home_car.getText().toString());
		List<String> rows = new ArrayList<>();
		// The join puts kucun (from repertory) before purchaseQuantity (from number), so row 101
		// reads ...|10|2|...; the text 'true'/'false' becomes the boolean, and unit and
		// expiration_date are not compared.
		for (Product p : LookUpDB.sql()) {
			rows.add(String.join("|", p.getId(), p.getProductName(), p.getImageUrl(), p.getProductPrice(), p.getStandard(),
					p.getKucun(), p.getPurchaseQuantity(), "" + p.isSelect(), p.getIs_discount()));
		}
		assertEquals(Arrays.asList("101|苹果|u1|5.5|500g|10|2|true|0", "102|香蕉|u2|3|1kg|8|3|false|0"), rows);
		// Emptying the table through a new SqlHelper must show up in both LookUpDB.sql() and the
		// badge count, so both read the same table.
		new SqlHelper().getWritableDatabase().delete("sql_shoppingcar", null, null);
		assertEquals(0, LookUpDB.sql().size());
		assertEquals(0, ViewUtil.getproductcount(ctx));
	}

	@Test
	public void downloadToFileAndToSizedBitmap() throws Exception {
		output();
		File file = new File(ctx.getCacheDir(), "101.png");
		// The file variant returns true and writes the bytes, and the image served for 101.png is
		// 64 pixels wide; a missing image returns false.
		assertTrue(DownloadImgUtils.downloadImgByUrl(IMG + "101.png", file));
		byte[] png = Files.readAllBytes(file.toPath());
		assertEquals(64, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		assertFalse(DownloadImgUtils.downloadImgByUrl(IMG + "999.png", new File(ctx.getCacheDir(), "999.png")));
		ImageView view = new ImageView(ctx);
		assertEquals(64, DownloadImgUtils.downloadImgByUrl(IMG + "101.png", view).getWidth()); // screen-sized
		// With explicit 16x16 layout params the bitmap is decoded to those bounds rather than to
		// the screen; a missing image gives null.
		view.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
		Bitmap small = DownloadImgUtils.downloadImgByUrl(IMG + "101.png", view);
		assertEquals("16x16", small.getWidth() + "x" + small.getHeight());
		assertNull(DownloadImgUtils.downloadImgByUrl(IMG + "999.png", view));

		// a picture whose metadata, which the bounds pass reads, is more than the stream holds when it is marked
		java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream(), photo = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, plain);
		byte[] text = ("Comment\0" + "x".repeat(20000)).getBytes(), bytes = plain.toByteArray();
		// A PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, hence
		// text.length + 12 bytes.
		java.nio.ByteBuffer chunk = java.nio.ByteBuffer.allocate(text.length + 12).putInt(text.length).put("tEXt".getBytes()).put(text);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		// The CRC covers the type and data only, so it starts after the length field at offset 4.
		crc.update(chunk.array(), 4, text.length + 4);
		photo.write(bytes, 0, 33); // signature and IHDR
		photo.write(chunk.putInt((int) crc.getValue()).array());
		// The text chunk goes right after IHDR, ahead of the image data, and the remaining bytes
		// are copied unchanged.
		photo.write(bytes, 33, bytes.length - 33);
		// Port 0 lets the system pick a free port; the handler sends 64 bytes, pauses, then sends
		// the rest, so an early read sees only the header and part of the text chunk.
		com.sun.net.httpserver.HttpServer local = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", ex -> {
			// The full length is declared up front, so the client keeps reading across the pause.
			ex.sendResponseHeaders(200, photo.size());
			ex.getResponseBody().write(photo.toByteArray(), 0, 64);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(300); // the rest arrives later, as over a real network
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(photo.toByteArray(), 64, photo.size() - 64);
			ex.close();
		});
		local.start();
		try {
			Bitmap b = DownloadImgUtils.downloadImgByUrl("http://127.0.0.1:" + local.getAddress().getPort() + "/p.png", new ImageView(ctx));
			// The full 300-pixel width is expected despite the split delivery and the large
			// metadata chunk read during the bounds pass.
			assertEquals(300, b.getWidth());
		} finally {
			// Stopping with delay 0 ends the server at once, also when the assertion fails.
			local.stop(0);
		}
	}

	@Test
	public void dialogsOpenWithTheirLayouts() throws Exception {
		output();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each builder is expected to show its dialog immediately; shown() takes the latest dialog
		// and looks for its title text.
		ViewUtil.initDialogshare(a);
		shown("分享");
		ViewUtil.initDialognoCoupon(a);
		shown("暂无可用优惠券");
		ViewUtil.initsexyDialog(a);
		shown("选择性别");
		ViewUtil.initinformationDialog(a);
		// The information dialog is 60% of the display width, truncated to int; for example, 480
		// on an 800-pixel display.
		int width = shown("提示信息").getWindow().getAttributes().width;
		assertEquals((int) (a.getWindowManager().getDefaultDisplay().getWidth() * 0.6), width);
		// Variants that take a Dialog show the instance passed in, which assertSame confirms.
		Dialog kept = new Dialog(a, R.style.dialog);
		ViewUtil.initDialogshare(a, kept);
		assertSame(kept, shown("正在加载..."));
		ViewUtil.initselectvillage(a, new Dialog(a, R.style.selectdialog));
		assertNotNull(shown("选择小区").findViewById(R.id.lv_village));
		// initDialog shows no text, so shown("") skips the text check, and the layout is checked
		// instead: the first child of its content holds a ProgressBar.
		ViewUtil.initDialog(a, new Dialog(a, R.style.dialog));
		ViewGroup content = shown("").findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);

		Product p = gson.fromJson("{productName:'苹果',productPrice:'5.5',standard:'500g',kucun:'10',baozhiqi:'7天',"
				+ "purchaseQuantity:'1',imageUrl:'" + IMG + "101.png'}", Product.class);
		TextView badge = new TextView(a);
		ViewUtil.initAdialog(a, Arrays.asList(p), 0, badge);
		Dialog d = shown("苹果");
		// Price 5.5, spec 500g, stock 10 and shelf life 7天, concatenated in id order.
		assertEquals("5.5500g107天", text(d.getWindow().getDecorView(), R.id.tv_price, R.id.tv_guige, R.id.tv_kucun, R.id.tv_baozhiqi));
		TextView count = d.findViewById(R.id.tv_percheshcount);
		// Starting at quantity 1, two reductions leave 0, not -1, so the count stops at zero.
		click(d, R.id.img_reduce, 2);
		assertEquals("0", count.getText().toString());
		// Three additions give 3, and the exit button closes the dialog and writes 3 to both the
		// badge and the product, read together as "33".
		click(d, R.id.img_add, 3);
		click(d, R.id.img_exit, 1);
		assertFalse(d.isShowing());
		assertEquals("33", badge.getText().toString() + p.getPurchaseQuantity());
		// Reopening starts from the saved 3; an addition followed by cancel leaves both values at
		// 3.
		ViewUtil.initAdialog(a, Arrays.asList(p), 0, badge);
		d = shown("苹果");
		click(d, R.id.img_add, 1);
		d.cancel(); // back: the edit is dropped
		assertEquals("33", badge.getText().toString() + p.getPurchaseQuantity());
	}

	@Test
	public void listHeightIsRowsPlusDividers() {
		ListView list = new ListView(ctx);
		// With no adapter, the height already in the layout params (7) is kept.
		list.setLayoutParams(new ViewGroup.LayoutParams(-1, 7));
		ViewUtil.setListViewHeightBasedOnChildren(list);
		assertEquals(7, list.getLayoutParams().height);
		list.setAdapter(new ArrayAdapter<String>(ctx, 0, Arrays.asList("a", "b", "c")) {
			public View getView(int i, View v, ViewGroup g) {
				TextView row = new TextView(ctx);
				row.setHeight(100);
				return row;
			}
		});
		// Three 100-pixel rows plus two 2-pixel dividers between them: 3 × 100 + 2 × 2 = 304, with
		// no divider counted after the last row.
		list.setDividerHeight(2);
		ViewUtil.setListViewHeightBasedOnChildren(list);
		assertEquals(304, list.getLayoutParams().height);
	}

	@Test
	public void unnamedAdaptersRenderTheirBeans() {
		ChatMessage[] msgs = gson.fromJson("[{is_reply:'N',name:'张三',content:'有货吗',post_time:'10:00'},"
				+ "{is_reply:'Y',name:'李四',user_name:'小店',reply_content:'马上送',reply_time:'11:05'}]", ChatMessage[].class);
		ChatMessageAdapter2 chat = new ChatMessageAdapter2(ctx, Arrays.asList(msgs));
		View row = chat.getView(0, null, null);
		assertEquals("张三有货吗10:00", text(row, R.id.message_uname, R.id.message_item_ucontent, R.id.message_item_sendtime));
		// is_reply 'N' hides the reply block; for 'Y' it is shown, with user_name as the shop name
		// plus the reply content and time.
		assertEquals(View.GONE, row.findViewById(R.id.message_item_linear).getVisibility());
		row = chat.getView(1, null, null);
		assertEquals("小店马上送11:05", text(row, R.id.message_shopname, R.id.message_item_repleycontent, R.id.message_item_test_repleytime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_linear).getVisibility());

		// select true gives bgrig; the second row is recycled from the first and must switch back
		// to bghui.
		CityAdapter cities = new CityAdapter(Arrays.asList(gson.fromJson("[{name:'北京',select:true},{name:'上海'}]", City[].class)), ctx);
		row = cities.getView(0, null, null);
		assertTrue(text(row, R.id.tv_cityname).equals("北京") && is(row.findViewById(R.id.lly_city).getBackground(), R.drawable.bgrig));
		row = cities.getView(1, row, null);
		assertTrue(text(row, R.id.tv_cityname).equals("上海") && is(row.findViewById(R.id.lly_city).getBackground(), R.drawable.bghui));

		// dengji holds a drawable resource id, which the row shows as its image.
		SignBean[] signs = gson.fromJson("[{phone:'13800000001',cishu:'7天',dengji:" + R.drawable.sysiocn_2x03 + "}]", SignBean[].class);
		row = new SignAdapter(Arrays.asList(signs), ctx).getView(0, null, null);
		assertEquals("138000000017天", text(row, R.id.sign_phone, R.id.sign_tianshu));
		assertTrue(is(((ImageView) row.findViewById(R.id.sign_dengji)).getDrawable(), R.drawable.sysiocn_2x03));

		TalkAdapter talk = new TalkAdapter(Arrays.asList(gson.fromJson("[{ismyself:true,content:'在吗'},{content:'在'}]", TalkInfo[].class)), ctx);
		row = null;
		for (int i = 0; i < 2; i++) {
			// Each pass reuses the previous row, so the second message must show gravity,
			// background and side images reset from the first.
			row = talk.getView(i, row, null);
			TextView bubble = row.findViewById(R.id.tv_talk);
			assertEquals(i == 0 ? "在吗" : "在", bubble.getText().toString());
			assertEquals(i == 0 ? Gravity.RIGHT : Gravity.LEFT, bubble.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
			assertTrue(is(bubble.getBackground(), i == 0 ? R.drawable.gwa_1x43 : R.drawable.gwa_1x42));
			String sides = row.findViewById(R.id.img_left).getVisibility() + "," + row.findViewById(R.id.img_right).getVisibility();
			// VISIBLE is 0 and INVISIBLE is 4, so an own message reads "4,0" (left slot hidden,
			// right shown) and another's reads "0,4".
			assertEquals(i == 0 ? View.INVISIBLE + ",0" : "0," + View.INVISIBLE, sides);
		}
	}

	@Test
	public void couponStatesAndOnlyUsableOnesPicked() {
		Coupon[] coupons = gson.fromJson("[{status:'1'},{status:'2'},{status:'3'}]", Coupon[].class);
		List<Integer> picked = new ArrayList<>();
		CouponAdapter adapter = new CouponAdapter(Arrays.asList(coupons), ctx, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// what × 10 + arg1 folds both message fields into one list entry.
				picked.add(m.what * 10 + m.arg1);
			}
		});
		View row = null;
		for (int i = 0; i < 3; i++) {
			row = adapter.getView(i, row, null); // each row recycles the one before
			ImageView state = row.findViewById(R.id.lv_state);
			// Status 1 gets gwa_1x71 and no state icon; statuses 2 and 3 get gwa_1x70 with the
			// icon shown, which is ysygwa_2x72 only for status 2.
			assertTrue(is(row.findViewById(R.id.lly_coupon).getBackground(), i == 0 ? R.drawable.gwa_1x71 : R.drawable.gwa_1x70));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, state.getVisibility());
			assertEquals(i == 1, is(state.getDrawable(), R.drawable.ysygwa_2x72));
			row.findViewById(R.id.lly_coupon).performClick();
			// Idling the main looper delivers any message posted by the click before the next row
			// is built.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// All three rows are clicked, but exactly one message arrives.
		assertEquals(Arrays.asList(-7880), picked);
	}

	@Test
	public void recycledCommentRowShowsOnlyItsOwnStars() {
		CommBean[] comments = gson.fromJson("[{star:'5'},{star:'2'}]", CommBean[].class);
		XianCommentAdapter adapter = new XianCommentAdapter(ctx, Arrays.asList(comments));
		// A row first bound to a 5-star comment is rebound to a 2-star one; star 2 must show
		// sysiocn_2x03 and star 3 sysiocn_2x02, so stars from the earlier binding do not carry
		// over.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertTrue(is(row.findViewById(R.id.lv_star2).getBackground(), R.drawable.sysiocn_2x03));
		assertTrue(is(row.findViewById(R.id.lv_star3).getBackground(), R.drawable.sysiocn_2x02));
	}

	@Test
	public void villageRowShowsOnlyItsOwnLogo() throws Exception {
		output();
		Village[] villages = gson.fromJson("[{name:'阳光花园',address:'幸福路1号',distance:'1.2',business_hours:'8:00-22:00',img_logo:'"
				+ IMG + "c1.png'},{distance:'3km',img_logo:'" + IMG + "c404.png'}]", Village[].class);
		VillageAdapter adapter = new VillageAdapter(Arrays.asList(villages), ctx);
		View row = adapter.getView(0, null, null);
		// The address gets a prefix, and a bare distance gets km appended: '1.2' becomes 1.2km,
		// while '3km' is left as it is.
		assertEquals("阳光花园地址：幸福路1号1.2km8:00-22:00", text(row, R.id.tv_villagename, R.id.address, R.id.tv_distance, R.id.business_hours));
		// A fresh row for position 0 is reused at once for the second village, whose logo URL is
		// c404.png.
		View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("3km", text(recycled, R.id.tv_distance));
		ImageView logo = row.findViewById(R.id.img_logo);
		// The test waits for the first row's logo, then lets pending work finish; the reused view
		// must end with no drawable, so the c1.png load started for it does not land after
		// rebinding.
		waitFor(() -> logo.getDrawable() != null);
		settle();
		assertNull(((ImageView) recycled.findViewById(R.id.img_logo)).getDrawable());
	}

	@Test
	public void phoneCheckAndSampleSizeRules() {
		// An 11-digit number starting with 1 passes; the rejections cover null, empty, 10 and 12
		// digits, a leading 2 and a letter.
		assertTrue(StringUtil.checkPhoneNum("13812345678"));
		for (String bad : new String[] { null, "", "1381234567", "138123456789", "23812345678", "1381234567a" }) {
			assertFalse(bad, StringUtil.checkPhoneNum(bad));
		}
		// For an 800 × 600 source, an equal request gives 1 and half each side gives 2; 200 × 100
		// (a quarter of the width, a sixth of the height) gives 4, and 100 × 400, taller than half
		// the source height, gives 1.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 800;
		o.outHeight = 600;
		assertEquals(1, ImageSizeUtil.caculateInSampleSize(o, 800, 600));
		assertEquals(2, ImageSizeUtil.caculateInSampleSize(o, 400, 300));
		assertEquals(4, ImageSizeUtil.caculateInSampleSize(o, 200, 100));
		assertEquals(1, ImageSizeUtil.caculateInSampleSize(o, 100, 400));
	}

	@Test
	public void xutilsHandsOnlyJsonReplies() throws Exception {
		output();
		List<Object[]> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(new Object[] { m.what, m.obj });
			}
		};
		// The document request uses what code 2 and the version query code 1.
		Futil.xutils("http://shop.example/api/docx.php", new HashMap<>(Map.of("type", "getdoc", "file", "protocol")), handler, 2);
		Futil.xutils("http://shop.example/api/member.php", new HashMap<>(Map.of("action", "version")), handler, 1);
		waitFor(() -> !got.isEmpty());
		// After the first message arrives, settle gives the other request time to report, so the
		// size check shows that it never does.
		settle();
		assertEquals(1, got.size());
		JSONObject reply = (JSONObject) got.get(0)[1];
		// The single reply is the version query's: what 1, state 1 and android 1.0.1, delivered as
		// a parsed JSONObject.
		assertEquals("1 1 1.0.1", got.get(0)[0] + " " + reply.getString("state") + " " + reply.getJSONObject("return_data").getString("android"));
	}

	@Test
	public void cacheSizeAndClear() throws Exception {
		File sub = new File(ctx.getCacheDir(), "img");
		sub.mkdirs();
		// 10240 bytes in a subfolder of the internal cache plus 2560 in the external cache make
		// 12800 / 1024 = 12.5KB, so both folders and nested files are counted.
		Files.write(new File(sub, "a").toPath(), new byte[10240]);
		Files.write(new File(ctx.getExternalCacheDir(), "b").toPath(), new byte[2560]);
		assertEquals("12.5KB", DataCleanManager.getTotalCacheSize(ctx));
		DataCleanManager.clearAllCache(ctx);
		// After clearing, the size reads 0.0Byte; the cache folder itself remains, while its
		// subfolder is removed.
		assertEquals("0.0Byte", DataCleanManager.getTotalCacheSize(ctx));
		assertTrue(ctx.getCacheDir().isDirectory() && !sub.exists());
	}

	private static Dialog shown(String text) {
		// Uses the latest dialog Robolectric saw, which must still be showing; an empty text skips
		// the search.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(text.isEmpty() || findByText(d.getWindow().getDecorView(), text) != null);
		return d;
	}

	private static void click(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++) {
			d.findViewById(id).performClick();
		}
	}

	/**
	 * Concatenates the TextView texts in the given id order, so one string checks several fields.
	 */
	private static String text(View row, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) row.findViewById(id)).getText());
		}
		return s.toString();
	}

	private boolean is(Drawable d, int id) {
		// Drawables loaded from the same resource share a ConstantState, so comparing the states
		// tells which resource was set; a null drawable never matches.
		return d != null && d.getConstantState() == ctx.getDrawable(id).getConstantState();
	}
}
