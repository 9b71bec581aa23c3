/*
 * Collects lists of tracking URLs for each playback stage, alongside a type, a redirect link, a
 * media file and a skip offset that defaults to 30. reset empties only the six URL lists so the
 * object can be filled again. type, wrapperRedirectLink, mediaFile and skipOffset keep their
 * values across a reset.
 */
package vn.dordevia.noleanback.ad.model;

import java.util.ArrayList;

public class VastData {
    public enum VastType {
        INLINE,
        WRAPPER
    }

    public VastType type;
    public String wrapperRedirectLink;
    public ArrayList<String> impression = new ArrayList<>();
    public ArrayList<String> start = new ArrayList<>();
    public ArrayList<String> firstQuartile = new ArrayList<>();
    public ArrayList<String> midpoint = new ArrayList<>();
    public ArrayList<String> thirdQuartile = new ArrayList<>();
    public ArrayList<String> complete = new ArrayList<>();
    public String mediaFile;
    public int skipOffset = 30;

    public void reset() {
        impression.clear();
        complete.clear();
        firstQuartile.clear();
        midpoint.clear();
        start.clear();
        thirdQuartile.clear();
    }

}
