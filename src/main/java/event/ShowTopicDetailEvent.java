/*
 * Holds the chosen topic in a final field; TopicFragment posts it.
 */
package event;

import vn.dordevia.tvbox.model.Topic;

/** Open a topic's playlists. */
public class ShowTopicDetailEvent {

    public final Topic topic;

    public ShowTopicDetailEvent(Topic topic) {
        this.topic = topic;
    }
}
