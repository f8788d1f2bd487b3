/*
 * Draws a white band with a centered one-line text prompt as the pull-to-refresh indicator of a
 * PullRefreshLayout. onBoundsChange sets the starting vertical offset, and offsetTopAndBottom
 * shifts it as the layout moves. draw translates the canvas by that offset, so the text follows
 * the pull. setPercent picks the prompt from the distance travelled, and start switches it to the
 * refreshing text.
 */
package com.galdaria.pullrefreshlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

/**
 * 文字的刷新样式
 */

public class TextDrawable extends RefreshDrawable {

    private String prompt = "下拉刷新";
    private TextPaint mTextPaint;

    private int mDrawWidth;
    private int mDrawHeight;
    private Rect mBounds;
    private int mTop;

    public TextDrawable(Context context, PullRefreshLayout swipeRefreshLayout) {
        super(context, swipeRefreshLayout);

        // The font metrics are read once, right after the 14sp size is set, and draw reuses them,
        // so a later size change needs them read again.
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(sp2px(14));
        mTextPaint.setAntiAlias(true);
        fontMetrics = mTextPaint.getFontMetrics();

        // 画一条线
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(3);
        mLinePaint.setColor(Color.RED);
    }

    private float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    private Paint.FontMetrics fontMetrics;

    @Override
    public void setPercent(float percent) {

        // The product mTop * percent picks the prompt: below 35 gives the pull prompt, 35 up to 45
        // gives the release prompt, and 45 or more keeps the last one; for example mTop 40 with
        // percent 1 gives 40, the release prompt.
        if (mTop * percent < 35) {
            prompt = "下 拉 刷 新";
        } else if (mTop * percent < 45) {
            prompt = "松 开 刷 新";
        }
        Log.d("tag", "offset:" + mTop * percent);
    }

    @Override
    public void setColorSchemeColors(int[] colorSchemeColors) {
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mTop += offset;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mDrawWidth = dp2px(30);
        mDrawHeight = mDrawWidth;
        // Places the band above the top by its own height plus half the gap to getFinalOffset; at
        // density 2 the height is 60 px, so a final offset of 120 gives -60 - 30 = -90.
        mTop = -mDrawHeight - (getRefreshLayout().getFinalOffset() - mDrawHeight) / 2;

        mBounds = bounds;
    }

    @Override
    public void start() {
        running = true;
        prompt = "刷 新 中";

    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    private int dp2px(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getContext().getResources().getDisplayMetrics());
    }

    private Paint mLinePaint;
    private boolean running;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, mTop);
        // 背景色
        canvas.drawColor(Color.WHITE);

        // 绘制文字
        // 得到一个文字的宽度
        int width = getTextWidth(prompt, mTextPaint);
        // 获取宽度
        int mWidth = getBounds().width();
        float top = fontMetrics.top;
        // x centers the text using integer halves, and y is the absolute value of the negative
        // font top, so the tallest glyphs start at the translated origin.
        canvas.drawText(prompt, mWidth / 2 - width / 2, Math.abs(top), mTextPaint);

        canvas.restore();
    }

    /**
     * 获取文本宽度
     *
     * @param str
     * @param paint
     * @return
     */
    public int getTextWidth(String str, Paint paint) {
        // 获取文本可见部分的宽度 left 可能是负数
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        // A box starting at 2 px and 50 px wide counts as 52.
        return rect.left + rect.width();
    }

}
