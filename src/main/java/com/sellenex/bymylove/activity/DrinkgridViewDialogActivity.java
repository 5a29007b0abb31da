/*
 * Shows one search-result product in the productdetail layout and lets the shopper set how many to
 * buy. The product is rebuilt from Intent extras into a Product. The starting count comes from the
 * PurchaseQuantity extra, which is also copied into the static MainActivity.purchaseQuantity. The
 * minus and plus buttons only change the displayed count. Nothing reaches the cart until close()
 * runs, on exit or on a tap of the picture.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.bean.Product;
import com.sellenex.bymylove.adapter.SeachAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.LoadNetImageView;

// 搜索结果的商品对话框
public class DrinkgridViewDialogActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_percheshcount;
	private Product item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail);
		Intent intent = getIntent();
		item = new Product();
		item.setId(intent.getStringExtra("Id"));
		item.setProductName(intent.getStringExtra("ProductName"));
		item.setImageUrl(intent.getStringExtra("ImageUrl"));
		item.setProductPrice(intent.getStringExtra("ProductPrice"));
		item.setStandard(intent.getStringExtra("Standard"));
		item.setIs_discount(intent.getStringExtra("Is_discount"));
		item.setKucun(intent.getStringExtra("Kucun"));
		// 按返回键关闭时，搜索页读回的仍是原数量
		MainActivity.purchaseQuantity = intent.getStringExtra("PurchaseQuantity");
		((TextView) findViewById(R.id.tv_productname)).setText(item.getProductName());
		((TextView) findViewById(R.id.tv_price)).setText(item.getProductPrice());
		((TextView) findViewById(R.id.tv_guige)).setText(item.getStandard());
		((TextView) findViewById(R.id.tv_kucun)).setText(item.getKucun());
		((TextView) findViewById(R.id.tv_baozhiqi)).setText(intent.getStringExtra("Baozhiqi"));
		tv_percheshcount = (TextView) findViewById(R.id.tv_percheshcount);
		tv_percheshcount.setText(MainActivity.purchaseQuantity);
		LoadNetImageView imageView1 = (LoadNetImageView) findViewById(R.id.imageView1);
		imageView1.setImageUrl(this, item.getImageUrl());
		imageView1.setOnClickListener(this);
		findViewById(R.id.img_reduce).setOnClickListener(this);
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The displayed count is the only working copy of the quantity, and every click parses it
		// back, so it must always hold a plain integer.
		int n = Integer.parseInt(tv_percheshcount.getText().toString());
		switch (v.getId()) {
		case R.id.img_reduce:
			// Minus stops at 0; a count of 0 reaching close() deletes the cart row in saveCart.
			if (n > 0) {
				tv_percheshcount.setText((n - 1) + "");
			}
			break;
		case R.id.img_add:
			// Plus is bounded by stock: with Kucun "3" and a count of 3, n + 1 = 4 exceeds it, so
			// only the toast shows.
			if (n + 1 <= Integer.parseInt(item.getKucun())) {
				tv_percheshcount.setText((n + 1) + "");
			} else {
				Futil.showMessage(this, "库存不足");
			}
			break;
		case R.id.img_exit:
			close(n);
			break;
		case R.id.imageView1:
			// 先保存数量再进入详情，详情页自己改购物车
			startActivity(new Intent(this, ActivityProductDetails.class)
					.putExtras(getIntent()));
			close(n);
			break;
		}
	}

	/**
	 * The cart row and the static quantity are both updated before the broadcast, so a receiver of
	 * "IWantToAddCar_Activity" that reads them sees the new count.
	 */
	private void close(int n) {
		SeachAdapter.saveCart(item, n);
		MainActivity.purchaseQuantity = n + "";
		sendBroadcast(new Intent("IWantToAddCar_Activity"));
		finish();
	}
}
