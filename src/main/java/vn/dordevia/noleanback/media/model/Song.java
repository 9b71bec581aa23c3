/*
 * Song data with stream qualities, lyrics, a quality level and playback fields. Its helpers
 * produce a formatted view count and a thumbnail URL rewritten through HandlerContext.
 */
package vn.dordevia.noleanback.media.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.util.AppUtils;

import lyrics.Lyrics;

import helper.HandlerContext;

public class Song extends Media{
    public String songKey;
    public String videoKey;
    public String songTitle;
    public String songCover;
    public String artistName;
    public String image;
    public int duration;
    public int listened;
    public boolean isPlaying;
    public SongQualityType quality;
    public String urlTracking;
    public List<StreamQuality> streamURL;
    public long artistId;
    public List<Lyrics> lyrics;

    /**
     * Formats listened through AppUtils.formatNumber.
     */
    public String getViewCount() {
        return AppUtils.formatNumber(listened);
    }

    /**
     * Gson reads the JSON values "0", "1" and "2" as these three constants and writes them back
     * the same way.
     */
    public static enum SongQualityType {
        @SerializedName("0")
        kb128,
        @SerializedName("1")
        kb320,
        @SerializedName("2")
        lossless
    }

    /**
     * The cases are checked in order. Both fields null gives "". A non-empty image containing
     * ".jpg" uses songCover if it is non-empty, else image. Both fields empty gives "". Any other
     * case makes the same cover choice, returning "" when that cover is null or under four
     * characters.
     */
    public String getHighQualityThumbnail() {
        if (image == null && songCover == null) {
            return "";
        }
        else if (image != null && image.length() > 0 && image.contains(".jpg")) {
            String cover = (songCover != null && songCover.length() > 0) ? songCover : image;
            String sufix = HandlerContext.suffixFor(cover);
            return cover.substring(0, cover.length() - 4) + sufix + ".jpg";
        }
        else if((image != null && image.length() == 0) && (songCover != null && songCover.length() == 0)) {
            return "";
        }
        else {
            String cover = (songCover != null && songCover.length() > 0) ? songCover : image;
            if (cover == null || cover.length() < 4) {
                return "";
            }
            // Example: image null and songCover "a/b.png" reach this branch and yield "a/b" +
            // suffix + ".jpg". The last four characters are always replaced, whatever the
            // extension was.
            String sufix = HandlerContext.suffixFor(cover);
            return cover.substring(0, cover.length() - 4) + sufix + ".jpg";
        }
    }

}
