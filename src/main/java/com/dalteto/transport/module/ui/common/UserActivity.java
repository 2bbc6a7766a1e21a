/*
 * Fills a profile screen with the site name, the registration date, the first contract's dates and
 * volume, and the signed-order count. The site name and registration date come straight from
 * Setting. The contract and order data come from two separate asynchronous GETs through
 * OkHttpUtil.enqueue. Each callback reads the body on the network thread, then switches to the UI
 * thread with runOnUiThread to parse the JSON with Gson and write into its own text views. The two
 * requests may finish in either order.
 */
package com.dalteto.transport.module.ui.common;

import android.os.Bundle;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Contract;
import com.dalteto.transport.http.bean.result.GetContractsResult;
import com.dalteto.transport.http.bean.result.StringResult;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用户信息Activity
 */
public class UserActivity extends BaseToolbarActivity {
    /**
     * Six labels assigned in initView; the loaders called from onCreate write into them.
     */
    private TextView txt_company_name, txt_contract_date, txt_contract_period,
            txt_sign_volume, txt_sign_number, txt_register_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loaders dereference the TextView fields, so they must only run once initView has
        // assigned them.
        getSiteName();//获取站点名称
        getCreateTime();//获取注册时间
        getContracts();//获取合同信息
        getOrders();//获取签收总条数
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return "";
    }

    @Override
    protected void initView() {
        super.initView();
        txt_company_name = (TextView) findViewById(R.id.txt_company_name);
        txt_contract_date = (TextView) findViewById(R.id.txt_contract_date);
        txt_contract_period = (TextView) findViewById(R.id.txt_contract_period);
        txt_sign_volume = (TextView) findViewById(R.id.txt_sign_volume);
        txt_sign_number = (TextView) findViewById(R.id.txt_sign_number);
        txt_register_date = (TextView) findViewById(R.id.txt_register_date);
    }

    private void getSiteName() {
        txt_company_name.setText(Setting.getSite());
    }

    private void getCreateTime() {
        // Without a user object the registration label keeps its layout text.
        if (Setting.sUser != null) {
            long createTime = Setting.sUser.getCreatetime();
            // createtime is in seconds and the formatter takes milliseconds, so 1500000000 becomes
            // 1500000000000 before formatting; the long type keeps the product in range.
            String time = "注册日期：" + DateUtils.getYearMonthDayHourMinute(createTime * 1000);
            txt_register_date.setText(time);
        }
    }

    private void getOrders() {
        // When offline only a toast is shown and the order count label is left untouched.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // The path is the API base, then getOrderNum, then the site id, e.g.
            // <base>getOrderNum/12 for site 12.
            String url = Setting.getNewApi() + "getOrderNum" + "/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's background thread; the Runnable below switches
                    // to the UI thread because views may only be touched there.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StringResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, StringResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Malformed JSON leaves result null, and any flag other than 1 is not
                            // treated as success; both cases leave the label as it was.
                            if (result != null && result.getFlag() == 1) {
                                String data = result.getData();
                                // The count arrives as text, so a value of 35 is shown as 35单.
                                txt_sign_number.setText(String.valueOf(data + "单"));
                            }
                        }
                    });
                }
            });
        }
    }

    private void getContracts() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // This path adds the domain before the site id: <base>get/contracts/<domain>/<siteId>.
            String url = Setting.getNewApi() + "get/contracts" + "/" + Setting.getDomain() + "/" + Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetContractsResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetContractsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (result != null && result.getFlag() == 1) {
                                Contract[] contract = result.getData();
                                // Only the first contract is shown; an empty or null array leaves
                                // all three labels unchanged.
                                if (contract != null && contract.length > 0) {
                                    // The 1000L literal makes the seconds-to-milliseconds product
                                    // a long, so large second counts don't wrap within int range.
                                    txt_contract_date.setText(DateUtils.getYearMonthDayHourMinute(contract[0].getContracttime() * 1000L));
                                    txt_contract_period.setText(DateUtils.getYearMonthDayHourMinute(contract[0].getTerm() * 1000L));
                                    // Volume gets the 方 suffix, so 120 shows as 120方.
                                    txt_sign_volume.setText(String.valueOf(contract[0].getSquare() + "方"));
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
