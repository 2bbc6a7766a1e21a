/*
 * A panel whose content is shifted down by a negative vertical scroll. The offset, equal to
 * -getScrollY(), runs from minOffset (closed) to maxOffset (opened) and, when exit is supported,
 * on to the view's height (exit). A touch is intercepted once a vertical drag fits the current
 * status, and onTouchEvent then moves the content with the finger. On release, completeMove picks
 * the nearest status and a Scroller animates there through computeScroll. scrollTo reports
 * progress on every move, and onScrollFinished records the status and notifies the listener.
 */
package com.dalteto.transport.lib.scrollDownLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可上下拖动的面板：内容整体下移露出下面的内容（如地图）。
 * 打开(OPENED)时内容顶部距本控件顶部maxOffset，露出下面的内容；关闭(CLOSED)时距顶部minOffset，盖住它；
 * 支持退出(EXIT)时可继续拖到底部。里面的ContentListView滚到顶部后继续下拉会交给本控件。
 */
public class ScrollDownLayout extends FrameLayout {

    private static final int SCROLL_DURATION = 300;

    /**
     * 面板状态
     */
    public enum Status {
        EXIT, OPENED, CLOSED
    }

    private int minOffset = 0;
    private int maxOffset = 0;
    private boolean isSupportExit = false;
    private boolean isAllowHorizontalScroll = true;
    /**
     * Drag rules check currentStatus; targetStatus holds the destination while an animation runs
     * and becomes current when it ends.
     */
    private Status currentStatus = Status.OPENED;
    private Status targetStatus = Status.OPENED;

    private Scroller mScroller;
    private int mTouchSlop;
    /**
     * The down position drives the slop and direction tests; lastY is the last handled Y, so each
     * move scrolls by the step since the previous event.
     */
    private float lastDownX, lastDownY, lastY;
    private boolean isDragging = false;
    private OnScrollChangedListener mListener;

    public ScrollDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    public void setAllowHorizontalScroll(boolean isAllowHorizontalScroll) {
        this.isAllowHorizontalScroll = isAllowHorizontalScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 直接切到打开状态
     */
    public void setToOpen() {
        mScroller.abortAnimation();
        // Jumps without animation and sets the status without calling onScrollFinished; scrollTo
        // still reports progress.
        scrollTo(0, -maxOffset);
        currentStatus = Status.OPENED;
    }

    /**
     * 滑动到打开状态
     */
    public void scrollToOpen() {
        smoothScrollToOffset(maxOffset, Status.OPENED);
    }

    private void scrollToClose() {
        smoothScrollToOffset(minOffset, Status.CLOSED);
    }

    private void scrollToExit() {
        smoothScrollToOffset(getExitOffset(), Status.EXIT);
    }

    /**
     * 退出状态时内容顶部移到本控件底部
     */
    private int getExitOffset() {
        return getHeight();
    }

    private void smoothScrollToOffset(int offset, Status status) {
        targetStatus = status;
        // Scroll Y is the negated offset: going from offset 100 to 500 means scrollY goes from
        // -100 to -500, so dy is -400. When dy is 0 the status is applied at once, because no
        // animation would run to finish it.
        int dy = -offset - getScrollY();
        if (dy == 0) {
            onScrollFinished(status);
            return;
        }
        mScroller.abortAnimation();
        mScroller.startScroll(0, getScrollY(), 0, dy, SCROLL_DURATION);
        // Starts the frame loop: each frame, computeScroll moves one step and posts the next until
        // the Scroller finishes.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            if (mScroller.isFinished()) {
                onScrollFinished(targetStatus);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void onScrollFinished(Status status) {
        currentStatus = status;
        if (mListener != null) {
            mListener.onScrollFinished(status);
        }
    }

    /**
     * 进度：打开为0，关闭为1，向退出方向为负
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (maxOffset == minOffset || mListener == null) {
            return;
        }
        // Between the closed and open offsets, progress is (maxOffset - offset) / (maxOffset -
        // minOffset); with min 100 and max 500, offset 300 gives 0.5. Past the open offset it runs
        // toward -1 at the exit offset; with height 1500, offset 1000 gives -0.5. Equal offsets
        // return early to avoid dividing by zero.
        if (-y <= maxOffset) {
            mListener.onScrollProgressChanged((float) (maxOffset + y) / (maxOffset - minOffset));
        } else if (getExitOffset() != maxOffset) {
            mListener.onScrollProgressChanged((float) (-y - maxOffset) / (maxOffset - getExitOffset()));
        }
    }

    void onChildScroll(int top) {
        if (mListener != null) {
            mListener.onChildScroll(top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = ev.getX();
                lastDownY = ev.getY();
                lastY = ev.getY();
                isDragging = false;
                // A touch during an animation stops it and starts a drag at once, so the panel can
                // be caught mid-slide.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    isDragging = true;
                }
                // 点在露出的区域（内容上方）时不处理
                if (ev.getY() < -getScrollY()) {
                    return false;
                }
                return isDragging;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    return true;
                }
                float deltaY = ev.getY() - lastDownY;
                float deltaX = ev.getX() - lastDownX;
                // Small moves, and mostly horizontal ones when horizontal scrolling is allowed,
                // are left to the children.
                if (Math.abs(deltaY) < mTouchSlop) {
                    return false;
                }
                if (Math.abs(deltaY) < Math.abs(deltaX) && isAllowHorizontalScroll) {
                    return false;
                }
                if (currentStatus == Status.CLOSED) {
                    // 关闭时只有列表已在顶部且向下拉才拖动面板
                    if (deltaY > 0 && !canChildScrollUp(this)) {
                        isDragging = true;
                    }
                } else if (currentStatus == Status.OPENED) {
                    // Opened accepts upward drags, or any drag when exit is supported; the exit
                    // status accepts only upward drags.
                    if (deltaY < 0 || isSupportExit) {
                        isDragging = true;
                    }
                } else {
                    isDragging = deltaY < 0;
                }
                if (isDragging) {
                    // Resetting lastY here makes the first move start from the interception point,
                    // so the panel does not jump by the slop distance.
                    lastY = ev.getY();
                }
                return isDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return event.getY() >= -getScrollY();
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                int lowest = isSupportExit ? getExitOffset() : maxOffset;
                // The finger's step is added to the offset and clamped between minOffset and the
                // height (with exit) or maxOffset. Example: min 100, max 500, no exit, offset 480
                // and a 40-pixel pull down gives 500.
                int offset = (int) Math.max(minOffset, Math.min(lowest, -getScrollY() + dy));
                scrollTo(0, -offset);
                isDragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    completeMove();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 松手后滑到最近的状态
     */
    private void completeMove() {
        int offset = -getScrollY();
        // Midpoints split the range. With min 100, max 500 and height 1500 with exit, an offset up
        // to 300 closes, up to 1000 opens, and beyond that exits.
        if (offset <= (minOffset + maxOffset) / 2) {
            scrollToClose();
        } else if (!isSupportExit || offset <= (maxOffset + getExitOffset()) / 2) {
            scrollToOpen();
        } else {
            scrollToExit();
        }
    }

    /**
     * 找到内容中的ContentListView，判断它能否继续向上滚
     */
    private boolean canChildScrollUp(View view) {
        if (view instanceof ContentListView) {
            // Direction -1 asks whether the list can still scroll toward its top; false means it
            // is already at the top.
            return view.canScrollVertically(-1);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Searches all descendants depth-first; it returns true as soon as any
                // ContentListView can scroll up, and false when none is found.
                if (canChildScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnScrollChangedListener {
        /**
         * 打开为0，关闭为1
         */
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }
}
