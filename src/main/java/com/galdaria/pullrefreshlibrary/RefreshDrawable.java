/*
 * Abstract base for refresh graphics that holds the context and the owning PullRefreshLayout, and
 * leaves drag progress, colors, vertical movement and the Animatable start/stop to subclasses.
 */
package com.galdaria.pullrefreshlibrary;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 刷新样式的基类
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {

    private final Context mContext;
    private final PullRefreshLayout mRefreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        mContext = context;
        mRefreshLayout = layout;
    }

    public Context getContext() {
        return mContext;
    }

    public PullRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    // 下拉距离与最终位置的比例
    public abstract void setPercent(float percent);

    /**
     * Supplies the colors a subclass draws with.
     */
    public abstract void setColorSchemeColors(int[] colorSchemeColors);

    // 随内容一起移动
    public abstract void offsetTopAndBottom(int offset);

    /**
     * Empty, as is setColorFilter, so these calls have no visual effect; getOpacity reports
     * TRANSLUCENT regardless.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
