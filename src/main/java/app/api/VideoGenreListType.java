/*
 * Captures List<VideoGenre> as a Gson TypeToken so MediaApi.parseVideoGenres can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.VideoGenre;

class VideoGenreListType extends TypeToken<List<VideoGenre>>
{
}
