/*
 * Feeds a ListView with Project rows. getView turns the ids in each Project into display text
 * through GridUtils lookups, colours the title bar by site category and fills a three-line card.
 * The location icon reports its row position to the registered listener. The list is held by
 * reference and changed in place through setData, addData and clear.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Project;
import com.dalteto.transport.module.ui.role.manager.grid.GridUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表
 *
 */
public class ProjectAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * setData keeps the caller's list itself. getCount and getItem treat a null list as empty.
     */
    private List<Project> projectList;

    private OnAdapterItemClickListener mListener;

    public ProjectAdapter(Context context) {
        mContext = context;

        projectList = new ArrayList<>();
    }

    public void setData(List<Project> projects) {
        this.projectList = projects;
    }

    public void addData(Project project) {
        this.projectList.add(project);
    }

    public void addData(List<Project> projects) {
        this.projectList.addAll(projects);
    }

    public void clear() {
        this.projectList.clear();
    }

    /**
     * 点击列表上的定位的监听事件
     *
     * @param l 监听事件
     */
    public void setOnClickListener(OnAdapterItemClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return projectList != null ? projectList.size() : 0;
    }

    @Override
    public Project getItem(int position) {
        // Unlike getCount, this also guards the upper bound: a position at or past the size
        // returns null instead of throwing.
        return projectList != null && projectList.size() > position ? projectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and fetched from the tag when a row is
        // recycled.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_project_list, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.layout_title = (LinearLayout) convertView.findViewById(R.id.layout_title);
            holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
            holder.tv_0_1 = (TextView) convertView.findViewById(R.id.tv_0_1);
            holder.tv_0_2 = (TextView) convertView.findViewById(R.id.tv_0_2);
            holder.tv_0_3 = (TextView) convertView.findViewById(R.id.tv_0_3);

            holder.txt_1_1 = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.txt_1_2 = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.txt_1_3 = (TextView) convertView.findViewById(R.id.txt_1_3);

            holder.txt_2_1 = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.txt_2_2 = (TextView) convertView.findViewById(R.id.txt_2_2);
            holder.txt_2_3 = (TextView) convertView.findViewById(R.id.txt_2_3);
            holder.txt_2_4 = (TextView) convertView.findViewById(R.id.txt_2_4);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Project model = getItem(position);
        // The site category id picks the title background below and also decides what the third
        // title field shows.
        int site_category_id = model.getSite_category();
        //网格
        String grid = GridUtils.getGridContent(model.getGrid_id());
        //地点分类
        String site_category = GridUtils.getSiteCategoryContent(site_category_id);
        // The service manager name is looked up from the project's user id.
        String manager = GridUtils.getServiceManagerContent(model.getUser_id());
        //供应商
        String supply_company = model.getSupply_company();

        // The square value is a long and appears with 方 appended, so 120 shows as 120方.
        long square = model.getSquare();
        String project_name = model.getProject_name();
        // GridUtils likewise turns the progress id and the project property id into text.
        String job_progress = GridUtils.getProgressContent(model.getJob_progressid());
        String construction_organization = model.getConstruction_organization();
        String nature = GridUtils.getNatureContent(model.getProject_property());

        String pm = model.getPm();
        String updatetime = "";
        // The date prefers the update time and falls back to the creation time. If neither is
        // positive, the field stays empty. The times are longs, which keeps e.g.
        // 1500000000 × 1000 = 1500000000000 from overflowing int.
        if (model.getUpdatetime() > 0) {
            updatetime = DateUtils.getYearMonDay(model.getUpdatetime() * 1000);
        } else if (model.getCreatetime() > 0) {
            updatetime = DateUtils.getYearMonDay(model.getCreatetime() * 1000);
        }

        // Categories 1 to 5 each get their own rounded background, and any other id falls back to
        // the same dark blue as category 1. Setting the background on every bind keeps a recycled
        // row from showing an earlier colour.
        switch (site_category_id) {
            case 1:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_blue_dark);
                break;
            case 2:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_yellow);
                break;
            case 3:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_orange);
                break;
            case 4:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_green);
                break;
            case 5:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_blue_light);
                break;

            default:
                holder.layout_title.setBackgroundResource(R.drawable.bg_round_blue_dark);
                break;
        }

        // String.valueOf on a null String gives the text "null", so a lookup that returns null
        // shows that word rather than an empty field.
        holder.tv_0_1.setText(String.valueOf(grid));
        holder.tv_0_2.setText(String.valueOf(site_category));

        // Category 5 shows the supplier company in the third field. Every other category shows the
        // service manager.
        if (site_category_id == 5) {

            holder.tv_0_3.setText(supply_company);
        } else {
            holder.tv_0_3.setText(manager);
        }

        holder.txt_1_1.setText(square + "方");
        holder.txt_1_2.setText(project_name);
        holder.txt_1_3.setText(job_progress);

        holder.txt_2_1.setText(construction_organization);
        holder.txt_2_2.setText(String.valueOf(nature));
        holder.txt_2_3.setText(String.valueOf(pm));
        holder.txt_2_4.setText(updatetime);

        // The click listener captures this bind's position and is reset on each bind, so a
        // recycled row reports the row it now shows.
        holder.iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLocationClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views between binds.
     */
    class ViewHolder {
        LinearLayout layout_title;
        ImageView iv_location;
        TextView tv_0_1;
        TextView tv_0_2;
        TextView tv_0_3;

        TextView txt_1_1;
        TextView txt_1_2;
        TextView txt_1_3;

        TextView txt_2_1;
        TextView txt_2_2;
        TextView txt_2_3;
        TextView txt_2_4;
    }

    /**
     * Callback for taps on a row's location icon, given the row position.
     */
    public interface OnAdapterItemClickListener {

        void onLocationClick(int position);
    }
}
