package com.netease.mail.dealer.fundamental.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.netease.mail.dealer.fundamental.R;

/**
 * desc   : 可设置最大高度的 ScrollView
 */

@SuppressWarnings("unused")
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;
    private boolean stayAtBottom;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // The default of Integer.MAX_VALUE leaves the height effectively uncapped when the
        // attribute is unset.
        maxHeight = (int) typedArray.getDimension(R.styleable.MaxHeightScrollView_maxHeight, Integer.MAX_VALUE);
        stayAtBottom = typedArray.getBoolean(R.styleable.MaxHeightScrollView_stayAtBottom, false);
        typedArray.recycle();
    }

    /**
     * Takes effect at the next measure pass; no relayout is requested here.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with AT_MOST maxHeight, or the parent's limit where that
        // is smaller, so the view may be shorter but never taller. A value of 0 or less keeps the
        // parent's spec.
        if (maxHeight > 0) {
            int parentHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, parentHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolls to the bottom after every layout, so content added at the end stays visible.
        if (stayAtBottom) {
            fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
