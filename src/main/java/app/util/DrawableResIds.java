package app.util;

/**
 * Resource IDs from the application's resources directory.
 */
public final class DrawableResIds {
    private DrawableResIds() {}

    /**
     * Literal ids; update them by hand if the resource table changes.
     */
    public static final int placeholderDefault = 2131492868;
    public static final int placeholderRounded = 2131492876;
}
