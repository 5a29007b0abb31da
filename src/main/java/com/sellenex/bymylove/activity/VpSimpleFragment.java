/*
 * Shows a product's HTML description as styled text inside a scrolling view. The two-argument
 * constructor keeps info and context in fields and also puts info into the arguments Bundle. When
 * the system re-creates the fragment through the empty constructor, those fields are null.
 * onCreateView detects this from the null context and recovers the activity and the saved info.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

// 商品详情：图文介绍
public class VpSimpleFragment extends Fragment {
	private String info;
	private Context context;

	/** For the system, which re-creates the fragment with its arguments. */
	public VpSimpleFragment() {
	}

	@SuppressLint("ValidFragment")
	public VpSimpleFragment(String info, Context context) {
		super();
		this.info = info;
		this.context = context;
		Bundle args = new Bundle();
		args.putString("info", info);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
			info = getArguments().getString("info");
		}
		TextView tv_info = new TextView(context);
		tv_info.setPadding(20, 20, 20, 20);
		tv_info.setTextColor(0xff333333);
		tv_info.setText(Html.fromHtml(info));
		ScrollView view = new ScrollView(context);
		view.addView(tv_info);
		return view;
	}
}
