/*
 * Runs the checkout screen for the items selected in the local shopping-cart table. sql() reads
 * the sql_shoppingcar rows, totals the selected ones, applies the shop-wide discount and adds the
 * delivery fee, and initdata() lists those items. The user then picks an address, coupon, payment
 * method and delivery time. Those choices are kept in fields that Xutils() reads to build the
 * submit request. Network replies come back through handler, keyed by message code: -19 for
 * submit, -27 for the default address and -124 for a local time error. A successful submit empties
 * the cart table and opens either the payment screen or the order detail screen.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;
import com.xutlstools.httptools.LoadNetImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the main rows, and onClick dispatches on view id. Dialog
 * buttons use their own anonymous listeners.
 */
public class ConfirmOrderActivity extends Activity implements OnClickListener {
	private TextView tv_selectAd, tv_coupon, tv_totalprice_discount,
			tv_totalprice, tv_totalprice1, tv_dilieverdata, tv_actualHandingover,
			tv_payment, tv_name, tv_phonenumber, tv_adress, tv_conpun,
			tv_noadress,tv_tijiao;
	private ImageView imageView3,lv_location,lv_locationxiao;
	private EditText edt_beizhu;
	private RelativeLayout rrl_orderspinner, rrl_coupon, mRelative_discount,
			rrl_Deliverytime, rrl_payment, lly_selectrecievead,mRelativeLayout6;
	private Context context;
	/**
	 * Is true while the product list is collapsed. Each click on rrl_orderspinner flips it along
	 * with the list's visibility and the arrow icon.
	 */
	private boolean isYincang = false;
	private LinearLayout lly_order;
	private RelativeLayout rrl_back;
	private WheelView wvday, wvshangwu, wvhour, wvfenzhong;
	/**
	 * Rebuilt every time initDialog opens, so its length follows the current month's day count
	 * plus 16.
	 */
	private static String[] DAYS;
	String data = "立即送达";
	private SqlHelper helper;
	private SQLiteDatabase db;
	/**
	 * productlist holds every cart row. submitlist is the selected subset, built in initdata and
	 * joined into the request by Xutils.
	 */
	private List<Product> productlist,submitlist;
	/**
	 * send_fee arrives as a string extra and is parsed as a float wherever prices are computed.
	 * is_payment and is_cash are "0"/"1" style flags from preferences that decide which payment
	 * options exist.
	 */
	private String send_fee, is_payment, is_cash;
	private String addr, merchant_id;
	/**
	 * Holds the subtotal of the selected items. When the shop discount applies, sql() reduces it,
	 * and the coupon threshold check later compares against that reduced value.
	 */
	private float all_price;
	private int totalproduct;
	private HashMap<String, String> map;
	private Dialog Adialogexit;
	/**
	 * pay_way is "1" for online payment and "2" for cash on delivery. coupon_id stays "" until a
	 * coupon is accepted, and while it is empty no ticket_id is sent.
	 */
	private String pay_way, coupon_id = "", limit_sum,community_id;
	/**
	 * Set only when a coupon is accepted. It is recomputed from all_price each time, so a second
	 * coupon replaces the first instead of adding to it.
	 */
	private float acturely_price;
	/**
	 * Request code for the address manager. The coupon screen uses 1 and the add-address screen
	 * uses 434.
	 */
	private int REQUEST_ADRESS = 10;
	/**
	 * id is the chosen address id and is sent as addr_id. It stays "0" until an address arrives
	 * from the default-address reply or from the address manager.
	 */
	private String id = "0", products = "", nums = "";
	/**
	 * Becomes true when any selected item has is_discount "1". In that case the shop discount is
	 * skipped and the coupon rows are left hidden.
	 */
	private Boolean mIsAlldiscount=false;
	/**
	 * The shop discount amount as a two-decimal string, sent as discount_money. It stays "0" when
	 * no discount applies.
	 */
	private String mDiscountMoeny="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmorder);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		Intent intent = getIntent();
		// The launching intent must carry a send_fee extra that parses as a float. getExtras()
		// returns null when the intent has no extras at all.
		send_fee = intent.getExtras().getString("send_fee");
		is_payment = SharedPreUtils.getString("is_payment", context);
		is_cash = SharedPreUtils.getString("is_cash", context);
		// init() has to run before initdata(), because sql() writes prices into views that init()
		// looks up. It also reads is_payment and is_cash, which are loaded just above.
		init();
		initdata();
		setlistener();
		// Requests the default address. The reply is handled by the -27 branch of handler.
		xutilsgetdefault();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the delivery-fee label to the raw send_fee string, for example "￥3".
		tv_totalprice1.setText("￥" + send_fee);
		// Read on every resume, so it holds the current merchant before Xutils can put it into the
		// request.
		merchant_id = SharedPreUtils.getString("merchant_id", context);
	}

	private void initdata() {
		LayoutInflater.from(context).inflate(
				R.layout.orderproduct, null);
		// sql() fills productlist and computes all price labels before the item rows are built.
		sql();
		submitlist=new ArrayList<Product>();
		for (int i = 0; i < productlist.size(); i++) {
			// Only selected rows are both queued for submission and shown. Each one inflates its
			// own row view, which is appended to lly_order in cart order.
			if (productlist.get(i).isSelect()) {
				//勾选的商品
				submitlist.add(productlist.get(i));
			View view1 = LayoutInflater.from(context).inflate(
					R.layout.orderproduct, null);
			TextView tv_Name = (TextView) view1.findViewById(R.id.tv_Name);
			LoadNetImageView img_product = (LoadNetImageView) view1
					.findViewById(R.id.img_product);
			img_product.setImageUrl(context, productlist.get(i)
					.getImageUrl());

			TextView tv_percheshcount = (TextView) view1
					.findViewById(R.id.tv_percheshcount);
			tv_percheshcount.setText("X  "
					+ productlist.get(i).getPurchaseQuantity());
			TextView tv_productprice = (TextView) view1
					.findViewById(R.id.tv_productprice);
			tv_productprice.setText("￥"
					+ productlist.get(i).getProductPrice());
			tv_Name.setText(productlist.get(i).getProductName());
			lly_order.addView(view1);
			}
		}
	}

	private void init() {
		context = this;
		rrl_orderspinner = (RelativeLayout) findViewById(R.id.rrl_orderspinner);
		mRelative_discount = (RelativeLayout) findViewById(R.id.RelativeLayout_discount);
		mRelativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
		tv_totalprice_discount = (TextView) findViewById(R.id.tv_totalprice_discount);
		tv_noadress = (TextView) findViewById(R.id.tv_noadress);
		lv_location = (ImageView) findViewById(R.id.lv_location);
		lv_locationxiao = (ImageView) findViewById(R.id.lv_locationxiao);
		tv_tijiao.setOnClickListener(this);
		rrl_back = (RelativeLayout) findViewById(R.id.imgv_back);
		lly_order = (LinearLayout) findViewById(R.id.lly_order);
		rrl_coupon = (RelativeLayout) findViewById(R.id.rrl_coupon);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		rrl_Deliverytime = (RelativeLayout) findViewById(R.id.rrl_Deliverytime);
		rrl_payment = (RelativeLayout) findViewById(R.id.rrl_payment);
		tv_dilieverdata = (TextView) findViewById(R.id.tv_dilieverdata);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		lly_selectrecievead = (RelativeLayout) findViewById(R.id.lly_selectrecievead);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		tv_selectAd = (TextView) findViewById(R.id.tv_selectAd);
		edt_beizhu = (EditText) findViewById(R.id.edt_beizhu);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_actualHandingover = (TextView) findViewById(R.id.tv_actualHandingover);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_totalprice1 = (TextView) findViewById(R.id.tv_totalprice1);
		tv_conpun = (TextView) findViewById(R.id.tv_conpun);
		rrl_payment.setOnClickListener(this);
		tv_noadress.setText("您当前还没有收货地址，赶快添加吧！");
		// The coupon row stays disabled unless the shop's is_favour preference is exactly "1".
		if (!SharedPreUtils.getString("is_favour", context).equals("1")) {
			tv_coupon.setText("该店不支持使用优惠卷");
			tv_conpun.setText("该店不支持使用优惠卷");
			rrl_coupon.setEnabled(false);
		}
		// Sets the default payment method. is_payment "0" with is_cash "0" gives online ("1").
		// is_payment "0" with any other is_cash gives cash on delivery ("2"). Any other is_payment
		// gives online.
		if (is_payment.equals("0")) {
			if (is_cash.equals("0") && is_payment.equals("0")) {
				tv_payment.setText("在线支付");
				pay_way = "1";
			} else {
				tv_payment.setText("货到付款");
				pay_way = "2";
			}
		} else {
			tv_payment.setText("在线支付");
			pay_way = "1";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address manager returns its fields in a bundle under "adress". The id, addr and
		// community_id it sets are the values used when the order is submitted and checked.
		if (requestCode == REQUEST_ADRESS && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("adress");
			id = bundle.getString("id");
			String name = bundle.getString("name");
			String phone = bundle.getString("phone");
			String privince = bundle.getString("privince");
			String city = bundle.getString("city");
			String country = bundle.getString("country");
			addr = bundle.getString("addr");
			community_id = bundle.getString("community_id");
			String village = bundle.getString("village");
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(name);
			tv_phonenumber.setVisibility(View.VISIBLE);
			tv_phonenumber.setText(phone);
			tv_adress.setVisibility(View.VISIBLE);
			// The address parts are joined with no separators.
			tv_adress.setText(privince + city + country + village + addr);
			tv_selectAd.setVisibility(View.INVISIBLE);
		} else if (requestCode == 1 && resultCode == 1) {
			String mount = data.getStringExtra("mount");
			limit_sum = data.getStringExtra("limit_sum");
			DecimalFormat dcf2 = new DecimalFormat("0.00");
			// The coupon applies only when limit_sum is less than or equal to the current
			// subtotal. For example, with all_price 50.00, limit_sum 30, mount 5 and send_fee 3,
			// the actual price becomes 50.00 - 5 + 3 = 48.00.
			if (Double.parseDouble(limit_sum) < all_price
					|| Double.parseDouble(limit_sum) == all_price) {
				float parsesend = Float.parseFloat(send_fee);
				float parsemount = Float.parseFloat(mount);
				// Rounds the subtotal to two decimals by formatting it and parsing it back, which
				// keeps float noise out of the result.
				float parseprice = Float.parseFloat(dcf2.format(all_price));
				acturely_price = parseprice - parsemount + parsesend;
				// The clamp runs after the delivery fee is added. For example, a subtotal of 2
				// with a coupon of 10 and a fee of 3 gives -5, which is shown as 0.00.
				if (acturely_price <= 0) {
					acturely_price = 0;
				}
				tv_actualHandingover.setText("￥"
						+ dcf2.format(acturely_price));
				coupon_id = data.getStringExtra("id");
				tv_coupon.setText("-￥" + mount);
				tv_conpun.setText("-￥" + mount);
			} else {
				DecimalFormat dcf =new DecimalFormat("0.00");
				Futil.showMessage(
						context,
						"亲，还差"
								+ (dcf.format((Double
										.parseDouble(limit_sum) - all_price)))
								+ "就可以使用了哦");
			}
		} else if (requestCode == 434) {
			xutilsgetdefault();
		}
	}

	private void setlistener() {
		rrl_back.setOnClickListener(this);
		rrl_orderspinner.setOnClickListener(this);
		rrl_coupon.setOnClickListener(this);
		rrl_Deliverytime.setOnClickListener(this);
		lly_selectrecievead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			ConfirmOrderActivity.this.finish();
			break;
		case R.id.lly_selectrecievead:
			// tv_noadress is visible only in the no-address state set by the -27 reply. In that
			// state the add-address screen opens. Otherwise the address manager opens in select
			// mode.
			if (tv_noadress.isShown()) {
				Intent intent = new Intent(context,
						AddAdressActivity.class);
				startActivityForResult(intent, 434);
			} else {
				Intent intent_adressmanger = new Intent(context,
						AdressmangerActivity.class);
				intent_adressmanger.putExtra("where", "select");
				startActivityForResult(intent_adressmanger, REQUEST_ADRESS);

			}
			break;
		case R.id.rrl_Deliverytime:
			initDialog(context);
			break;
		case R.id.rrl_coupon:
			Intent intent_coupon = new Intent(context, CouponActivity.class);
			intent_coupon.putExtra("flag", "select");
			startActivityForResult(intent_coupon, 1);
			break;
		case R.id.rrl_payment:
			// 对话框
			Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
			initselectvillage(context, Adialogexit);
			break;
		case R.id.rrl_orderspinner:
			if (isYincang) {
				lly_order.setVisibility(View.VISIBLE);
				imageView3.setImageResource(R.drawable.gwa_1x49);
				isYincang = false;
			} else {
				lly_order.setVisibility(View.GONE);
				imageView3.setImageResource(R.drawable.gwa_1x32);
				isYincang = true;
			}
			break;
		// Compares the address's community with the stored one. When they match, the order is
		// submitted directly. When community_id is empty or different, a confirmation dialog shows
		// addr, and its confirm button also calls Xutils.
		case R.id.tv_tijiao:
			//如果当前购物车里面的商品的社区ID和当前选择的收货地址里面的社区是否一致
			//如果一致则正常下单
			if(!TextUtils.isEmpty(community_id)
					&& community_id.equals(Futil.getValue(context, "id",2).toString())){
				//正常下单
				Xutils();
			}else{
				Dialog Adialog = new Dialog(context, R.style.selectdialog);
				initselectaddress(context, Adialog);
			}
			break;
		default:
			break;
		}
	}

	// 处理网络请求结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the thread that created the handler. msg.what selects the reply type, and
		// msg.obj holds a JSONObject for -19 and -27 or a String for -124.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -19) {
				// Adialogexit is the progress dialog that Xutils shows after posting the request.
				Adialogexit.dismiss();
				JSONObject object = (JSONObject) msg.obj;
				try {
					// On state "1", the whole sql_shoppingcar table is emptied, including
					// unselected rows, before the screen moves on.
					if (object.getString("state").equals("1")) {
						tv_tijiao.setEnabled(true);
						Futil.showMessage(context, "提交成功");
						// 这里跳转到支付界面
						try {

							helper = new SqlHelper();
							db = helper.getReadableDatabase();
							db.delete("sql_shoppingcar", null, null);
							db.close();
							object.getString("return_data");
							JSONObject jsonObject = object
									.getJSONObject("return_data");
							String pay_type = jsonObject.getString("pay_type");
							String order_id = jsonObject.getString("order_id");
							// Online orders go to the payment screen along with the displayed
							// actual amount, whose text includes the "￥" prefix. Cash-on-delivery
							// orders go to the order detail screen. Any other pay_type leaves this
							// screen open.
							if (pay_type.equals("1")) {// 1是在线支付，2是货到付款
								Intent intent = new Intent(context,
										PayActivity.class);
								intent.putExtra("orderid", order_id);
								intent.putExtra("oder_money",
										tv_actualHandingover.getText()
												.toString());
								startActivity(intent);
								finish();
							} else if (pay_type.equals("2")) {
								Intent intent = new Intent(context,
										OrderdetailActivity.class);
								intent.putExtra("id", order_id);
								startActivity(intent);
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// A failed submit re-enables the button and shows the server's return_data
						// text as the message.
						tv_tijiao.setEnabled(true);
						Futil.showMessage(context,
								object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==-27){
				JSONObject obj=(JSONObject)msg.obj;
				try {
					if(obj.get("state").equals("1")){
						JSONObject object = obj.getJSONObject("return_data");
						JSONObject defaultadress = object.getJSONObject("address");
						id= defaultadress.getString("id");
						String phone=defaultadress.getString("phone");
						String name=defaultadress.getString("name");
						defaultadress.getString("province");
						String city = defaultadress.getString("city");
						String county = defaultadress.getString("county");
						addr=defaultadress.getString("addr");
						community_id=defaultadress.getString("community_id");
						tv_name.setVisibility(View.VISIBLE);
						tv_name.setText(name);
						tv_phonenumber.setVisibility(View.VISIBLE);
						lv_locationxiao.setVisibility(View.VISIBLE);
						tv_phonenumber.setText(phone);
						tv_adress.setVisibility(View.VISIBLE);
						// Only the city, county and street are shown here. The province value is
						// read but not displayed.
						tv_adress.setText(city+"     "+county+""+addr);
						tv_selectAd.setVisibility(View.INVISIBLE);
						lv_location.setVisibility(View.GONE);
						tv_noadress.setVisibility(View.GONE);

					}else{
						tv_name.setVisibility(View.INVISIBLE);
						tv_phonenumber.setVisibility(View.INVISIBLE);
						tv_adress.setVisibility(View.INVISIBLE);
						lv_locationxiao.setVisibility(View.GONE);
						tv_selectAd.setVisibility(View.VISIBLE);
						lv_location.setVisibility(View.VISIBLE);
						tv_noadress.setVisibility(View.VISIBLE);
						tv_noadress.setText("您当前还没有收货地址，赶快添加吧！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (msg.what ==-124) {
				String mTime=(String) msg.obj;
				Futil.showMessage(context, mTime);
			}
		};
	};

	private void Xutils() {
		// Each submit builds a fresh map. AddHashMap fills in the shared request fields before the
		// order fields are added.
		map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "submit");
		map.put("pay_types", pay_way);
		map.put("send_fee", send_fee);
		map.put("merchant_id", merchant_id);
		// The community sent to the server comes from the stored value, not from the selected
		// address.
		map.put("community_id", Futil.getValue(context, "id",2).toString());
		products = "";
		nums = "";
		// Joins ids and quantities in the same order, so the k-th quantity belongs to the k-th
		// product. For example, items 5, 8 and 9 with quantities 1, 2 and 1 give "5,8,9" and
		// "1,2,1". An empty submitlist skips the loop and leaves both strings "".
		for (int i = 0; i < submitlist.size(); i++) {
			if (submitlist.size() == 0) {
				Futil.showMessage(context, "请选择购买的商品后提交 ");
			} else if (submitlist.size() == 1) {
				products = submitlist.get(0).getId();
				nums = submitlist.get(0).getPurchaseQuantity();
			} else {
				if (i == submitlist.size() - 1) {
					products += submitlist.get(i).getId();
					nums += submitlist.get(i).getPurchaseQuantity();
				} else {
					products += submitlist.get(i).getId() + ",";
					nums += submitlist.get(i).getPurchaseQuantity() + ",";
				}
			}
		}
		map.put("products", products);// 商品id集合
		map.put("nums", nums);// 商品对应数量集合
		map.put("addr_id", id);
		//减价的钱数
		map.put("discount_money", mDiscountMoeny);
		// 如果没有优惠券，就不用传ticket_id，如果有优惠券就把id传进来
		if (!coupon_id.equals("")) {
			map.put("ticket_id", coupon_id);
		}
		// The placeholder text is the same string the time dialog's cancel button writes. If the
		// label still shows it, nothing is sent, and no progress dialog is shown.
		if (tv_dilieverdata.getText().toString().equals("请选择送达时间")) {
			Futil.showMessage(context, "请选择送达时间");
			return;
		} else {
			map.put("time", tv_dilieverdata.getText().toString());// 时间
			map.put("remark", edt_beizhu.getText().toString());// 备注
			Log.e("提交内容", map.toString());
			Futil.xutils("https://shop.example/api/order.php", map, handler, -19);
		}
		// The progress dialog is created once and reused on later submits. The -19 handler
		// dismisses it.
		if (Adialogexit == null) {
			Adialogexit = new Dialog(context, R.style.dialog);
		}
		ViewUtil.initDialogshare(context, Adialogexit);
		// The submit button stays disabled after posting until the -19 handler has the reply.
		tv_tijiao.setEnabled(false);
	}

	// 选择支付方式的dialog
	@SuppressLint("InflateParams")
	public void initselectvillage(Context context, final Dialog Adialogexit) {
		// Creates the payment-method chooser with two options. Each option sets pay_way, updates
		// tv_payment and dismisses the dialog.
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		/* 将布局设置给Window */
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialoglistview, null);
		Adialogexit.setContentView(view);
		final TextView cash_payment = (TextView) view
				.findViewById(R.id.cash_payment);
		final TextView line_payment = (TextView) view
				.findViewById(R.id.line_payment);

		// The online option is hidden only when is_payment is "0" and is_cash is not "0". The cash
		// option is hidden when is_cash is "0". For example, is_payment "0" with is_cash "1" shows
		// only the cash option.
		if (is_payment.equals("0")) {
			if (is_payment.equals("0") && is_cash.equals("0")) {
				line_payment.setVisibility(View.VISIBLE);
			} else {
				line_payment.setVisibility(View.GONE);

			}

		} else {
			line_payment.setVisibility(View.VISIBLE);
		}
		if (is_cash.equals("0")) {
			cash_payment.setVisibility(View.GONE);
		} else {
			cash_payment.setVisibility(View.VISIBLE);
		}

		cash_payment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads is_cash again from preferences instead of using the field. Any value other
				// than "1" falls back to online payment and tells the user cash is not supported.
				if (SharedPreUtils.getString("is_cash", context).equals("1")) {
					tv_payment.setText("货到付款");
					pay_way = "2";
					Adialogexit.dismiss();
				} else {
					tv_payment.setText("在线支付");
					pay_way = "1";
					Adialogexit.dismiss();
					Futil.showMessage(context, "本店不支持货到付款");
				}
			}

		});

		line_payment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_payment.setText("在线支付");
				pay_way = "1";
				Adialogexit.dismiss();

			}

		});

		/*
		 * 将对话框的大小按屏幕大小的百分比设置
		 */
		WindowManager.LayoutParams params = Adialogexit.getWindow()
				.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 70% of the display width, and height wraps the content.
		params.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	// 配送时间选择
	@SuppressLint("InflateParams")
	public void initDialog(Context context) {
		// Creates a four-wheel chooser for day, half-day, hour and minute, preselected to about 30
		// minutes from now. On confirm, the choice is written to tv_dilieverdata as
		// "year-month-day  hour:minute".
		final Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.wheel_view, null);
		wvday = (WheelView) view.findViewById(R.id.wheel_view_wvday);
		wvshangwu = (WheelView) view.findViewById(R.id.wheel_view_wvshangwu);
		wvhour = (WheelView) view.findViewById(R.id.wheel_view_wvhour);
		wvfenzhong = (WheelView) view.findViewById(R.id.wheel_view_wvfenzhong);
		wvday.setVisibleItems(5);
		wvshangwu.setVisibleItems(5);
		wvhour.setVisibleItems(5);
		wvfenzhong.setVisibleItems(5);
		Calendar c = Calendar.getInstance();
		int t = 0;
		int p2 = 0;
		// Today's day of month is used to relabel its DAYS entry and to preselect it through q.
		int day = c.get(Calendar.DATE);
		int mMonth = c.get(Calendar.MONTH) + 1;
		String Month = String.valueOf(mMonth);
		int q = 0;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int dayss = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAYS has dayss + 16 entries. Index 0 is blank, 1..dayss are the days of this month,
		// and dayss+1..dayss+15 are the first 15 days of next month (January after December). In a
		// 30-day month that is 46 entries, and index 31 reads as day 1 of next month.
		DAYS = new String[dayss + 16];
		String[] WUSHI = new String[] { "上午", "下午" };
		DAYS[0] = " ";
		for (int i = 1; i <= dayss + 15; i++) {
			if (i <= dayss) {
				DAYS[i] = Month + "月" + String.valueOf(i) + "日";
			} else {
				DAYS[i] = String.valueOf(mMonth % 12 + 1) + "月"
						+ String.valueOf(i - dayss) + "日";
			}
			// Only the display label changes to today's text. dates[] still holds the real date
			// string for that index.
			if (i == day) {
				DAYS[i] = "今天";
				q = i;
			}
		}
		// dates runs parallel to DAYS by index and holds "year-month-day" strings for submission.
		// dates[0] is never filled: the blank first entry has no date and is refused on confirm.
		final String[] dates = new String[dayss + 16];
		int year = c.get(Calendar.YEAR);
		for (int i = 1; i <= dayss + 15; i++) {
			if (i <= dayss) {
				dates[i] = year + "-" + String.valueOf(mMonth) + "-"
						+ String.valueOf(i);
			} else {
				dates[i] = (mMonth == 12 ? year + 1 : year) + "-" + String.valueOf(mMonth % 12 + 1) + "-"
						+ String.valueOf(i - dayss);
			}
		}
		wvday.setViewAdapter(new ArrayWheelAdapter<String>(context, DAYS));
		wvday.setCurrentItem(q);
		// MINUTE lists all 60 minutes rotated so that index 0 is 30 minutes after now. If minute
		// is 10, it holds 40..59 and then 0..39, and p2 is 0. If minute is 40, it holds 20..59 and
		// then 0..19, p2 points at "10", and t ends at 1 so the hour wheel moves forward one hour.
		// At 14:40 this preselects 15:10.
		int minute = c.get(Calendar.MINUTE);
		final String[] MINUTE = new String[60];
		for (int i = 0; i < MINUTE.length; i++) {
			if (minute >= 30) {
				if (60 - minute + i >= 60) {
					MINUTE[i] = String.valueOf(i - minute);
					for (int j = 0; j < MINUTE.length; j++) {
						if (String.valueOf(minute + 30 - 60).equals(MINUTE[j])) {
							p2 = j;
						}
					}
					t = 1;
				} else {
					MINUTE[i] = String.valueOf(60 - minute + i);
					t = 0;
				}
			} else {
				if (minute + 30 + i < 60) {
					MINUTE[i] = String.valueOf(minute + 30 + i);
					for (int j = 0; j < MINUTE.length; j++) {
						if (String.valueOf(minute + 30).equals(MINUTE[j])) {
							p2 = j;
						}
					}
					t = 0;
				} else {
					MINUTE[i] = String.valueOf(i - (60 - minute - 30));
				}
			}
		}
		wvfenzhong
				.setViewAdapter(new ArrayWheelAdapter<String>(context, MINUTE));
		wvfenzhong.setCurrentItem(p2);
		int j = c.get(Calendar.HOUR_OF_DAY);
		int p = 0;
		final String[] HOUR = new String[24];
		for (int i = 0; i < HOUR.length; i++) {
			HOUR[i] = String.valueOf(i);
			if (j == i) {
				p = i;
			}
		}
		wvhour.setViewAdapter(new ArrayWheelAdapter<String>(context, HOUR));
		// Adds t so that a wrapped half-hour lands on the next hour.
		wvhour.setCurrentItem(t + p);
		// Only preselects the half-day wheel. The confirm listener reads only the day, hour and
		// minute wheels, and the hour wheel already runs 0..23.
		if (j >= 12) {
			// 设置adapter
			wvshangwu.setViewAdapter(new ArrayWheelAdapter<String>(context,
					WUSHI));
			wvshangwu.setCurrentItem(1);
		} else {
			wvshangwu.setViewAdapter(new ArrayWheelAdapter<String>(context,
					WUSHI));
			wvshangwu.setCurrentItem(0);
		}
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
				// Writing the placeholder back makes Xutils refuse to submit until a time is
				// chosen.
				tv_dilieverdata.setText("请选择送达时间");
			}
		});
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Adialogexit.dismiss();
				// The dialog is dismissed first. The blank index 0 maps to null, so the user is
				// told to choose again.
				String chosenDate = dates[wvday.getCurrentItem()];
				if (chosenDate == null) {
					Futil.showMessage(context, "请选择送达时间");
					return;
				}
				String chosenHour = HOUR[wvhour.getCurrentItem()];
				String chosenMinute = MINUTE[wvfenzhong.getCurrentItem()];
				Calendar nowcl = Calendar.getInstance();
				int nowDay = nowcl.get(Calendar.DATE);
				int nowMonth = nowcl.get(Calendar.MONTH);
				int nowHour = nowcl.get(Calendar.HOUR_OF_DAY);
				int nowMinute = nowcl.get(Calendar.MINUTE);
				Log.e("当前时间", (nowMonth + 1) + "月" + nowDay + "日" + nowHour
						+ "shi" + nowMinute + "分");
				Log.e("提交时间", chosenDate + "日期" + chosenHour + "时" + chosenMinute + "分");
				String[] dateParts = chosenDate.split("-");
				for (int i = 0; i < dateParts.length; i++) {
					String s = dateParts[i];
					Log.e(i+"", s);
				}
				// The error is sent through handler as -124 instead of being shown directly here.
				Message message = new Message();
				message.obj = "选择时间有误!";
				message.what = -124;
				// Times are checked only when the chosen month is the current month. A past day is
				// rejected. On today, an earlier hour, or the same hour with a minute at or before
				// now, is rejected. At 14:40, choosing 14:40 fails and 14:41 passes. Dates in next
				// month are not checked.
				if (Integer.parseInt(dateParts[1]) == nowMonth+1) {
					if (Integer.parseInt(dateParts[2]) < nowDay) {
						Log.e("riq","tiqil "+ (Integer.parseInt(dateParts[2]) < nowDay));
						handler.sendMessage(message);
						return;
					} else if (Integer.parseInt(dateParts[2]) == nowDay) {
						if (Integer.parseInt(chosenHour) == nowHour) {
							if (Integer.parseInt(chosenMinute) <= nowMinute) {
								handler.sendMessage(message);
								return;
							}
						} else if (Integer.parseInt(chosenHour) < nowHour) {
							handler.sendMessage(message);
							return;
						}
					}
				}
				// Hours and minutes are not zero-padded, so hour 9 and minute 5 show as "9:5".
				tv_dilieverdata.setText(chosenDate + "  " + chosenHour + ":"
						+ chosenMinute);
			}
		});
		Adialogexit.setContentView(view);
		/*
		 * 将对话框的大小按屏幕大小的百分比设置
		 */
		WindowManager.LayoutParams params = Adialogexit.getWindow()
				.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d1 = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// Width is 80% of the display width.
		params.width = (int) (d1.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	private void sql() {
		// Reads every cart row into productlist, totals the selected ones and writes the subtotal,
		// discount and actual-price labels. An empty table shows "￥0.00" and leaves all_price
		// unchanged.
		productlist = new ArrayList<Product>();
		helper = new SqlHelper();// 创建帮助类
		db = helper.getReadableDatabase();// 获得数据库对象
		Cursor cursor = db.query("sql_shoppingcar", null, null, null, null,
				null, null);
		if (cursor.moveToNext()) {
			Product item = new Product();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String is_discount = cursor.getString(cursor.getColumnIndex("isdiscount"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String price = cursor.getString(cursor.getColumnIndex("price"));
			String standard = cursor.getString(cursor.getColumnIndex("standard"));
			String number = cursor
					.getString(cursor.getColumnIndex("number"));
			item.setId(id);
			item.setIs_discount(is_discount);
			item.setImageUrl(img);
			item.setProductName(name);
			item.setProductPrice(price);
			item.setStandard(standard);
			item.setKucun(cursor.getString(cursor.getColumnIndex("number")));
			// isselect is stored as text. Boolean.valueOf returns true only for "true", ignoring
			// case, and returns false for null or any other value.
			item.setSelect(Boolean.valueOf(cursor.getString(cursor
					.getColumnIndex("isselect"))));
			item.setPurchaseQuantity(number);
			productlist.add(item);

			while (cursor.moveToNext()) {
				Product item2 = new Product();
				String id2 = cursor.getString(cursor.getColumnIndex("id"));
				String name2 = cursor.getString(cursor.getColumnIndex("name"));
				String img2 = cursor.getString(cursor.getColumnIndex("img"));
				String price2 = cursor
						.getString(cursor.getColumnIndex("price"));
				String standard2 = cursor.getString(cursor.getColumnIndex("standard"));
				String kucun2 = cursor.getString(cursor.getColumnIndex("unit"));
				String number2 = cursor
						.getString(cursor.getColumnIndex("number"));
				String isselect = cursor.getString(cursor
						.getColumnIndex("isselect"));
				String isdiscount=cursor.getString(cursor
						.getColumnIndex("isdiscount"));
				Log.d("TAG", "number" + number2);
				item2.setId(id2);
				item2.setImageUrl(img2);
				item2.setProductName(name2);
				item2.setProductPrice(price2);
				item2.setStandard(standard2);
				item2.setKucun(kucun2);
				item2.setIs_discount(isdiscount);
				item2.setPurchaseQuantity(number2);
				item2.setSelect(Boolean.valueOf(isselect));
				productlist.add(item2);
			}
			// 统计
			all_price = 0;
			totalproduct = 0;
			for (int i = 0; i < productlist.size(); i++) {
				if(productlist.get(i).isSelect()){
					//true或者false
					if(productlist.get(i).getIs_discount().equals("1")){
						mIsAlldiscount=true;
					}
					totalproduct++;
					all_price += Float.parseFloat(productlist.get(i).getProductPrice())
							* Float.parseFloat(productlist.get(i).getPurchaseQuantity());
				}
			}
			// The coupon and discount rows are made visible only when no selected item carries the
			// is_discount flag. Otherwise they stay as the layout sets them.
			if (!mIsAlldiscount) {
				rrl_coupon.setVisibility(View.VISIBLE);
				mRelative_discount.setVisibility(View.VISIBLE);
				mRelativeLayout6.setVisibility(View.VISIBLE);
			}
			float parsesend = Float.parseFloat(send_fee);// 配送费
			DecimalFormat df =new DecimalFormat("0.00");
			// The discount rate is taken as 1 minus favour_price and rounded to two decimals. With
			// favour_price 0.9, to_price 20 and all_price 28, the rate is 0.10, the discount is
			// 2.80, all_price becomes 25.20, and with send_fee 3 the actual price shown is 28.20.
			String favour_price = SharedPreUtils.getString("favour_price", this);//减价的比例
			String to_price = SharedPreUtils.getString("to_price", this);
			if (!mIsAlldiscount) {
				if (Float.parseFloat(to_price)<=all_price) {
					tv_totalprice.setText("￥"+df.format(all_price));
					float tt =Float.parseFloat(df.format(1-Float.parseFloat(favour_price)));
					mDiscountMoeny=df.format((all_price)*tt);//减价的钱数
					tv_totalprice_discount
					.setText("￥"
							+ df.format(all_price * Float
									.parseFloat(df.format(1- Float.parseFloat(favour_price)))));
					tv_totalprice_discount
					.setText("-￥"
							+ mDiscountMoeny);
					all_price=all_price-Float.parseFloat(mDiscountMoeny);
					Log.e("实际价格", "￥"+df.format(all_price));
				
				}else{
					// Below the threshold, the discount label shows to_price through
					// float-to-string, for example "￥20.0", and no discount is taken.
					tv_totalprice_discount
							.setText("￥"
							+ Float.parseFloat(to_price));
					tv_totalprice.setText("￥" + df.format(all_price));
					
				}
				
			}else{
				tv_totalprice_discount
						.setText("￥"
								+ Float.parseFloat(to_price));
				tv_totalprice.setText("￥" + df.format(all_price));
			}
			// The actual price is the delivery fee plus the subtotal, after any discount. Applying
			// a coupon later replaces this text.
			tv_actualHandingover.setText("￥"+df.format(parsesend+all_price));
			Log.e("实际价格,chu运费","￥"+df.format(all_price));
			
		} else {
			tv_actualHandingover.setText("￥0.00");
		}
		db.close();
		cursor.close();
	}
	// 确认收货地址的dialog
	public void initselectaddress(Context context, final Dialog Adialogexit) {
		// Asks the user to confirm the address when its community differs from the stored one. The
		// address text shown is addr, and confirming submits through Xutils before the dialog
		// closes.
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);
		/* 将布局设置给Window */
		final View view = LayoutInflater.from(context).inflate(
				R.layout.clearshopcartdialog2, null);
		view.setBackgroundColor(0x99999999);
		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		// 退出
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_exit.setText("不，谢谢");
		tv_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Adialogexit.dismiss();
			}
		});
		TextView tv_injoinvillage = (TextView) view
				.findViewById(R.id.tv_njoinvillage);

		tv_injoinvillage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Xutils();
				Adialogexit.dismiss();
			}

		});
		TextView tv_villagename = (TextView) view
				.findViewById(R.id.tv_villagename);
		tv_villagename.setText(addr);
		WindowManager m = ((Activity) context).getWindowManager();
		m.getDefaultDisplay();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();

	}
	// 获取默认收货地址
		private void xutilsgetdefault() {
			// Requests the default address with the shared request fields plus action "get". The
			// reply fills the address views through handler code -27. This runs at creation and
			// after returning from the add-address screen.
			HashMap<String, String> map = new HashMap<String, String>();
			Futil.AddHashMap(map, context);
			map.put("action", "get");
			Futil.xutils("https://shop.example/api/address.php", map, handler, -27);
			}
}
