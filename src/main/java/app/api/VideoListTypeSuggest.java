/*
 * Captures List<Video> as a Gson TypeToken so MediaApi.parseVideoSuggestions can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.noleanback.media.model.Video;

class VideoListTypeSuggest extends TypeToken<List<Video>>
{
}
