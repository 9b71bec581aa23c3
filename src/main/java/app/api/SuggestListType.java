/*
 * Captures List<SearchSuggestEnt> as a Gson TypeToken so MediaApi.parseSuggestList can build that
 * list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.SearchSuggestEnt;

class SuggestListType extends TypeToken<List<SearchSuggestEnt>>
{
}
