/*
 * Binds saved delivery addresses to list rows and turns taps into actions. Set-default and delete
 * post a message to the owner's handler, with what set to DEFAULT or DELETE and arg1 set to the
 * numeric address id. A long press posts -993 with the row position in obj. The edit button always
 * opens AddAdressActivity, passing the address fields in a Bundle under "adress" with "cate" set
 * to "edit". Tapping the detail area depends on the stored "where" value. "manger" opens that same
 * editor. "select" hands the address back as the activity result and finishes the activity, so in
 * that mode context must be an Activity.
 */
package com.sellenex.bymylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Address;
import com.sellenex.bymylove.activity.AddAdressActivity;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.util.List;

public class AdressAdapter extends BaseAdapter {
	private List<Address> adresslist;
	Context context;
	private Handler handler;
	/**
	 * Message codes the owning handler uses to tell a delete request from a set-default request.
	 */
	private final int DELETE=1;
	private final int DEFAULT=2;
	public AdressAdapter(List<Address> adresslist, Context context,Handler handler) {
		super();
		this.adresslist = adresslist;
		this.context = context;
		this.handler=handler;
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return adresslist == null ? 0 : adresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return adresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated and are kept in the tag.
		// Recycled rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adressmangeritem, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_phonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
			viewHolder.tv_adress = (TextView) convertView.findViewById(R.id.tv_adress);
			viewHolder.imgbtn_setdefault = (ImageView) convertView.findViewById(R.id.imgbtn_setdefault);
			viewHolder.lly_delete=(LinearLayout) convertView.findViewById(R.id.lly_delete);
			viewHolder.rrl_setdefault=(RelativeLayout) convertView.findViewById(R.id.rrl_setdefault);
			viewHolder.lly_edit=(LinearLayout) convertView.findViewById(R.id.lly_edit);
			viewHolder.rrl_detail=(RelativeLayout) convertView.findViewById(R.id.rrl_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.tv_name.setText(adresslist.get(position).getName());
		viewHolder.tv_phonenumber.setText(adresslist.get(position).getPhoneNum());
		// The parts are joined with no separator. For example, province "A", city "B", county "C"
		// and street "D" show as "ABCD".
		viewHolder.tv_adress.setText(adresslist.get(position).getProvince()+adresslist.get(position).getCity()+adresslist.get(position).getCounty()+adresslist.get(position).getAdress());
		// isDefault returns a string: "0" selects the first drawable, and any other value selects
		// the second. Both branches set the background, because a recycled row may carry the other
		// state.
		if (adresslist.get(position).isDefault().equals("0"))
		{
			viewHolder.imgbtn_setdefault.setBackgroundResource(R.drawable.gwa_1x36);
		} else {
			viewHolder.imgbtn_setdefault.setBackgroundResource(R.drawable.gwa_1x53);
		}
		//设置默认
		viewHolder.rrl_setdefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listeners are replaced on every bind, so the position captured here is
				// always the row currently shown. Integer.valueOf throws NumberFormatException if
				// the id is not numeric.
				Message msg=new Message();
				msg.what=DEFAULT;
				msg.arg1=Integer.valueOf(adresslist.get(position).getId());
				handler.sendMessage(msg);
				
			}
		});
		//删除地址
		viewHolder.lly_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg=new Message();
				msg.what=DELETE;
				msg.arg1=Integer.valueOf(adresslist.get(position).getId());
				handler.sendMessage(msg);
				
			}
		});
		//详细地址
		viewHolder.rrl_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no "where" value is stored, tapping the detail area does nothing. The value
				// is read again for each comparison.
				if(Futil.getValue(context, "where", 2)!=null){
				if(Futil.getValue(context, "where", 2).equals("manger")){
					Intent intent=new Intent(context,AddAdressActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("id", adresslist.get(position).getId());
					bundle.putString("name", adresslist.get(position).getName());
					bundle.putString("phone", adresslist.get(position).getPhoneNum());
					bundle.putString("privince", adresslist.get(position).getProvince());
					bundle.putString("city", adresslist.get(position).getCity());
					bundle.putString("country", adresslist.get(position).getCounty());
					bundle.putString("addr", adresslist.get(position).getAdress());
					bundle.putString("village", adresslist.get(position).getCommunity());
					bundle.putString("postcode", adresslist.get(position).getPostcode());
					System.out.println("adresslist.get(position).getCommunity()==="+1+adresslist.get(position).getCommunity());

					bundle.putString("cate", "edit");
					intent.putExtra("adress", bundle);
					context.startActivity(intent);
				}else if (Futil.getValue(context, "where", 2).equals("select")) {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("village", adresslist.get(position).getCommunity());
					System.out.println("adresslist.get(position).getCommunity()==="+1+adresslist.get(position).getCommunity());
					bundle.putString("community_id", adresslist.get(position).getCommunity_id());
					bundle.putString("id", adresslist.get(position).getId());
					bundle.putString("name", adresslist.get(position).getName());
					bundle.putString("phone", adresslist.get(position).getPhoneNum());
					bundle.putString("privince", adresslist.get(position).getProvince());
					bundle.putString("city", adresslist.get(position).getCity());
					bundle.putString("country", adresslist.get(position).getCounty());
					bundle.putString("addr", adresslist.get(position).getAdress());
					bundle.putString("postcode", adresslist.get(position).getPostcode());
					bundle.putString("cate", "edit");
					intent.putExtra("adress", bundle);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
				}
			}
		});
		viewHolder.rrl_detail.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Message msg=new Message();
				// Unlike the other two messages, the position goes in obj as a boxed Integer
				// rather than in arg1. Returning true consumes the long press, so the click
				// listener does not also fire.
				msg.what=-993;
				msg.obj=position;
				handler.sendMessage(msg);
				return true;
			}
		});
		//编辑地址
		viewHolder.lly_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The editor is opened here whatever the "where" value is, so editing works even
				// in select mode.
				Intent intent=new Intent(context,AddAdressActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("id", adresslist.get(position).getId());
				bundle.putString("name", adresslist.get(position).getName());
				bundle.putString("phone", adresslist.get(position).getPhoneNum());
				bundle.putString("privince", adresslist.get(position).getProvince());
				bundle.putString("city", adresslist.get(position).getCity());
				bundle.putString("village", adresslist.get(position).getCommunity());
				bundle.putString("country", adresslist.get(position).getCounty());
				bundle.putString("addr", adresslist.get(position).getAdress());
				bundle.putString("postcode", adresslist.get(position).getPostcode());
				bundle.putString("cate", "edit");
				intent.putExtra("adress", bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		LinearLayout lly_delete,lly_edit;
		RelativeLayout rrl_setdefault,rrl_detail;
		TextView tv_name;
		TextView tv_phonenumber;
		TextView tv_adress;
		ImageView imgbtn_setdefault;
	}

}
