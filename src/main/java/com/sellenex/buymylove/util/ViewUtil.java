/*
 * Groups UI helpers for the shopping screens: sizing a ListView to its rows, building and showing
 * several dialogs from layouts, and totalling the cart quantity from the database. Every dialog
 * helper follows the same order: make the dialog cancelable, inflate a layout, set it as content,
 * then adjust the window attributes and show. Each casts the context to Activity to reach its
 * window manager, so a non-Activity context fails with ClassCastException. Some helpers create
 * their own Dialog with the app dialog style; others take one from the caller, who then holds a
 * reference to dismiss it. The static database fields hold only the last connection opened by
 * getproductcount.
 */
package com.sellenex.buymylove.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellenex.buymylove.bean.Product;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.xiansuda.R;
import com.xutlstools.httptools.LoadNetImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
	private static SQLiteDatabase db ;
	private static SqlHelper helper;

	/**
	 * Lets a ListView nested in a scroll container show all rows at once by setting its height to
	 * the sum of every row height plus the dividers between them. Each row view is built fresh
	 * from the adapter and measured with unspecified size. Example: 3 rows of 100px with a 2px
	 * divider give 300 + 2*2 = 304px. Returns without change when no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Shows a detail dialog for the product at position and lets the user change its purchase
	 * quantity with the minus and plus controls. The new count is written back to both the
	 * TextView v and the Product only when the exit image is tapped. Cancelling by back or by
	 * touching outside leaves both unchanged. The quantity text must parse as an integer, or the
	 * controls throw NumberFormatException.
	 */
	public static void initAdialog(final Context context, final List<Product> datas , final int position , final TextView v) {
		final Dialog Adialogexit = new Dialog(context, R.style.dialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.productdetail, null);
		final TextView tv_productname = (TextView) view.findViewById(R.id.tv_productname);
		tv_productname.setText(datas.get(position).getProductName());
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_price.setText(datas.get(position).getProductPrice());
		TextView tv_productguige = (TextView) view.findViewById(R.id.tv_guige);
		tv_productguige.setText(datas.get(position).getStandard());
		TextView tv_kucun = (TextView) view.findViewById(R.id.tv_kucun);
		tv_kucun.setText(datas.get(position).getKucun());

		final TextView tv_baozhiqi = (TextView) view.findViewById(R.id.tv_baozhiqi);
		tv_baozhiqi.setText(datas.get(position).getBaozhiqi());

		final TextView tv_percheshcount = (TextView) view.findViewById(R.id.tv_percheshcount);
		tv_percheshcount.setText(datas.get(position).getPurchaseQuantity());

		ImageView img_exit = (ImageView) view.findViewById(R.id.img_exit);
		img_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Adialogexit.dismiss();

				// Copies the edited count out of the dialog. The Product object belongs to the
				// caller's list, so whoever holds that list sees the change.
				v.setText(tv_percheshcount.getText().toString());
				datas.get(position).setPurchaseQuantity(tv_percheshcount.getText().toString());


			}
		});
		LoadNetImageView imageview=(LoadNetImageView) view.findViewById(R.id.imageView1);
		imageview.setImageUrl(context,datas.get(position).getImageUrl());


		Adialogexit.setContentView(view);
		LinearLayout img_reduce = (LinearLayout) view.findViewById(R.id.img_reduce);
		img_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int count= Integer.valueOf(tv_percheshcount.getText().toString());
				// The count stops at zero: tapping minus at 0 leaves it at 0.
				if(count>0){
					count--;
					tv_percheshcount.setText(count+"");
				}
			}
		});

		LinearLayout img_add = (LinearLayout) view.findViewById(R.id.img_add);
		img_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int count= Integer.valueOf(tv_percheshcount.getText().toString());
				// Increments by one per tap. The guard only skips a negative value, which the
				// minus control alone never produces.
				if(count>=0){
					count++;
					tv_percheshcount.setText(count+"");
				}
			}
		});

		WindowManager.LayoutParams params = Adialogexit.getWindow()
				.getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();

	}

	/**
	 * Shows a progress-style layout in the caller's dialog and starts the loaded animation on its
	 * image. The caller keeps the dialog and so decides when to dismiss it.
	 */
	public static void initDialogshare(final Context context,final Dialog Adialogexit) {
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.progressdialog, null);

		ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
		final TextView view1= (TextView) view.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.dialoganimition);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);


		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	/**
	 * Fills the caller's dialog with the selectinjoindialog layout on a semi-transparent grey.
	 * setBackgroundColor takes ARGB, so the leading 0x99 is the alpha.
	 */
	public static void initselectvillage(final Context context,final Dialog Adialogexit) {
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.selectinjoindialog, null);
		view.setBackgroundColor(0x99999999);


		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}






	/**
	 * This overload builds its own styled dialog for the share layout. The caller gets no
	 * reference to it, and it can be cancelled by back or by touching outside.
	 */
	public static void initDialogshare(final Context context) {
		 final Dialog Adialogexit = new Dialog(context, R.style.dialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sharedialog, null);

		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}



	/**
	 * Shows the no-coupon notice in a new dialog sized to its content. Like the share dialog, it
	 * is created and shown in one call with no handle returned.
	 */
	public static void initDialognoCoupon(final Context context) {
		 final Dialog Adialogexit = new Dialog(context, R.style.dialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.nocoupondialog, null);
		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}


	/**
	 * Puts the progress-bar layout into the caller's dialog, so the caller can dismiss it later.
	 */
	public static void initDialog(final Context context,final Dialog Adialogexit) {
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.progressbar, null);



		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		windowManager.getDefaultDisplay();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}




	public static void initinformationDialog(final Context context) {
		final Dialog Adialogexit = new Dialog(context, R.style.dialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.informationdialog, null);


		Adialogexit.setContentView(view);
		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Sets the width to 60% of the display width, truncated to an int; the height still wraps
		// its content. On a 1080px-wide display the dialog is 648px wide.
		params.width = (int) (display.getWidth() * 0.6);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}

	public static void initsexyDialog(final Context context) {
		final Dialog Adialogexit = new Dialog(context, R.style.dialog);
		Adialogexit.setCanceledOnTouchOutside(true);
		Adialogexit.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.selectsex, null);

		Adialogexit.setContentView(view);

		WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Uses the same 60% width rule as the information dialog, so a 720px-wide display gives
		// 432px.
		params.width = (int) (display.getWidth() * 0.6);
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();
	}


	/**
	 * Returns the total item quantity in the cart by adding the number column of every row. For
	 * example, rows with 2 and 3 give 5, and an empty table gives 0. Every row's number must parse
	 * as an integer.
	 */
	public static int getproductcount(Context context) {


		int count = 0;

		List<Product> productlist = new ArrayList<Product>();
		helper = new SqlHelper();
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from sql_shoppingcar",null);
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Product item1=new Product();
			String 	id=cursor.getString(cursor.getColumnIndex("id"));
			String	name=cursor.getString(cursor.getColumnIndex("name"));
			String	img=cursor.getString(cursor.getColumnIndex("img"));
			String  price=cursor.getString(cursor.getColumnIndex("price"));
			String	standard=cursor.getString(cursor.getColumnIndex("standard"));
			String	unit=cursor.getString(cursor.getColumnIndex("unit"));
			String	number=cursor.getString(cursor.getColumnIndex("number"));
			count=count+Integer.parseInt(number);
			String	isselect=cursor.getString(cursor.getColumnIndex("isselect"));
			Log.d("TAG","number"+number);

			item1.setId(id);
			item1.setImageUrl(img);
			item1.setProductName(name);
			item1.setProductPrice(price);
			item1.setStandard(standard);
			item1.setKucun(unit);
			item1.setPurchaseQuantity(number);
			item1.setSelect(Boolean.valueOf(isselect));

			productlist.add(item1);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return count;
	}

}
