/*
 * Draws a tutorial button as a LayerDrawable of a background, an upper-case white text label and
 * an optional icon. When unpressed, the view's background is a shimmer that wraps those layers and
 * animates a diagonal gradient. When pressed, or after the view is detached, the background is the
 * plain layers and the animation is cancelled. applyPressedState exposes the private state switch
 * to other classes. onMeasure sizes the button from the label's text layout and insets the icon
 * and label so they sit centred together.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galsatro.applock.R;

import androidx.core.content.ContextCompat;
import tutorial.ShimmerDrawable;
import tutorial.TextDrawable;
import lockui.TutorialTouchListener;

    public class TutorialButton extends View {

        public Drawable background;
        public Drawable icon;
        public LayerDrawable layers;
        public TextDrawable label;
        public ShimmerDrawable gradientDrawable;
        /**
         * Boxed, so null means no state has been shown yet and the first request to
         * setPressedState always applies.
         */
        public Boolean lastPressed;

        public TutorialButton(Context context, AttributeSet attrs) {
            super(context, attrs);

            label = new TextDrawable(getContext());

            label.textColor = ColorStateList.valueOf(Color.WHITE);
            int textColor = label.textColor.getColorForState(label.getState(), Color.WHITE);
            Paint paint = label.paint;
            if (paint.getColor() != textColor)
                paint.setColor(textColor);

            // COMPLEX_UNIT_PX passes the pixel value from getDimension through unchanged, and the
            // label layout is rebuilt only when the size actually changes.
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimension(R.dimen.tutorial_button_text_size),
                    label.resources.getDisplayMetrics());
            if (textSize != paint.getTextSize()) {
                paint.setTextSize(textSize);
                label.updateLayout();
            }

            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            if (label.alignment != alignment) {
                label.alignment = alignment;
                label.updateLayout();
            }

            background = ContextCompat.getDrawable(getContext(), R.drawable.btn_tutorial);

            setClickable(true);
            setOnTouchListener(new TutorialTouchListener(this));

            if (attrs != null) {
                // In the returned array, index 0 is android:text and index 1 is android:drawable,
                // following the order of this attribute array.
                TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.text, android.R.attr.drawable});

                CharSequence text = a.getText(0);
                if (text != null)
                    setText(text.toString());

                // A missing drawable attribute yields -1, which leaves the icon null.
                int iconRef = a.getResourceId(1, -1);
                if (iconRef != -1)
                    setIcon(ContextCompat.getDrawable(getContext(), iconRef));

                a.recycle();
            }

            // Layers must exist before setPressedState, because both states use them as the
            // background or inside it.
            updateLayers();

            setPressedState(false);
        }

        public static void applyPressedState(TutorialButton button, boolean isPressed) {
            button.setPressedState(isPressed);
        }

        private void setPressedState(boolean isPressed) {
            // Asking for the state already shown does nothing, so a running shimmer is not
            // restarted.
            if (lastPressed != null && isPressed == lastPressed)
                return;

            if (!isPressed) {
                // Each unpressed state gets a new shimmer over the current layers. Its callback
                // uses postInvalidate, so animation frames can be requested from a non-UI thread.
                gradientDrawable = new ShimmerDrawable(
                        new int[]{Color.WHITE, Color.WHITE, ContextCompat.getColor(getContext(), R.color.colorTutorialGradientStart)},
                        layers,
                        new ShimmerDrawable.Callback() {
                            @Override
                            public void invalidate() {
                                postInvalidate();
                            }
                        });

                gradientDrawable.gradientRotation = -45.0f;
                gradientDrawable.setAlpha(196);

                setBackground(gradientDrawable);

                gradientDrawable.animator.start();
            } else {
                // Cancelling the animator and dropping the reference makes the next unpressed
                // state build a fresh shimmer.
                if (gradientDrawable != null) {
                    gradientDrawable.animator.cancel();
                    gradientDrawable = null;
                }

                setBackground(layers);
            }

            lastPressed = isPressed;
        }

        public final void updateLayers() {
            if (icon == null)
                layers = new LayerDrawable(new Drawable[]{background, label});
            else
                layers = new LayerDrawable(new Drawable[]{background, label, icon});
        }

        @Override
        public final void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Entering the pressed state on detach cancels the shimmer animator and leaves the
            // plain layers as the background.
            setPressedState(true);
        }

        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Resources resources = getContext().getResources();

            Rect textSize = new Rect(0, 0, label.layout.getWidth(), label.layout.getHeight());

            // The icon is a square 1.2 times the text height. For a label 20 px tall it is 20 * 12
            // / 10 = 24 px, and integer division rounds any fraction down.
            int iconSize = (icon == null ? 0 : (textSize.bottom - textSize.top) * 12 / 10);
            // Preferred width is the padding on both sides plus the icon and text widths;
            // preferred height is a fixed dimension that does not depend on the text.
            int layoutWidth = (int)resources.getDimension(R.dimen.tutorial_button_padding) * 2 + iconSize + textSize.width();
            int layoutHeight = (int)resources.getDimension(R.dimen.tutorial_button_height);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int width;
            int height;

            //Measure Width
            if (widthMode == MeasureSpec.EXACTLY) {
                //Must be this size
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                //Can't be bigger than...
                width = Math.min(layoutWidth, widthSize);
            } else {
                //Be whatever you want
                width = layoutWidth;
            }

            //Measure Height
            if (heightMode == MeasureSpec.EXACTLY) {
                //Must be this size
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                //Can't be bigger than...
                height = Math.min(layoutHeight, heightSize);
            } else {
                //Be whatever you want
                height = layoutHeight;
            }

            //MUST CALL THIS
            setMeasuredDimension(width, height);

            //Layout bindings
            if (icon != null) {
                // The icon, the spacing and the text are treated as one block of contentWidth
                // centred in the button; the icon starts at the block's left edge and is centred
                // vertically.
                int iconSpace = (int)resources.getDimension(R.dimen.tutorial_button_icon_space);

                int contentWidth = iconSize + iconSpace + textSize.width();
                int iconX = width / 2 - contentWidth / 2;
                int iconY = height / 2 - iconSize / 2;

                // Layer 2 is the icon, and its insets leave an iconSize square at iconX, iconY.
                // For example, with width 200, height 48, contentWidth 120 and iconSize 24: iconX
                // 40, iconY 12, right inset 136 and bottom inset 12.
                layers.setLayerInset(2, iconX, iconY, width - (iconX + iconSize), height - (height / 2 + iconSize / 2));
                // Layer 1, the label, is pushed right by the icon and its spacing, so the text
                // follows the icon.
                layers.setLayerInset(1, iconSpace + iconSize, 0, 0, 0);
            } else {
                // Without an icon, the label spans the full button.
                layers.setLayerInset(1, 0, 0, 0, 0);
            }
        }

        public void setIcon(Drawable drawable) {
            icon = drawable;
            // Rebuilding the layers picks up the new icon, or its removal. Once a state is shown,
            // it is left and entered again, so the background (or a new shimmer) holds the new
            // layers.
            updateLayers();
            if (lastPressed != null) {
                boolean pressed = lastPressed;
                setPressedState(!pressed);
                setPressedState(pressed);
            }
            requestLayout();
            invalidate();
        }

        public void setText(String text) {
            // toUpperCase uses the default locale, so the upper-cased letters can differ between
            // device languages.
            String upperText = text.toUpperCase();
            label.text = upperText == null ? "" : upperText;
            label.updateLayout();
            // The measured width follows the text, so a new label is measured again.
            requestLayout();
            invalidate();
        }

        /**
         * Resolves the string resource and applies it through setText(String), so the text is
         * upper-cased as well.
         */
        public void setText(int resId) {
            String text = getContext().getString(resId);
            setText(text);
        }
    }
