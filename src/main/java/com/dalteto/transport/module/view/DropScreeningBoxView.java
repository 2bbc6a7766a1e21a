/*
 * Builds a filter bar with three dropdown headers and a fourth button. Each header opens its own
 * full-width PopupWindow below view_line and closes the other two. The sort popup reports a row
 * index from 0 to 5 through mSortListener. The type and grid popups list entries from GridUtils
 * plus an appended entry with id -1, and report the tapped item. Each popup's dismiss listener
 * resets its header's color and arrow. initData must run before any header is tapped, and every
 * callback is skipped while its listener is null.
 */
package com.dalteto.transport.module.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.Grid;
import com.dalteto.transport.http.bean.SiteCategory;
import com.dalteto.transport.module.adapter.PopGridAdapter;
import com.dalteto.transport.module.adapter.PopTypeAdapter;
import com.dalteto.transport.module.ui.role.manager.grid.GridUtils;
import com.dalteto.transport.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉筛选菜单控件
 */
public class DropScreeningBoxView extends LinearLayout {

    /**
     * Kept for resource lookups and for inflating the popup layouts. Every constructor in the
     * chain assigns the same value, so the innermost assignment is the one that matters during
     * inflation.
     */
    private Context context;
    /**
     * Header label and arrow pairs, one per popup. While a popup is open its label is red and its
     * arrow is selected; the popup's dismiss listener restores them.
     */
    private TextView tv_1, tv_2, tv_3;
    private ImageView iv_1, iv_2, iv_3;
    /**
     * Null until initData creates them, so the header click handlers depend on initData having
     * run.
     */
    private PopupWindow popup_sort, popup_type, popup_grid;
    private View view_line;
    /**
     * Optional callbacks set through the public setters. Each one is checked for null at the
     * moment of the click, so a listener registered later still takes effect.
     */
    private OnScreenBoxSortItemListener mSortListener;
    private OnScreenBoxTypeItemListener mTypeListener;
    private OnScreenBoxGridItemListener mGridListener;
    private OnScreenBoxPickerClickListener mPickerListener;

    /**
     * Delegates to the three-argument constructor, which does all the setup; the extra context
     * assignment repeats the value already stored.
     */
    public DropScreeningBoxView(Context context) {
        this(context, null);
        this.context = context;
    }

