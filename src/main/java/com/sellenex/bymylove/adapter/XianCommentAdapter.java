/*
 * Lists comments, each with an avatar, nickname, post time, text and a star rating. getView reuses
 * the holder kept in the row's tag and writes the three texts. It then loads or clears the avatar
 * and sets all five star views from the comment's star string. getCount reads mList directly, so
 * the list given to the constructor must not be null. Every item is logged at error level,
 * together with its star value, on each bind.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.CommBean;
import com.sellenex.control.ImageLoader3;
import com.sellenex.xiansuda.R;

import java.util.List;

public class XianCommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommBean> mList;

	/**
	 * mList is kept by reference, so changes made to that list show after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public XianCommentAdapter(Context context, List<CommBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are looked up only when a row is first inflated; later calls reach them through the
	 * holder stored with setTag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xian_comment_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.lvStar1 = (ImageView) convertView
					.findViewById(R.id.lv_star1);
			viewHolder.lvStar2 = (ImageView) convertView
					.findViewById(R.id.lv_star2);
			viewHolder.lvStar3 = (ImageView) convertView
					.findViewById(R.id.lv_star3);
			viewHolder.lvStar4 = (ImageView) convertView
					.findViewById(R.id.lv_star4);
			viewHolder.lvStar5 = (ImageView) convertView
					.findViewById(R.id.lv_star5);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvContent.setText(mList.get(position).getContent());
		viewHolder.tvName.setText(mList.get(position).getNickname());
		viewHolder.tvTime.setText(mList.get(position).getPost_time());
		// Both values may be null. The avatar URL chooses between loading and clearing the
		// picture, and the star text chooses between zero and its parsed value.
		String url = mList.get(position).getAvatar();
		String num = mList.get(position).getStar();
		Log.e("***XianSuDaAdapter**", mList.get(position).toString());
		// A null avatar clears the picture a recycled row may still show or be loading.
		if (url != null) {
			ImageLoader3.getImageLoader().showImageView(viewHolder.image, url,
					context);
		} else {
			viewHolder.image.setTag(null);
			viewHolder.image.setImageDrawable(null);
		}
		Log.e("评论的星星个数", num + "");
		// The star text is parsed as a whole number. For example, "4" gives 4 and null gives 0,
		// while text that is not a number makes Integer.valueOf throw.
		int StarNum = num == null ? 0:Integer.valueOf(num);
		// Values 1 to 5 give the first N star views the sysiocn_2x03 background; for example, 3
		// marks lvStar1 to lvStar3. 0 and anything outside 1 to 5 mark none. All five are reset
		// first, since a recycled row still shows its last comment's stars.
		viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x02);
		viewHolder.lvStar2.setBackgroundResource(R.drawable.sysiocn_2x02);
		viewHolder.lvStar3.setBackgroundResource(R.drawable.sysiocn_2x02);
		viewHolder.lvStar4.setBackgroundResource(R.drawable.sysiocn_2x02);
		viewHolder.lvStar5.setBackgroundResource(R.drawable.sysiocn_2x02);
		switch (StarNum) {

		case 1:
			viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x03);
			break;
		case 2:
			viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar2.setBackgroundResource(R.drawable.sysiocn_2x03);
			break;
		case 3:
			viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar2.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar3.setBackgroundResource(R.drawable.sysiocn_2x03);
			break;
		case 4:
			viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar2.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar3.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar4.setBackgroundResource(R.drawable.sysiocn_2x03);
			break;
		case 5:
			viewHolder.lvStar1.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar2.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar3.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar4.setBackgroundResource(R.drawable.sysiocn_2x03);
			viewHolder.lvStar5.setBackgroundResource(R.drawable.sysiocn_2x03);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Holds the nine views of one row so they are found only once per inflated layout; lvStar1 to
	 * lvStar5 are in the order the rating fills them.
	 */
	class ViewHolder {
		ImageView image;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		ImageView lvStar1;
		ImageView lvStar2;
		ImageView lvStar3;
		ImageView lvStar4;
		ImageView lvStar5;
	}

}
