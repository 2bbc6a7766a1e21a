/*
 * Feeds a RecyclerView with News messages, each shown with a type badge, a label, a site, the
 * content and the creation time. Every row's clickable layout shares one click listener.
 * onBindViewHolder stores the row position in that layout's tag, and the listener reads it back to
 * call the registered OnClickListener. addItem, removeItem and clearItem change the message list,
 * and the RecyclerView shows those changes once the caller notifies it.
 */
package com.dalteto.transport.module.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalteto.transport.R;
import com.dalteto.transport.http.bean.News;
import com.dalteto.transport.utils.CommonUtils;
import com.dalteto.transport.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 *
 */
public class PushAdapter extends RecyclerView.Adapter<PushAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Messages in display order. The adapter creates this list empty and owns it.
     */
    private List<News> mMessageInfoList;

    private OnClickListener mListener;

    /**
     * Both badges are built once in the constructor and shared by every row.
     */
    private TextDrawable drawablePush;
    private TextDrawable drawableAudit;

    public PushAdapter(Context context) {
        mContext = context;
        mMessageInfoList = new ArrayList<News>();

        drawablePush = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 15))/* size in px */
                .bold()
                .toUpperCase().endConfig()
                .buildRound("推送", mContext.getResources().getColor(R.color.colorPrimary));

        drawableAudit = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                .fontSize(CommonUtils.dp2px(mContext, 15))/* size in px */
                .bold()
                .toUpperCase().endConfig()
                .buildRound("审核", mContext.getResources().getColor(R.color.order_status_green));
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with the parent but not attached, because RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_push, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The position is written on every bind because holders are recycled. A stale tag would
        // send clicks for the wrong row.
        viewHolder.layout_push_item.setTag(i);

        // getItem returns null for an out-of-range position, and in that case the holder is left
        // as it was.
        News item = getItem(i);
        if (item != null) {
            int type = item.getType();
            String content = item.getContent();
            // createtime is in seconds, and 1000L makes the millisecond product a long.
            String createTime = DateUtils.getYearMonthDayHourMinute(item.getCreatetime() * 1000L);
            String site = item.getSite();

            // Type 1 shows the audit badge and label. Every other type, including 0, gets the push
            // badge.
            if (type == 1) {

                viewHolder.img_push.setImageDrawable(drawableAudit);
                viewHolder.txt_push_type.setText("审核信息");
            } else {
                viewHolder.img_push.setImageDrawable(drawablePush);
                viewHolder.txt_push_type.setText("集团推送");
            }

            viewHolder.txt_push_site.setText(site);
            viewHolder.txt_push_detail.setText(content);
            viewHolder.txt_push_date.setText(createTime);
        }
    }

    @Override
    public int getItemCount() {
        return mMessageInfoList.size();
    }

    public void addItem(News messageInfo) {
        mMessageInfoList.add(messageInfo);
    }

    /**
     * Matches by reference (==), so a different News object with the same content is not removed.
     */
    public void removeItem(News messageInfo) {
        for (int i = 0; i < mMessageInfoList.size(); i++) {
            if (messageInfo == mMessageInfoList.get(i)) {
                mMessageInfoList.remove(i);
            }
        }
    }

    public void clearItem() {
        mMessageInfoList.clear();
    }

    /**
     * Returns null instead of throwing for a negative position or one at or past the count.
     */
    public News getItem(int position) {
        News messageInfo = null;

        if ((position >= 0) && (getItemCount() > position)) {
            messageInfo = mMessageInfoList.get(position);
        }

        return messageInfo;
    }

    /**
     * This listener is created with the adapter, before any ViewHolder exists, so it is already
     * set when each holder's constructor registers it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The tag is the position stored by onBindViewHolder.
                int position = (Integer) v.getTag();

                // Only the item layout is handled. Clicks from any other view id are ignored.
                switch (v.getId()) {
                    case R.id.layout_push_item:

                        mListener.onDetailClick(PushAdapter.this, v, position);
                        break;

                    default:
                        break;
                }

            }
        }
    };

    /**
     * The holder is an inner class, not static, so it can reach the adapter's shared click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_push_item;

        public ImageView img_push;

        public TextView txt_push_type;
        public TextView txt_push_site;
        public TextView txt_push_date;
        public TextView txt_push_detail;

        public ViewHolder(View view) {
            super(view);
            layout_push_item = (RelativeLayout) view.findViewById(R.id.layout_push_item);

            img_push = (ImageView) view.findViewById(R.id.img_push);

            txt_push_type = (TextView) view.findViewById(R.id.txt_push_type);
            txt_push_site = (TextView) view.findViewById(R.id.txt_push_site);
            txt_push_date = (TextView) view.findViewById(R.id.txt_push_date);
            txt_push_detail = (TextView) view.findViewById(R.id.txt_push_detail);

            layout_push_item.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * 点击事件
     */
    public interface OnClickListener {

        /**
         * Receives the adapter, the clicked view and its bound position.
         */
        void onDetailClick(RecyclerView.Adapter adapter, View view, int position);
    }
}
