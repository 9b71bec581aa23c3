package app.res.ids;

/**
 * Resource IDs from the application's resources directory.
 */
public final class ColorResIds {
    private ColorResIds() {}

    /**
     * Literal ids; update them by hand if the resource table changes.
     */
    public static final int primaryColor = 2131099870;
    public static final int secondaryColor = 2131099871;
    public static final int accentColor = 2131099872;
}
