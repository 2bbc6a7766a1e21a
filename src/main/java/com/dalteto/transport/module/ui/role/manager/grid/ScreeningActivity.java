/*
 * Collects filter criteria for a list screen and returns them to the caller as Intent extras. The
 * fields hold the current choice for each criterion and use sentinels for "not chosen": 0 for the
 * dates, -1 for the numeric ids and areas, and null or an empty string for text. initView wires
 * the rows and builds one dropdown popup per list criterion, each filled from GridUtils. onClick
 * then opens the date pickers, toggles the popups, or runs reset or submit. submit copies only the
 * criteria that were actually set into the result Intent, returns it with
 * GridLookActivity.Code_Result_Screening and closes the screen.
 */
package com.dalteto.transport.module.ui.role.manager.grid;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Builder;
import com.dalteto.transport.http.bean.Grid;
import com.dalteto.transport.http.bean.Nature;
import com.dalteto.transport.http.bean.Organization;
import com.dalteto.transport.http.bean.ProjectName;
import com.dalteto.transport.http.bean.ServiceManager;
import com.dalteto.transport.http.bean.SupplyCompany;
import com.dalteto.transport.module.adapter.PopPickerBuilderAdapter;
import com.dalteto.transport.module.adapter.PopPickerGridAdapter;
import com.dalteto.transport.module.adapter.PopPickerManagerAdapter;
import com.dalteto.transport.module.adapter.PopPickerNatureAdapter;
import com.dalteto.transport.module.adapter.PopPickerOrganizationAdapter;
import com.dalteto.transport.module.adapter.PopPickerProjectNameAdapter;
import com.dalteto.transport.module.adapter.PopPickerSupplyAdapter;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.utils.CoreUtils;
import com.dalteto.transport.utils.DateUtils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

/**
 * 筛选条件页，选择结果通过 Intent 返回
 */
public class ScreeningActivity extends BaseToolbarActivity {

    /**
     * Display fields for the chosen values; the list-backed ones also act as the anchors that the
     * popups drop down from.
     */
    private TextView tv_time_start, tv_time_end, tv_project_name, tv_organization, tv_builder, tv_manager, tv_grid, tv_property, tv_supply;
    /**
     * Five site-category checkboxes; each one's listener copies its checked state into the
     * matching site_category flag.
     */
    private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5;
    private EditText et_square_min, et_square_max;

    /**
     * One popup per list criterion, all created in initView, so onClick normally only shows or
     * hides them.
     */
    private PopupWindow popup_project_name, popup_organization, popup_builder, popup_manager, popup_grid, popup_property, popup_supply;

