/*
 * View contract over Topic lists that can update a single topic by position.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.tvbox.model.Topic;

public interface TopicView extends BaseView<List<Topic>> {
    void updateTopic(int position, Topic topic);
}
