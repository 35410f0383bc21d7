/*
 * Sizes a text view to the width of its widest laid-out line plus compound padding, so the
 * measured width follows the text lines rather than the width they were wrapped to.
 */
package com.galsatro.applock.ui.components.overrides;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view which measures to its wrapped width
 */
public class WrapWidthTextView extends AppCompatTextView {
    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Layout layout = getLayout();
        // Before the first layout there is none, and the given spec is used; afterwards, lines of
        // 100.2 and 87.5 pixels with 8 pixels of padding on each side give an exact width of 117.
        if (layout != null) {
            float maxLineWidth = 0.0F;
            for (int i = 0, count = layout.getLineCount(); i < count; ++i) {
                float lineWidth = layout.getLineWidth(i);
                if (lineWidth > maxLineWidth)
                    maxLineWidth = lineWidth;
            }
            int width = (int) Math.ceil(maxLineWidth);
            width += getCompoundPaddingLeft();
            width += getCompoundPaddingRight();
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
}
