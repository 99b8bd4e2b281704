/*
 * Draws a 24-hour day and night diagram: a background in two colours split at mid-height, an
 * S-shaped curve across it, a sun or moon disc placed on that curve for the current in-game hour,
 * and a time label. Each constructor runs loadParams and then init, because init builds the paints
 * from the colours and text size that loadParams settles. onSizeChanged stores the size minus
 * padding, which every draw step uses. setDaytime stores the hour and asks for a redraw, and
 * onDraw paints from background to text, so each later step covers the earlier ones.
 */
package de.dalnevex.rustdroid.view.daytime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import de.dalnevex.rustdroid.R;

public class DaytimeView extends View {
    private static final String TAG = DaytimeView.class.getCanonicalName();

    /*
        ===========================================================================================
        CONSTANTS
        ===========================================================================================
         */
    private static final float HOURS_OFFSET = 18f;
    /**
     * Holds a colour resource id until loadParams replaces it with a resolved colour value; init
     * passes it straight to Paint.setColor.
     */
    private int mTextColor = R.color.rust_grey;
    /**
     * Colour resource ids that init resolves with getColor; loadParams also uses the lower one as
     * the default text colour.
     */
    private int mUpperBackgroundColor = R.color.daytime_upper;
    private int mLowerBackgroundColor = R.color.daytime_lower;
    /**
     * Zero until loadParams reads an attribute; init treats zero as "use the paint's default
     * size".
     */
    private float mTextHeight;
    /**
     * Stays 50 only without attributes; with attributes loadParams defaults it to 150. drawSun
     * uses it as the full width of the disc.
     */
    private float mSunRadius = 50f;
    /**
     * Current in-game hour, which setDaytime keeps within (-24, 24) by %.
     */
    private float mHours = 0f;
    /**
     * The view's dimension without the padding applied.
     */
    private float mWidth, mHeight;
    /*
        ===========================================================================================
        FIELDS
        ===========================================================================================
         */
    private Paint mTextPaint;
    private Paint mSunShadowPaint;
    private Paint mSunPaint;
    private Paint mMoonPaint;
    private Paint mLowerBackgroundPaint;
    private Paint mUpperBackgroundPaint;
    private Paint mCurveUpperPaint;
    private Paint mCurveLowerPaint;

    public DaytimeView(Context context) {
        super(context);
        loadParams(context, null);
        init();
    }

    public DaytimeView(Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        loadParams(context, attributeSet);
        init();
    }

