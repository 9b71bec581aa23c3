package app.browse;

import vn.dordevia.tv.R;

/**
 * Placeholder images of the row-list and grid cards (Glide placeholder and error), and the artwork size.
 */
public final class LayoutIds {
    public static final int rowsLayout = R.drawable.vn_card_rows_list;
    public static final int gridLayout = R.drawable.vn_card_grid;
    /** The media session's artwork size in pixels. */
    public static final int artworkSize = 256;

}
