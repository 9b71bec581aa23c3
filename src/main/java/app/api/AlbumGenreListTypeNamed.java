/*
 * Captures List<AlbumGenre> as a Gson TypeToken so MediaApi.parseNamedAlbumGenres can build that
 * list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.AlbumGenre;

class AlbumGenreListTypeNamed extends TypeToken<List<AlbumGenre>>
{
}
