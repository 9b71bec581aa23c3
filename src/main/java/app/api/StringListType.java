/*
 * Captures List<String> as a Gson TypeToken so MediaApi.parseStringList can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListType extends TypeToken<List<String>>
{
}
