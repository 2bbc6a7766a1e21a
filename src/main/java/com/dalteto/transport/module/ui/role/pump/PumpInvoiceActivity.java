/*
 * Displays a list of invoices that the launching screen passes in as a serialized list under the
 * "pump_invoice" extra, using the layout, title and multiple-mode flag supplied to the toolbar
 * base activity.
 */
package com.dalteto.transport.module.ui.role.pump;

import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.module.adapter.PumpInvoiceAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;

import java.util.List;

public class PumpInvoiceActivity extends BaseToolbarActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_pump_invoice;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.pump_invoice);
    }

    @Override
    protected void initView() {
        super.initView();
        // The extra is cast unchecked to a list of Invoice. If it is missing or empty, no adapter
        // is attached and the list view stays blank.
        List<Invoice> invoiceList = (List<Invoice>) getIntent().getSerializableExtra("pump_invoice");
        if (invoiceList != null && invoiceList.size() >= 1) {
            PumpInvoiceAdapter adapter = new PumpInvoiceAdapter(this);
            adapter.setData(invoiceList);
            adapter.notifyDataSetChanged();
            ListView listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(adapter);
        }

    }
}