    /**
     * Chosen dates in milliseconds from the picker; 0 means unset, and submit sends them only when
     * both are positive.
     */
    private long date_start = 0, date_end = 0;
    /**
     * Site-category flags, true by default; they change only through the checkbox listeners or
     * reset, and submit turns the true ones into a comma-separated list.
     */
    private boolean site_category_1 = true, site_category_2 = true, site_category_3 = true, site_category_4 = true, site_category_5 = true;
    /**
     * Text criteria, null until picked and "" after reset; submit checks them with
     * TextUtils.isEmpty, so both states mean "not set".
     */
    private String project_name, construction_organization, builder, user_id, supply_company;
    /**
     * Area bounds, -1 when unset; they are parsed from the two EditTexts only inside submit, never
     * on every keystroke.
     */
    private long square_min = -1, square_max = -1;
    /**
     * Numeric ids from the picked Grid and Nature items; -1 means unset, so any id of 0 or above
     * is sent.
     */
    private int grid_id = -1, project_property = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_screening;
    }

    @Override
    public boolean isMultiple() {
        return true;
    }

    @Override
    public String getCenterTitle() {
        return "筛选";
    }

    /**
     * Calls the base handler first, then dispatches on the tapped view id; any id not listed falls
     * through and does nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_time_start: {
                pickerStartTime();
            }
            break;
            case R.id.layout_time_end: {
                pickerEndTime();
            }
            break;
            case R.id.layout_project_name: {
                // If the popup does not exist yet it is only built on this tap, not shown, so a
                // second tap opens it; otherwise each tap toggles between shown and dismissed.
                if (null == popup_project_name) {
                    initPopProjectName();
                } else {
                    if (popup_project_name.isShowing()) {
                        popup_project_name.dismiss();
                    } else {
                        // Drops the popup below its text view; the popup is as wide as the screen,
                        // so it spans the whole row.
                        popup_project_name.showAsDropDown(tv_project_name);
                    }
                }
            }
            break;
            case R.id.layout_organization: {
                if (null == popup_organization) {
                    initPopOrganization();
                } else {
                    if (popup_organization.isShowing()) {
                        popup_organization.dismiss();
                    } else {
                        popup_organization.showAsDropDown(tv_organization);
                    }
                }
            }
            break;
            case R.id.layout_builder: {
                if (null == popup_builder) {
                    initPopBuilder();
                } else {
                    if (popup_builder.isShowing()) {
                        popup_builder.dismiss();
                    } else {
                        popup_builder.showAsDropDown(tv_builder);
                    }
                }
            }
            break;
            case R.id.layout_grid: {
                if (null == popup_grid) {
                    initPopGrid();
                } else {
                    if (popup_grid.isShowing()) {
                        popup_grid.dismiss();
                    } else {
                        popup_grid.showAsDropDown(tv_grid);
                    }
                }
            }
            break;
            case R.id.layout_manager: {
                if (null == popup_manager) {
                    initPopManager();
                } else {
                    if (popup_manager.isShowing()) {
                        popup_manager.dismiss();
                    } else {
                        popup_manager.showAsDropDown(tv_manager);
                    }
                }
            }
            break;
            case R.id.layout_property: {
                if (null == popup_property) {
                    initPopNature();
                } else {
                    if (popup_property.isShowing()) {
                        popup_property.dismiss();
                    } else {
                        popup_property.showAsDropDown(tv_property);
                    }
                }
            }
            break;
            case R.id.layout_supply: {
                if (null == popup_supply) {
                    initPopSupply();
                } else {
                    if (popup_supply.isShowing()) {
                        popup_supply.dismiss();
                    } else {
                        popup_supply.showAsDropDown(tv_supply);
                    }
                }
            }
            break;
            // Reset clears every criterion but keeps the screen open; OK (btn_ok) submits and
            // finishes.
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_ok:
                submit();
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // The click listener sits on the whole row layout, while the TextView inside it only
        // displays the chosen value.
        tv_time_start = (TextView) findViewById(R.id.tv_time_start);
        findViewById(R.id.layout_time_start).setOnClickListener(this);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);
        findViewById(R.id.layout_time_end).setOnClickListener(this);

        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        // Keeps site_category_1 equal to the checkbox's checked state; reset's setChecked(true)
        // calls reach the same listener whenever the state actually changes.
        cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                site_category_1 = isChecked;
            }
        });
        cb_1.setSelected(true);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                site_category_2 = isChecked;
            }
        });
        cb_2.setSelected(true);
        cb_3 = (CheckBox) findViewById(R.id.cb_3);
        cb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                site_category_3 = isChecked;
            }
        });
        cb_3.setSelected(true);
        cb_4 = (CheckBox) findViewById(R.id.cb_4);
        cb_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                site_category_4 = isChecked;
            }
        });
        cb_4.setSelected(true);
        cb_5 = (CheckBox) findViewById(R.id.cb_5);
        cb_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                site_category_5 = isChecked;
            }
        });
        cb_5.setSelected(true);

        // Each list popup is built eagerly here from the GridUtils data as it is at this moment,
        // so the lists are filled before the first tap.
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        findViewById(R.id.layout_project_name).setOnClickListener(this);
        initPopProjectName();
        tv_organization = (TextView) findViewById(R.id.tv_organization);
        findViewById(R.id.layout_organization).setOnClickListener(this);
        initPopOrganization();
        tv_builder = (TextView) findViewById(R.id.tv_builder);
        findViewById(R.id.layout_builder).setOnClickListener(this);
        initPopBuilder();

        // The area inputs have no listeners; submit reads their text once.
        et_square_min = (EditText) findViewById(R.id.et_square_min);
        et_square_max = (EditText) findViewById(R.id.et_square_max);

        tv_grid = (TextView) findViewById(R.id.tv_grid);
        findViewById(R.id.layout_grid).setOnClickListener(this);
        initPopGrid();
        tv_manager = (TextView) findViewById(R.id.tv_manager);
        findViewById(R.id.layout_manager).setOnClickListener(this);
        initPopManager();
        tv_property = (TextView) findViewById(R.id.tv_property);
        findViewById(R.id.layout_property).setOnClickListener(this);
        initPopNature();
        tv_supply = (TextView) findViewById(R.id.tv_supply);
        findViewById(R.id.layout_supply).setOnClickListener(this);
        initPopSupply();

        // Both buttons route through onClick, like the rows.
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Builds a new year-month-day picker on every call, always starting at the current time rather
     * than the previously chosen date. On confirm it stores the picked milliseconds in date_start
     * and shows the date formatted by DateUtils.getYearMonDay.
     */
    private void pickerStartTime() {
        TimePickerDialog dialog = new TimePickerDialog.Builder()
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择开始日期")
                .setCyclic(false)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(mContext.getResources().getColor(R.color.colorPrimary))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorAccent))
                .setWheelItemTextSize(15)
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        date_start = millseconds;
                        tv_time_start.setText(DateUtils.getYearMonDay(millseconds));
                    }
                }).build();
        // The dialog is shown through the support fragment manager with an empty tag.
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Same as pickerStartTime, but it writes date_end and tv_time_end; the two dates are picked
     * independently of each other.
     */
    private void pickerEndTime() {
        TimePickerDialog dialog = new TimePickerDialog.Builder()
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("选择结束日期")
                .setCyclic(false)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(mContext.getResources().getColor(R.color.colorPrimary))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorAccent))
                .setWheelItemTextSize(15)
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        date_end = millseconds;
                        tv_time_end.setText(DateUtils.getYearMonDay(millseconds));
                    }
                }).build();
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Builds a screen-wide, content-high popup from the shared pop_picker layout, with a list of
     * project names. The background drawable, focusable and outside-touchable settings together
     * let a tap outside the window dismiss it.
     */
    private void initPopProjectName() {
        popup_project_name = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_project_name.setContentView(view);
        popup_project_name.setBackgroundDrawable(new PaintDrawable());
        popup_project_name.setFocusable(true);
        popup_project_name.setOutsideTouchable(true);
        popup_project_name.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_project_name.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerProjectNameAdapter popAdapter = new PopPickerProjectNameAdapter(mContext, GridUtils.getProjectName());
        listView.setAdapter(popAdapter);
        // A tap closes the popup, then stores the picked item's project name both as the criterion
        // and as the displayed text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_project_name.dismiss();
                ProjectName projectName = popAdapter.getItem(position);
                project_name = projectName.getProject_name();
                tv_project_name.setText(project_name);
            }
        });
    }

    /**
     * Same popup pattern as project names, listing construction organizations; the picked
     * organization string is stored and shown.
     */
    private void initPopOrganization() {
        popup_organization = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_organization.setContentView(view);
        popup_organization.setBackgroundDrawable(new PaintDrawable());
        popup_organization.setFocusable(true);
        popup_organization.setOutsideTouchable(true);
        popup_organization.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_organization.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerOrganizationAdapter popAdapter = new PopPickerOrganizationAdapter(mContext, GridUtils.getOrganization());
        listView.setAdapter(popAdapter);
        // The adapter is final so this listener can read the tapped item from it by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_organization.dismiss();
                Organization organizationObj = popAdapter.getItem(position);
                construction_organization = organizationObj.getConstruction_organization();
                tv_organization.setText(construction_organization);
            }
        });
    }

    /**
     * Same popup pattern, listing builders; the builder string is both the stored criterion and
     * the displayed text.
     */
    private void initPopBuilder() {
        popup_builder = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_builder.setContentView(view);
        popup_builder.setBackgroundDrawable(new PaintDrawable());
        popup_builder.setFocusable(true);
        popup_builder.setOutsideTouchable(true);
        popup_builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_builder.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerBuilderAdapter popAdapter = new PopPickerBuilderAdapter(mContext, GridUtils.getBuilder());
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_builder.dismiss();
                Builder builderObj = popAdapter.getItem(position);
                builder = builderObj.getBuilder();
                tv_builder.setText(builder);
            }
        });
    }

    /**
     * Same popup pattern, listing grids. Unlike the text pickers, it stores the grid's numeric id
     * but displays the grid's label.
     */
    private void initPopGrid() {
        popup_grid = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_grid.setContentView(view);
        popup_grid.setBackgroundDrawable(new PaintDrawable());
        popup_grid.setFocusable(true);
        popup_grid.setOutsideTouchable(true);
        popup_grid.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_grid.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerGridAdapter popAdapter = new PopPickerGridAdapter(mContext, GridUtils.getGrid());
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_grid.dismiss();
                Grid gridObj = popAdapter.getItem(position);
                // For example, picking an item with id 7 makes submit send grid_id=7, while
                // tv_grid shows that item's label.
                grid_id = gridObj.getId();
                tv_grid.setText(gridObj.getGrid());
            }
        });
    }

    /**
     * Same popup pattern, listing service managers; it stores the user id as the criterion and
     * shows the manager's name.
     */
    private void initPopManager() {
        popup_manager = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_manager.setContentView(view);
        popup_manager.setBackgroundDrawable(new PaintDrawable());
        popup_manager.setFocusable(true);
        popup_manager.setOutsideTouchable(true);
        popup_manager.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_manager.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerManagerAdapter popAdapter = new PopPickerManagerAdapter(mContext, GridUtils.getServiceManager());
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_manager.dismiss();
                ServiceManager serviceManager = popAdapter.getItem(position);
                user_id = serviceManager.getUserid();
                tv_manager.setText(serviceManager.getName());
            }
        });
    }

    /**
     * Same popup pattern, listing project natures, stored in popup_property. It keeps the nature's
     * numeric id as project_property and shows its name.
     */
    private void initPopNature() {
        popup_property = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_property.setContentView(view);
        popup_property.setBackgroundDrawable(new PaintDrawable());
        popup_property.setFocusable(true);
        popup_property.setOutsideTouchable(true);
        popup_property.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_property.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerNatureAdapter popAdapter = new PopPickerNatureAdapter(mContext, GridUtils.getNature());
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_property.dismiss();
                Nature nature = popAdapter.getItem(position);
                project_property = nature.getId();
                tv_property.setText(nature.getName());
            }
        });
    }

    /**
     * Same popup pattern, listing supply companies; the company string is stored and shown.
     */
    private void initPopSupply() {
        popup_supply = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_picker, null);
        popup_supply.setContentView(view);
        popup_supply.setBackgroundDrawable(new PaintDrawable());
        popup_supply.setFocusable(true);
        popup_supply.setOutsideTouchable(true);
        popup_supply.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_supply.setWidth(CoreUtils.getScreenW(mContext));
        ListView listView = (ListView) view.findViewById(R.id.pop_listView);
        final PopPickerSupplyAdapter popAdapter = new PopPickerSupplyAdapter(mContext, GridUtils.getSupplyCompany());
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup_supply.dismiss();
                SupplyCompany supplyCompany = popAdapter.getItem(position);
                supply_company = supplyCompany.getSupply_company();
                tv_supply.setText(supply_company);
            }
        });
    }

    /**
     * Puts every criterion back to its "unset" sentinel and blanks the matching view, so a
     * following submit sends no extras except the full site-category list. Open popups are not
     * dismissed here.
     */
    private void reset() {
        date_end = 0;
        date_start = 0;
        tv_time_start.setText("");
        tv_time_end.setText("");
        site_category_5 = true;
        site_category_4 = true;
        site_category_3 = true;
        site_category_2 = true;
        site_category_1 = true;
        // Setting the checkboxes to checked also fires their listeners, which keeps the flags true
        // to match.
        cb_1.setChecked(true);
        cb_2.setChecked(true);
        cb_3.setChecked(true);
        cb_4.setChecked(true);
        cb_5.setChecked(true);
        // Strings are cleared to "" rather than null; submit's isEmpty checks treat the two the
        // same.
        project_name = "";
        tv_project_name.setText("");
        construction_organization = "";
        tv_organization.setText("");
        builder = "";
        tv_builder.setText("");
        // Clearing the EditTexts matters as much as resetting the fields: submit parses any
        // leftover text and would overwrite the -1 sentinels.
        square_max = -1;
        square_min = -1;
        et_square_min.setText("");
        et_square_max.setText("");
        grid_id = -1;
        tv_grid.setText("");
        user_id = "";
        tv_manager.setText("");
        project_property = -1;
        tv_property.setText("");
        supply_company = "";
        tv_supply.setText("");
    }

    /**
     * Builds the result Intent, adding an extra only for a criterion that is set, so the receiver
     * can treat a missing key as "no filter".
     */
    private void submit() {

        Intent intent = new Intent();

        // The date range is all or nothing: if only one date was picked, neither is sent.
        if (date_start > 0 && date_end > 0) {
            intent.putExtra("date_start", date_start);
            intent.putExtra("date_end", date_end);
        }

        // Joins the checked category numbers in ascending order with a trailing comma after each,
        // then drops the last comma.
        StringBuilder sb = new StringBuilder();
        if (site_category_1) {
            sb.append(1);
            sb.append(",");
        }
        if (site_category_2) {
            sb.append(2);
            sb.append(",");
        }
        if (site_category_3) {
            sb.append(3);
            sb.append(",");
        }
        if (site_category_4) {
            sb.append(4);
            sb.append(",");
        }
        if (site_category_5) {
            sb.append(5);
            sb.append(",");
        }
        // Any single category already gives length 2 ("2,"), so this check removes the comma
        // whenever at least one box is checked. For example, 1, 3 and 5 checked gives "1,3,5," and
        // then "1,3,5"; with none checked the string stays empty and no extra is added.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String site_category = sb.toString();
        if (!TextUtils.isEmpty(site_category)) {
            intent.putExtra("site_category", site_category);
        }

        if (!TextUtils.isEmpty(project_name)) {
            intent.putExtra("project_name", project_name);
        }
        if (!TextUtils.isEmpty(construction_organization)) {
            intent.putExtra("construction_organization", construction_organization);
        }
        if (!TextUtils.isEmpty(builder)) {
            intent.putExtra("builder", builder);
        }

        // Text that does not parse as a long, such as "12a" or a number beyond the long range, is
        // logged and the field keeps its earlier value, normally -1.
        String square_min_str = et_square_min.getText().toString();
        String square_max_str = et_square_max.getText().toString();
        if (!TextUtils.isEmpty(square_min_str)) {
            try {
                square_min = Long.parseLong(square_min_str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(square_max_str)) {
            try {
                square_max = Long.parseLong(square_max_str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Both bounds are needed. For example, min "100" with an empty max sends neither. A typed
        // "-5" parses to -5, which fails the > -1 test and is also dropped.
        if (square_min > -1 && square_max > -1) {
            intent.putExtra("square_min", square_min);
            intent.putExtra("square_max", square_max);
        }

        // An id of 0 counts as a real selection; only the -1 sentinel is skipped.
        if (grid_id > -1) {
            intent.putExtra("grid_id", grid_id);
        }
        // user_id comes from the manager popup and is sent as a string, unlike the numeric grid
        // and nature ids.
        if (!TextUtils.isEmpty(user_id)) {
            intent.putExtra("user_id", user_id);
        }
        if (project_property > -1) {
            intent.putExtra("project_property", project_property);
        }
        if (!TextUtils.isEmpty(supply_company)) {
            intent.putExtra("supply_company", supply_company);
        }

        // Delivers the Intent under the result code defined by GridLookActivity and closes this
        // screen, so each opening of this screen submits at most once.
        setResult(GridLookActivity.Code_Result_Screening, intent);
        finish();

    }
}
