/*
 * Paints the press colour over the children while the layout is pressed. Each drawable state
 * change invalidates the view, and dispatchDraw draws the colour after the children.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A layout that is overlaid with the press colour while pressed. */
public class PressedRelativeLayout extends RelativeLayout {
    private int mPressColor;

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressColorId(int color) {
        mPressColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The overlay is drawn in dispatchDraw, which reruns only after invalidation, so without
        // this a press would not redraw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed() && mPressColor != 0) {
            canvas.drawColor(mPressColor);
        }
    }
}
