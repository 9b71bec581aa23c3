package app.util;

/**
 * Contains Resource IDs for commonly-used Strings from the application's resources directory.
 */
public final class StringResIds {
    private StringResIds() {}

    /**
     * Literal ids; update them by hand if the resource table changes.
     */
    public static final int noNetworkMessage = 2131624277;
    public static final int lollipopErrorMessage = 2131624278;
}
