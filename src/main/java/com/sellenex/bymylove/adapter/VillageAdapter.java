/*
 * Lists communities with name, address, business hours, distance and a logo. Each row is inflated
 * once and its views are reached through the ViewHolder kept in the tag. Every call then rewrites
 * all fields for the current Village. Distance text is shown with a "km" unit, and the logo is
 * loaded by URL through the shared ImageLoader3 instance. A null list counts as empty.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Village;
import com.sellenex.control.ImageLoader3;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.LoadNetImageView;

import java.util.List;

/**
 * 小区列表adapter
 * 
 */
public class VillageAdapter extends BaseAdapter {

	private List<Village> villagelist;
	Context context;

	public VillageAdapter(List<Village> villagelist, Context context) {
		super();
		this.villagelist = villagelist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return villagelist == null ? 0 : villagelist.size();
	}

	@Override
	public Object getItem(int position) {

		return villagelist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.villageitem, null);

			viewHolder.tv_villagename = (TextView) convertView
					.findViewById(R.id.tv_villagename);
			viewHolder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.business_hours = (TextView) convertView
					.findViewById(R.id.business_hours);
			viewHolder.img_logo = (LoadNetImageView) convertView
					.findViewById(R.id.img_logo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every text is written on each call, since convertView may be a recycled row still
		// holding another community's values.
		viewHolder.address.setText("地址："
				+ villagelist.get(position).getAddress());
		viewHolder.tv_villagename.setText(villagelist.get(position).getName());
		// The unit is appended only when the text lacks it: "2.5" becomes "2.5km", while "3km"
		// stays as is. getDistance() must not be null here.
		if (villagelist.get(position).getDistance().contains("km")) {
			viewHolder.tv_distance.setText(villagelist.get(position)
					.getDistance());
		} else {
			viewHolder.tv_distance.setText(villagelist.get(position)
					.getDistance()+"km");
		}
		viewHolder.business_hours.setText(villagelist.get(position).getBusiness_hours());
		// The view's tag is set to the logo URL just before the load is requested, so the tag
		// names the image this row last asked for.
		viewHolder.img_logo.setTag(villagelist.get(position).getImg_logo());
		ImageLoader3.getImageLoader().showImageView(viewHolder.img_logo,
				villagelist.get(position).getImg_logo(), context);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_villagename;
		TextView tv_distance;
		TextView business_hours;
		TextView address;
		LoadNetImageView img_logo;
	}
}
