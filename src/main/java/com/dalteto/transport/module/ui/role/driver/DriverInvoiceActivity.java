/*
 * Lists the DriverInvoice entries passed in through the driver_invoice Intent extra. The screen
 * makes no network request, and tapping any row only shows a one-button dialog.
 */
package com.dalteto.transport.module.ui.role.driver;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.DriverInvoice;
import com.dalteto.transport.module.adapter.DriverInvoiceAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;

import java.util.List;

public class DriverInvoiceActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_driver_invoice;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.driver_invoice);
    }


    @Override
    protected void initView() {
        super.initView();

        // The extra is cast unchecked to a List. When it is missing or empty, no adapter is set
        // and the list stays blank.
        List<DriverInvoice> invoiceList = (List<DriverInvoice>) getIntent().getSerializableExtra("driver_invoice");

        if (invoiceList != null && invoiceList.size() >= 1) {
            DriverInvoiceAdapter adapter = new DriverInvoiceAdapter(this);
            adapter.setData(invoiceList);
            ListView listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped position is ignored, so every row shows the same dialog.
                    new OneButtonDialog(mContext, 2,
                            "用户管理",
                            "您没有操作权限！",
                            "请联系调度处理！", "返回重试")
                            .show();
                }
            });
        }
    }


}
