/*
 * Turns a VAST XML string into a VastData on a background thread. parseAsync wraps the string in a
 * Flowable that runs parseXml on the io scheduler and delivers the result on the Android main
 * thread. parseXml walks the document with a pull parser and records several things: whether the
 * ad is a wrapper or inline, the skip offset, one chosen mp4 media URL and the wrapper's redirect
 * link. It also gathers impression and tracking URLs without duplicates. Every call fills one
 * shared static VastData: a parse that follows a wrapper adds to the URLs already gathered, while
 * any other parse calls reset on it first.
 */
package vast.player;

import android.util.Xml;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Flowable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import vn.dordevia.noleanback.ad.model.VastData;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Callers receive the shared VastData instance itself, so a later parse changes the object an
 * earlier subscriber may still hold.
 */
public class VastParser {

    /**
     * Every parse fills and returns this same instance, so a wrapper's impressions and tracking
     * URLs stay in the data of the document it redirects to.
     */
    private static final VastData parsedData = new VastData();

    /**
     * contains compares with equals, so the same URL listed twice, or listed by both a wrapper and
     * its target, is kept once; callers trim first so whitespace doesn't make two copies differ.
     */
    private static void addUnique(ArrayList<String> list, String url) {
        if (!list.contains(url)) {
            list.add(url);
        }
    }

    /**
     * Reads "HH:MM:SS" or "HH:MM:SS.mmm" as whole seconds. For example, "01:02:03.500" gives 3723.
     * Fewer than three parts or a non-numeric part gives -1.
     */
    private static int parseDuration(String duration) {
        int s = -1;
        try {
            String[] durationArray = duration.split(":");
            // The seconds part goes through Double.parseDouble and an int cast, which truncates,
            // so "00:00:05.9" gives 5, not 6; a value like "10%" has no colons, so indexing part 1
            // throws and the result is -1.
            s = Integer.parseInt(durationArray[0]) * 3600 +
                    Integer.parseInt(durationArray[1]) * 60 +
                    (int) Double.parseDouble(durationArray[2]);
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null input, is logged here
            // and leaves s at -1.
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Each subscription parses once: the Flowable emits one VastData and completes, or signals the
     * parser's exception as an error.
     */
    public static Flowable<VastData> parseAsync(String content) {
        return Flowable.just(content)
                .subscribeOn(Schedulers.io())
                .map(VastParser::parseXml)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Being static and synchronized, this locks on VastParser.class, so parses running on several
     * io threads take turns over the shared parsedData.
     */
    private static synchronized VastData parseXml(String xml) throws Exception {
        // Holds mp4 URLs that are not the preferred size, in document order; the first is used if
        // no preferred one appears.
        final List<String> fallbackMediaFiles = new ArrayList<>();
        // Only the document a wrapper redirects to keeps the URLs collected so far.
        if (parsedData.type != VastData.VastType.WRAPPER) {
            parsedData.reset();
        }
        // The type, media file and redirect link come from this document alone.
        parsedData.type = null;
        parsedData.mediaFile = null;
        parsedData.wrapperRedirectLink = null;
        // getBytes uses the platform default charset while the parser is told UTF-8; on Android
        // the default is UTF-8, so the two agree.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes());
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(byteArrayInputStream, "UTF-8");


        // -1 is not any XmlPullParser event constant, so the loop body runs at least once.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only START_TAG events are acted on; text, end tags and other events fall through,
            // and nextText below moves past an element's end tag.
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    switch (tagName) {
                        // Names match exactly and case-sensitively; a later Wrapper or InLine tag
                        // overwrites the type set by an earlier one.
                        case "Wrapper":
                            parsedData.type = VastData.VastType.WRAPPER;
                            break;
                        case "InLine":
                            parsedData.type = VastData.VastType.INLINE;
                            break;
                        case "Linear":
                            // A skipoffset that yields -1 leaves the previous value in place,
                            // which after a wrapper may be the wrapper's offset, since reset only
                            // runs when the previous parse was not a wrapper.
                            String skipOffset = parser.getAttributeValue(null, "skipoffset");
                            if (skipOffset != null && skipOffset.length() > 0) {
                                int duration = parseDuration(skipOffset);
                                if (duration >= 0) {
                                    parsedData.skipOffset = duration;
                                }
                            }
                            break;
                        case "MediaFile":
                            String type = parser.getAttributeValue(null, "type");
                            String widthAttr = parser.getAttributeValue(null, "width");
                            String heightAttr = parser.getAttributeValue(null, "height");
                            // Only video/mp4 entries count; a missing width or height stays 0.
                            if (type != null && type.length() > 0 && type.equals("video/mp4")) {
                                int width = 0;
                                if (widthAttr != null && widthAttr.length() > 0) {
                                    width = Integer.parseInt(widthAttr);
                                }
                                int height = 0;
                                if (heightAttr != null && heightAttr.length() > 0) {
                                    height = Integer.parseInt(heightAttr);
                                }
                                final String mediaFile = parser.nextText().trim();
                                // Take the first rendition whose shorter side is 480 right away
                                if ((width < height && width == 480) || (height < width && height == 480)) {
                                    parsedData.mediaFile = mediaFile;
                                    // Returning here stops the walk, so Tracking, Impression or
                                    // VASTAdTagURI tags after this MediaFile are not collected and
                                    // the fallbacks are dropped.
                                    return parsedData;
                                } else {
                                    fallbackMediaFiles.add(mediaFile);
                                }
                            }
                            break;
                        case "Tracking":
                            final String event = parser.getAttributeValue(null, "event");
                            ArrayList<String> list = null;
                            // Only these five event names are kept; any other name leaves list
                            // null and its URL is not read.
                            switch (event) {
                                case "start":
                                    list = parsedData.start;
                                    break;
                                case "firstQuartile":
                                    list = parsedData.firstQuartile;
                                    break;
                                case "midpoint":
                                    list = parsedData.midpoint;
                                    break;
                                case "thirdQuartile":
                                    list = parsedData.thirdQuartile;
                                    break;
                                case "complete":
                                    list = parsedData.complete;
                                    break;
                            }
                            if (list != null) {
                                // These lists carry over from a wrapper to its target, so URLs
                                // from both documents end up in the result.
                                addUnique(list, parser.nextText().trim());
                            }
                            break;
                        case "Impression":
                            addUnique(parsedData.impression, parser.nextText().trim());
                            break;
                        case "VASTAdTagURI":
                            // Each VASTAdTagURI overwrites the last; because the field was cleared
                            // at the start, an inline document leaves it null.
                            parsedData.wrapperRedirectLink = parser.nextText().trim();
                            break;
                    }
                    break;
            }
        }
        // Reached only when no preferred rendition was found; with no mp4 entry at all, as in a
        // wrapper, mediaFile stays null.
        if (fallbackMediaFiles.size() > 0) {
            parsedData.mediaFile = fallbackMediaFiles.get(0);
        }
        return parsedData;
    }

}
