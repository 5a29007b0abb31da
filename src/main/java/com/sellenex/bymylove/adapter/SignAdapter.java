/*
 * Fills signitem rows from a list of SignBean. The phone and getCishu values go into two text
 * views, and getDengji is passed to setImageResource, so it must be a drawable resource id rather
 * than a plain number. Views are found once per inflated row and reached afterwards through the
 * tag. A null list counts as empty, and each item's id is its position.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.SignBean;
import com.sellenex.xiansuda.R;

import java.util.List;

public class SignAdapter extends BaseAdapter {

	private List<SignBean> signlist;
	Context context;

	public SignAdapter(List<SignBean> signlist, Context context) {
		super();
		this.signlist = signlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return signlist == null ? 0 : signlist.size();
	}

	@Override
	public Object getItem(int position) {

		return signlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * On a recycled row all three views are rewritten, so nothing from the previous item stays
	 * visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.signitem, null);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.sign_phone);
			viewHolder.tv_cishu = (TextView) convertView
					.findViewById(R.id.sign_tianshu);
			viewHolder.lView = (ImageView) convertView
					.findViewById(R.id.sign_dengji);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.phone.setText(signlist.get(position).getPhone());
		viewHolder.tv_cishu.setText(signlist.get(position).getCishu());
		viewHolder.lView.setImageResource(signlist.get(position).getDengji());

		return convertView;
	}

	public class ViewHolder {
		TextView phone;
		TextView tv_cishu;
		ImageView lView;
	}
}