    public DaytimeView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        loadParams(context, attributeSet);
        init();
    }

    private String buildIngameTime() {
        int hour = (int) mHours;
        // The fraction of the hour becomes minutes, e.g. 13.75 gives hour 13 and 45 minutes, so
        // "13:45".
        int minutes = (int) ((mHours - hour) * 60f);

        return hour + ":" + minutes;
    }

    private float[] calculateSunPosition() {
        float[] coords = new float[2];

        float displayHours = getHoursForDisplay();

        // calculate Position on diagram
        float rotation = (mHours * 15f + 90f) % 360f;
        // Rotation is 15 degrees per hour plus 90: hour 0 gives 90 (sin 1), 6 gives 180 (sin 0),
        // and 12 gives 270 (sin -1).
        double sin = Math.sin(Math.toRadians(rotation));

        // calculate values for display
        float x = mWidth / 24f * displayHours;
        // Canvas y grows downward, so midnight sits at 3/4 height and noon at 1/4 height; the
        // shifted hour puts 6 at the left edge, noon at w/4, 18 at w/2 and midnight at 3w/4.
        float y = mHeight / 2f + (float) sin * mHeight / 4f;

        coords[0] = x;
        coords[1] = y;

        return coords;
    }

    private void drawBackground(final Canvas canvas) {
        canvas.drawRect(0f, 0f, mWidth, mHeight / 2f, mUpperBackgroundPaint);
        canvas.drawRect(0f, mHeight / 2f, mWidth, mHeight, mLowerBackgroundPaint);
    }

    private void drawSinus(final Canvas canvas) {
        // draw the upper sinus curve
        Path p = new Path();
        p.moveTo(0f, mHeight / 2f);
        // With its control point at y 0, this curve peaks at h/4 under x = w/4, where noon is
        // placed; the lower curve bottoms at 3h/4 under 3w/4, matching midnight.
        p.quadTo(mWidth * .25f, 0f, mWidth / 2f, mHeight / 2f);
        canvas.drawPath(p, mCurveUpperPaint);

        // draw lower sinus curve
        p = new Path();
        p.moveTo(mWidth / 2f, mHeight / 2f);
        p.quadTo(mWidth * .75f, mHeight, mWidth, mHeight / 2f);
        canvas.drawPath(p, mCurveLowerPaint);
    }

    private void drawSun(final Canvas canvas) {
        //get sun coords
        float[] pos = calculateSunPosition();

        //draw sun + shadow
        Paint objectPaint = mSunPaint;

        //draw moon
        if (mHours < 6f || mHours >= 18f) {
            // Hours before 6 or from 18 on use the moon paint; hours from 6 up to 18 keep the sun
            // paint.
            objectPaint = mMoonPaint;
        }

        // The shadow disc is drawn first and the body then covers it on the same rectangle, so
        // only the blurred, offset shadow shows; the rectangle is mSunRadius wide and centred on
        // the computed position.
        canvas.drawOval(new RectF(pos[0] - (mSunRadius / 2f), pos[1] - (mSunRadius / 2f),
                pos[0] + (mSunRadius / 2f), pos[1] + (mSunRadius / 2f)), mSunShadowPaint);

        canvas.drawOval(new RectF(pos[0] - (mSunRadius / 2f), pos[1] - (mSunRadius / 2f),
                pos[0] + (mSunRadius / 2f), pos[1] + (mSunRadius / 2f)), objectPaint);
    }

    /**
     * Draw the label we are showing as current ingame-time.
     */
    private void drawText(final Canvas canvas) {
        // The baseline sits at the text height plus 10, so the label starts about 10 pixels below
        // the top-left corner.
        canvas.drawText(getResources().getString(R.string.ingame_time_placeholder, buildIngameTime()), 10f, (mTextHeight) + 10f, mTextPaint);
    }

    private float getHoursForDisplay() {
        // Shifts the hour so that 6 maps to the left edge: (6 + 18) % 24 = 0, and (12 + 18) % 24 =
        // 6.
        return (mHours + HOURS_OFFSET) % 24f;
    }

    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);

        // Without attributes the height is still zero, so the paint's default size is adopted;
        // drawText then uses it for the baseline.
        if (mTextHeight == 0) {
            mTextHeight = mTextPaint.getTextSize();
        } else {
            mTextPaint.setTextSize(mTextHeight);
        }

        mSunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSunPaint.setStyle(Paint.Style.FILL);
        mSunPaint.setColor(getResources().getColor(R.color.daytime_sun));

        // add shadow to sun
        mSunShadowPaint = new Paint();
        // Shadow layers on shapes render only in software on hardware-accelerated views, so the
        // view's layer switches to software on API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, mSunShadowPaint);
        }
        mSunShadowPaint.setShadowLayer(15, 0, 2, getResources().getColor(R.color.rust_grey_opaque));

        mMoonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMoonPaint.setStyle(Paint.Style.FILL);
        mMoonPaint.setColor(getResources().getColor(R.color.daytime_moon));

        mCurveUpperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each curve takes the colour of the opposite background half, so it stands out against
        // the half it crosses.
        mCurveUpperPaint.setColor(getResources().getColor(R.color.daytime_lower));
        mCurveUpperPaint.setStyle(Paint.Style.STROKE);
        mCurveUpperPaint.setStrokeWidth(5f);

        mCurveLowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurveLowerPaint.setColor(getResources().getColor(R.color.daytime_upper));
        mCurveLowerPaint.setStyle(Paint.Style.STROKE);
        mCurveLowerPaint.setStrokeWidth(5f);

        mUpperBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUpperBackgroundPaint.setStyle(Paint.Style.FILL);
        mUpperBackgroundPaint.setColor(getResources().getColor(mUpperBackgroundColor));

        mLowerBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLowerBackgroundPaint.setStyle(Paint.Style.FILL);
        mLowerBackgroundPaint.setColor(getResources().getColor(mLowerBackgroundColor));
    }

    private void loadParams(final Context context, final AttributeSet attributeSet) {
        // Must run before init, which reads the colour and text height set here.
        if (attributeSet != null) {
            // Read only when attributes exist; otherwise the field initialisers stay in effect,
            // with the text colour resource resolved below.
            TypedArray attrArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Daytime, 0, 0);

            try {
                // setup text-color
                mTextColor = attrArray.getColor(R.styleable.Daytime_daytimeTextColor, context.getResources().getColor(mLowerBackgroundColor));

                // setup sun radius
                mSunRadius = attrArray.getDimension(R.styleable.Daytime_daytimeSunRadius, 150f);

                // setup text height
                mTextHeight = attrArray.getDimension(R.styleable.Daytime_daytimeTextHeight, 50f);
            } finally {
                // Recycling in finally returns the TypedArray even when a lookup throws.
                attrArray.recycle();
            }
        } else {
            // The field holds a colour resource; the paint takes the colour itself.
            mTextColor = context.getResources().getColor(mTextColor);
        }
    }

    /*
        ===========================================================================================
        VIEW METHODS
        ===========================================================================================
         */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawSinus(canvas);
        drawSun(canvas);
        drawText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // apply paddings
        final float xPad = (float) (getPaddingLeft() + getPaddingRight());
        // Padding is summed per axis, e.g. a width of 400 with left and right padding of 10 each
        // gives an mWidth of 380.
        final float yPad = (float) (getPaddingTop() + getPaddingBottom());

        mWidth = w - xPad;
        mHeight = h - yPad;
    }

    /*
        ===========================================================================================
        GETTER / SETTER + CO
        ===========================================================================================
         */
    public void setDaytime(final float hours) {
        // The % wraps 25.5 to 1.5; Java keeps the sign, so -3 stays -3, and the disc is then
        // placed at x = 15w/24.
        mHours = hours % 24f;
        // invalidate schedules onDraw for the new hour; requestLayout also asks for a new measure
        // and layout pass.
        invalidate();
        requestLayout();
    }
}
