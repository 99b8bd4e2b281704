/*
 * Draws a circular progress ring. A faint full circle forms the track, and an arc starting at the
 * top grows clockwise with progress. The thickness, colour, progress, min and max come from XML
 * attributes in init. onMeasure forces the view square and sets the rectangle that onDraw paints
 * into. setProgress only stores the value, so callers must invalidate the view to redraw it.
 */
package de.dalnevex.rustdroid.view.circleprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.dalnevex.rustdroid.R;

public class CircleProgressBar extends View {


    /**
     * Stroke width in pixels. The XML dimension replaces this default of 4.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * -90 puts the start of the arc at the top, because 0 degrees on a Canvas points right and
     * positive angles turn clockwise.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;

    private Paint backgroundPaint;
    private Paint foregroundPaint;

    private RectF rectF;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * Scales only the alpha channel. For opaque DKGRAY, 255 * 0.3 = 76.5, which rounds to an alpha
     * of 77.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();
        TypedArray styleData = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        // The attribute array must be recycled even if reading it throws, which is why recycling
        // sits in the finally block.
        try {
            // Indices into the CircleProgressBar styleable
            this.strokeWidth = styleData.getDimension(R.styleable.CircleProgressBar_progressBarThickness, this.strokeWidth);
            this.progress = styleData.getFloat(R.styleable.CircleProgressBar_progress, this.progress);
            this.color = styleData.getInt(R.styleable.CircleProgressBar_progressbarColor, this.color);
            this.min = styleData.getInt(R.styleable.CircleProgressBar_min, this.min);
            this.max = styleData.getInt(R.styleable.CircleProgressBar_max, this.max);
        } finally {
            styleData.recycle();
        }
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The track uses the same colour at 30% of its alpha, so the full ring shows faintly
            // behind the arc.
            backgroundPaint.setColor(adjustAlpha(color, 0.3f));
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(this.strokeWidth);

            foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            foregroundPaint.setColor(color);
            foregroundPaint.setStyle(Paint.Style.STROKE);
            foregroundPaint.setStrokeWidth(this.strokeWidth);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawOval(rectF, backgroundPaint);
        // The sweep is progress * 360 / max. With max 100 and progress 25 the sweep is 90 degrees,
        // a quarter ring, measured from startAngle.
        float angle = (progress * 360) / max;
        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int minw = getSuggestedMinimumWidth() ;
        int minh = getSuggestedMinimumHeight();

        int w = getDefaultSize( minw, widthMeasureSpec ) ;
        int h = getDefaultSize( minh, heightMeasureSpec ) ;

        // keep the aspect ratio in Portrait as well as in LandScape - make the smaller drive
        if( w < h )
            h = w ;
        else
            w = h ;

        setMeasuredDimension( w, h );

        // Insetting by half the stroke keeps the whole stroke inside the view. A 100 px square
        // with a 4 px stroke gives a rectangle from 2 to 98 on both axes.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
    }

    /**
     * Only stores the value and does not call invalidate; the caller must do that, as
     * CircleProgressBarAnim does.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
