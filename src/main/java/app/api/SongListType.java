/*
 * Captures List<Song> as a Gson TypeToken so MediaApi.parseSongList can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.noleanback.media.model.Song;

class SongListType extends TypeToken<List<Song>>
{
}
