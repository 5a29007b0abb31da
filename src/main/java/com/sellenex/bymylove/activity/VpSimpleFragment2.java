/*
 * Shows the comment list for one product inside a pull-to-refresh screen. onCreateView inflates
 * the layout once and keeps it, then calls xUtils, which sends the comment_list request through
 * Futil.xutils. The response comes back to handler under the code -10086. The handler parses the
 * JSON array into CommBean objects with Gson, puts a new XianCommentAdapter on the list view, and
 * ends the refresh on the scroll view. Pulling down the scroll view runs the same request again
 * through onRefresh.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sellenex.buymylove.bean.CommBean;
import com.sellenex.bymylove.adapter.XianCommentAdapter;
import com.sellenex.control.Futil;
import com.sellenex.xiansuda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpSimpleFragment2 extends Fragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	private String pro_id;
	private Button  oder_goumai;
	/**
	 * The view is kept across onCreateView calls, so returning to this page reuses one inflated
	 * tree instead of building a new one.
	 */
	private View view;
	private Context context;
	private Gson gson = new Gson();
	private PullToRefreshListView lv_order;
	private PullToRefreshScrollView lv_noorder;
	private List<CommBean> mList;
	private XianCommentAdapter adapter;

	/** For the system, which re-creates the fragment with its arguments. */
	public VpSimpleFragment2() {
	}

	/**
	 * The product id goes both into the field and into the arguments Bundle, so onCreateView can
	 * read it back after the system re-creates the fragment with the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public VpSimpleFragment2(String pro_id, Context context) {
		super();
		this.context = context;
		this.pro_id= pro_id;
		Bundle args = new Bundle();
		args.putString("pro_id", pro_id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null context means the no-argument constructor was used, so both values are rebuilt
		// here. This relies on the "pro_id" argument that the two-argument constructor stored.
		if (context == null) {
			context = getActivity();
			pro_id = getArguments().getString("pro_id");
		}
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.oderviewpageritemoning, null);
			initView();
		}
		// A kept view may still be attached to the previous container. It is detached here because
		// the framework throws if a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// 获取评论列表
		xUtils();
		return view;
	}

	private void initView() {
		lv_noorder = (PullToRefreshScrollView) view.findViewById(R.id.lv_noorder);
		lv_order = (PullToRefreshListView) view.findViewById(R.id.lv_order_listview);
		lv_noorder.setOnRefreshListener(this);
	}

	private void xUtils() {
		HashMap<String, String> map = new HashMap<String, String>();
		String member_id = (String) Futil.getValue(context, "mid", 2);
		String session_key = (String) Futil.getValue(context, "session_key", 2);
		map.put("mid", member_id);
		map.put("session_key", session_key);
		map.put("action", "comment_list");
		map.put("product_id",pro_id);
		// The log gets a copy of the map without session_key, while the request itself is sent
		// with the full map.
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("session_key");
		Log.e("个人map参数：",logMap.toString());
		// -10086 is the what code the handler below matches. Other messages reaching the handler
		// are ignored.
		Futil.xutils("http://api.shop.example/api/comment.php", map, handler, -10086);
	}

	/**
	 * The handler is created with the no-argument constructor, so it is bound to the looper of the
	 * thread that constructs the fragment, and its UI calls run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -10086) {
				JSONObject obj = (JSONObject) msg.obj;
				Log.e("评论列表",obj.toString());
				try {
					// State "1" marks success. On success, return_data is either the not-found
					// text or a JSON array. getString returns the array as text, so the comparison
					// works in both cases.
					if (obj.getString("state").equals("1")) {
						if (!obj.getString("return_data").equals("不存在")) {
							JSONArray array = obj.getJSONArray("return_data");
							// Each response builds a new list and a new adapter, so a refresh
							// replaces the shown comments rather than adding to them.
							mList = new ArrayList<CommBean>();
							Log.e("评论列表****", array.toString());
							for (int i = 0; i < array.length(); i++) {
								CommBean comment = gson.fromJson(array.getString(i), CommBean.class);
									mList.add(comment);
									Log.e("**单个评论列表**CommBean", comment.toString());
							}
							adapter = new XianCommentAdapter(context, mList);
							lv_order.setAdapter(adapter);
							lv_noorder.onRefreshComplete();
						} else {
							Log.e("------array的数据--------", obj.getString("return_data"));
							lv_noorder.onRefreshComplete();
							Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						lv_noorder.onRefreshComplete();
						Toast.makeText(context, obj.getString("return_data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The refreshing flag is set here and cleared by onRefreshComplete in each handled
		// response branch.
		lv_noorder.setRefreshing(true);
		Log.e("******", "刷新喽");
		xUtils();

	}
}
