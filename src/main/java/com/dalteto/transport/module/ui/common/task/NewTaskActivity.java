/*
 * Screen for submitting a new task order: it loads contracts, pump ways, slump values and grades
 * from the server, lets the user pick a planned date and time, and posts the filled form. Shortly
 * after creation four independent GET requests run, and each one fills a single input on the UI
 * thread, enabling its dropdown only once data has arrived. The date picker and the time picker
 * are chained through the shared str_date_plan field, so the date is always chosen before the
 * time. Typed construction parts and extra requirements are kept as a local history, newest first,
 * and offered back as dropdown choices. Submitting checks the network and the user type, validates
 * the required fields, posts a form and shows a result dialog.
 */
package com.dalteto.transport.module.ui.common.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.Config;
import com.dalteto.transport.http.bean.Contract;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.result.GetConfigsResult;
import com.dalteto.transport.http.bean.result.GetContractsResult;
import com.dalteto.transport.lib.datetimepicker.date.DatePickerDialog;
import com.dalteto.transport.lib.datetimepicker.time.RadialPickerLayout;
import com.dalteto.transport.lib.datetimepicker.time.TimePickerDialog;
import com.dalteto.transport.lib.dropEditText.DropEditText;
import com.dalteto.transport.module.adapter.DropEditAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.utils.StringUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.dialog.OneButtonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/****
 * 新任务
 */