    public DropScreeningBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view, so the
     * findViewById calls below can reach them.
     */
    public DropScreeningBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_drop_screening_box, this, true);
        LinearLayout layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        LinearLayout layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        LinearLayout layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        LinearLayout layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);

        // Used as the anchor for every showAsDropDown call, so all three popups open directly
        // under this line.
        view_line = findViewById(R.id.view_line);
        // The header toggles its popup: a tap while it is open closes it, otherwise it opens.
        // initData must have run first, because the three popups are null before that.
        layout_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup_sort.isShowing()) {
                    popup_sort.dismiss();
                } else {
                    // The header is highlighted before the popup shows; the popup's onDismiss
                    // undoes this, whether the popup closes by a tap, by an outside touch or from
                    // another header.
                    tv_1.setTextColor(context.getResources().getColor(R.color.order_status_red));
                    iv_1.setSelected(true);
                    popup_sort.showAsDropDown(view_line);
                    // Called after showAsDropDown. PopupWindow applies an animation style change
                    // to a popup that is already showing only on the next show or update, and -1
                    // selects the default animation.
                    popup_sort.setAnimationStyle(-1);
                    // Closes the other two popups so that opening one header leaves only its own
                    // popup on screen.
                    popup_type.dismiss();
                    popup_grid.dismiss();
                }
            }
        });
        // Same toggle as the first header, for popup_type.
        layout_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup_type.isShowing()) {
                    popup_type.dismiss();
                } else {
                    tv_2.setTextColor(context.getResources().getColor(R.color.order_status_red));
                    iv_2.setSelected(true);
                    popup_type.showAsDropDown(view_line);
                    popup_type.setAnimationStyle(-1);
                    popup_sort.dismiss();
                    popup_grid.dismiss();
                }
            }
        });
        // Same toggle as the first header, for popup_grid.
        layout_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup_grid.isShowing()) {
                    popup_grid.dismiss();
                } else {
                    tv_3.setTextColor(context.getResources().getColor(R.color.order_status_red));
                    iv_3.setSelected(true);
                    popup_grid.showAsDropDown(view_line);
                    popup_grid.setAnimationStyle(-1);
                    popup_sort.dismiss();
                    popup_type.dismiss();
                }
            }
        });
        // This fourth header has no popup. It only forwards the tap to mPickerListener, if one is
        // set.
        layout_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickerListener != null) {
                    mPickerListener.onClick();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    public void initData(Activity activity) {
        initSortPop(activity);
        initTypePop(activity);
        initGridPop(activity);
    }

    /**
     * 初始化排序pop
     */
    private void initSortPop(Activity activity) {
        // Creating the popup does not show it; it is shown only from the first header's click
        // handler.
        popup_sort = new PopupWindow(context);
        View view_1 = LayoutInflater.from(context).inflate(R.layout.pop_sort, null);
        popup_sort.setContentView(view_1);
        // The background drawable, together with the focusable and outside-touchable flags, lets a
        // tap outside the popup or Back close it. Closing it this way still runs the dismiss
        // listener below.
        popup_sort.setBackgroundDrawable(new PaintDrawable());
        popup_sort.setFocusable(true);
        popup_sort.setOutsideTouchable(true);
        popup_sort.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The width is the full screen width and the height wraps the content, so the list drops
        // down across the whole screen under the anchor.
        popup_sort.setWidth(CoreUtils.getScreenW(activity));
        popup_sort.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This tv_1 is still the header field, because the local tv_1 declared further
                // down shadows it only after its own declaration.
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setSelected(false);
            }
        });
        final RelativeLayout layout_1 = (RelativeLayout) view_1.findViewById(R.id.layout_1);
        final RelativeLayout layout_2 = (RelativeLayout) view_1.findViewById(R.id.layout_2);
        final RelativeLayout layout_3 = (RelativeLayout) view_1.findViewById(R.id.layout_3);
        final RelativeLayout layout_4 = (RelativeLayout) view_1.findViewById(R.id.layout_4);
        final RelativeLayout layout_5 = (RelativeLayout) view_1.findViewById(R.id.layout_5);
        final RelativeLayout layout_6 = (RelativeLayout) view_1.findViewById(R.id.layout_6);
        // From here to the end of the method, tv_1 to tv_6 and iv_1 to iv_6 refer to the popup's
        // own rows, not to the header fields of the same names.
        final TextView tv_1 = (TextView) view_1.findViewById(R.id.tv_1);
        final TextView tv_2 = (TextView) view_1.findViewById(R.id.tv_2);
        final TextView tv_3 = (TextView) view_1.findViewById(R.id.tv_3);
        final TextView tv_4 = (TextView) view_1.findViewById(R.id.tv_4);
        final TextView tv_5 = (TextView) view_1.findViewById(R.id.tv_5);
        final TextView tv_6 = (TextView) view_1.findViewById(R.id.tv_6);
        final ImageView iv_1 = (ImageView) view_1.findViewById(R.id.iv_1);
        final ImageView iv_2 = (ImageView) view_1.findViewById(R.id.iv_2);
        final ImageView iv_3 = (ImageView) view_1.findViewById(R.id.iv_3);
        final ImageView iv_4 = (ImageView) view_1.findViewById(R.id.iv_4);
        final ImageView iv_5 = (ImageView) view_1.findViewById(R.id.iv_5);
        final ImageView iv_6 = (ImageView) view_1.findViewById(R.id.iv_6);
        // Sets the initial state: row 1 is red and shows its check icon, matching sort index 0 as
        // the default before any tap.
        tv_1.setTextColor(context.getResources().getColor(R.color.order_status_red));
        tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        iv_1.setVisibility(View.VISIBLE);
        iv_2.setVisibility(View.INVISIBLE);
        iv_3.setVisibility(View.INVISIBLE);
        iv_4.setVisibility(View.INVISIBLE);
        iv_5.setVisibility(View.INVISIBLE);
        iv_6.setVisibility(View.INVISIBLE);
        // Row 1 reports sort index 0. Each row handler notifies the listener first, then colors
        // only its own label red, shows only its own icon, and dismisses the popup.
        layout_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(0);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.order_status_red));
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setVisibility(View.VISIBLE);
                iv_2.setVisibility(View.INVISIBLE);
                iv_3.setVisibility(View.INVISIBLE);
                iv_4.setVisibility(View.INVISIBLE);
                iv_5.setVisibility(View.INVISIBLE);
                iv_6.setVisibility(View.INVISIBLE);
                // Dismissing fires the popup's onDismiss, which resets the header highlight set
                // when the popup opened.
                popup_sort.dismiss();
            }
        });
        // Row 2 reports index 1 and becomes the only highlighted row.
        layout_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(1);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_2.setTextColor(context.getResources().getColor(R.color.order_status_red));
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setVisibility(View.INVISIBLE);
                iv_2.setVisibility(View.VISIBLE);
                iv_3.setVisibility(View.INVISIBLE);
                iv_4.setVisibility(View.INVISIBLE);
                iv_5.setVisibility(View.INVISIBLE);
                iv_6.setVisibility(View.INVISIBLE);
                popup_sort.dismiss();
            }
        });
        // Row 3 reports index 2. For example, tapping it turns tv_3 red, leaves only iv_3 visible,
        // and closes the popup.
        layout_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(2);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_3.setTextColor(context.getResources().getColor(R.color.order_status_red));
                tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setVisibility(View.INVISIBLE);
                iv_2.setVisibility(View.INVISIBLE);
                iv_3.setVisibility(View.VISIBLE);
                iv_4.setVisibility(View.INVISIBLE);
                iv_5.setVisibility(View.INVISIBLE);
                iv_6.setVisibility(View.INVISIBLE);
                popup_sort.dismiss();
            }
        });
        // Row 4 reports index 3, using the same recolor-and-dismiss pattern.
        layout_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(3);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_4.setTextColor(context.getResources().getColor(R.color.order_status_red));
                tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setVisibility(View.INVISIBLE);
                iv_2.setVisibility(View.INVISIBLE);
                iv_3.setVisibility(View.INVISIBLE);
                iv_4.setVisibility(View.VISIBLE);
                iv_5.setVisibility(View.INVISIBLE);
                iv_6.setVisibility(View.INVISIBLE);
                popup_sort.dismiss();
            }
        });
        // Row 5 reports index 4.
        layout_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(4);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_5.setTextColor(context.getResources().getColor(R.color.order_status_red));
                tv_6.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_1.setVisibility(View.INVISIBLE);
                iv_2.setVisibility(View.INVISIBLE);
                iv_3.setVisibility(View.INVISIBLE);
                iv_4.setVisibility(View.INVISIBLE);
                iv_5.setVisibility(View.VISIBLE);
                iv_6.setVisibility(View.INVISIBLE);
                popup_sort.dismiss();
            }
        });
        // Row 6 reports index 5, the highest value the sort listener can receive.
        layout_6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) {
                    mSortListener.onSortType(5);
                }
                tv_1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_5.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                tv_6.setTextColor(context.getResources().getColor(R.color.order_status_red));
                iv_1.setVisibility(View.INVISIBLE);
                iv_2.setVisibility(View.INVISIBLE);
                iv_3.setVisibility(View.INVISIBLE);
                iv_4.setVisibility(View.INVISIBLE);
                iv_5.setVisibility(View.INVISIBLE);
                iv_6.setVisibility(View.VISIBLE);
                popup_sort.dismiss();
            }
        });
    }

    /**
     * 初始化类别pop
     */
    private void initTypePop(Activity activity) {
        // Sets up the category popup in the same way as the sort popup: full screen width,
        // closable by an outside tap, with a dismiss listener that resets the second header.
        popup_type = new PopupWindow(context);
        View view_2 = LayoutInflater.from(context).inflate(R.layout.pop_type, null);
        popup_type.setContentView(view_2);
        popup_type.setBackgroundDrawable(new PaintDrawable());
        popup_type.setFocusable(true);
        popup_type.setOutsideTouchable(true);
        popup_type.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup_type.setWidth(CoreUtils.getScreenW(activity));
        popup_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_2.setSelected(false);
            }
        });
        final GridView gridView = (GridView) view_2.findViewById(R.id.pop_grid_view);
        // The categories are copied into a new list, so appending the extra entry below leaves the
        // list returned by GridUtils unchanged.
        List<SiteCategory> projectTypeList = new ArrayList<>();
        projectTypeList.addAll(GridUtils.getSiteCategory());
        // An extra catch-all entry with id -1 is appended after the real categories, so it always
        // comes last in the list.
        SiteCategory projectType = new SiteCategory();
        projectType.setType("全部类别");
        projectType.setId(-1);
        projectTypeList.add(projectType);
        final PopTypeAdapter popAdapter = new PopTypeAdapter(context, projectTypeList);
        gridView.setAdapter(popAdapter);
        // The tapped position is marked and redrawn, and the popup closes before the listener
        // runs, so the header is already reset when onTypeItem receives the adapter's item for
        // that position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popAdapter.setPosition(position);
                popAdapter.notifyDataSetChanged();
                popup_type.dismiss();
                if (mTypeListener != null) {
                    mTypeListener.onTypeItem(popAdapter.getItem(position));
                }
            }
        });
        // Preselects the adapter's last position, which is where the id -1 entry was appended. The
        // popup has not been shown yet, so no refresh is needed here.
        popAdapter.setPosition(popAdapter.getCount() - 1);
    }

    /**
     * 初始化网格pop
     */
    private void initGridPop(Activity activity) {
        // Mirrors initTypePop for grids. The list comes from GridUtils.getGrid, and the dismiss
        // listener resets the third header.
        popup_grid = new PopupWindow(context);
        View view_3 = LayoutInflater.from(context).inflate(R.layout.pop_grid, null);
        popup_grid.setContentView(view_3);
        popup_grid.setBackgroundDrawable(new PaintDrawable());
        popup_grid.setFocusable(true);
        popup_grid.setOutsideTouchable(true);
        popup_grid.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup_grid.setWidth(CoreUtils.getScreenW(activity));
        popup_grid.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                iv_3.setSelected(false);
            }
        });

        final GridView gridView = (GridView) view_3.findViewById(R.id.pop_grid_view);
        // The grids are copied into a new list, so the appended entry does not change the list
        // returned by GridUtils.
        List<Grid> gridList = new ArrayList<>();
        gridList.addAll(GridUtils.getGrid());
        // The catch-all grid with id -1 is added last. For example, with four grids it sits at
        // position 4.
        Grid grid = new Grid();
        grid.setGrid("全部网格");
        grid.setId(-1);
        gridList.add(grid);
        final PopGridAdapter popAdapter = new PopGridAdapter(context, gridList);
        gridView.setAdapter(popAdapter);
        // As with the category popup: mark the tapped position, refresh the grid, dismiss, then
        // pass the adapter's item to onGridItem.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popAdapter.setPosition(position);
                popAdapter.notifyDataSetChanged();
                popup_grid.dismiss();
                if (mGridListener != null) {
                    mGridListener.onGridItem(popAdapter.getItem(position));
                }
            }
        });
        // Starts with the last position, the appended id -1 entry, selected.
        popAdapter.setPosition(popAdapter.getCount() - 1);
    }

    /**
     * 排序监听
     */
    public interface OnScreenBoxSortItemListener {
        /**
         * type is the sort row index, 0 for the top row through 5 for the sixth; it is sent before
         * the popup closes.
         */
        void onSortType(int type);
    }

    /**
     * 类别监听
     */
    public interface OnScreenBoxTypeItemListener {
        /**
         * Receives the adapter's item for the tapped cell, after the category popup has already
         * been dismissed.
         */
        void onTypeItem(SiteCategory type);
    }

    /**
     * 网格监听
     */
    public interface OnScreenBoxGridItemListener {
        /**
         * Receives the adapter's item for the tapped cell, after the grid popup has already been
         * dismissed.
         */
        void onGridItem(Grid grid);
    }

    /**
     * 选择器点击监听
     */
    public interface OnScreenBoxPickerClickListener {
        /**
         * Fired when the fourth header is tapped. This view opens nothing for it.
         */
        void onClick();
    }

    /**
     * 排序回调
     */
    public void setOnScreenBoxSortItemListener(OnScreenBoxSortItemListener listener) {
        // Only one sort listener is held at a time; a later call replaces the earlier one, and
        // null turns the callback off.
        mSortListener = listener;
    }

    /**
     * 类别回调
     */
    public void setOnScreenBoxTypeItemListener(OnScreenBoxTypeItemListener listener) {
        // Replaces any earlier category listener; passing null stops category callbacks.
        mTypeListener = listener;
    }

    /**
     * 网格回调
     */
    public void setOnScreenBoxGridItemListener(OnScreenBoxGridItemListener listener) {
        // Replaces any earlier grid listener; passing null stops grid callbacks.
        mGridListener = listener;
    }

    /**
     * 选择器回调
     */
    public void setOnScreenBoxPickerClickListener(OnScreenBoxPickerClickListener listener) {
        // Replaces any earlier picker listener; passing null makes the fourth header do nothing.
        mPickerListener = listener;
    }
}
