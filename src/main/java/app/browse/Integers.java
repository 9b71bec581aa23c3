/*
 * Re-exports the row column count integer resource id; resolve it with Resources.getInteger.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * Integer resource ids.
 */
public final class Integers {
    public static final int row_column_count = R.integer.row_column_count;
}
