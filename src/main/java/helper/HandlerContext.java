package helper;

/**
 * Size suffixes of the image server: inserted before ".jpg", they ask for the large form of a
 * cover ("_500") or of a video thumbnail ("_640").
 */
public class HandlerContext {

    private static final String COVER_SUFFIX = "_500";
    private static final String VIDEO_SUFFIX = "_640";

    /** The cover suffix, or none when the url already asks for a size. */
    public static String suffixFor(String url) {
        if (url != null && (url.endsWith(COVER_SUFFIX + ".jpg") || url.endsWith(VIDEO_SUFFIX + ".jpg"))) {
            return "";
        }
        return COVER_SUFFIX;
    }

    /** The video thumbnail suffix. */
    public static String randomSuffix() {
        return VIDEO_SUFFIX;
    }
}
