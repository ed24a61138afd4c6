/*
 * Wraps BadgeDrawable in a text view that sits over a target view and paints the badge after its
 * own text. The drawable gets this view's new size on each size change and draws in onDraw; every
 * setter forwards to it and returns it for chaining. setTargetView places this view beside the
 * target inside a FrameLayout, creating one when the target's parent is some other ViewGroup, so
 * both share one box and the badge overlays the target.
 */
package com.netease.mail.dealer.wxenvironment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import android.widget.FrameLayout;

public class WXBadgeTextView extends AppCompatTextView {
    private BadgeDrawable mBadgeDrawable;

    public WXBadgeTextView(Context context) {
        this(context, null);
    }

    public WXBadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WXBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBadgeDrawable = new BadgeDrawable(this, context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the badge geometry in step with the view size.
        mBadgeDrawable.updateBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBadgeDrawable.draw(canvas);
    }

    public BadgeDrawable setCount(int count){
        return mBadgeDrawable.setCount(count);
    }

    public BadgeDrawable setVisible(boolean visible){
        return mBadgeDrawable.setVisible(visible);
    }

    public BadgeDrawable setBgColor(int color){
        return mBadgeDrawable.setBgColor(color);
    }

    public BadgeDrawable setOffsetY(int offset){
        return mBadgeDrawable.setOffsetY(offset);
    }

    public BadgeDrawable setOffsetX(int offset){
        return mBadgeDrawable.setOffsetX(offset);
    }

    public BadgeDrawable setRadius(int radius){
        return mBadgeDrawable.setRadius(radius);
    }

    public void setTargetView(View target) {
        // Detaches first so one badge is never in two containers; a null target leaves it
        // detached.
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // If the target's parent is already a FrameLayout, the badge is simply added to it.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout)target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // Otherwise the target is wrapped. A new FrameLayout takes the target's slot and layout
            // params, and the target fills it with MATCH_PARENT.
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The old index and layout params put the wrapper exactly where the target was,
            // keeping order and size within the parent.
            int index =  parentContainer.indexOfChild(target);
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            badgeContainer.setLayoutParams(lp);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, index, lp);

            // Added after the target so the badge is drawn on top of it.
            badgeContainer.addView(target);
            badgeContainer.addView(this);
        } else {
            // A target with no parent only gets an error log, and the badge stays detached.
            if (target.getParent() == null) {
                Log.e(getClass().getSimpleName(), "ParentView is needed");
            }
        }
    }
}
