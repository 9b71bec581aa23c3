/*
 * Re-exports color resource ids from R: active and inactive state colors, the notification color,
 * the selected text color and four recognition bar colors, first to fourth.
 */
package app.browse;

import vn.dordevia.tv.R;

/**
 * Color resource ids.
 */
public final class ColorIds {
    public static final int activeColor = R.color.active_color;
    public static final int inactiveColor = R.color.inactive_color;
    public static final int notificationColor = R.color.notification_color;
    public static final int selectedText = R.color.selected_text;
    public static final int recognition_bar_first = R.color.recognition_bar_first;
    public static final int recognition_bar_second = R.color.recognition_bar_second;
    public static final int recognition_bar_third = R.color.recognition_bar_third;
    public static final int recognition_bar_fourth = R.color.recognition_bar_fourth;
}
