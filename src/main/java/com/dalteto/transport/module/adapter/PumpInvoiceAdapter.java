/*
 * List adapter that shows one invoice per row in seven text cells. The first cell is a 1-based
 * index and the rest are Invoice fields, with the start time formatted as month-day hour-minute.
 * setData swaps in the caller's list and refreshes the view. Row backgrounds alternate by index.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 泵车签收单列表适配器：序号、车牌号、提货单号、施工部位、强度等级、方量、出厂时间，隔行着色
 */
public class PumpInvoiceAdapter extends BaseAdapter {
    /**
     * This order must match the texts array built in getView, where index k of one pairs with
     * index k of the other.
     */
    private static final int[] TXT_IDS = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4,
            R.id.txt_5, R.id.txt_6, R.id.txt_7};

    private Context mContext;
    private List<Invoice> invoices;

    public PumpInvoiceAdapter(Context context) {
        mContext = context;
        invoices = new ArrayList<>();
    }

    public void setData(List<Invoice> invoices) {
        this.invoices = invoices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return invoices != null ? invoices.size() : 0;
    }

    @Override
    public Invoice getItem(int i) {
        return invoices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_driver_invoice, parent, false);
        }
        Invoice invoice = getItem(i);
        // Row index i is shown as i + 1. The start time is scaled by 1000L in long arithmetic
        // before it is formatted.
        String[] texts = {String.valueOf(i + 1), invoice.getCarnum(), invoice.getInvoicenum(),
                invoice.getParts(), invoice.getGrade(), String.valueOf(invoice.getSquare()),
                DateUtils.getMonthDayHourMinute(invoice.getStarttime() * 1000L)};
        for (int k = 0; k < TXT_IDS.length; k++) {
            ((TextView) convertView.findViewById(TXT_IDS[k])).setText(texts[k]);
        }
        // Even rows (0, 2, …) get list_bg and odd rows get transparent. The colour is set on every
        // bind because rows are recycled.
        convertView.findViewById(R.id.layout).setBackgroundColor(mContext.getResources()
                .getColor(i % 2 == 0 ? R.color.list_bg : R.color.transparent));
        return convertView;
    }
}
