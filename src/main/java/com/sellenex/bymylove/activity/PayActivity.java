/*
 * Shows the order number and the amount due passed in by the checkout screen, and leads on to that
 * order's details. The orderid extra is kept in a field so that the order button can pass it on as
 * the id extra that OrderdetailActivity loads.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

// 在线支付：订单号与应付金额（不调用支付服务）
public class PayActivity extends Activity implements View.OnClickListener {
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		AppcationHome.getInstance().addActivity(this);
		orderid = getIntent().getStringExtra("orderid");
		((TextView) findViewById(R.id.tv_orderid)).setText(orderid);
		// oder_money 已带 "￥"
		((TextView) findViewById(R.id.tv_money)).setText(getIntent()
				.getStringExtra("oder_money"));
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_order:
			Intent intent = new Intent(this, OrderdetailActivity.class);
			intent.putExtra("id", orderid);
			startActivity(intent);
			// Finishing here means that Back from the order details skips this screen.
			finish();
			break;
		}
	}
}
