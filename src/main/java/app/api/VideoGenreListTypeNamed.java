/*
 * Captures List<VideoGenre> as a Gson TypeToken so MediaApi.parseVideoGenreNames can build that
 * list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.VideoGenre;

class VideoGenreListTypeNamed extends TypeToken<List<VideoGenre>>
{
}
