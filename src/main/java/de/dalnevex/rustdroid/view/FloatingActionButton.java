/*
 * A Button that swaps its background for the floating action button selector drawable in every
 * constructor, whether it is created from code or inflated from XML.
 */
package de.dalnevex.rustdroid.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import de.dalnevex.rustdroid.R;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context) {
        super(context);
        this.init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private final void init() {
        Drawable selector = getResources().getDrawable(R.drawable.selector_btn_fab);
        // setBackground exists only from API 16 (Jelly Bean), so older devices take the deprecated
        // setBackgroundDrawable, which sets the same background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  {
            this.setBackground(selector);
        } else {
            this.setBackgroundDrawable(selector);
        }
    }
}
