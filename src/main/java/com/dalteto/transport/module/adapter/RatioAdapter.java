/*
 * Renders a grid of Ratio rows. Each row is a horizontal container that is filled at bind time
 * with one text cell per Item value. Row 0 gets a different text colour. Only cells in the last
 * row, past the first column, pass clicks to the registered OnAdapterItemClickListener with the
 * column index. The host writes the edited value back through updateLastData and must call
 * notifyDataSetChanged itself, since neither setData nor the mutators notify.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Item;
import com.dalteto.transport.http.bean.Ratio;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends BaseAdapter {
	private OnAdapterItemClickListener mListener;
	private Context mContext;
	private List<Ratio> ratios;

	public RatioAdapter(Context context) {
		mContext = context;
		ratios = new ArrayList<Ratio>();
	}

	public void setData(List<Ratio> list) {
		// The caller's list is kept as is, and a null list gives zero rows through getCount.
		ratios = list;
	}

	public void addData(Ratio ratio) {
		ratios.add(ratio);
	}

	public void clear() {
		ratios.clear();
	}

	/**
	 * Writes value into column position of the last row, but only when there are at least two
	 * rows. With three rows it edits row index 2, and with one row it does nothing. position must
	 * be a valid column index of that row.
	 */
	public void updateLastData(int position, String value){
		if(getCount() - 2 >= 0){
			Ratio ratio = getItem(getCount() - 1);
			List<Item> items = ratio.getItemList();
			items.get(position).setValue(value);
		}
	}

	@Override
	public int getCount() {
		return ratios != null ? ratios.size() : 0;
	}

	@Override
	public Ratio getItem(int position) {
		return ratios != null ? ratios.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ratio, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.layout_form_contain = (LinearLayout) convertView.findViewById(R.id.layout_form_contain);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ratio ratio = getItem(position);

		List<Item> items = ratio.getItemList();

		// A recycled row still holds the previous row's cells, so they are cleared first. Without
		// this, cells would pile up on every rebind.
		holder.layout_form_contain.removeAllViews();

		for (int i = 0; items != null && i < items.size(); i ++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_form, parent, false);
			TextView txt_form = (TextView) view.findViewById(R.id.txt_form);
			String txt = items.get(i).getValue();
			// Empty values and the literal "0" both show as a blank cell.
			if(TextUtils.isEmpty(txt) || txt.equals("0")){
				txt = "";
			}
			txt_form.setText(txt);
			// Cells are inflated fresh on every bind, so rows other than 0 need no colour reset.
			if(position == 0){
				txt_form.setTextColor(mContext.getResources().getColor(R.color.cl_snappingstepper_button_normal));
			}

			// Copied into a final local so each listener captures its own column index rather than
			// the loop counter.
			final int pos = i;
			txt_form.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// only cells of the last row, past the first column, are editable
					if(mListener != null && pos > 0 && position == getCount() - 1){
						mListener.onEditClick(pos);
					}
				}
			});

			holder.layout_form_contain.addView(view);
		}

		return convertView;
	}

	class ViewHolder {

		LinearLayout layout_form_contain;

	}

	public void setOnClickListener(OnAdapterItemClickListener listener) {
		mListener = listener;
	}

	public interface OnAdapterItemClickListener {
		void onEditClick(int position);
	}

}
