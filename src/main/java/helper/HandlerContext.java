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

    /** The url with suffix inserted before its last ".jpg", keeping what follows, e.g. a query. */
    public static String withSuffix(String url, String suffix) {
        int jpg = url.lastIndexOf(".jpg");
        return url.substring(0, jpg) + suffix + url.substring(jpg);
    }
}
