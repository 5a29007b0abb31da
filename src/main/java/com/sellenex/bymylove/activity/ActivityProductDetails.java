/*
 * Shows one product's details, which the launching intent passes in as extras, with two top tabs
 * that swap fragments in the frame layout and a cart badge showing the cart total. onCreate reads
 * the extras, binds the views, wires the clicks, selects the first tab and fills the badge from
 * ViewUtil.getproductcount. Adding to the cart rewrites this product's row in sql_shoppingcar, and
 * 300 ms later the handler broadcasts the badge count with action IWantToAddCar. Pausing sends the
 * same broadcast at once and finishes, and finish() hands the badge text back to the caller as the
 * result.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.LookUpDB;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.MyHandler;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityProductDetails extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout rrAllProduct;
	private RelativeLayout rrRecommendation;
	private TextView line1;
	private TextView line2;
	/**
	 * Order matters: index 0 is the all-product bar and index 1 the recommendation bar, matching
	 * the positions given to setTopBtnStatus and selFragment.
	 */
	private Integer[] barsId = { R.id.rr_all_product, R.id.rr_Recommendation };
	/**
	 * Filled by init() in barsId order; being static, it is replaced each time an instance runs
	 * init().
	 */
	private static List<RelativeLayout> listBars;
	private static final int ANIMATION_DURATION = 300;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private FrameLayout frameLayout;
	/**
	 * Upper bound checked by startAnimation; the calls shown only pass indices 0 and 1.
	 */
	private static final int TOP_BTN_NUMBER = 4;
	private VpSimpleFragment fragment1;
	private VpSimpleFragment2 fragment2;
	private RelativeLayout rrBottomLeft;
	private RelativeLayout rrBottomRight;
	/**
	 * Given to the first tab's fragment; initData overwrites it, with null if the extra is absent.
	 */
	private String info = "";
	private String Market_price;
	private String ProductName;
	private String ProductPrice;
	private String Standard;
	private String Kucun;
	private String Baozhiqi;
	private String ImageUrl;
	private String Purchase_limit;
	private String PurchaseQuantity;
	private TextView home_car;
	private ImageView home_car1;
	private String Id;
	private String Is_discount;
	private Activity context;
	private SqlHelper helper;
	private SQLiteDatabase db;
	private Intent intent;
	private String android_url;// 返回字段（内容）
	private String Title;// 标题
	private String Content;// 显示内容
	private String imageurl;// 图片地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		fm = getSupportFragmentManager();
		// initView must run before addListener, init and sql because they use the views it binds,
		// and init needs fm to commit the first fragment transaction.
		initData();
		initView();
		addListener();
		init();
		sql();
	}

	private void initData() {
		// Each field takes the extra of the same name; a missing extra leaves its field null.
		Intent intent = getIntent();
		Market_price = intent.getStringExtra("Market_price");
		ProductName = intent.getStringExtra("ProductName");
		ProductPrice = intent.getStringExtra("ProductPrice");
		Standard = intent.getStringExtra("Standard");
		Kucun = intent.getStringExtra("Kucun");
		info = intent.getStringExtra("info");
		Baozhiqi = intent.getStringExtra("Baozhiqi");
		ImageUrl = intent.getStringExtra("ImageUrl");
		Purchase_limit = intent.getStringExtra("Purchase_limit");
		PurchaseQuantity = intent.getStringExtra("PurchaseQuantity");
		Id = intent.getStringExtra("Id");
		Is_discount = intent.getStringExtra("Is_discount");
		android_url = intent.getStringExtra("android_url");
		Title = intent.getStringExtra("Title");
		Content = intent.getStringExtra("Content");
		imageurl = intent.getStringExtra("imageurl");
	}

	private void addListener() {
		findViewById(R.id.imgv_back).setOnClickListener(this);
		rrAllProduct.setOnClickListener(this);
		rrRecommendation.setOnClickListener(this);
		rrBottomRight.setOnClickListener(this);
		rrBottomLeft.setOnClickListener(this);
	}

	private void initView() {
		rrAllProduct = (RelativeLayout) findViewById(R.id.rr_all_product);
		rrRecommendation = (RelativeLayout) findViewById(R.id.rr_Recommendation);
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		home_car = (TextView) findViewById(R.id.home_car);
		home_car1 = (ImageView) findViewById(R.id.home_car1);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		rrBottomLeft = (RelativeLayout) findViewById(R.id.rr_bottom_left);
		rrBottomRight = (RelativeLayout) findViewById(R.id.rr_bottom_right);
		line1 = (TextView) findViewById(R.id.line1);
		// Bar 0 starts selected with its indicator shown, so the first setTopBtnStatus(0) finds
		// bar 0 already selected.
		line1.setVisibility(View.VISIBLE);
		rrAllProduct.setSelected(true);
		// context is set here, before init and sql use it.
		context = this;
	}

	private void init() {
		listBars = new ArrayList<RelativeLayout>();
		for (Integer barId : barsId) {
			listBars.add((RelativeLayout) findViewById(barId));
		}
		// Bar 0 is already selected, so this also runs selFragment(0), while startAnimation(0, 0)
		// returns without animating.
		setTopBtnStatus(0);
		selFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.rr_all_product:
			setTopBtnStatus(0);
			break;
		case R.id.rr_Recommendation:
			setTopBtnStatus(1);
			break;
		case R.id.rr_bottom_left:
			// Saves flag=3 through Futil, then closes, which also returns the badge count as the
			// result.
			Futil.saveValue(context, "flag", "3", 2);
			finish();
			break;
		case R.id.rr_bottom_right:
			// 加入购物车
			addProuct();
			break;
		}
	}

	public void selFragment(int id) {

		// A fresh transaction on each call: existing tab fragments are detached and a new instance
		// for the chosen tab is added, so a tab is rebuilt on every switch rather than reattached.
		ft = fm.beginTransaction();
		DeathFragment(ft);
		switch (id) {
		case 0:// 第一个Fragment
			fragment1 = new VpSimpleFragment(info, context);
			ft.add(R.id.frameLayout, fragment1);
			break;
		case 1:// 第二个
			fragment2 = new VpSimpleFragment2(Id, context);
			ft.add(R.id.frameLayout, fragment2);
			break;
		// Any other id commits a transaction that only detaches.
		default:
			break;
		}

		ft.commit();
	}

	public void DeathFragment(FragmentTransaction ft) {
		if (fragment1 != null) {
			ft.detach(fragment1);
		}
		if (fragment2 != null) {
			ft.detach(fragment2);
		}

	}

	private void sql() {

		// At zero both badge views are hidden, but the text is still set to 0 so addProuct can
		// parse it later.
		int count = ViewUtil.getproductcount(context);
		if (count == 0) {
			home_car.setVisibility(View.INVISIBLE);
			home_car1.setVisibility(View.INVISIBLE);
			home_car.setText(count + "");
		} else {
			home_car1.setVisibility(View.VISIBLE);
			home_car.setVisibility(View.VISIBLE);
			home_car.setText(count + "");
		}
	}

	/**
	 * Adds one unit: the badge (the cart's total) goes up by one, capped at 99, and this product's
	 * row gets its own number plus one, only if that does not exceed the stock in Kucun. Kucun must
	 * parse as an integer.
	 */
	private void addProuct() {
		// Example: a badge of 98 becomes 99, and a badge of 99 stays 99 while the row count still
		// rises.
		int n = Integer.parseInt(home_car.getText().toString());
		if (n < 99) {
			n++;
		}
		int own = 1;
		// own adds every stored quantity with this Id to the unit being added; e.g. a stored 2
		// with Kucun 3 gives own 3, which is accepted, and the next tap gives 4, which shows the
		// stock message.
		for (Product p : LookUpDB.sql()) {
			if (p.getId().equals(Id)) {
				own += Integer.parseInt(p.getPurchaseQuantity());
			}
		}
		if (own <= Integer.parseInt(Kucun)) {
			home_car1.setVisibility(View.VISIBLE);
			home_car.setVisibility(View.VISIBLE);
			home_car.setText(n + "");
			// The total own becomes the row's new number and replaces the old row.
			sql(own + "");
		} else {
			Futil.showMessage(context, "库存不足");
		}
	}

	/**
	 * Any existing row for Id is deleted, then a row with number change is inserted unless change
	 * is "0"; an empty change only deletes. Afterwards the reused broadcast intent gets the
	 * current badge text.
	 */
	public void sql(String change) {
		if (helper == null) {
			helper = new SqlHelper();
		}
		// The database is opened on each call and closed at the end.
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from sql_shoppingcar where id=?",
				new String[] { Id });
		if (!change.equals("")) {
			if (cursor.moveToNext()) { // 若存在
				db.delete("sql_shoppingcar", "id=?", new String[] { Id });
			}
			ContentValues values = new ContentValues();
			values.put("id", Id);
			values.put("name", ProductName);
			values.put("img", ImageUrl);
			values.put("price", ProductPrice);
			values.put("standard", Standard);
			values.put("isdiscount", Is_discount);
			values.put("repertory", Kucun);
			// change must parse as an integer here.
			values.put("number", Integer.parseInt(change));
			Log.d("TAG", change);
			if (change.equals("0")) {
			} else {
				db.insert("sql_shoppingcar", null, values);
			}

		} else {
			if (cursor.moveToNext()) { // 若存在
				db.delete("sql_shoppingcar", "id=?", new String[] { Id });
			}
		}
		if (intent == null) {
			intent = new Intent();
			intent.setAction("IWantToAddCar");
		}
		// The extra is refreshed on every call because the same intent object is reused.
		intent.putExtra("PurchaseQuantity", home_car.getText().toString());
		// The broadcast goes out ANIMATION_DURATION (300) ms later through the handler, which acts
		// only on what 0x1b7.
		mHandler.sendEmptyMessageDelayed(0x1b7, ANIMATION_DURATION);
		cursor.close();
		db.close();
	}

	/**
	 * 设置头部切换按钮状态
	 */
	private void setTopBtnStatus(int selectedPos) {
		// The first loop finds the bar that was selected, then switches the fragment and slides
		// the indicator from it to selectedPos; if no bar is selected, nothing switches. The
		// second loop leaves only selectedPos selected.
		for (int i = 0; i < listBars.size(); ++i) {
			boolean selected = listBars.get(i).isSelected();
			if (selected) {
				selFragment(selectedPos);
				startAnimation(i, selectedPos);
				break;
			}
		}
		for (int i = 0; i < listBars.size(); ++i) {
			if (i == selectedPos) {
				listBars.get(selectedPos).setSelected(true);
			} else {
				listBars.get(i).setSelected(false);
			}
		}
	}

	/**
	 * 作头部bar切换动画
	 */
	private void startAnimation(int lastIndex, int curIndex) {
		// Returns without animating when either index is out of range or both are equal.
		if (lastIndex >= 0 && lastIndex < TOP_BTN_NUMBER && curIndex >= 0
				&& curIndex < TOP_BTN_NUMBER && lastIndex != curIndex) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;

			// Each bar spans half the screen, so its centre is (index + 1) * half - half / 2; e.g.
			// a width of 1080 gives half 540 and centres 270 and 810.
			int position_one = screenW / 2;

			int fromX = (lastIndex + 1) * position_one - (position_one / 2);
			// Offsets are taken from the indicator's laid-out centre because TranslateAnimation
			// moves relative to the view's own position; e.g. right 540 and width 540 give origin
			// 270, so moving from bar 0 to bar 1 runs from 0 to 540, and setFillAfter keeps it
			// there.
			int OriginX = line1.getRight() - line1.getWidth() / 2;
			int toX = (curIndex + 1) * position_one - (position_one / 2);

			TranslateAnimation transAnim = new TranslateAnimation(fromX
					- OriginX, toX - OriginX, 0, 0);
			transAnim.setFillAfter(true);
			transAnim.setDuration(ANIMATION_DURATION);
			line1.startAnimation(transAnim);
		}
	}

	/**
	 * Reads the activity through mActivityReference and sends the shared intent only when that
	 * reference is not null.
	 */
	private MyHandler mHandler = new MyHandler(this) {
		public void handleMessage(Message msg) {
			Activity mActivity = mActivityReference.get();
			if (mActivity != null) {
				switch (msg.what) {
				case 0x1b7:
					context.sendBroadcast(intent);
					break;
				}
			}
		};
	};

	/**
	 * Leaving the screen always broadcasts the badge count and finishes the activity, which reports
	 * the count as result 0x1b6.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (intent == null) {
			intent = new Intent();
			intent.setAction("IWantToAddCar");
		}
		// Same intent and extra as in sql(String), but sent at once instead of through the
		// handler.
		intent.putExtra("PurchaseQuantity", home_car.getText().toString());
		context.sendBroadcast(intent);
		finish();
	}

	/** The result is set here, before finishing, since a result set after finish() is lost. */
	@Override
	public void finish() {
		Intent intent1 = new Intent();
		intent1.putExtra("PurchaseQuantity", home_car.getText().toString());
		context.setResult(0x1b6, intent1);
		super.finish();
	}

}
