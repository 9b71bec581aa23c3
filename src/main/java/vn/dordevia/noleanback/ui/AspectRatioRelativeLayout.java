/*
 * Sizes a RelativeLayout from a "numerator:denominator" ratio attribute that is read once at
 * construction. When a positive ratio was parsed, measurement forces the height to be the width
 * divided by that ratio. Otherwise measurement is left entirely to RelativeLayout.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.Styleable;

public class AspectRatioRelativeLayout extends RelativeLayout {

    /**
     * Width divided by height. It stays 0 when the attribute is absent or unparsable, and
     * onMeasure reads 0 as "no ratio".
     */
    private float aspectRatio;

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAspectRatio(context, attrs);
    }

    private void readAspectRatio(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AspectRatioRelativeLayout);

        String ratio = a.getString(Styleable.AspectRatioRelativeLayout_ratio);
        // For example, "16:9" gives 16/9, about 1.778. A missing ":" or non-numeric part throws
        // and is swallowed, and a zero or negative part skips the assignment.
        if (ratio != null && ratio.length() > 0) {
            try {
                String[] size = ratio.split(":");
                int numerator = Integer.parseInt(size[0]);
                if (numerator > 0) {
                    int denominator = Integer.parseInt(size[1]);
                    if (denominator > 0) {
                        aspectRatio = (float) numerator / denominator;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1600 at 16:9 gives 900, with the fraction truncated.
        int height = (int) (width / aspectRatio);

        // Both specs are EXACTLY, so the children are measured against the fixed box.
        super.onMeasure(
              MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

}
