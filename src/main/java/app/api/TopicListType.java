/*
 * Captures List<Topic> as a Gson TypeToken so MediaApi.parseTopics can build that list.
 */
package app.api;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.dordevia.tvbox.model.Topic;

class TopicListType extends TypeToken<List<Topic>>
{
}
