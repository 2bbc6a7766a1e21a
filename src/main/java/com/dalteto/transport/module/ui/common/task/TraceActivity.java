/*
 * Shows a paged list of in-transit invoices for the current site beneath a map, with a distance
 * progress bar shown twice: once in a top bar found in the activity layout and once in a list
 * header. The first page loads 500 ms after creation. Each successful page is appended, advances
 * pageIndex, and starts GetAllCarGpsTask, which fetches GPS for invoices with status 0 and passes
 * the results to TraceMapFragment as markers. An item's map action fetches one car's position and
 * highlights it, while its detail action opens a sign screen; a matching result from that screen
 * resets to page 1 and reloads. Distance events update both progress displays and store the texts
 * in Setting.
 */
package com.dalteto.transport.module.ui.common.task;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.dalteto.transport.SKApp;
import com.dalteto.transport.config.Setting;
import com.dalteto.transport.event.DistanceUpdateEvent;
import com.dalteto.transport.http.ApiManager;
import com.dalteto.transport.http.OkHttpUtil;
import com.dalteto.transport.http.bean.CarGps;
import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.result.GetAllInvoiceResult;
import com.dalteto.transport.lib.imageProgressBar.ImageProgressBar;
import com.dalteto.transport.lib.scrollDownLayout.ContentListView;
import com.dalteto.transport.lib.scrollDownLayout.ScrollDownLayout;
import com.dalteto.transport.module.adapter.TraceAdapter;
import com.dalteto.transport.module.base.BaseActivity;
import com.dalteto.transport.module.base.BaseToolbarActivity;
import com.dalteto.transport.module.ui.role.dispatch.DispatchReSignActivity;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.CoreUtils;
import com.dalteto.transport.utils.LogUtils;
import com.dalteto.transport.widgets.ShowToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 轨迹追踪
 */

public class TraceActivity extends BaseToolbarActivity {
    private static final String TAG = "TraceActivity";

    /**
     * Number of invoices per request; it is placed in the request URL, and the server's total is
     * compared with the adapter count to decide whether more pages exist.
     */
    private static final int pageSize = 20;

    /**
     * Top-bar copies of the distance views, looked up in the activity layout; updateDistance
     * writes the same values here and to the header copies below.
     */
    private TextView txt_begin_top, txt_end_top, txt_center_top;
    private ImageProgressBar npb_top;
    private ContentListView mContentListView;
    private TraceAdapter mTraceAdapter;
    private ScrollDownLayout mScrollDownLayout;
    private FrameLayout layout_hide;

