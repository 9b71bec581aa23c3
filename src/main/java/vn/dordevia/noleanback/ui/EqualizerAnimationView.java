/*
 * Draws equalizer bars whose per-column counters advance on every draw, and each draw ends with
 * invalidate(), so the animation steps once per frame. Column i starts i*delay*10 frames after the
 * previous cycle start, rises and falls over duration/10 frames, and then repeats while animate is
 * true. After setAnimate(false), each column finishes its current cycle, is reset, and stays a
 * small bottom square; frameCount counts these finished columns. Setters for column count and
 * delay reset all counters.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;

import app.Attr;

public class EqualizerAnimationView extends View {

    private boolean animate;
    private float columnWidth, viewWidth, viewHeight;

    private int   delay;
    private int   duration;
    private int   columnNumbers;
    private int   columnPadding;
    /**
     * Drives the drawn bar height. It starts negative so that a column waits before it rises.
     */
    private int[] currentLevels;
    /**
     * Phase counter for each column that advances on every frame. Its value selects rising,
     * falling, finishing or waiting.
     */
    private int[] targetLevels;
    /**
     * Counts columns that completed a cycle while not animating. When it reaches columnNumbers
     * while animating, every column restarts.
     */
    private int   frameCount;
    private Paint paint;

    public EqualizerAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Resolves equalizerColor from the current theme.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{Attr.equalizerColor});
        if (a != null) {
            @ColorInt int backgroundColor = a.getColor(0, Color.TRANSPARENT);
            a.recycle();

            animate = false;
            duration = 500;
            columnNumbers = 4;
            columnPadding = 2; // in pixel
            delay = 1;

            paint = new Paint();
            paint.setAntiAlias(true);

            // White or transparent theme colors are ignored, which leaves Paint at its default
            // black.
            if (backgroundColor != Color.WHITE && backgroundColor != Color.TRANSPARENT) {
                paint.setColor(backgroundColor);
            }

            currentLevels = new int[columnNumbers];
            targetLevels = new int[columnNumbers];
        }

        resetColumns();
    }

    private void resetColumns() {
        for (int i = 0; i < targetLevels.length; i++) {
            resetColumn(i);
        }
    }

    private void resetColumn(int column) {
        // For example, column 3 with delay 1 starts at -30, so it waits 30 frames before rising.
        currentLevels[column] = -column * delay * 10;
        targetLevels[column] = -column * delay * 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }

        // Sizes are read at the first draw only, while viewWidth is still 0.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // For example, width 40 with 4 columns and 2 px padding gives (40 - 6) / 4 = 8.5 px
            // per column.
            columnWidth = (viewWidth - columnPadding * (columnNumbers - 1)) / columnNumbers;
        }

        // All columns finished after a stop, and animation is on again, so restart from the
        // staggered start.
        if (animate && frameCount >= columnNumbers) {
            frameCount = 0;
            resetColumns();
        }

        float l, r, t, b;

        for (int i = 0; i < targetLevels.length; i++) {
            int currentY = currentLevels[i];
            int targetY = targetLevels[i];

            l = i * (columnWidth + columnPadding);
            r = l + columnWidth;

            // A column at its reset value stays a static square when stopped, or while other
            // columns are still finishing.
            if ((targetY == -i * delay * 10) && (!animate || (frameCount > 0 && frameCount < columnNumbers))) {
                // draw small equals line
                t = viewHeight - columnWidth;
                b = t + columnWidth;
                canvas.drawRect(l, t, r, b, paint);

            } else if (targetY >= 0) {
                // draw animated column
                float height = currentY * viewHeight * 10 * 2 / duration;
                // With duration 500, currentY 25 gives height = viewHeight. The bar is columnWidth
                // plus that height, anchored at the bottom.
                t = viewHeight - columnWidth - height;
                b = t + columnWidth + height;
                canvas.drawRect(l, t, r, b, paint);

                // Rising phase: targetY 0 to 24 (for 500) raises both counters together.
                if (targetY * 10 >= 0 && targetY * 10 < duration / 2) {
                    currentLevels[i]++;
                    targetLevels[i]++;

                } else if (targetY * 10 == duration) {
                    // End of the cycle at targetY 50 (for 500). While animating with nothing
                    // finished yet, the column loops from 0; otherwise it is counted and put back
                    // to its delayed start.
                    if (animate && frameCount == 0) {
                        currentLevels[i] = targetLevels[i] = 0;
                    } else {
                        frameCount++;
                        resetColumn(i);
                    }

                } else {
                    // Falling phase: currentY drops from 25 to 0 while targetY climbs from 25 to
                    // 49.
                    if (targetY * 10 >= duration / 2) {
                        currentLevels[i]--;
                    }
                    targetLevels[i]++;
                }

            } else {
                // still delayed: count up and draw the equals line
                currentLevels[i]++;
                // Negative counters are still in their start delay, so count up toward 0 and draw
                // the square.
                targetLevels[i]++;
                t = viewHeight - columnWidth;
                b = t + columnWidth;
                canvas.drawRect(l, t, r, b, paint);
            }
        }

        // Schedules the next frame unconditionally.
        invalidate();
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
        invalidate();
    }

    /**
     * Replaces both arrays with new ones sized to the new count, then resets them to their
     * staggered start values.
     */
    public void setColumnNumbers(int columnNumbers) {
        this.columnNumbers = columnNumbers;
        currentLevels = new int[columnNumbers];
        targetLevels = new int[columnNumbers];
        resetColumns();
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }

    /**
     * Resetting applies the new stagger to every column at once.
     */
    public void setDelay(int delay) {
        this.delay = delay;
        resetColumns();
    }

    public void setDuration(int duration) {
        // One rise-and-fall cycle takes duration/10 frames, and the cycle only ends when
        // targetY*10 equals duration exactly.
        this.duration = duration;
    }

}
