// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which Maven Central
// does not serve: a 3x3 grid of dots; a drag over it selects dots and the pattern is reported to
// PatternLockViewListeners.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternLockView extends View {
    /**
     * Fixed at three here, so every grid is 3x3; the library's PatternLockView lets the dot count
     * be set, with setDotCount or an XML attribute.
     */
    public static final int DOT_COUNT = 3;

    /** Values for setViewMode. */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    /** Values for setAspectRatio. */
    public static final class AspectRatio {
        public static final int ASPECT_RATIO_SQUARE = 0;
        public static final int ASPECT_RATIO_WIDTH_BIAS = 1;
        public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;

        private AspectRatio() {
        }
    }

    /** One dot of the grid; id = row * 3 + column. */
    public static final class Dot {
        private static final Dot[] DOTS = new Dot[DOT_COUNT * DOT_COUNT];

        static {
            for (int i = 0; i < DOTS.length; i++)
                DOTS[i] = new Dot(i / DOT_COUNT, i % DOT_COUNT);
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            if (row < 0 || row >= DOT_COUNT || column < 0 || column >= DOT_COUNT)
                throw new IllegalArgumentException("No dot at row " + row + ", column " + column);
            return DOTS[row * DOT_COUNT + column];
        }

        public static Dot of(int id) {
            return of(id / DOT_COUNT, id % DOT_COUNT);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * DOT_COUNT + column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[DOT_COUNT * DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    private boolean hapticFeedback = true;
    private boolean aspectRatioEnabled = false;
    private int aspectRatio = AspectRatio.ASPECT_RATIO_SQUARE;
    private boolean drawing = false;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no XML attributes, since attrs only reaches View, whereas the library's view
     * takes its dot count, colours, sizes and other settings from them.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /** In stealth mode the drawn dots and lines are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setEnableHapticFeedback(boolean enable) {
        hapticFeedback = enable;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    /** Removes the drawn pattern and tells the listeners. */
    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener l : new ArrayList<>(listeners))
            l.onCleared();
    }

    /**
     * Enters the dots as if the user drew them: onStarted, onProgress per new dot and onComplete,
     * as for touch input. Does nothing while input is disabled.
     */
    public void enterPattern(List<Dot> dots) {
        if (!inputEnabled)
            return;
        resetPattern();
        for (Dot dot : dots)
            addDot(dot);
        if (!pattern.isEmpty())
            notifyComplete();
    }

    private void resetPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled)
            return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (aspectRatio) {
            case AspectRatio.ASPECT_RATIO_WIDTH_BIAS:
                height = width;
                break;
            case AspectRatio.ASPECT_RATIO_HEIGHT_BIAS:
                width = height;
                break;
            default:
                // A side that is 0 (unknown) takes the other one.
                int side = width == 0 ? height : height == 0 ? width : Math.min(width, height);
                width = side;
                height = side;
                break;
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose centre lies within 0.35 cell of the point, or null. */
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius)
                    return Dot.of(row, column);
            }
        }
        return null;
    }

    private void touchAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        Dot dot = dotAt(x, y);
        if (dot == null || selected[dot.getId()])
            return;
        if (!pattern.isEmpty()) {
            // A straight jump over the middle dot of a line (e.g. 0 to 2) takes that dot too.
            Dot last = pattern.get(pattern.size() - 1);
            int dRow = dot.getRow() - last.getRow();
            int dColumn = dot.getColumn() - last.getColumn();
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Dot middle = Dot.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!selected[middle.getId()])
                    addDot(middle);
            }
        }
        addDot(dot);
    }

    private void addDot(Dot dot) {
        if (selected[dot.getId()])
            return;
        boolean first = pattern.isEmpty();
        selected[dot.getId()] = true;
        pattern.add(dot);
        if (hapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            if (first)
                l.onStarted();
            l.onProgress(new ArrayList<>(pattern));
        }
        invalidate();
    }

    private void notifyComplete() {
        for (PatternLockViewListener l : new ArrayList<>(listeners))
            l.onComplete(new ArrayList<>(pattern));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch replaces any pattern still shown.
                resetPattern();
                drawing = true;
                touchAt(event.getX(), event.getY());
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++)
                        touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    touchAt(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    touchAt(event.getX(), event.getY());
                    drawing = false;
                    if (!pattern.isEmpty())
                        notifyComplete();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    boolean hadDots = !pattern.isEmpty();
                    resetPattern();
                    if (hadDots) {
                        for (PatternLockViewListener l : new ArrayList<>(listeners))
                            l.onCleared();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(cellWidth(), cellHeight());
        // The colours are fixed in this stub: red for WRONG, white for any other mode, and light
        // grey for unselected dots. The library's view instead uses normal, correct and wrong
        // state colours that can be set on it.
        int modeColor = viewMode == PatternViewMode.WRONG ? Color.rgb(0xE5, 0x39, 0x35) : Color.WHITE;
        boolean show = !inStealthMode;

        if (show && !pattern.isEmpty()) {
            pathPaint.setColor(modeColor);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                        centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, pathPaint);
            }
        }

        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean on = show && selected[Dot.of(row, column).getId()];
                dotPaint.setColor(on ? modeColor : Color.LTGRAY);
                // Dots change size at once when they are selected, with no animation, where the
                // library's view animates each dot as it is reached.
                canvas.drawCircle(centerX(column), centerY(row), cell * (on ? 0.12f : 0.07f), dotPaint);
            }
        }
    }
}
