/*
 * Shows message entries that may have a reply. Each row shows the sender's message, and for
 * entries whose is_reply is not "N" it also shows the reply block. Two view types are declared,
 * but both use the same layout; the type only decides whether the reply block is visible. The
 * adapter reads the list it was given directly, so changes to that list show at the next bind.
 */
package com.sellenex.bymylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.ChatMessage;
import com.sellenex.xiansuda.R;

import java.util.List;

public class ChatMessageAdapter2 extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<ChatMessage> mDatas;

	public ChatMessageAdapter2(Context context, List<ChatMessage> datas)
	{
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		
	}

	@Override
	public int getCount()
	{
		// The list must be non-null, since size is called on it directly.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public int getItemViewType(int position)   //代表多个getView里面数据项
	{
		ChatMessage chatMessage = mDatas.get(position);
		// "N" gives type 0, which hides the reply block. Any other value, including an empty
		// string, gives type 1.
		if (chatMessage.getIs_reply().equals("N"))
		{
			return 0;
		} else
		{
			return 1;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()  //代表多个getView的个数
	{
		// This must cover every value getItemViewType returns, which is 0 and 1, or recycling
		// would hand back views of a type the list does not know.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		ChatMessage chatMessage = mDatas.get(position);
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.message_item_test,parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mDate = (TextView) convertView.findViewById(R.id.message_item_test_repleytime);
			viewHolder.mMsg = (TextView) convertView.findViewById(R.id.message_item_ucontent);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.message_uname);
			
			viewHolder.mLinearLayout=(LinearLayout) convertView.findViewById(R.id.message_item_linear);
			viewHolder.mSDate = (TextView) convertView.findViewById(R.id.message_item_sendtime);
			viewHolder.mSMsg = (TextView) convertView.findViewById(R.id.message_item_repleycontent);
			viewHolder.mSName = (TextView) convertView.findViewById(R.id.message_shopname);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches so that a reused row never keeps the state of the
		// entry it last showed.
		if (getItemViewType(position) == 0)
		{
			viewHolder.mLinearLayout.setVisibility(View.GONE);
		} else
		{
			viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
		}

		viewHolder.mDate.setText(mDatas.get(position).getReply_time());
		viewHolder.mMsg.setText(mDatas.get(position).getContent());
		viewHolder.mName.setText(mDatas.get(position).getName());
		
		// The reply fields are filled even when the block is hidden, so a row whose type changes
		// on a later bind already holds current text.
		viewHolder.mSName.setText(mDatas.get(position).getUser_name());
		viewHolder.mSMsg.setText(mDatas.get(position).getReply_content());
		viewHolder.mSDate.setText(mDatas.get(position).getPost_time());//发布留言时间
		return convertView;
	}

	private final class ViewHolder
	{
		TextView mDate;
		TextView mMsg;
		TextView mName;
		LinearLayout mLinearLayout;
		TextView mSDate;
		TextView mSMsg;
		TextView mSName;
	}

}
