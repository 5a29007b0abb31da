/*
 * Shows coupon rows styled by status. "1" shows the usable background with no overlay. "2" shows a
 * used stamp over the other background. "3" keeps the overlay visible but clears its image.
 * Tapping a row posts -788 to the owner's handler with the row position in arg1, but only while
 * that coupon's status is "1".
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Coupon;
import com.sellenex.xiansuda.R;

import java.util.List;

/*
 * 优惠券适配器
 */
public class CouponAdapter extends BaseAdapter {
	private List<Coupon> Couponlist;
	Context context;
	private Handler mHandler;

	public CouponAdapter(List<Coupon> Couponlist, Context context,
			Handler mHandler) {
		super();
		this.Couponlist = Couponlist;
		this.context = context;
		this.mHandler = mHandler;

	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return Couponlist == null ? 0 : Couponlist.size();
	}

	@Override
	public Object getItem(int position) {
		return Couponlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.couponitem, null);
			viewHolder.tv_topprice = (TextView) convertView
					.findViewById(R.id.tv_topprice);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_couponname);
			viewHolder.tv_overdue = (TextView) convertView
					.findViewById(R.id.tv_overdue);
			viewHolder.tv_userperson = (TextView) convertView
					.findViewById(R.id.tv_userperson);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.lly_coupon = (LinearLayout) convertView
					.findViewById(R.id.lly_coupon);
			viewHolder.lv_state = (ImageView) convertView
					.findViewById(R.id.lv_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
 
		// Status "1" hides the overlay and sets the usable background. Both are set explicitly
		// because the row may be recycled.
		if (Couponlist.get(position).getStatus().equals("1")) {// 正常
			viewHolder.lv_state.setVisibility(View.GONE);
			viewHolder.lly_coupon.setBackgroundResource(R.drawable.gwa_1x71);

		} else {
			// A recycled row may come from any status, so both the visibility and the image are set.
			if (Couponlist.get(position).getStatus().equals("2")) {// 已使用
				viewHolder.lv_state.setVisibility(View.VISIBLE);
				viewHolder.lv_state.setImageResource(R.drawable.ysygwa_2x72);
			} else if (Couponlist.get(position).getStatus().equals("3")) {// 已失效
				viewHolder.lv_state.setVisibility(View.VISIBLE);
				viewHolder.lv_state.setImageDrawable(null);
			}
			viewHolder.lly_coupon.setBackgroundResource(R.drawable.gwa_1x70);
		}

		viewHolder.tv_topprice.setText(Couponlist.get(position).getLimit_sum());
		viewHolder.tv_price.setText(Couponlist.get(position).getRed_sum());
		viewHolder
				.tv_overdue.setText(Couponlist.get(position).getExpire_time());
		viewHolder.tv_name.setText(Couponlist.get(position)
				.getCoupon_name());

		// A new listener is attached on each bind, so the captured position always matches the
		// coupon currently shown.
		viewHolder.lly_coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 立即使用
				if (Couponlist.get(position).getStatus().equals("1")) {
					// The status is read again when the tap happens, so a coupon whose status
					// changed after binding no longer sends the message. arg1 is the list
					// position, not a coupon id.
					Message msg = new Message();
					msg.what = -788;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation.
	 */
	public class ViewHolder {
		LinearLayout lly_coupon;
		TextView tv_topprice;
		TextView tv_name;
		TextView tv_overdue;
		TextView tv_userperson;
		TextView tv_price;
		ImageView lv_state;
	}
}
