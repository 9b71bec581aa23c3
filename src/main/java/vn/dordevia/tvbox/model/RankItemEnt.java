package vn.dordevia.tvbox.model;

import helper.HandlerContext;

public class RankItemEnt {

    public enum ChartStatus {
        NONE, UP, DOWN, NEW
    }

    public String key;
    public String image;
    public String refTitle;
    public String artistNames;
    public long artistId;
    public ChartStatus status;
    public int view;
    public int delta;
    public int listened;
    public int time;
    public String urlTracking;

    /**
     * Inserts a suffix before the last ".jpg", e.g. "a.jpg" with suffix "_s" gives
     * "a_s.jpg"; images without ".jpg" are returned unchanged.
     */
    public String getHighQualityThumb(boolean isAlbum) {
        if(image.contains(".jpg")) {
            String pattern = isAlbum ? HandlerContext.suffixFor(null) : HandlerContext.suffixFor(image);
            return HandlerContext.withSuffix(image, pattern);
        } else {
            return image;
        }
    }
}
