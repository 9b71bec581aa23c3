package app.browse;

import vn.dordevia.tv.R;

/**
 * Layout resource ids of the navigation screen, the player screens, the grid and row fragments and their items.
 */
public final class Layouts {
    public static final int navigationActivity = R.layout.activity_navigation;
    public static final int playerLayout = R.layout.fragment_player;
    public static final int gridFragment = R.layout.fragment_grid;
    public static final int rowsFragment = R.layout.fragment_rows;
    public static final int fragment_video_player = R.layout.fragment_video_player;
    public static final int item = R.layout.item_selectable_text;
    public static final int row = R.layout.item_row;
    public static final int rowWithTitle = R.layout.item_row_with_title;
    public static final int activity_vast_player = R.layout.activity_vast_player;
}
