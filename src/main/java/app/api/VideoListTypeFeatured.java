/*
 * Captures List<Video> as a Gson TypeToken so MediaApi.parseFeaturedVideos can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.noleanback.media.model.Video;

class VideoListTypeFeatured extends TypeToken<List<Video>>
{
}
