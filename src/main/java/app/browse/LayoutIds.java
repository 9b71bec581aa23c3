package app.browse;

/**
 * Layout resource ids for the row-list and grid card layouts.
 */
public final class LayoutIds {
    public static final int rowsLayout = R.layout.vn_card_rows_list;
    public static final int gridLayout = R.layout.vn_card_grid;

}
