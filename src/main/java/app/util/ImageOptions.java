/*
 * Builds Glide request options whose error image is the rounded or the default placeholder, chosen
 * by round.
 */
package app.util;

import com.bumptech.glide.request.RequestOptions;

public class ImageOptions {
    public static RequestOptions placeholderOptions(boolean round) {
        return new RequestOptions().error(round
                ? DrawableResIds.placeholderRounded
                : DrawableResIds.placeholderDefault);
    }
}
