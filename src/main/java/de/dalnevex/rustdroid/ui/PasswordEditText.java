/*
 * A text field that masks typed characters with password dots while showing them in the default
 * typeface; each constructor calls its matching EditText constructor, then applies the same style.
 */
package de.dalnevex.rustdroid.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText {

    public PasswordEditText(Context context) {
        super(context);
        applyStyle();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    /**
     * Runs after the superclass constructor, so it overrides any typeface or transformation set
     * through XML attributes.
     */
    private void applyStyle() {
        setTypeface(Typeface.DEFAULT);
        setTransformationMethod(new PasswordTransformationMethod());
    }

}
