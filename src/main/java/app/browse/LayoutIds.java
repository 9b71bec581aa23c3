package app.browse;

import vn.dordevia.tv.R;

/**
 * Placeholder images of the row-list and grid cards (Glide placeholder and error), and the artwork size.
 */
public final class LayoutIds {
    public static final int rowsLayout = R.drawable.vn_card_rows_list;
    public static final int gridLayout = R.drawable.vn_card_grid;
    /** A dimension resource id (the artwork size in pixels is read from it). */
    public static final int artworkSize = R.dimen.artwork_size;

}
