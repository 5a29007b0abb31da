/*
 * Lists cities, giving one background to entries whose isSelect is true and another to the rest.
 * The selection state lives in the City objects, not in the adapter, so a changed flag shows at
 * the next bind. A null list counts as zero rows.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.City;
import com.sellenex.xiansuda.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<City> citytList;
	Context context;
	public CityAdapter(List<City> citytList, Context context) {
		super();
		this.citytList = citytList;
		this.context=context;
	}
	@Override
	public int getCount() {
		return citytList == null ? 0 : citytList.size();
	}

	@Override
	public Object getItem(int position) {
		return citytList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cityitem, null);
			viewHolder.Name = (TextView) convertView
					.findViewById(R.id.tv_cityname);
			viewHolder.lly_city = (RelativeLayout) convertView
					.findViewById(R.id.lly_city);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.Name.setText(citytList.get(position).getName());
		// Both branches set the background, because a recycled row may still show the last city's
		// highlight.
		if (citytList.get(position).isSelect()) {
			viewHolder.lly_city.setBackgroundResource(R.drawable.bgrig);
		} else {
			viewHolder.lly_city.setBackgroundResource(R.drawable.bghui);
		}
		return convertView;
	}

	public class ViewHolder {
		RelativeLayout lly_city;
		TextView Name;
	}

}
