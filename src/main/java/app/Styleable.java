/*
 * Re-exports the R styleable arrays, and one attribute index each, for two custom views, so code
 * outside the R package can read their XML attributes.
 */
package app;

import vn.dordevia.tv.R;

/**
 * Styleable attribute arrays and indices of the custom views.
 */
public final class Styleable {
    public static final int[] CenterDrawableTextView = R.styleable.CenterDrawableTextView;
    public static final int CenterDrawableTextView_centerDrawable = R.styleable.CenterDrawableTextView_centerDrawable;
    public static final int[] AspectRatioRelativeLayout = R.styleable.AspectRatioRelativeLayout;
    public static final int AspectRatioRelativeLayout_ratio = R.styleable.AspectRatioRelativeLayout_ratio;
}
