/*
 * Shows chat messages as a list of bubbles whose side depends on who sent them. For each TalkInfo,
 * the content goes into one text view. When isIsmyself() is true, the right avatar shows, the
 * bubble uses gwa_1x43 and the text is right-aligned. Otherwise the left avatar, gwa_1x42 and left
 * alignment are used. A null list counts as empty.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.TalkInfo;
import com.sellenex.xiansuda.R;

import java.util.List;

public class TalkAdapter extends BaseAdapter {

	Context context;
	private List<TalkInfo> talklist;

	public TalkAdapter(List<TalkInfo> talklist, Context context) {
		super();
		this.talklist = talklist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return talklist == null ? 0 : talklist.size();
	}

	@Override
	public Object getItem(int position) {

		return talklist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public class ViewHolder {
		ImageView img_left;
		TextView tv_talk;
		ImageView img_right;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.talkitem, null);
			holder = new ViewHolder();
			holder.img_left = (ImageView) convertView
					.findViewById(R.id.img_left);
			holder.tv_talk = (TextView) convertView.findViewById(R.id.tv_talk);
			holder.img_right = (ImageView) convertView
					.findViewById(R.id.img_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_talk.setText(talklist.get(position).getContent());
		// Both branches set all four properties, because a recycled row may last have shown the
		// other sender. INVISIBLE rather than GONE keeps the hidden avatar's space in the layout.
		if (talklist.get(position).isIsmyself()) {
			holder.img_left.setVisibility(View.INVISIBLE);
			holder.img_right.setVisibility(View.VISIBLE);
			holder.tv_talk.setBackgroundResource(R.drawable.gwa_1x43);
			holder.tv_talk.setGravity(Gravity.RIGHT);
		} else {
			holder.img_right.setVisibility(View.INVISIBLE);
			holder.img_left.setVisibility(View.VISIBLE);
			holder.tv_talk.setBackgroundResource(R.drawable.gwa_1x42);
			holder.tv_talk.setGravity(Gravity.LEFT);
		}
		return convertView;
	}
}
