/*
 * Animates a CircleProgressBar from 0 to 100, setting its progress on every frame and invalidating
 * it so the ring redraws. Duration and interpolator are set on this instance with the usual
 * Animation setters.
 */
package de.dalnevex.rustdroid.view.circleprogressbar;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleProgressBarAnim extends Animation {

    private static final float from = 0;
    private static final float to = 100;
    private CircleProgressBar circleProgressBar;

    public CircleProgressBarAnim(CircleProgressBar circleProgressBar) {
        super();
        this.circleProgressBar = circleProgressBar;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Maps time linearly onto the range, so an interpolatedTime of 0.5 gives 50.
        float value = from + (to - from) * interpolatedTime;
        // The int cast drops the fraction, so progress moves in whole steps; 37.9 becomes 37.
        this.circleProgressBar.setProgress((int)value);
        this.circleProgressBar.invalidate();
    }
}
