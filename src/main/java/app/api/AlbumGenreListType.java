/*
 * Captures List<AlbumGenre> as a Gson TypeToken so MediaApi.parseAlbumGenres can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.AlbumGenre;

class AlbumGenreListType extends TypeToken<List<AlbumGenre>>
{
}
