/*
 * Hosts the fingerprint part of the lock screen: an inflated layout whose fingerprint image sits
 * at the bottom centre, white or red tinting of that image, and the cancellation signal of a
 * running scan. The authentication callbacks call cancelScan and read listener to reach the lock,
 * and they do nothing further when listener is null.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galsatro.applock.R;

import androidx.core.content.ContextCompat;
import androidx.core.os.CancellationSignal;

    public final class FingerprintView extends FrameLayout {

        public ImageView image;
        /**
         * Signal of the running scan, if any; cancelScan cancels it and resets it to null.
         */
        public CancellationSignal cancellation;
        public FingerprintListener listener;
        public Handler handler = new Handler();

        public FingerprintView(Context c) {
            super(c);

            View view = View.inflate(getContext(), R.layout.lock_fingerprint, null);
            // Full width and content height, so the bottom gravity puts the image at the foot of
            // the frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(params);
            addView(view);

            image = view.findViewById(R.id.fingerprint_image);
        }

        private void setColor(int color)
        {
            // SRC_IN keeps the background's shape and replaces its colour, so the same drawable
            // can switch between white and red.
            image.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        public final void tintWhite()
        {
            setColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        public final void tintRed()
        {
            setColor(ContextCompat.getColor(getContext(), R.color.pomegranate));
        }

        public final void cancelScan()
        {
            // The null check makes repeated calls do nothing after the first, so each signal is
            // cancelled only once.
            if (cancellation != null) {
                cancellation.cancel();
                cancellation = null;
            }
        }

        public ImageView getFingerprintImage() {
            return image;
        }

        public void setListener(FingerprintListener listener)
        {
            this.listener = listener;
        }

        public interface FingerprintListener {
        }
    }
