/*
 * A ViewGroup that lets the user drag its content child down to start a refresh, with the refresh
 * graphic drawn by a drawable inside an ImageView kept at child index 0 behind the content. A
 * downward drag past the touch slop is intercepted only when the content cannot scroll further up.
 * From then on, moveTo shifts the content child and the drawable by the same delta and records the
 * absolute offset in mCurrentOffset. Releasing beyond mFinalOffset calls setRefreshing(true) and
 * the listener; otherwise the content jumps back to 0. setRefreshStyle must run before layout,
 * touch or setRefreshing, because those paths dereference mRefreshDrawable.
 */
package com.galdaria.pullrefreshlibrary;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 下拉刷新布局: 一个内容子View, 刷新样式画在它后面的ImageView上
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ImageView mRefreshView;
    private final int mFinalOffset;
    private final int mTouchSlop;
    private RefreshDrawable mRefreshDrawable;
    private OnRefreshListener mListener;
    private int mCurrentOffset;
    private float mDownY;
    private boolean mRefreshing;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rest position while refreshing: 64dp converted to pixels, e.g. 128px at density 2.0.
        mFinalOffset = (int) (64 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshView = new ImageView(context);
        // 第一个子View, 画在内容下面; 布局里的内容是 getChildAt(1)
        addView(mRefreshView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    // 5: 文字样式, 这里唯一的样式
    public void setRefreshStyle(int type) {
        // The type argument is not read; each call builds a new TextDrawable and installs it on
        // the ImageView.
        mRefreshDrawable = new TextDrawable(getContext(), this);
        mRefreshView.setImageDrawable(mRefreshDrawable);
    }

    public int getFinalOffset() {
        return mFinalOffset;
    }

    public void setRefreshing(boolean refreshing) {
        // Returning early keeps start/stop and moveTo from running twice for the same state.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            mRefreshDrawable.start();
        } else {
            mRefreshDrawable.stop();
        }
        // Refreshing parks the content at mFinalOffset; stopping returns it to the top.
        moveTo(refreshing ? mFinalOffset : 0);
    }

    private void moveTo(int offset) {
        // offsetTopAndBottom is relative, so only the difference is applied, e.g. going from 30 to
        // 50 shifts both views by 20 while mCurrentOffset stores the absolute 50.
        int delta = offset - mCurrentOffset;
        mCurrentOffset = offset;
        getChildAt(1).offsetTopAndBottom(delta);
        mRefreshDrawable.offsetTopAndBottom(delta);
    }

    private boolean canPull() {
        // While refreshing, or while the content can still scroll up (canScrollVertically(-1)
        // true), the gesture is left to the content.
        return isEnabled() && !mRefreshing && !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        // 向下拖过 touch slop 时接管
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 内容移动拖动距离的一半
                int offset = Math.max(0, (int) (ev.getY() - mDownY) / 2);
                // The cast happens before the integer halving, e.g. a 301.6px drag becomes 301,
                // then 150; upward drags clamp to 0.
                moveTo(offset);
                // The ratio can exceed 1 once the drag passes the final offset, e.g. 150 / 128 ≈
                // 1.17.
                mRefreshDrawable.setPercent(offset / (float) mFinalOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The test is strict, so releasing exactly at mFinalOffset snaps back; a listener
                // must be set before this point.
                if (mCurrentOffset > mFinalOffset) {
                    setRefreshing(true);
                    mListener.onRefresh();
                } else {
                    moveTo(0);
                }
                break;
        }
        // Every event is consumed while a pull is allowed, so the drag keeps arriving here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured exactly at this layout's own size, so the content fills it.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // The bounds are copied before mRefreshView.layout so a bounds change made during that
        // layout can be spotted by comparing afterwards.
        Rect bounds = mRefreshDrawable.copyBounds();
        mRefreshView.layout(0, 0, w, h);
        // 尺寸变了 TextDrawable 会重置位置, 补上当前的偏移
        if (!bounds.equals(mRefreshDrawable.getBounds())) {
            mRefreshDrawable.offsetTopAndBottom(mCurrentOffset);
        }
        // The content is placed mCurrentOffset lower, so a relayout during a pull or refresh keeps
        // its position.
        getChildAt(1).layout(0, mCurrentOffset, w, mCurrentOffset + h);
    }
}
