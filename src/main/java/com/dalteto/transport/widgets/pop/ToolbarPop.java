/*
 * Shows a pop-up navigation menu of shortcut rows, each of which starts another screen; the rows
 * are chosen by the current user type and by the screen that opened the menu. The constructor
 * configures the window, inflates popup_toolbar and calls initUI. initUI hides every row and
 * divider, shows those for the user type read from Setting, hides the row for the screen the
 * context belongs to, and wires each row's click to start its activity and dismiss. show anchors
 * the window below a given view near the right edge of the screen and refreshes the message badge
 * each time. changePaddingVisibility toggles the car_padding frame after construction.
 */
package com.dalteto.transport.widgets.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalteto.transport.R;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.lib.badgeview.BGABadgeTextView;
import com.dalteto.transport.module.ui.common.LocationActivity;
import com.dalteto.transport.module.ui.common.MainActivity;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.module.ui.common.PushDetailActivity;
import com.dalteto.transport.module.ui.common.SettingActivity;
import com.dalteto.transport.module.ui.common.task.NewStuffActivity;
import com.dalteto.transport.module.ui.common.task.ScanActivity;
import com.dalteto.transport.module.ui.role.dispatch.ReSignListActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTodayActivity;
import com.dalteto.transport.module.ui.role.manager.order.ManagerOrderListTomorrowActivity;
import com.dalteto.transport.module.ui.role.pump.PumpCompleteActivity;
import com.dalteto.transport.module.ui.role.quality.ExamineListActivity;
import com.dalteto.transport.module.ui.role.quality.TaskListActivity;
import com.dalteto.transport.utils.CommonUtils;

public class ToolbarPop extends PopupWindow {

    /***********
     * params
     ***********/
    private Context mContext;
    /**
     * Decides whether the car_padding frame starts visible; changePaddingVisibility can change
     * that later.
     */
    private boolean hasLayoutDistance;
    // Layout Padding
    protected final int LIST_PADDING = 10;
    //Screen
    private int mScreenWidth;

    private FrameLayout car_padding;
    /**
     * Kept as a field because show updates its badge on every call, long after initUI looked it
     * up.
     */
    private BGABadgeTextView txt_message;
    // Rect
    private Rect mRect = new Rect();
    // loc
    private final int[] mLocation = new int[2];

    /**
     * width and height go straight to setWidth and setHeight, and they are what getWidth returns
     * later in show, so a caller can pass exact pixels or a ViewGroup.LayoutParams constant. The
     * screen width is read only once here, so show keeps using this value. initUI runs last
     * because it needs the inflated content view.
     */
    public ToolbarPop(Context context, boolean hasLayoutDistance, int width, int height) {
        this.mContext = context;
        this.hasLayoutDistance = hasLayoutDistance;

        // The popup takes focus and receives touches both inside and outside its content.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        mScreenWidth = CommonUtils.getScreenWidth(mContext);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.popup_toolbar, null));

        initUI();
    }

