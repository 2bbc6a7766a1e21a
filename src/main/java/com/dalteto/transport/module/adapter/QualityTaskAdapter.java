/*
 * Feeds a list view with QualitySite rows, each showing a round status badge plus real and planned
 * volume, order number, grade, pump type, parts and site text. The four badges are built once in
 * the constructor and shared by every row, and getView picks one from the status code. Rows are
 * recycled through a ViewHolder kept in the view's tag, so each bind rewrites every field it uses.
 * setData swaps the list and redraws, while addData and clear change the list in place without
 * notifying, so callers must call notifyDataSetChanged after them.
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
import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class QualityTaskAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * After setData this is the caller's own list, not a copy, so later addData or clear calls
	 * change that same list. It starts empty so adds before any setData have a list to use.
	 */
	private List<QualitySite> sites;

	/**
	 * Shared by all rows. Nothing here changes a badge after construction, so many rows can show
	 * the same instance.
	 */
	TextDrawable drawableReviewing;
	TextDrawable drawablePassed;
	TextDrawable drawableReturned;
	TextDrawable drawableVoid;

	public QualityTaskAdapter(Context context) {
		mContext = context;
		sites = new ArrayList<QualitySite>();
		drawableReviewing = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("审核中", mContext.getResources().getColor(R.color.order_status_blue));
		drawablePassed = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("已通过", mContext.getResources().getColor(R.color.order_status_green));
		drawableReturned = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("退回", mContext.getResources().getColor(R.color.order_status_yellow));
		drawableVoid = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(CommonUtils.dp2px(mContext, 14)).bold().toUpperCase()
				.endConfig().buildRound("作废", mContext.getResources().getColor(R.color.order_status_grey));
	}

	public void setData(List<QualitySite> list) {
		sites = list;
		notifyDataSetChanged();
	}

	public void addData(QualitySite order) {
		sites.add(order);
	}

	public void addData(List<QualitySite> orders) {
		sites.addAll(orders);
	}

	public void clear() {
		sites.clear();
	}

	@Override
	public int getCount() {
		// A null list, as after setData(null), counts as empty, so the list shows no rows.
		return sites != null ? sites.size() : 0;
	}

	@Override
	public QualitySite getItem(int position) {
		return sites != null ? sites.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with attachToRoot false lets the list view add the row itself while still
			// applying the parent's layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_quality_site, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.img_task_status = (ImageView) convertView.findViewById(R.id.img_task_status);

			holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
			holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
			holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);

			holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
			holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
			holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
			holder.txt_3_1 = (TextView) convertView.findViewById(R.id.txt_3_1);
			holder.txt_3_2 = (TextView) convertView.findViewById(R.id.txt_3_2);

		} else {
			// A recycled row reuses its holder instead of repeating the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}

		QualitySite site = getItem(position);

		String square = site.getSquare() + "方";
		String real_square = site.getReal_square() + "方";
		String ordernum = site.getOrdernum();
		String contractnum = site.getContractnum();
		String parts = site.getParts();
		String company = site.getCompany();
		String grade = site.getGrade();
		String requirement = site.getRequirement();
		String slump = site.getSlump();
		String pumptype = site.getPumptype();
		String remarks = site.getRemarks();
		int dvsOrder_status = site.getStatus();
		String tgl_status = site.getTgl_status();
		String addr = site.getSite();

		// status: 0--审核中  1--已通过减方  -1--作废
		switch (dvsOrder_status) {
			case -1:
			 holder.img_task_status.setImageDrawable(drawableVoid);
			 break;
			case 0:
			 holder.img_task_status.setImageDrawable(drawableReviewing);
			 break;
			case 1:
			 holder.img_task_status.setImageDrawable(drawablePassed);
			 break;
			default:
			 holder.img_task_status.setImageDrawable(drawableReturned);
			 break;
		 }
		// txt_1_1 shows the real volume and txt_2_2 the planned volume, each with the unit suffix
		// added above.
		holder.txt_1_1.setText(real_square);
		holder.txt_1_2.setText(ordernum);
		holder.txt_1_3.setText(tgl_status);
		holder.txt_2_2.setText(square);
		holder.txt_2_3.setText(grade);
		holder.txt_2_4.setText(pumptype);
		holder.txt_3_1.setText(parts);
		holder.txt_3_2.setText(addr);

		return convertView;
	}


	
	class ViewHolder {
		ImageView img_task_status;

		TextView txt_1_1;
		TextView txt_1_2;
		TextView txt_1_3;

		TextView txt_2_2;
		TextView txt_2_3;
		TextView txt_2_4;

		TextView txt_3_1;
		TextView txt_3_2;

	}

}
