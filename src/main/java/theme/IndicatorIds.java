package theme;

/**
 * Holds four index constants, 0 to 3, and a parallel four-entry resource id array, so
 * ICON_RES_IDS[INDEX_THIRD] selects the third entry.
 */
public final class IndicatorIds {

    public static final int INDEX_FIRST  = 0;
    public static final int INDEX_SECOND = 1;
    public static final int INDEX_THIRD  = 2;
    public static final int INDEX_FOURTH = 3;

    public static final int[] ICON_RES_IDS = {
            2130903206,
            2130903207,
            2130903208,
            2130903209
    };
}
