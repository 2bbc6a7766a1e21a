/*
 * Shows RelationInvoice entries, one row per invoice, with truck number, order number, site,
 * grade, departure date-time and parts. Rows are recycled through a ViewHolder kept in the view's
 * tag. getView rewrites each bound field on every call, so nothing from a previous row is left in
 * those fields. setData replaces the list and redraws, while addData and clear change it in place
 * without notifying.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.RelationInvoice;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RelationAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<RelationInvoice> invoices;

	TextDrawable drawableAdjust;
	TextDrawable drawablePending;
	TextDrawable drawableDone;

	public RelationAdapter(Context context) {
		mContext = context;
		invoices = new ArrayList<RelationInvoice>();

		drawableAdjust = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("调整", mContext.getResources().getColor(R.color.order_status_blue));
		drawablePending = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("待审", mContext.getResources().getColor(R.color.order_status_red));
		drawableDone = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("完成", mContext.getResources().getColor(R.color.order_status_yellow));

	}

	public void setData(List<RelationInvoice> list) {
		// Stores the caller's list itself. If it is null, getCount reports zero rows.
		invoices = list;
		notifyDataSetChanged();
	}

	public void addData(RelationInvoice order) {
		invoices.add(order);
	}

	public void addData(List<RelationInvoice> orders) {
		invoices.addAll(orders);
	}

	public void clear() {
		invoices.clear();
	}

	@Override
	public int getCount() {
		return invoices != null ? invoices.size() : 0;
	}

	@Override
	public RelationInvoice getItem(int position) {
		// The position must be within 0..getCount()-1, because it is passed straight to List.get.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_relation, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
			holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
			holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
			holder.txt_1_4 = (TextView) convertView.findViewById(R.id.txt_1_4);

			holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
			holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
			holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
			holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RelationInvoice invoice = getItem(position);

		String carnum = invoice.getCarnum();
		String ordernum = invoice.getOrdernum();
		String starttime = invoice.getStarttime();
		String site = invoice.getSite();
		String grade = invoice.getGrade();
		String parts = invoice.getParts();

		holder.txt_1_1.setText(carnum);
		holder.txt_1_2.setText(ordernum);
		holder.txt_1_3.setText(site);
		holder.txt_1_4.setText(grade);

		// The departure time arrives as seconds in text, so "1600000000" becomes 1600000000000 ms
		// and is shown as month, day, hour and minute. Text that is not a number is logged and
		// leaves time null.
		if(!TextUtils.isEmpty(starttime)){
			String time = null;
			try {
				long start_time = Long.valueOf(starttime) * 1000;
				time = DateUtils.getMonthDayHourMinute(start_time);
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
			holder.txt_2_2.setText(time);
		} else {
			// An empty time still sets the field, so a recycled row does not show the previous
			// invoice's time.
			holder.txt_2_2.setText("");
		}
		holder.txt_2_3.setText(parts);

		return convertView;
	}

	
	class ViewHolder {

		TextView txt_1_1;
		TextView txt_1_2;
		TextView txt_1_3;
		TextView txt_1_4;
		TextView txt_1_5;

		TextView txt_2_1;
		TextView txt_2_2;
		TextView txt_2_3;
		TextView txt_2_4;
		TextView txt_2_5;
	}

}
