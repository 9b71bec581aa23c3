/*
 * Captures List<Playlist> as a Gson TypeToken so MediaApi.parseFavoritePlaylists can build that
 * list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;

class PlaylistListTypeFavorite extends TypeToken<List<Playlist>>
{
}