    public ToolbarPop(Context context, boolean hasLayoutDistance) {
        // Both sizes are ViewGroup.LayoutParams.WRAP_CONTENT, whose value is -2, so in show
        // getWidth() / 2 is -1 and the popup's x becomes mScreenWidth - LIST_PADDING + 1.
        this(context, hasLayoutDistance, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.hasLayoutDistance = hasLayoutDistance;
    }

    /**
     * Inits the ui.
     */
    private void initUI() {
        LinearLayout layout_location = (LinearLayout) getContentView().findViewById(R.id.layout_location);
        LinearLayout layout_home = (LinearLayout) getContentView().findViewById(R.id.layout_home);
        LinearLayout layout_scan = (LinearLayout) getContentView().findViewById(R.id.layout_scan);
        LinearLayout layout_message = (LinearLayout) getContentView().findViewById(R.id.layout_message);
        LinearLayout layout_rebellion_tab = (LinearLayout) getContentView().findViewById(R.id.layout_rebellion_tab);
        LinearLayout layout_manager_order_list_today = (LinearLayout) getContentView().findViewById(R.id.layout_manager_order_list_today);
        LinearLayout layout_manager_order_list_tomorrow = (LinearLayout) getContentView().findViewById(R.id.layout_manager_order_list_tomorrow);
        LinearLayout layout_dispatch_resign = (LinearLayout) getContentView().findViewById(R.id.layout_dispatch_resign);
        LinearLayout layout_wait_product = (LinearLayout) getContentView().findViewById(R.id.layout_wait_product);
        LinearLayout layout_wait_approval = (LinearLayout) getContentView().findViewById(R.id.layout_wait_approval);
        LinearLayout layout_feedback_tab = (LinearLayout) getContentView().findViewById(R.id.layout_feedback_tab);
        LinearLayout layout_branch_pump_success = (LinearLayout) getContentView().findViewById(R.id.layout_branch_pump_success);

        txt_message = (BGABadgeTextView) getContentView().findViewById(R.id.txt_message);

        View divider_0 = getContentView().findViewById(R.id.divider_0);
        View divider_1 = getContentView().findViewById(R.id.divider_1);
        View divider_2 = getContentView().findViewById(R.id.divider_2);
        View divider_3 = getContentView().findViewById(R.id.divider_3);
        View divider_4 = getContentView().findViewById(R.id.divider_4);
        View divider_5 = getContentView().findViewById(R.id.divider_5);
        View divider_6 = getContentView().findViewById(R.id.divider_6);
        View divider_7 = getContentView().findViewById(R.id.divider_7);
        View divider_8 = getContentView().findViewById(R.id.divider_8);
        View divider_9 = getContentView().findViewById(R.id.divider_9);
        View divider_10 = getContentView().findViewById(R.id.divider_10);

        car_padding = (FrameLayout) getContentView().findViewById(R.id.car_padding);

        // This is the only place hasLayoutDistance is read; later changes go through
        // changePaddingVisibility.
        if (hasLayoutDistance) {
            car_padding.setVisibility(View.VISIBLE);
        } else {
            car_padding.setVisibility(View.GONE);
        }

        // Every row and every divider starts hidden, so a user type that none of the blocks below
        // matches, such as 0 or 10, gets no rows at all.
        layout_location.setVisibility(View.GONE);
        layout_home.setVisibility(View.GONE);
        layout_scan.setVisibility(View.GONE);
        layout_message.setVisibility(View.GONE);
        layout_rebellion_tab.setVisibility(View.GONE);
        layout_manager_order_list_today.setVisibility(View.GONE);
        layout_manager_order_list_tomorrow.setVisibility(View.GONE);
        layout_dispatch_resign.setVisibility(View.GONE);
        layout_wait_product.setVisibility(View.GONE);
        layout_wait_approval.setVisibility(View.GONE);
        layout_feedback_tab.setVisibility(View.GONE);
        layout_branch_pump_success.setVisibility(View.GONE);

        // Dividers pair with rows by index, as the blocks below switch them together: 0 location,
        // 1 home, 2 scan, 3 message, 4 rebellion tab, 5 and 6 the today and tomorrow order lists,
        // 7 dispatch re-sign, 8 wait product, 9 wait approval, 10 feedback; the branch pump row
        // has no divider.
        divider_0.setVisibility(View.GONE);
        divider_1.setVisibility(View.GONE);
        divider_2.setVisibility(View.GONE);
        divider_3.setVisibility(View.GONE);
        divider_4.setVisibility(View.GONE);
        divider_5.setVisibility(View.GONE);
        divider_6.setVisibility(View.GONE);
        divider_7.setVisibility(View.GONE);
        divider_8.setVisibility(View.GONE);
        divider_9.setVisibility(View.GONE);
        divider_10.setVisibility(View.GONE);

        // Each block below calls Setting.getUserType() again and tests a distinct value, so for a
        // stable user type at most one block turns rows on. Type 1 gets home, scan, message,
        // rebellion tab and feedback.
        if (Setting.getUserType() == 1) {
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_rebellion_tab.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_4.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Types 2, 12 and 4 share one set: type 1's rows plus location and both manager order
        // lists, with dividers 0 to 6 and 10.
        if (Setting.getUserType() == 2 || Setting.getUserType() == 12 || Setting.getUserType() == 4) {
            layout_location.setVisibility(View.VISIBLE);
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_rebellion_tab.setVisibility(View.VISIBLE);
            layout_manager_order_list_today.setVisibility(View.VISIBLE);
            layout_manager_order_list_tomorrow.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_0.setVisibility(View.VISIBLE);
            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_4.setVisibility(View.VISIBLE);
            divider_5.setVisibility(View.VISIBLE);
            divider_6.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Type 3 adds location and dispatch re-sign to type 1's rows, but not the order lists.
        if (Setting.getUserType() == 3) {
            layout_location.setVisibility(View.VISIBLE);
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_rebellion_tab.setVisibility(View.VISIBLE);
            layout_dispatch_resign.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_0.setVisibility(View.VISIBLE);
            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_4.setVisibility(View.VISIBLE);
            divider_7.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Type 5 is the widest set, the union of the 2/12/4 rows and type 3's re-sign row, nine
        // rows in all.
        if (Setting.getUserType() == 5) {
            layout_location.setVisibility(View.VISIBLE);
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_rebellion_tab.setVisibility(View.VISIBLE);
            layout_manager_order_list_today.setVisibility(View.VISIBLE);
            layout_manager_order_list_tomorrow.setVisibility(View.VISIBLE);
            layout_dispatch_resign.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_0.setVisibility(View.VISIBLE);
            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_4.setVisibility(View.VISIBLE);
            divider_5.setVisibility(View.VISIBLE);
            divider_6.setVisibility(View.VISIBLE);
            divider_7.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Types 6 to 9 leave out the rebellion tab and divider 4; type 6 has only home, scan,
        // message and feedback.
        if (Setting.getUserType() == 6) {
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Type 7 adds the branch pump row, which turns on no divider of its own.
        if (Setting.getUserType() == 7) {
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);
            layout_branch_pump_success.setVisibility(View.VISIBLE);

            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // Type 8 adds the wait-product row with divider 8, and type 9 below adds wait-approval
        // with divider 9 on top of that.
        if (Setting.getUserType() == 8) {
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_wait_product.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_8.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        if (Setting.getUserType() == 9) {
            layout_home.setVisibility(View.VISIBLE);
            layout_scan.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            layout_wait_product.setVisibility(View.VISIBLE);
            layout_wait_approval.setVisibility(View.VISIBLE);
            layout_feedback_tab.setVisibility(View.VISIBLE);

            divider_1.setVisibility(View.VISIBLE);
            divider_2.setVisibility(View.VISIBLE);
            divider_3.setVisibility(View.VISIBLE);
            divider_8.setVisibility(View.VISIBLE);
            divider_9.setVisibility(View.VISIBLE);
            divider_10.setVisibility(View.VISIBLE);
        }

        // After the role filter, the row leading to the screen that hosts the popup is hidden
        // along with its divider, so the menu doesn't offer the screen already showing. This
        // relies on mContext being that activity. The chain stops at the first match, and screens
        // not listed, such as TaskListActivity or ExamineListActivity, hide nothing. Example: a
        // type 5 user on MainActivity sees eight rows, with home and divider 1 gone.
        if (mContext instanceof LocationActivity) {
            layout_location.setVisibility(View.GONE);
            divider_0.setVisibility(View.GONE);
        } else if (mContext instanceof MainActivity) {
            layout_home.setVisibility(View.GONE);
            divider_1.setVisibility(View.GONE);
        } else if (mContext instanceof ScanActivity) {
            layout_scan.setVisibility(View.GONE);
            divider_2.setVisibility(View.GONE);
        } else if (mContext instanceof PushActivity || mContext instanceof PushDetailActivity) {
            layout_message.setVisibility(View.GONE);
            divider_3.setVisibility(View.GONE);
        } else if (mContext instanceof NewStuffActivity) {
            layout_rebellion_tab.setVisibility(View.GONE);
            divider_4.setVisibility(View.GONE);
        } else if (mContext instanceof ManagerOrderListTodayActivity) {
            layout_manager_order_list_today.setVisibility(View.GONE);
            divider_5.setVisibility(View.GONE);
        } else if (mContext instanceof ManagerOrderListTomorrowActivity) {
            layout_manager_order_list_tomorrow.setVisibility(View.GONE);
            divider_6.setVisibility(View.GONE);
        } else if (mContext instanceof ReSignListActivity) {
            layout_dispatch_resign.setVisibility(View.GONE);
            divider_7.setVisibility(View.GONE);
        } else if (mContext instanceof SettingActivity) {
            layout_feedback_tab.setVisibility(View.GONE);
            divider_10.setVisibility(View.GONE);
        } else if (mContext instanceof PumpCompleteActivity) {
            layout_branch_pump_success.setVisibility(View.GONE);
        }

        // Each handler below starts its screen through mContext and then dismisses this popup;
        // none of them finishes the hosting screen.
        layout_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, LocationActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ScanActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PushActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_rebellion_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, NewStuffActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_manager_order_list_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ManagerOrderListTodayActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_manager_order_list_tomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ManagerOrderListTomorrowActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        layout_dispatch_resign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ReSignListActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        // Unlike the plain entries, this one passes the int extra more_site_request = 11 to
        // TaskListActivity.
        layout_wait_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskListActivity.class);
                intent.putExtra("more_site_request", 11);
                mContext.startActivity(intent);
                ToolbarPop.this.dismiss();
            }
        });
        layout_wait_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ExamineListActivity.class));
                ToolbarPop.this.dismiss();
            }
        });
        // The feedback row opens SettingActivity with open_feedback = true rather than a screen of
        // its own, which is why SettingActivity is the screen that hides this row above.
        layout_feedback_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("open_feedback", true);
                mContext.startActivity(intent);
                ToolbarPop.this.dismiss();
            }
        });
        layout_branch_pump_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PumpCompleteActivity.class);
                mContext.startActivity(intent);
                ToolbarPop.this.dismiss();
            }
        });
    }

    /**
     * true hides car_padding and false shows it, overriding the hasLayoutDistance choice;
     * car_padding is always set by the time this runs because the constructor calls initUI.
     */
    public void changePaddingVisibility(boolean gone) {
        if (gone) {
            car_padding.setVisibility(View.GONE);
        } else {
            car_padding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show.
     *
     * @param view the view
     */
    public void show(View view) {
        // Fills the shared mLocation array with the anchor's top-left corner in screen
        // coordinates.
        view.getLocationOnScreen(mLocation);

        // Only mRect.bottom is used below, as the popup's y, so the popup's top sits on the
        // anchor's bottom edge.
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());
        setAnimationStyle(R.style.PopupAnimation);
        // With NO_GRAVITY, x and y are offsets from the top-left. x is the screen width minus
        // LIST_PADDING minus half the popup width: on a 1080-pixel screen with a 400-pixel popup,
        // that is 1080 - 10 - 200 = 870.
        showAtLocation(view, Gravity.NO_GRAVITY, (mScreenWidth - LIST_PADDING)
                - (this.getWidth() / 2), mRect.bottom);

        // The badge is refreshed on every show, so a count that changed while the popup was closed
        // is picked up; a count of 0 or less hides the badge.
        if (Setting.getNotificationNumber() > 0) {
            txt_message.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        } else {
            txt_message.hiddenBadge();
        }
    }
}
