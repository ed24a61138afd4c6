/*
 * Shows an image with a badge in its top-right corner that can be hidden, a plain dot, or a
 * number. The badge view is built 100 ms after construction in a posted task, which attaches it to
 * this view and then applies whatever state was set in the meantime. setMessageNumber and
 * setShowRedDot store their value and call refreshBadge, which does nothing until the badge
 * exists.
 */
package com.netease.mail.dealer.wxenvironment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.mail.dealer.fundamental.util.UIUtil;

public class MarkedImageView extends AppCompatImageView {

    WXBadgeTextView badgeView;

    //<=0：不显示数字 >0：显示数字
    private int messageNumber = -1;

    private boolean showRedDot = false;

    public MarkedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Posting gives the view time to be attached, which setTargetView needs to find a parent;
        // without one the badge is only logged and stays detached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                badgeView = new WXBadgeTextView(getContext());
                badgeView.setTargetView(MarkedImageView.this);
                badgeView.setBgColor(Color.parseColor("#D62730"));
                badgeView.setRadius(4);
                badgeView.setOffsetX((int) UIUtil.dpToPx(4));
                badgeView.setOffsetY((int) UIUtil.dpToPx(2));
                refreshBadge();
            }
        }, 100);
    }

    //外部调用api切换了显示类型（红点/数字）
    private void refreshBadge() {
        if (badgeView == null) {
            return;
        }

        // A positive number wins over showRedDot; at 0 or less the dot, drawn with count 0 and a 5
        // dp offset, shows only when showRedDot is true, otherwise the badge is hidden.
        if (messageNumber <= 0) {
            if (showRedDot) {
                badgeView.setOffsetY((int) UIUtil.dpToPx(5));
                badgeView.setVisible(true);
                badgeView.setCount(0);
            } else {
                badgeView.setVisible(false);
            }
        } else {
            badgeView.setVisible(true);
            badgeView.setOffsetY((int) UIUtil.dpToPx(1));
            badgeView.setCount(messageNumber);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
        refreshBadge();
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        refreshBadge();
    }
}
