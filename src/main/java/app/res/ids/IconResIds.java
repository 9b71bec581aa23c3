/*
 * Holds a fixed toolbar icon resource id; the class cannot be instantiated.
 */
package app.res.ids;

public final class IconResIds {
    private IconResIds() {
    }

    public static final int toolbarIcon = 2130903624;
}