    /**
     * List-header copies of the distance views, looked up in the inflated header rather than the
     * activity, because they use the same ids as the top bar.
     */
    private TextView txt_begin, txt_end, txt_center;
    private ImageProgressBar npb;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private TraceMapFragment mTraceMapFragment;
    /**
     * 1-based page to request next; it rises only after a successful page, and a sign result sets
     * it back to 1 so the next good response replaces the list.
     */
    private int pageIndex = 1;
    /**
     * Request code used when opening both sign screens; onActivityResult reloads only for this
     * code.
     */
    public static final int Code_Request = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_trace;
    }

    @Override
    public boolean isMultiple() {
        return false;
    }

    @Override
    public String getCenterTitle() {
        return getResources().getString(R.string.track_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created in onCreate on the main thread, so getSignInvoice also starts on
        // the UI thread, 500 ms after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getSignInvoice();
            }
        }, 500);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceUpdateEvent(DistanceUpdateEvent event) {
        final int distance_total = event.getDistance_total();
        final int distance_left = event.getDistance_left();
        final int per_int = event.getPer_int();

        // Events that arrive while not resumed are dropped, so neither the views nor the values
        // stored in Setting change for them.
        if (get_status() == BaseActivity.Status.RESUMED) {
            updateDistance(distance_total, distance_left, per_int);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        initScrollView();
        initMap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two sign screens' success codes trigger a reload; any other result leaves the
        // list as it is.
        if (requestCode == Code_Request && (resultCode == SignActivity.Code_Result || resultCode == DispatchReSignActivity.Code_Result)) {
            pageIndex = 1;
            getSignInvoice();
        }
    }

    /**
     * 初始化运送距离展示界面
     */
    private void initScrollView() {
        layout_hide = (FrameLayout) findViewById(R.id.layout_hide);
        npb_top = (ImageProgressBar) findViewById(R.id.progressbar);

        txt_begin_top = (TextView) findViewById(R.id.txt_begin);
        txt_end_top = (TextView) findViewById(R.id.txt_end);
        txt_center_top = (TextView) findViewById(R.id.txt_center);

        // Starts from the texts and percentage stored by the last updateDistance call, so the
        // previous state shows until a new event arrives.
        txt_begin_top.setText(Setting.getDistanceBegin());
        txt_end_top.setText(Setting.getDistanceEnd());
        txt_center_top.setText(Setting.getDistanceLeft());
        npb_top.setProgress(Setting.getDistancePer());

        mScrollDownLayout = (ScrollDownLayout) findViewById(R.id.scroll_down_layout);

        mScrollDownLayout.setMinOffset(0);
        // On a 1080 px wide screen the layout can open to 864 px.
        mScrollDownLayout.setMaxOffset((int) (CoreUtils.getScreenW(this) * 0.8f));

        mScrollDownLayout.setIsSupportExit(false);
        mScrollDownLayout.setAllowHorizontalScroll(false);
        mScrollDownLayout.setToOpen();
        mScrollDownLayout.setOnScrollChangedListener(new ScrollDownLayout.OnScrollChangedListener() {

            @Override
            public void onScrollProgressChanged(float currentProgress) {
                // layout_hide is visible only at progress 0; any positive progress hides it.
                if (currentProgress > 0) {
                    layout_hide.setVisibility(View.GONE);
                } else {
                    layout_hide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildScroll(int top) {

            }

            @Override
            public void onScrollFinished(ScrollDownLayout.Status currentStatus) {
                // Toolbar padding follows the final state: shown only when the layout ends OPENED.
                if (currentStatus == ScrollDownLayout.Status.OPENED) {
                    getToolbarPop().changePaddingVisibility(true);
                } else {
                    getToolbarPop().changePaddingVisibility(false);
                }
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the page at the current pageIndex, which the last successful response
                // has already advanced.
                getSignInvoice();
            }
        });

        // Inflated with no parent, so the true attach flag has no effect; the header is added
        // below only after the top-bar views have been looked up, which keeps the activity's
        // findViewById calls above from finding the header's identically named views.
        View view_head = getLayoutInflater().inflate(R.layout.layout_transport_distance, null, true);
        npb = (ImageProgressBar) view_head.findViewById(R.id.progressbar);

        txt_begin = (TextView) view_head.findViewById(R.id.txt_begin);
        txt_end = (TextView) view_head.findViewById(R.id.txt_end);
        txt_center = (TextView) view_head.findViewById(R.id.txt_center);

        txt_begin.setText(Setting.getDistanceBegin());
        txt_end.setText(Setting.getDistanceEnd());
        txt_center.setText(Setting.getDistanceLeft());
        npb.setProgress(Setting.getDistancePer());

        mContentListView = (ContentListView) findViewById(R.id.content_listView);
        mContentListView.addHeaderView(view_head);
        mTraceAdapter = new TraceAdapter(this);
        mTraceAdapter.setOnClickListener(new TraceAdapter.OnAdapterItemClickListener() {
            @Override
            public void onMapClick(BaseAdapter adapter, View v, int position) {
                Invoice invoice = (Invoice) adapter.getItem(position);
                String carNum = invoice.getCarnum();
                if (!TextUtils.isEmpty(carNum)) {
                    getCarGps(carNum);
                } else {
                    ShowToast.show("提示：未找到该发货单匹配的车辆号，可能货已送达");
                }
            }

            @Override
            public void onDetailClick(BaseAdapter adapter, View v, int position) {
                Intent intent = new Intent();
                intent.putExtra("invoice_to_sign", (Invoice) adapter.getItem(position));
                // User type 5 opens DispatchReSignActivity and every other type opens
                // SignActivity; both report back through Code_Request, and onActivityResult
                // accepts either screen's result code.
                if (Setting.getUserType() == 5) {
                    intent.setClass(TraceActivity.this, DispatchReSignActivity.class);
                } else {
                    intent.setClass(TraceActivity.this, SignActivity.class);
                }
                startActivityForResult(intent, Code_Request);
            }
        });
        mContentListView.setAdapter(mTraceAdapter);
    }

    private void initMap() {
        // A newly created fragment is never already added, so the replace branch always runs here.
        mTraceMapFragment = new TraceMapFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (mTraceMapFragment.isAdded()) {
            ft.show(mTraceMapFragment);
        } else {
            ft.replace(R.id.fragment_change, mTraceMapFragment);
        }
        ft.commit();
    }

    /**
     * 更新运送距离展示界面
     */
    private void updateDistance(int total, int left_d, int percent) {
        // The incoming percentage is inverted for the bar; for example, per_int 30 shows as 70,
        // and total 12 becomes the text "始发地：12km".
        int per = 100 - percent;

        String begin = "始发地：" + total + "km";
        String end = "送达工地";
        String left = "剩余:" + left_d + "km";

        txt_begin.setText(begin);
        txt_end.setText(end);
        txt_center.setText(left);
        npb.setProgress(per);

        txt_begin_top.setText(begin);
        txt_end_top.setText(end);
        txt_center_top.setText(left);
        npb_top.setProgress(per);

        // Persisted so that initScrollView can show these values the next time the screen opens.
        Setting.setDistanceBegin(begin);
        Setting.setDistanceEnd(end);
        Setting.setDistanceLeft(left);
        Setting.setDistancePer(per);
    }

    private void getSignInvoice() {
        // When offline, the load-more footer is finished as empty only if the list has nothing in
        // it, and hasMore stays true so scrolling to the end can try again.
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
            loadMoreListViewContainer.loadMoreFinish(mTraceAdapter.getCount() == 0, true);
            return;
        }
        showWaitingDialog();
        // For example, page 2 requests "getAllInvoice/2/20/" followed by the site id, appended to
        // the configured API prefix.
        String url = Setting.getNewApi() + "getAllInvoice/" + pageIndex + "/" + pageSize + "/" + Setting.getSiteId();
        OkHttpUtil.enqueue(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so dialog and toast work is posted to
                // the UI thread. On failure, pageIndex is left unchanged and the load-more state is
                // finished, so the list's end asks for the same page again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        ShowToast.show("服务器响应错误！");
                        loadMoreListViewContainer.loadMoreFinish(mTraceAdapter.getCount() == 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, before posting to the UI thread, because
                // reading it is blocking I/O.
                final String rsp = response.body().string();
                LogUtils.i(TAG, "获取所有在途的发货单: " + rsp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disWaitingDialog();
                        GetAllInvoiceResult result = null;
                        try {
                            result = new Gson().fromJson(rsp, GetAllInvoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        // A null result comes from a parse error or an empty body, since Gson
                        // returns null for empty input.
                        if (result == null) {
                            ShowToast.show("服务器响应错误！");
                            loadMoreListViewContainer.loadMoreFinish(mTraceAdapter.getCount() == 0, true);
                        } else if (result.getFlag() == 0 || result.getData() == null) {
                            ShowToast.show(result.getMsg());
                            loadMoreListViewContainer.loadMoreFinish(mTraceAdapter.getCount() == 0, true);
                        } else {
                            // On page 1 the list is cleared only once a good result is in, so an
                            // error response on a reload keeps the invoices shown.
                            if (pageIndex == 1) {
                                mTraceAdapter.clear();
                            }
                            Invoice[] invoices = result.getData();
                            int total = result.getTotal();
                            for (int i = 0; i < invoices.length; i++) {
                                mTraceAdapter.addData(invoices[i]);
                            }

                            // With total 45, the count after page 2 is 40, which is less than 45,
                            // so hasMore is true; after page 3 it is 45, so loading stops.
                            pageIndex++;
                            boolean isEmpty = invoices.length == 0;
                            boolean hasMore = mTraceAdapter.getCount() < total;
                            loadMoreListViewContainer.loadMoreFinish(isEmpty, hasMore);

                            // GPS is refreshed for every invoice loaded so far, not just the new
                            // page, because addOverlayAll replaces all markers.
                            getAllCarGps();
                            mTraceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void getAllCarGps() {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            // The task walks a copy of the invoices, as the UI thread may change the list meanwhile.
            Invoice[] invoices = new Invoice[mTraceAdapter.getCount()];
            for (int i = 0; i < invoices.length; i++) {
                invoices[i] = mTraceAdapter.getItem(i);
            }
            new GetAllCarGpsTask().execute(invoices);
        }
    }

    /**
     * Walks the invoices from last to first, fetching GPS only for those with status 0 and
     * skipping null replies. Because the map centres on the last list entry, the view ends on the
     * status-0 invoice nearest the top of the list.
     */
    private class GetAllCarGpsTask extends AsyncTask<Invoice, Integer, List<CarGps>> {
        @Override
        protected List<CarGps> doInBackground(Invoice... params) {
            List<CarGps> carGpsList = new ArrayList<>();
            for (int i = params.length - 1; i >= 0; i--) {
                Invoice invoice = params[i];
                int status = invoice.getStatus();
                if (status == 0) {
                    CarGps carGps = ApiManager.carGps(invoice.getCarnum());
                    if (carGps != null) {
                        carGpsList.add(carGps);
                    }
                }
            }

            return carGpsList;
        }

        @Override
        protected void onPostExecute(List<CarGps> carGpsList) {
            super.onPostExecute(carGpsList);
            // An empty result leaves the existing markers on the map unchanged.
            if (carGpsList != null && carGpsList.size() > 0) {
                mTraceMapFragment.addOverlayAll(carGpsList);
            }
        }
    }

    private void getCarGps(String carNum) {
        if (!CommonUtils.isNetworkConnected(SKApp.getContext())) {
            ShowToast.show("无网络，请检查网络是否连接正常！");
        } else {
            new GetCarGpsTask().execute(carNum);
        }
    }

    /**
     * Fetches one car's position and returns null when no car number is given or the API returns
     * nothing.
     */
    private class GetCarGpsTask extends AsyncTask<String, Integer, CarGps> {
        @Override
        protected CarGps doInBackground(String... params) {
            CarGps carGps = null;
            if (params.length > 0) {
                String carNum = params[0];
                carGps = ApiManager.carGps(carNum);
            }
            return carGps;
        }

        @Override
        protected void onPostExecute(CarGps carGps) {
            super.onPostExecute(carGps);
            if (carGps != null) {
                // If the scroll layout is closed, the list goes back to its top and the layout
                // opens before the car is marked.
                if (mScrollDownLayout.getCurrentStatus() == ScrollDownLayout.Status.CLOSED) {
                    mContentListView.smoothScrollToPosition(0);
                    mScrollDownLayout.scrollToOpen();
                }
                mTraceMapFragment.addOverlaySelect(carGps);
            } else {
                ShowToast.show("提示：未找到车辆送货的位置信息，可能货已送达！");
            }
        }
    }
}
