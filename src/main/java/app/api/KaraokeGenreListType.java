/*
 * Captures List<KaraokeGenre> as a Gson TypeToken so MediaApi.parseKaraokeGenres can build that
 * list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.KaraokeGenre;

class KaraokeGenreListType extends TypeToken<List<KaraokeGenre>>
{
}
