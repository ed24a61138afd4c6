/*
 * Draws a count badge onto a host view's canvas: a small dot for counts of 0 or less, a circle for
 * 1 to 9, and a rounded rectangle for 10 and up, with the number as text above 0 and "99+" above
 * 99. Sizes come from a base of 7 dp; recalculate picks width, height, radius and text size from
 * the count, updateBounds stores the host size and the rectangle, and draw reads both. Each setter
 * stores its value and invalidates the host view so the next onDraw repaints; setCount
 * recalculates sizes first.
 */
package com.netease.mail.dealer.wxenvironment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BadgeDrawable{
    /**
     * 基准的dp值，由此计算宽高半径等
     */
    private int baseDp = 7;
    private int radius = 0;
    private int bgColor = Color.parseColor("#FE6270");
    private int textColor = Color.WHITE;
    private int textSizeDp = 8;
    boolean visible = true;

    private Paint bgPaint;//背景paint
    private Paint textPaint;//文字paint

    private String text = "";
    private int count;
    private int badgeWidth, badgeHeight;//背景
    private int targetWidth, targetHeight;//target view的宽高
    private int offsetX, offsetY;//偏移量
    private RectF bounds;

    private Context context;
    private View view;

    public BadgeDrawable(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);

        // Count is still 0 here, so the badge starts at dot size.
        refresh();
    }

    private void refresh() {
        recalculate();
        view.invalidate();
    }

    public void recalculate() {
        // Example at density 2: count 123 gives width dpToPx(14 + 3 * 3) = 46 px and height
        // dpToPx(14) = 28 px; count 5 gives 28 by 28; count 0 gives dpToPx(8) = 16 by 16.
        if (count >= 10) { // >= 10
            badgeWidth = getLargeSize();
            badgeHeight = getSmallSize();
        } else if (count > 0) { // 1 ~ 9
            badgeWidth = getSmallSize();
            badgeHeight = getSmallSize();
        } else { // <= 0
            badgeHeight = badgeWidth = getDotSize();
        }

        // This replaces any radius given through setRadius each time the count changes.
        radius = badgeWidth / 2;

        // Text takes 80 percent of the badge height, 22.4 px for a 28 px badge.
        textPaint.setTextSize(badgeHeight * 0.8f);
    }


    /**
     * 画出badge
     */
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        // Counts below 10, including 0 and negatives, draw a circle. Counts of 10 and up draw from
        // bounds, taken again from the current size and offsets.
        if (count < 10) {
            // The centre sits half a badge width in from targetWidth, less offsetX, and half a
            // height down plus offsetY.
            canvas.drawCircle(targetWidth - badgeWidth / 2 - offsetX, badgeHeight / 2 + offsetY, radius, bgPaint);
        } else {
            updateBounds(targetWidth, targetHeight);
            canvas.drawRoundRect(bounds, (int)(badgeWidth * 0.6), (int)(badgeWidth * 0.6), bgPaint);
        }
        if (count > 0) {
            text = "" + count;
            if (count > 99) text = "99+";
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Font top is negative and bottom positive, so this centres the glyphs vertically
            // inside the badge height.
            int baseline = (badgeHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(text, targetWidth - badgeWidth / 2 - offsetX, baseline + offsetY, textPaint);
        }
    }

    /**
     * 在布局时调用
     */
    public void updateBounds(int w, int h) {
        updateBounds(w, h, false);
    }

    public void updateBounds(int w, int h, boolean isLayout) {
        if (isLayout) {
            recalculate();
        }
        // When not in layout, targetWidth and targetHeight are the view's width and height. The badge then
        // hugs the right edge, moved left by offsetX and down by offsetY.
        targetWidth = isLayout ? badgeWidth : w;
        // In layout mode the target size becomes the badge's own size, so the rectangle's left
        // edge lands at minus offsetX.
        targetHeight = isLayout ? badgeHeight : h;
        bounds = new RectF(
                (targetWidth - badgeWidth - offsetX),
                offsetY,
                (targetWidth - offsetX),
                (badgeHeight + offsetY));
    }

    public BadgeDrawable setCount(int count) {
        this.count = count;
        refresh();
        return this;
    }

    public BadgeDrawable setVisible(boolean visible) {
        this.visible = visible;
        view.invalidate();
        return this;
    }

    public BadgeDrawable setBgColor(int color) {
        bgPaint.setColor(color);
        view.invalidate();
        return this;
    }

    public BadgeDrawable setRadius(int radius) {
        this.radius = radius;
        view.invalidate();
        return this;
    }

    public BadgeDrawable setOffsetY(int offset) {
        this.offsetY = offset;
        view.invalidate();
        return this;
    }

    public BadgeDrawable setOffsetX(int offset) {
        this.offsetX = offset;
        view.invalidate();
        return this;
    }

    public int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 7 dp at density 2.625 gives
        // 18.375 + 0.5, which truncates to 18.
        return (int) (dp * scale + 0.5f);
    }

    public int getSmallSize() {
        return dpToPx(baseDp * 2);
    }

    public int getLargeSize() {
        // Grows by 3 dp per digit of the count, so two digits add 6 dp and three add 9 dp.
        return dpToPx(baseDp * 2 + String.valueOf(count).length() * 3);
    }

    public int getDotSize() {
        return dpToPx(baseDp + 1);
    }
}
