/*
 * Once setInterceptTouch(true) is called, this ConstraintLayout claims every touch gesture in
 * onInterceptTouchEvent, so its children receive none. With false, the default, touches reach the
 * children.
 */
package com.briteria.shop.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoTouchLayout  extends ConstraintLayout {

    private boolean mIntercept = false;

    public NoTouchLayout(Context context) {
        super(context);
    }

    public NoTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIntercept;
    }

    public void setInterceptTouch(Boolean intercept)
    {
        mIntercept = intercept;
    }


}
