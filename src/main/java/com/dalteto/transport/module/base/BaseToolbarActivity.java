/*
 * Gives subclasses a shared toolbar screen. The toolbar has a back control, a centered title, and
 * a right-hand icon that opens a popup and carries an unread-notification badge. Screens whose
 * isMultiple returns true also get a trip progress bar with start, end and remaining-distance
 * labels. onCreate inflates the subclass layout and wires the views through initView, and onResume
 * refills the badge and distance from the values kept in Setting. Bus events on the main thread
 * refresh the badge from the server or redraw the distance, and both paths write their results
 * back to Setting so the next resumed screen shows them.
 */
package com.dalteto.transport.module.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.DistanceUpdateEvent;
import com.dalteto.transport.event.NotificationRefreshEvent;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.result.GetNewsResult;
import com.dalteto.transport.lib.badgeview.BGABadgeImageView;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.LoggerUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.dalteto.transport.widgets.pop.ToolbarPop;
import com.dalteto.transport.widgets.statusBar.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseToolbarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so subclasses can change the icon or badge directly; set in initView and used by
     * every badge update.
     */
    protected BGABadgeImageView img_toolbar_right;

    /**
     * Assigned only when isMultiple() is true; every use of these and of progressBar sits behind
     * the same check.
     */
    private TextView txt_begin, txt_center, txt_end;

    private ImageProgressBar progressBar;

    /**
     * Created once per activity with the isMultiple flag and shown anchored to the right-hand icon
     * when it is clicked.
     */
    private ToolbarPop toolbarPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold layout_toolbar_left, txt_toolbar_center and img_toolbar_right, plus
        // progressbar, txt_begin, txt_end and txt_center when isMultiple() is true, because
        // initView looks them up by these ids.
        setContentView(getLayoutResId());
        
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // Runs after setContentView, so the findViewById calls inside it can resolve.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on each resume because bus events can change the stored count and distance
        // while this screen is not in front.
        setStaticData();
    }

    /**
     * A subclass that overrides this must call super, or img_toolbar_right, the distance views and
     * toolbarPop stay null.
     */
    protected void initView() {
        findViewById(R.id.layout_toolbar_left).setOnClickListener(this);
        TextView txt_toolbar_center = findViewById(R.id.txt_toolbar_center);
        txt_toolbar_center.setText(getCenterTitle());
        img_toolbar_right = findViewById(R.id.img_toolbar_right);
        img_toolbar_right.setOnClickListener(this);

        if (isMultiple()) {
            progressBar = findViewById(R.id.progressbar);
            txt_begin = findViewById(R.id.txt_begin);
            txt_end = findViewById(R.id.txt_end);
            txt_center = findViewById(R.id.txt_center);
        }

        toolbarPop = new ToolbarPop(this, isMultiple());
    }

    /**
     * Shows the stored notification count as a badge when it is above zero and hides the badge
     * otherwise; a stored count of 3 shows "3".
     */
    private void setStaticData() {
        // 有通知消息，显示角标
        if (Setting.getNotificationNumber() > 0) {
            img_toolbar_right.showTextBadge(String.valueOf(Setting.getNotificationNumber()));
        }
        else {
            if (img_toolbar_right != null) {
                img_toolbar_right.hiddenBadge();
            }
        }

        // 如果是含进度条的页面，初始化公里数
        if (isMultiple()) {
            // These strings are the ones saved by updateDistance, so a screen opened mid-trip
            // shows the last known values at once.
            txt_begin.setText(Setting.getDistanceBegin());
            txt_end.setText(Setting.getDistanceEnd());
            txt_center.setText(Setting.getDistanceLeft());
            progressBar.setProgress(Setting.getDistancePer());
        }
    }

    protected ToolbarPop getToolbarPop() {
        return toolbarPop;
    }

    protected BGABadgeImageView getToolbarRight() {
        return img_toolbar_right;
    }

    /**
     * Every toolbar screen that receives this event asks the server for the count; a PushActivity
     * instance keeps its badge as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRefreshEvent(NotificationRefreshEvent event) {
        // PushActivity不刷新通知
        if (!(this instanceof PushActivity)) {
            refreshNotification();
        }

    }

    /**
     * Only a resumed screen with the progress views draws and saves the distance. A paused or
     * plain screen drops the event, so Setting keeps the values last saved by a resumed screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUpdateEvent(DistanceUpdateEvent event) {
        int distance_total = event.getDistance_total();
        int distance_left = event.getDistance_left();
        int per_int = event.getPer_int();
        if (isMultiple() && get_status() == Status.RESUMED) {
            updateDistance(distance_total, distance_left, per_int);
        }

    }
    
    private void updateDistance(int total, int left, int percent) {
        // The event carries the remaining share, while the bar shows the travelled share: per_int
        // 25 gives progress 75.
        int per = 100 - percent;
        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String left_d = "剩余:" + left + "km";

        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left_d);
        progressBar.setProgress(per);

        // Saved so that setStaticData can restore the begin, end, remaining and progress values on the next
        // resume of any toolbar screen.
        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left_d);
        Setting.setDistancePer(per);
    }

    /**
     * Picks the endpoint from the user type. Type 1 uses getNews with the site id; 6 or 7 use
     * getNews with the user id; 8 or 9 use getQualityNews; any other type uses getManageNews. The
     * last three take the user id, and all share the fixed 1/1 path segments. Without a network it
     * only shows a toast and leaves the badge alone.
     */
    private void refreshNotification() {
        if(!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // 按用户类型选择获取通知的接口
            String url;
            if(Setting.getUserType()==1){
                url = Setting.getNewApi() + "getNews/1/1/"+Setting.getSiteId();
            } else if(Setting.getUserType()==6 || Setting.getUserType()==7) {
                url = Setting.getNewApi() + "getNews/1/1/"+Setting.getUserId();
            } else if(Setting.getUserType()==8 || Setting.getUserType()==9) {
                url = Setting.getNewApi() + "getQualityNews/1/1/"+Setting.getUserId();
            } else {
                url = Setting.getNewApi() + "getManageNews/1/1/"+Setting.getUserId();
            }

            OkHttpUtil.enqueue(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp callback thread, since reading it can block,
                    // and only the raw string is handed to the UI thread.
                    final String rsp = response.body().string();
                    LoggerUtils.json(rsp);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Malformed JSON leaves result null, which skips the update below.
                            GetNewsResult result = null;
                            try {
                                result = new Gson().fromJson(rsp, GetNewsResult.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            // The badge and stored count change only when flag is 1 and data is
                            // present. The number shown is the total field, not the size of data.
                            if (result != null && result.getFlag() == 1 && result.getData() != null) {
                                int totalCount = result.getTotal();
                                if (totalCount > 0) {
                                    img_toolbar_right.showTextBadge(String.valueOf(totalCount));
                                } else {
                                    img_toolbar_right.hiddenBadge();
                                }
                                // Saved so setStaticData shows the same number when another
                                // toolbar screen resumes.
                                Setting.setNotificationNumber(totalCount);
                            }
                        }
                    });
                }
            });
        }
    }

    public abstract int getLayoutResId();

    /**
     * Text placed in txt_toolbar_center during initView.
     */
    public abstract String getCenterTitle();

    /**
     * True for screens whose layout carries the trip progress views; read in initView,
     * setStaticData and onDistanceUpdateEvent.
     */
    public abstract boolean isMultiple();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_toolbar_left:
                CommonUtils.hideSoftInput(this);
                finish();
                break;

            case R.id.img_toolbar_right:
                toolbarPop.show(img_toolbar_right);
                break;

            default:
                break;
            
        }
    }
    
}
