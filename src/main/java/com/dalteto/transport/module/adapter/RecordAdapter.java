/*
 * Binds Record entries to list rows that pair an original delivery (order number, departure time,
 * site) with its adjusted counterpart and the volume. Three status badges are built once and
 * chosen per row from the status code, and codes outside 1 to 3 clear the badge. Timestamps arrive
 * as strings of seconds and are parsed on each bind into hour and minute text. setData and the
 * mutators only change the list and do not notify, so callers must call notifyDataSetChanged after
 * them.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * After setData this refers to the caller's list itself, so addData and clear then change that
	 * list. It starts empty so adds work before any setData.
	 */
	private List<Record> records;

	TextDrawable drawableSurplus;
	TextDrawable drawableTransfer;
	TextDrawable drawableDiscard;

	public RecordAdapter(Context context) {
		mContext = context;
		records = new ArrayList<Record>();

		// Badges are built once and shared. drawableSurplus, drawableTransfer and drawableDiscard
		// map to statuses 1, 2 and 3 in getView.
		drawableSurplus = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("余", mContext.getResources().getColor(R.color.order_status_blue));
		drawableTransfer = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("转", mContext.getResources().getColor(R.color.order_status_green));
		drawableDiscard = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("废", mContext.getResources().getColor(R.color.order_status_grey));

	}

	public void setData(List<Record> records) {
		this.records = records;
	}

	public void addData(Record record) {
		records.add(record);
	}

	public void addData(List<Record> records) {
		this.records.addAll(records);
	}

	public void clear() {
		records.clear();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return records != null ? records.size() : 0;
	}

	@Override
	public Record getItem(int position) {
		return records != null ? records.get(position) : null;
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
			// A new row is inflated only when the list view has none to recycle; its holder is
			// stored in the tag for later binds.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_record_list, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
			holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
			holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);
			holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
			holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
			holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
			holder.txt_end = (TextView) convertView.findViewById(R.id.txt_end);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Record record = getItem(position);

		int status = record.getStatus();
		String carnum = record.getCarnum();
		String ordernum = record.getOrdernum();
		String starttime = record.getStarttime();
		String site = record.getSite();
		String grade = record.getGrade();

		String adjust_carnum = record.getAdjustCarnum();
		String adjust_ordernum = record.getAdjustOrdernum();
		String adjust_starttime = record.getAdjustStarttime();
		String adjust_site = record.getAdjustSite();
		String adjust_Grade = record.getAdjustGrade();

		float square = record.getSquare();

//		status	int	记录单详情状态 1--申请余方  2--退厂余方  3--废弃
		switch (status) {
			case 1:
				holder.img_status.setImageDrawable(drawableSurplus);
				break;
			case 2:
				holder.img_status.setImageDrawable(drawableTransfer);
				break;
			case 3:
				holder.img_status.setImageDrawable(drawableDiscard);
				break;
			default:
				// Clearing the image matters for recycled rows, which would otherwise keep the
				// previous row's badge.
				holder.img_status.setImageDrawable(null);
				break;
		}
		holder.txt_1_1.setText(ordernum);
		// starttime is seconds as text, so "1700000000" becomes 1700000000000 ms before
		// formatting. Text that is not a number is logged and leaves time null, and the cell gets
		// null rather than the list failing.
		if(!TextUtils.isEmpty(starttime)){
			String time = null;
			try {
				long start_time = Long.valueOf(starttime) * 1000;
				time = DateUtils.getHourMinute(start_time);
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
			holder.txt_1_2.setText(time);
		} else {
			// An empty time still sets the field, so a recycled row loses its old value.
			holder.txt_1_2.setText("");
		}
		holder.txt_1_3.setText(site);

		holder.txt_2_1.setText(adjust_ordernum);
		// The adjusted record's departure time goes through the same parsing and fallback as the
		// original's.
		if(!TextUtils.isEmpty(adjust_starttime)){
			String adjust_time = null;
			try {
				long adjust_start_time = Long.valueOf(adjust_starttime) * 1000;
				adjust_time = DateUtils.getHourMinute(adjust_start_time);
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
			holder.txt_2_2.setText(adjust_time);
		} else {
			holder.txt_2_2.setText("");
		}
		holder.txt_2_3.setText(adjust_site);
		// The volume is a float concatenated with the unit, so 8 shows as "8.0方".
		holder.txt_end.setText(square + "方");

		return convertView;
	}
	
	class ViewHolder {
		ImageView img_status;

		TextView txt_1_1;
		TextView txt_1_2;
		TextView txt_1_3;

		TextView txt_2_1;
		TextView txt_2_2;
		TextView txt_2_3;

		TextView txt_end;
	}

}
