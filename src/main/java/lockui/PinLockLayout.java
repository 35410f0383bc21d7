/*
 * Wraps a PinLockView keypad in a FrameLayout. The constructor inflates the lock_pin layout and
 * turns on key shuffling from the "shufflePinKeys" preference. It also replaces the keypad's item
 * decorations with one that spaces three key columns evenly. Each layout pass re-applies the
 * enabled state to the keys and, at most once per 500 ms, posts a full adapter refresh. A static
 * helper hashes a PIN to a hex MD5 string.
 */
package lockui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.galsatro.applock.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

import app.lock.util.ViewUtils;

public final class PinLockLayout extends FrameLayout {
    public PinLockView pinLockView = null;
    /**
     * Time in ms of the last layout that scheduled an adapter refresh.
     */
    public long lastLayoutTime = 0L;
    public boolean shuffleKeys = false;
    // A cleared error also empties the entered PIN.
    public boolean clearOnReset = true;
    public boolean inputEnabled = true;

    /**
     * Splits the width not taken by keys into spanCount+1 equal gaps and shares the inner gaps
     * between neighbouring columns.
     */
    public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final float spacing;
        public final int spanCount;

        /**
         * The spacing argument is the key size in pixels; the column count is fixed at 3.
         */
        public SpacingItemDecoration(int spacing) {
            this.spanCount = 3;
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, @NotNull View view,
                   RecyclerView parent, RecyclerView.State state) {
            int width = parent.getWidth();
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            int position = holder == null ? -1 : holder.getAbsoluteAdapterPosition();
            // With no holder, the position is -1 and the column becomes -1, because Java's % keeps
            // the sign.
            int column = position % spanCount;

            // For example, a width of 1080, no padding and keys of 200 leave 480 px, so each gap
            // is 120. Column 0 gets left 120 and right 40, column 1 gets 80 and 80, and column 2
            // gets 40 and 120.
            int spacingSpace = (int) (width - parent.getPaddingLeft() - parent.getPaddingRight() - spacing*spanCount);
            int spacingBetween = spacingSpace/(spanCount+1);

            outRect.left = spacingBetween - column*spacingBetween/spanCount;
            outRect.right = (column+1)*spacingBetween/spanCount;

            // The decoration adds no vertical spacing.
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }

    /**
     * Hashes "PIN: " followed by the PIN as UTF-8, and returns null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String hashPin(String pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(("PIN: " + pin).getBytes("UTF-8"));
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            // The width is twice the digest length, "%032x" for 16 bytes, so leading zero bytes
            // that BigInteger drops come back as zeros.
            String ret = String.format("%0" + (digest.length << 1) + "x", bigInt);
            return ret.toLowerCase();
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public PinLockLayout(Context context) {
        super(context);
        {
            SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The setting is read once here, so later changes only apply to a newly built layout.
            shuffleKeys = appSettings.getBoolean("shufflePinKeys", false);
        }

        // The view is inflated with no parent, so its layout params are set by hand before adding
        // it.
        View pinView = View.inflate(getContext(), R.layout.lock_pin, null);
        pinView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(pinView);

        pinLockView = findViewById(R.id.pin_lock);
        if (shuffleKeys) {
            pinLockView.enableLayoutShuffling();
        }
        {
            // Remove the existing item decorations, last first
            for (int i = pinLockView.getItemDecorationCount() - 1; i >= 0; i--) {
                pinLockView.removeItemDecorationAt(i);
            }

            pinLockView.addItemDecoration(new SpacingItemDecoration(pinLockView.getButtonSize()));
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keys the keypad made after input was switched (e.g. on its first layout) take the same state.
        ViewUtils.setEnabledRecursive(pinLockView, inputEnabled);

        long thisLayoutTime = System.currentTimeMillis();

        // Layouts within 500 ms of the last scheduled refresh schedule none. For example, with the
        // last at 1000, a layout at 1400 is skipped and one at 1501 schedules a refresh.
        if (thisLayoutTime > lastLayoutTime + 500) {
            // Posting makes the refresh run after the current layout pass instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = pinLockView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });

            lastLayoutTime = thisLayoutTime;
        }
    }

    public void setIndicatorDots(IndicatorDots indicatorDots) {
        pinLockView.attachIndicatorDots(indicatorDots);
    }

    public void setPinLockListener(final PinLockListener listener) {
        pinLockView.setPinLockListener(listener);
    }

    public void setInputEnabled(boolean enabled) {
        // The value is stored so onLayout can apply it again to keys created later.
        inputEnabled = enabled;
        ViewUtils.setEnabledRecursive(pinLockView, enabled);
    }
}
