/*
 * Re-exports dimension resource ids from R for item spacing, paddings, margins, title size and the
 * info panel offsets and translations.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * Dimension resource ids of the grid, row and player layouts.
 */
public final class Dimens {
    /**
     * These are resource ids, not sizes. Resolve them with Resources.getDimension or
     * getDimensionPixelSize before using them as pixels.
     */
    public static final int itemSpacing = R.dimen.item_spacing;
    public static final int defaultPadding = R.dimen.default_padding;
    public static final int verticalPadding = R.dimen.vertical_padding;
    public static final int horizontalPadding = R.dimen.horizontal_padding;
    public static final int itemMargin = R.dimen.item_margin;
    public static final int titleHeight = R.dimen.title_height;
    public static final int titleTextSize = R.dimen.title_text_size;
    public static final int info_offset = R.dimen.info_offset;
    public static final int title_inset = R.dimen.title_inset;
    public static final int info_expanded_translation = R.dimen.info_expanded_translation;
    public static final int info_collapsed_translation = R.dimen.info_collapsed_translation;
    public static final int row_horizontal_padding = R.dimen.row_horizontal_padding;
    public static final int rows_bottom_padding = R.dimen.rows_bottom_padding;
}
