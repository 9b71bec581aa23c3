/*
 * Media item holding a title, a description and a list of thumbnail URLs. Its helpers rewrite
 * ".jpg" image URLs with HandlerContext suffixes and pick a thumbnail by position.
 */
package vn.dordevia.noleanback.media.model;

import java.util.ArrayList;

import helper.HandlerContext;

public class HomePopular extends Media {
    public HomePopular(final String title, final String desc, final ArrayList<String> stringArrayList) {
        this.title = title;
        this.desc = desc;
        this.mAlThumbnailUrls = stringArrayList;
    }

    public String desc;
    public String title;
    public String image;
    public ArrayList<String> mAlThumbnailUrls;

    public String getHighQualityPlaylistThumb(String cover) {
        // Covers containing ".jpg" get HandlerContext's suffix before their last ".jpg". Any other
        // cover is returned unchanged.
        if (cover.contains(".jpg")) {
            String sufix = HandlerContext.suffixFor(cover);
            cover = HandlerContext.withSuffix(cover, sufix);
        }

        return cover;
    }

    /**
     * Follows the same rule as the playlist helper, but the suffix comes from
     * HandlerContext.randomSuffix() instead of suffixFor.
     */
    public String getHighQualityVideoThumb(String image) {
        if (image.contains(".jpg")) {
            image = HandlerContext.withSuffix(image, HandlerContext.randomSuffix());
        }
        return image;
    }


    /**
     * An index at or past the end of the list gives an empty string instead of an exception; with
     * three URLs, index 3 returns "".
     */
    public String getSongCoverFromArrays(int index) {
        String songCover = "";
        if (index < mAlThumbnailUrls.size()) {
            songCover = mAlThumbnailUrls.get(index);
        }
        return songCover;
    }
}
