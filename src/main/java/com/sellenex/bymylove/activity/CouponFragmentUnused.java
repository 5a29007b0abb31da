/*
 * Loads a coupon list from a remote endpoint, shows it in a pull-to-refresh list, and returns the
 * chosen coupon's amount, id and limit to the host activity. onCreateView builds the view once,
 * wires the refresh listeners and starts the first request. Pulling down on the list or refreshing
 * the empty-state scroll view repeats the request. Results come back to mHandler with what -20.
 * Messages with what -788 carry a list position in arg1 and end the activity with a result.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sellenex.buymylove.bean.Coupon;
import com.sellenex.buymylove.util.MyHandler;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.CouponAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragmentUnused extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnRefreshListener<ScrollView>{

	private PullToRefreshListView listview;
	private PullToRefreshScrollView lv_noorder;
	private LinearLayout lly_noOrder;
	private Dialog Adialogexit;
	private List<Coupon> productlist;
	private CouponAdapter adapter;
	private CouponActivity context;
	private String flag;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so later onCreateView calls reuse it and skip a second request. It
		// is detached from any previous parent because a view can belong to only one parent.
		if (null == view) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.couponfragment, null);
			initview();
			initList();
			xutils();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initList() {
		listview.setOnRefreshListener(this);
		lv_noorder.setOnRefreshListener(this);
	}
	
	private void initview() {
		// The host must be a CouponActivity, since flag and setResult/finish are used on it later.
		context = (CouponActivity) getActivity();
		flag = context.flag;
		Log.e("flag", flag);
		listview = (PullToRefreshListView) view.findViewById(R.id.lv_coupon_ListView);
		lly_noOrder = (LinearLayout) view.findViewById(R.id.lv_noorder);
		lv_noorder = (PullToRefreshScrollView) view
				.findViewById(R.id.lv_noorder);
	}
	
	MyHandler mHandler = new MyHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();
			JSONObject obj = (JSONObject) msg.obj;

			if (msg.what == -20) {
				// Both refresh spinners are stopped whatever the response says.
				listview.onRefreshComplete();
				lv_noorder.onRefreshComplete();
				try {
					Adialogexit.dismiss();
					// Any state other than "1" falls through to the empty-state branch.
					if (obj.get("state").equals("1")) {
						listview.setVisibility(View.VISIBLE);
						lv_noorder.setVisibility(View.GONE);
						Adialogexit.dismiss();
						JSONObject return_data = obj
								.getJSONObject("return_data");
						//拿到优惠券集合
						productlist = new ArrayList<Coupon>();
						JSONArray list = return_data.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							String coupon_id = list.getJSONObject(i).getString("coupon_id");
							String coupon_name = list.getJSONObject(i).getString("coupon_name");
							String red_sum = list.getJSONObject(i).getString("red_sum");
							String limit_sum = list.getJSONObject(i).getString("limit_sum");
							String status = list.getJSONObject(i).getString("status");
							String expire_time = list.getJSONObject(i).getString("expire_time");
							// Only the part before the first space is kept as the expiry. For
							// example, "A B" gives "A"; a value with no space is kept whole.
							String[] split = expire_time.split(" ");
							Coupon coupon = new Coupon();
							coupon.setCoupon_id(coupon_id);
							coupon.setCoupon_name(coupon_name);
							coupon.setLimit_sum(limit_sum);
							coupon.setRed_sum(red_sum);
							coupon.setStatus(status);
							coupon.setExpire_time(split[0]);
							productlist.add(coupon);
						}
						//设置adapter也就是适配器
						adapter = new CouponAdapter(productlist, getActivity(),
								mHandler);
						listview.setAdapter(adapter);
					} else {
						Adialogexit.dismiss();
						listview.setVisibility(View.GONE);
						lv_noorder.setVisibility(View.VISIBLE);
						lly_noOrder.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == -788 && !flag.equals("see")) {
				//条目的监听事件用于回调数据
				int position = msg.arg1;
				Intent intent =new Intent();
				intent.putExtra("mount", productlist.get(position).getRed_sum());
				intent.putExtra("id", productlist.get(position).getCoupon_id());
				intent.putExtra("limit_sum", productlist.get(position).getLimit_sum());
				// Result code 1 with extras mount, id and limit_sum; finish hands them back to the
				// caller.
				context.setResult(1, intent);
				context.finish();
			}
		};
	};

	private void xutils() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Futil adds its own entries to the map before the coupon-specific parameters.
		Futil.AddHashMap(map, context);
		map.put("action", "list");
		map.put("type", "1");
		// The response is delivered to mHandler as what -20.
		Futil.xutils("http://api.example/api/coupon.php", map, mHandler, -20);
		// A new dialog is made on each request and dismissed by the -20 handler.
		Adialogexit = new Dialog(context, R.style.blackdialog);
		ViewUtil.initDialogshare(context, Adialogexit);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		xutils();
	}

	/**
	 * No paging: pulling up loads nothing.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		xutils();
	}
}
