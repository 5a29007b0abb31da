/*
 * Hosts the coupon fragment in fl_coupon under a back button. The flag extra is read into a public
 * field before the fragment is added, so it is already set when the fragment attaches after the
 * transaction commits.
 */
package com.sellenex.bymylove.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.AppcationHome;

// 优惠券
public class CouponActivity extends FragmentActivity {
	/** "select" from the order screen: a tapped coupon is returned. */
	public String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		AppcationHome.getInstance().addActivity(this);
		flag = getIntent().getStringExtra("flag");
		findViewById(R.id.imgv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_coupon, new CouponFragmentUnused()).commit();
	}
}
