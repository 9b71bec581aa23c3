/*
 * Re-exports the equalizer color theme attribute id from R.
 */
package app;

import vn.dordevia.tv.R;

/**
 * Theme attribute ids.
 */
public final class Attr {
    public static final int equalizerColor = R.attr.equalizerColor;
}
