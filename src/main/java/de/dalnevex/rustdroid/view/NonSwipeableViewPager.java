/*
 * A ViewPager whose swipe gestures can be turned on and off at runtime with setSwipeAllowed. While
 * swiping is off, both touch handlers refuse the event, so dragging does not change pages.
 * Changing pages from code does not depend on this flag.
 */
package de.dalnevex.rustdroid.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false here stops the pager from taking touches away from its child views while
     * swiping is off.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swiping between pages only when allowed
        if(mSwipeAllowed)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swiping between pages only when allowed
        if(mSwipeAllowed)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setSwipeAllowed(false)
     * is called.
     */
    private boolean mSwipeAllowed = true;

    public boolean isSwipeAllowed() {
        return mSwipeAllowed;
    }

    public void setSwipeAllowed(boolean mSwipeAllowed) {
        this.mSwipeAllowed = mSwipeAllowed;
    }
}
