package app.browse;

import vn.dordevia.tv.R;

/**
 * Styleable attribute arrays and indices of the tintable image view.
 */
public final class Styleables {
    public static final int[] tintableImageView = R.styleable.TintableImageView;
    public static final int tintableImageViewTint = R.styleable.TintableImageView_tint;
}
