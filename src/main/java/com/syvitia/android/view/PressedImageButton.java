/*
 * Tints the image according to its drawable state. Each state change reapplies a colour filter,
 * and pressed takes precedence over disabled. Both setters refresh the drawable state, so a new
 * setting shows at once.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button whose image takes the press colour while pressed and, if asked, greys when disabled. */
public class PressedImageButton extends ImageButton {
    private int mPressColor;
    private boolean mTintDisabled;

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes an ARGB colour value, which setColorFilter applies directly.
     */
    public void setPressColorId(int color) {
        mPressColor = color;
        refreshDrawableState();
    }

    public void setTintDisabled(boolean tintDisabled) {
        mTintDisabled = tintDisabled;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A press colour of 0 means none, so pressing then falls through to the grey or cleared
        // filter.
        if (isPressed() && mPressColor != 0) {
            setColorFilter(mPressColor, PorterDuff.Mode.SRC_ATOP);
        } else if (!isEnabled() && mTintDisabled) {
            setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
