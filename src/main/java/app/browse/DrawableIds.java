/*
 * Re-exports drawable and mipmap resource ids. seekThumb and seek_thumb name the same resource, as
 * do seekThumbFocused and seek_thumb_focused.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * Drawable resource ids: placeholders, seek-bar thumbs and backgrounds.
 */
public final class DrawableIds {
    /**
     * The two defaults come from mipmap folders and the rest from drawable folders.
     */
    public static final int defaultAvatar = R.mipmap.default_avatar;
    /** Decoded with BitmapFactory, so a bitmap resource. */
    public static final int defaultArtwork = R.mipmap.default_artwork;
    public static final int seekThumb = R.drawable.seek_thumb;
    public static final int seekThumbFocused = R.drawable.seek_thumb_focused;
    public static final int seek_thumb = R.drawable.seek_thumb;
    public static final int seek_thumb_focused = R.drawable.seek_thumb_focused;
    public static final int background_placeholder = R.drawable.background_placeholder;
    public static final int songBackground = R.drawable.song_background;
    public static final int selectedBackground = R.drawable.selected_background;
}