public class NewTaskActivity extends BaseToolbarActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    /**计划日期**/
    private TextView txt_plan_date_edit;
    /**
     * Built once in initTimePicker with today's date and reused on every tap of the plan date row;
     * its result arrives in onDateSet.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Opened only from onDateSet, never directly, so a time is always picked after a date.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Holds the chosen date as "yyyy-MM-dd" between onDateSet and onTimeSet; onTimeSet appends the
     * time to whatever value is stored here.
     */
    private String str_date_plan;

    /**计划方量**/
    private EditText et_square;

    /**施工单位**/
    private TextView txt_company_edit;

    /**合同编号**/
    private DropEditText dropEdit_contract_num;

    /**强度**/
    private DropEditText dropEdit_grade;

    /**坍落度**/
    private DropEditText dropEdit_slump;

    /**泵送方式**/
    private LinearLayout layout_pump_way_edit;
    private TextView txt_pump_way_edit;
    /**
     * Set each time the pump way dialog is built and read by that dialog's confirm button; it
     * points at the list of the most recently created dialog.
     */
    private ListView pumpWaysCheckListView;

    /**备注**/
    private EditText et_remark;

    /**施工部位**/
    private DropEditText dropEdit_parts;
    /**
     * Reused across refreshes: setParts clears and refills it instead of creating a new adapter.
     */
    private DropEditAdapter adapter_parts;

    /**附加要求**/
    private DropEditText dropEdit_requirement;
    /**
     * Reused like adapter_parts; setRequirement clears and refills it after each saved change.
     */
    private DropEditAdapter adapter_requirement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //延时获取网络数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNetData();
            }
        }, 500);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_task;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.new_task);
    }

    @Override
    protected void initView() {
        super.initView();

        //计划日期
        txt_plan_date_edit = (TextView) findViewById(R.id.txt_plan_date_edit);
        // The row, not the text view, takes the click; onClick routes its id to the date picker.
        findViewById(R.id.layout_plan_date_edit).setOnClickListener(this);

        //计划方量
        et_square = (EditText) findViewById(R.id.et_plan_volume);
        //备注
        et_remark = (EditText) findViewById(R.id.et_remark);

        //施工单位
        txt_company_edit = (TextView) findViewById(R.id.txt_construction_company_edit);
        //提交按钮
        findViewById(R.id.btn_commit).setOnClickListener(this);
        //查看更多任务
        findViewById(R.id.btn_check_more_task).setOnClickListener(this);

        //初始化下拉框
        initDropSpinner();
        //初始化时间选择器
        initTimePicker();
    }

    /**初始化时间选择器**/
    private void initTimePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current year, month and day; Calendar.MONTH is zero-based,
        // matching the month that onDateSet later receives.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        // The time picker starts at the current hour with the minutes set to 0.
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), 0, false, false);
    }

    /**初始化下拉框**/
    private void initDropSpinner() {
        //合同编号控件
        dropEdit_contract_num = (DropEditText) findViewById(R.id.drop_edit_contract_num);
        // Contract number cannot be typed and its list cannot be opened until setContract fills it
        // and enables clicks.
        dropEdit_contract_num.setClickEnable(false);
        dropEdit_contract_num.setEditEnable(false);

        //坍落度控件
        dropEdit_slump = (DropEditText) findViewById(R.id.drop_edit_collapse);
        // Stays unclickable until setSlump receives at least one value; if the request fails or
        // returns nothing it remains disabled.
        dropEdit_slump.setClickEnable(false);

        //强度控件
        dropEdit_grade = (DropEditText) findViewById(R.id.drop_edit_grade);
        // Same rule as slump: only setGrade with a non-empty array enables the list.
        dropEdit_grade.setClickEnable(false);

        //泵送方式控件
        layout_pump_way_edit = (LinearLayout) findViewById(R.id.layout_pump_way_edit);
        txt_pump_way_edit = (TextView) findViewById(R.id.drop_edit_pump_way);

        //施工部位
        dropEdit_parts = (DropEditText) findViewById(R.id.drop_edit_parts);
        adapter_parts = new DropEditAdapter(this);
        // Parts and requirements are filled at once from local storage; they need no network,
        // unlike the other dropdowns.
        setParts();

        //附加要求
        dropEdit_requirement = (DropEditText) findViewById(R.id.drop_edit_requirement);
        adapter_requirement = new DropEditAdapter(this);
        setRequirement();

    }

    /**施工部位**/
    private void setParts() {
        // Clearing first keeps repeated calls from saveString from piling duplicates into the
        // adapter.
        adapter_parts.clear();
        ArrayList<String> parts = Setting.getSaveConstructionSite();
        if (parts != null) {
            // At most a handful of history entries are shown; a list longer than five goes through
            // StringUtils.cutString with bounds 0 and 5, and a shorter list is shown whole.
            if (parts.size() > 5) {
                adapter_parts.addData(StringUtils.cutString(parts, 0, 5));
            } else {
                adapter_parts.addData(parts);
            }
        }
        dropEdit_parts.setAdapter(adapter_parts);
        // With no saved history the list cannot be opened, so an empty dropdown is never shown.
        if (adapter_parts.getCount() == 0) {
            dropEdit_parts.setClickEnable(false);
        } else {
            dropEdit_parts.setClickEnable(true);
        }
        adapter_parts.notifyDataSetChanged();
    }

    /**附加要求**/
    private void setRequirement() {
        // Same procedure as setParts, applied to the saved extra requirements.
        adapter_requirement.clear();
        ArrayList<String> requirements = Setting.getSaveAddRequirement();
        if (requirements != null) {
            if (requirements.size() > 5) {
                adapter_requirement.addData(StringUtils.cutString(requirements, 0, 5));
            } else {
                adapter_requirement.addData(requirements);
            }
        }
        dropEdit_requirement.setAdapter(adapter_requirement);
        if (adapter_requirement.getCount() == 0) {
            dropEdit_requirement.setClickEnable(false);
        } else {
            dropEdit_requirement.setClickEnable(true);
        }
        adapter_requirement.notifyDataSetChanged();
    }

    /**存储历史新增的施工部位、附加要求信息**/
    private void saveString() {

        /**施工部位**/
        String parts = dropEdit_parts.getText();
        // History is read back from storage each time, so the list written below always starts
        // from the last stored state.
        ArrayList<String> constructionSite = Setting.getSaveConstructionSite();
        if (constructionSite == null) {
            constructionSite = new ArrayList<>();
        }
        // Only non-empty text that is not already in the history is stored; repeating an existing
        // entry leaves the order unchanged.
        if (parts != null && !StringUtils.isEmpty(parts) && !StringUtils.existList(parts, constructionSite)) {
            // Inserting at index 0 keeps the newest entry first; with history [X, Y] and new text
            // Z the stored list becomes [Z, X, Y], so Z appears at the top of the dropdown.
            constructionSite.add(0, parts);
            Setting.setSaveConstructionSite(constructionSite);
            // Rebuilds the dropdown so the new entry is offered right away.
            setParts();
        }

        /**附加要求**/
        String requirement = dropEdit_requirement.getText();
        ArrayList<String> addRequirement = Setting.getSaveAddRequirement();
        if (addRequirement == null) {
            addRequirement = new ArrayList<>();
        }
        // Same rule as for parts: skip null, empty or already stored text.
        if (requirement != null && !StringUtils.isEmpty(requirement) && !StringUtils.existList(requirement, addRequirement)) {
            addRequirement.add(0, requirement);
            Setting.setSaveAddRequirement(addRequirement);
            setRequirement();
        }
    }

    /**获取网络数据**/
    private void getNetData() {
        /**获取合同编号**/
        getContract();

        /**获取泵车**/
        getPump();

        /**获取坍落度接口**/
        getCollapse();

        /**获取强度等级**/
        getGrade();
    }

    /**获取合同编号**/
    private void getContract() {
        // Each request checks the network on its own, so with no connection the four calls from
        // getNetData each show this toast.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // Endpoint path is the API base, then "get/contracts/", the domain, a slash and the
            // site id, all read from Setting.
            String url = Setting.getNewApi() + "get/contracts/" + Setting.getDomain()+"/"+Setting.getSiteId();
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Left before the contracts came: no dialog on a closed page.
                            if (isFinishing()) {
                                return;
                            }
                            // Type 2 is the code this screen passes for every error dialog; the
                            // success dialog in commit passes 1.
                            OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                    "新增任务", "服务器响应错误！", "没有找到您的合同编号，无法新增任务！", "确认");
                            dialog.show();
                            // Keeps the contract list closed, since no contracts were loaded.
                            dropEdit_contract_num.setClickEnable(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read here, on OkHttp's callback thread, because reading it is
                    // blocking I/O; only the resulting string is handed to the UI thread.
                    final String rsp = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as in onFailure: no parsing or dialog once the page is
                            // finishing.
                            if (isFinishing()) {
                                return;
                            }
                            GetContractsResult getContractsResult = null;
                            try {
                                // Malformed JSON leaves the result null, which the first branch
                                // below reports as a server error.
                                getContractsResult = new Gson().fromJson(rsp, GetContractsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (getContractsResult == null) {
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                        "合同管理", "服务器响应错误！", null, "确认");
                                dialog.show();
                                dropEdit_contract_num.setClickEnable(false);
                            } else if(getContractsResult.getFlag() == 0 || getContractsResult.getData() == null){
                                OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                        "合同管理", getContractsResult.getMsg(), null, "确认");
                                dialog.show();
                                dropEdit_contract_num.setClickEnable(false);
                            }else{
                                Contract contracts[] = getContractsResult.getData();
                                //设置控件，并填充合同编号
                                setContract(contracts);
                            }
                        }
                    });
                }
            });
        }
    }

    /**设置合同控件**/
    private void setContract(final Contract[] contracts) {
        // Built fresh on each call, and set on the dropdown even when empty so no stale entries
        // remain.
        DropEditAdapter adapter_contract = new DropEditAdapter(this);
        if (contracts.length > 0) {
            //设置默认项
            dropEdit_contract_num.setText(contracts[0].getContractnum());
            txt_company_edit.setText(contracts[0].getCompany());
            //填充下拉列表
            for(int i = 0; i<contracts.length; i++){
                // Entries are added in array order, so a list position equals the index into
                // contracts used by the click listener below.
                adapter_contract.addData(contracts[i].getContractnum());
            }
            dropEdit_contract_num.setClickEnable(true);
        } else { //合同数为0的状态
            // An empty contract list gets its own dialog, since no task can be filed without a
            // contract number.
            OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                    "合同管理", "合同数量为0，无法新增任务！", null, "返回");
            dialog.show();
            dropEdit_contract_num.setClickEnable(false);
        }
        //设置合同下拉框的适配器
        dropEdit_contract_num.setAdapter(adapter_contract);
        //设置选项列表的监听事件
        dropEdit_contract_num.setOnAdapterItemClickListener(new DropEditText.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Relies on list position matching array index; choosing the entry at index 2
                // writes contracts[2]'s company.
                if(contracts[index] != null) {
                    txt_company_edit.setText(contracts[index].getCompany());
                }
            }
        });

    }


    /**设置坍落度数据**/
    private void setSlump( Config configs[]) {
        // A null or empty array leaves a new empty adapter on the control and does not re-enable
        // clicks, so the disabled state from initDropSpinner remains.
        DropEditAdapter adapter = new DropEditAdapter(this);
        if (configs != null && configs.length > 0) {
            //设置默认值
            dropEdit_slump.setText(configs[0].getVal());
            //添加下拉列表数据
            for(int i=0; i<configs.length; i++){
                adapter.addData(configs[i].getVal());
            }
            dropEdit_slump.setClickEnable(true);
        }
        dropEdit_slump.setAdapter(adapter);
    }

    /**设置强度数据**/
    private void setGrade(Config configs[]) {
        // Same flow as setSlump, for the grade dropdown: the first value is the default and clicks
        // are enabled only with data.
        DropEditAdapter adapter = new DropEditAdapter(this);
        if (configs != null && configs.length > 0) {
            //设置默认值
            dropEdit_grade.setText(configs[0].getVal());
            //添加下拉列表数据
            for(int i=0; i<configs.length; i++){
                adapter.addData(configs[i].getVal());
            }
            dropEdit_grade.setClickEnable(true);
        }
        dropEdit_grade.setAdapter(adapter);
    }

    /**选择泵车方式对话框**/
    public void setPumpSelect(final String[] pump_ways, final boolean pumpWaysState[]) {
        // Only the listener is set here; the dialog itself is built on each tap, so the row does
        // nothing until getPump succeeds.
        layout_pump_way_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pumpWaysState array is passed every time; the framework writes each
                // toggle back into the checked array it is given, so reopening the dialog shows
                // the previous choices.
                AlertDialog alertDialog = new AlertDialog.Builder(NewTaskActivity.this)
                        .setTitle("选择泵送方式").setMultiChoiceItems(pump_ways,
                                pumpWaysState,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                    }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Checked items are joined with commas and the trailing
                                        // comma is cut off: with ways A, B and C and A and C
                                        // checked, the text builds as "A,C," and ends as "A,C".
                                        String orderMethod = "";
                                        try {
                                            for (int i = 0; i < pump_ways.length; i++) {
                                                // getCheckedItemPositions returns a
                                                // SparseBooleanArray whose get(i) is false for any
                                                // position never toggled.
                                                if (pumpWaysCheckListView
                                                        .getCheckedItemPositions().get(i)) {
                                                    orderMethod = orderMethod + pumpWaysCheckListView.getAdapter().getItem(i) + ",";
                                                } else {
                                                    pumpWaysCheckListView
                                                            .getCheckedItemPositions().get(i, false);
                                                }
                                            }
                                            // With nothing checked the string is empty,
                                            // substring(0, -1) throws, the catch below absorbs it,
                                            // and the field is set to an empty string.
                                            orderMethod = orderMethod.substring(0,orderMethod.length()-1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The joined text becomes the pump type sent by commit,
                                        // which treats an empty value as a missing required field.
                                        txt_pump_way_edit.setText(orderMethod);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).create();
                // Taken after create() and before show() so the confirm handler above can read
                // this dialog's checked positions.
                pumpWaysCheckListView = alertDialog.getListView();
                alertDialog.show();
            }
        });
    }

    /**清空新增任务栏**/
    private void clearTextView() {
        // Contract number, company, slump and pump type are not cleared here, so they keep their
        // values after a successful submit.
        txt_plan_date_edit.setText("");
        et_square.setText("");
        et_remark.setText("");
        dropEdit_parts.setText("");
        dropEdit_grade.setText("");
        dropEdit_requirement.setText("");
    }

    /**获取泵车方式**/
    private void getPump() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // Config endpoint: the last path segment selects the config kind, 1 here for pump
            // ways, 2 in getCollapse for slump and 3 in getGrade for grade.
            String url = Setting.getNewApi() + "get/configs/" + Setting.getDomain() +"/0/"+1;
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed pump request is only logged; the pump row then never gets a click
                    // listener.
                    LoggerUtils.e("获取泵送列表失败！");
                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetConfigsResult getConfigsResult = null;
                            try {
                                getConfigsResult = new Gson().fromJson(rsp, GetConfigsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Any failure, whether unparsable JSON, a flag other than 1 or missing
                            // data, leaves the pump selection unset; only flag 1 with data
                            // continues.
                            if (getConfigsResult == null || getConfigsResult.getFlag() != 1 || getConfigsResult.getData() == null) {
                            } else {
                                Config configs[] = getConfigsResult.getData();
                                // A new boolean array starts with every element false, so all pump
                                // ways start unchecked; the loop sets the same value again.
                                final boolean pumpWaysState[] = new boolean[configs.length];
                                final String pump_ways[] = new String[configs.length];
                                for (int i = 0; i < configs.length; i++) {
                                    // Each config's val is the label shown in the multi-choice
                                    // list.
                                    pump_ways[i] = configs[i].getVal();
                                    pumpWaysState[i] = false;
                                }
                                setPumpSelect(pump_ways, pumpWaysState);
                            }
                        }
                    });
                }
            });
        }
    }

    /**获取坍落度**/
    private void getCollapse() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // Kind 2 on the config endpoint supplies the slump values.
            String url = Setting.getNewApi() + "get/configs/" + Setting.getDomain() +"/0/"+2;
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtils.e("获取标号列表失败！");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetConfigsResult getConfigsResult = null;
                            try {
                                getConfigsResult = new Gson().fromJson(rsp, GetConfigsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // As in getPump, only flag 1 with non-null data reaches the setter;
                            // otherwise the slump list stays empty and disabled.
                            if (getConfigsResult == null || getConfigsResult.getFlag() != 1 || getConfigsResult.getData() == null) {
                            } else {
                                Config configs[] = getConfigsResult.getData();
                                //设置
                                setSlump(configs);
                            }
                        }
                    });
                }
            });
        }
    }

    /**获取标号**/
    private void getGrade() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // Kind 3 on the config endpoint supplies the grades.
            String url = Setting.getNewApi() + "get/configs/" + Setting.getDomain() +"/0/"+3;
            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtils.e("获取标号列表失败！");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GetConfigsResult getConfigsResult = null;
                            try {
                                getConfigsResult = new Gson().fromJson(rsp, GetConfigsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // Only flag 1 with data fills the grade list; any other outcome leaves
                            // it disabled.
                            if (getConfigsResult == null || getConfigsResult.getFlag() != 1 || getConfigsResult.getData() == null) {
                            } else {
                                Config configs[] = getConfigsResult.getData();
                                //设置
                                setGrade(configs);
                            }
                        }
                    });
                }
            });
        }
    }

    /**新增提交**/
    private void commit() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            //存储文本框
            saveString();

            //获取合同编号
            String contractnum = dropEdit_contract_num.getText();

            //获取计划时间
            String ordertime = txt_plan_date_edit.getText().toString().trim();

            //获取计划方量
            String square = et_square.getText().toString().trim();

            //获取施工单位
            String company = txt_company_edit.getText().toString().trim();

            //获取施工部位
            String parts = dropEdit_parts.getText().trim();

            //获取强度
            String grade = dropEdit_grade.getText().trim();

            //获取坍落度
            String slump = dropEdit_slump.getText().trim();

            //获取泵送方式
            String pumptype = txt_pump_way_edit.getText().toString();

            //获取附加要求
            String requirement = dropEdit_requirement.getText();

            //获取备注
            String remarks = et_remark.getText().toString().trim();

            //判断输入
            if (TextUtils.isEmpty(contractnum) || TextUtils.isEmpty(ordertime) || TextUtils.isEmpty(square) ||
                    TextUtils.isEmpty(company) || TextUtils.isEmpty(parts) || TextUtils.isEmpty(grade) || TextUtils.isEmpty(slump)
                    || TextUtils.isEmpty(pumptype)) {
                OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                        "新增任务", "填写有误！", "提示：除附加要求、备注外均为必填项！", "返回重填");
                dialog.show();
            } else {
                //显示等待对话框
                showWaitingDialog();
                RequestBody formBody = new FormBody.Builder()
                        .add("userid", Setting.getUserId())
                        .add("contractnum", contractnum)
                        .add("ordertime",  DateUtils.getTime(ordertime, "yyyy-MM-dd HH:mm"))
                        .add("company", company)
                        .add("square", square)
                        .add("parts", parts)
                        .add("grade", grade)
                        .add("slump", slump)
                        .add("pumptype", pumptype)
                        .add("requirement", requirement)
                        .add("remarks", remarks)
                        .build();
                // Posts the form to the "saveTask" path under the same API base used by the GET
                // requests.
                OkHttpUtil.enqueue(Setting.getNewApi() +"saveTask", formBody, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                // Network failure keeps every entered value so the user can submit
                                // again.
                                OneButtonDialog dialog = new OneButtonDialog(NewTaskActivity.this, 2,
                                        "新增任务", "新增失败！", "服务器响应错误，请重新填写", "返回重填");
                                dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String rsp = response.body().string();
                        LoggerUtils.json(rsp);
                        try {
                            // The sleep runs on OkHttp's callback thread before posting to the UI,
                            // so the waiting dialog stays up at least one more second after the
                            // reply arrives.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disWaitingDialog();
                                Result result = null;
                                try {
                                    result = new Gson().fromJson(rsp, Result.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                // Unparsable JSON is reported the same way as a network failure.
                                if (result == null) {
                                    OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                            "新增任务", "新增失败！", "服务器响应错误，请重新填写", "返回重填");
                                    dialog.show();
                                } else {
                                    // Only a flag of exactly 0 counts as failure; any other value
                                    // is shown as success.
                                    if (result.getFlag() == 0) {
                                        OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                                                "新增任务", "新增失败！", result.getMsg(), "返回重填");
                                        dialog.show();
                                    } else {
                                        OneButtonDialog dialog = new OneButtonDialog(mContext, 1,
                                                "新增任务", "新增成功，等待审核！", result.getMsg(), "确定");
                                        dialog.show();
                                        // Fields are cleared only after the success dialog is
                                        // shown; on every failure path the form keeps its
                                        // contents.
                                        clearTextView();
                                    }
                                }
                            }
                        });
                    }
                });

            }

        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the three ids registered in initView are
        // handled below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_commit://新增提交
                // Only user type 1 may submit; any other type gets a dialog and commit is never
                // called.
                if (Setting.getUserType() != 1) {
                    OneButtonDialog dialog = new OneButtonDialog(mContext, 2,
                            "用户管理", "您没有新增任务的权限！", null,"返回重填");
                    dialog.show();
                } else {
                    commit();
                }
                break;

            case R.id.btn_check_more_task://查看更多任务
                // Opens the task list screen; this screen stays on the back stack beneath it.
                Intent intent = new Intent(this, MoreTaskActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_plan_date_edit://预订时间
                // Picker options are set again on each tap before showing; the year range runs
                // from 2016 to 2030.
                datePickerDialog.setVibrate(false);
                datePickerDialog.setYearRange(2016, 2030);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getFragmentManager(), "");
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Month arrives zero-based, so 1 is added; both parts are zero-padded, so month index 0
        // with day 7 yields "-01-07" after the year.
        str_date_plan = year + "-" + String.format("%02d", (month+1)) + "-" + String.format("%02d", (day));
        timePickerDialog.setVibrate(false);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // Opening the time picker straight from here chains the two dialogs: one tap on the date
        // row yields both date and time.
        timePickerDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Hour and minute are zero-padded to two digits, so 9 and 5 produce "09:05", appended
        // after a space to the stored date.
        String str_all_time = str_date_plan + " " + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        // This text is the ordertime value that commit validates and sends.
        txt_plan_date_edit.setText(str_all_time);
    }
}
