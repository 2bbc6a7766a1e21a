/*
 * Lists Invoice entries, one row per invoice, showing truck number, invoice number, departure
 * time, volume, grade and pump type. Every row gets the same drawableInTransit badge, which is
 * built once in the constructor. setData replaces the list and redraws. addData, removeData and
 * clear change the list in place and leave notifying to the caller.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ReSignInvoiceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the list passed to setData itself, not a copy, and getCount treats null as zero rows.
	 */
	private List<Invoice> invoices;

	TextDrawable drawableInTransit;

	public ReSignInvoiceAdapter(Context context) {
		mContext = context;
		invoices = new ArrayList<Invoice>();

		drawableInTransit = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("在途", mContext.getResources().getColor(R.color.order_status_blue));

	}

	public void setData(List<Invoice> list) {
		invoices = list;
		notifyDataSetChanged();
	}

	public void addData(Invoice order) {
		invoices.add(order);
	}

	/**
	 * Removes by index through List.remove(int), so position must lie in 0..getCount()-1.
	 */
	public void removeData(int position) {
		invoices.remove(position);
	}

	public void clear() {
		invoices.clear();
	}

	@Override
	public int getCount() {
		return invoices != null ? invoices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Declared as Object, so getView casts the result back to Invoice.
		return invoices != null ? invoices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_resign_invoice, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
			holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);

			holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
			holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);

			holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
			holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Invoice invoice = (Invoice) getItem(position);

		String invoicenum = invoice.getInvoicenum();
		String carNo = invoice.getCarnum();
		// Start time is in seconds; ×1000 gives milliseconds for DateUtils. It is a long, so the
		// product is computed in long: 1,500,000,000 s × 1000 would overflow int's limit of
		// 2,147,483,647.
		long start = invoice.getStarttime() * 1000;
		String startTime = DateUtils.getMonthDayHourMinute(start);
		float square = invoice.getSquare();
		String grade = invoice.getGrade();
		String pumptype = invoice.getPumptype();
		String slump = invoice.getSlump();

		float refusesquare = invoice.getRefusesquare();

		// The same badge goes on every row. It is set on each bind so newly inflated and recycled
		// rows both show it.
		holder.img_status.setImageDrawable(drawableInTransit);

		holder.txt_1_1.setText(carNo);
		holder.txt_1_2.setText(invoicenum);

		// The departure suffix comes after the month-day-hour-minute text built from the
		// millisecond value above.
		holder.txt_2_1.setText(startTime + "出厂");
		// The float is concatenated directly, so 12 shows as "12.0方" and 12.5 as "12.5方".
		holder.txt_2_2.setText(square + "方");
		holder.txt_2_3.setText(grade);
		holder.txt_2_4.setText(pumptype);

		return convertView;
	}

	
	class ViewHolder {
		ImageView img_status;

		TextView txt_1_1;
		TextView txt_1_2;

		TextView txt_2_1;
		TextView txt_2_2;

		TextView txt_2_3;
		TextView txt_2_4;


	}

}
