/*
 * Loads the topic list and passes topic selections to the attached view. setBuffering subscribes
 * to MediaApi.getTopics, and a non-empty result is stored in the presenter and handed to the view,
 * which then shows its content. onTopicSelected later reads that stored list to update the chosen
 * topic.
 */
package app.home;

import app.api.MediaApi;
import app.player.BasePresenter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

import ui.contract.TopicView;

import vn.dordevia.tvbox.model.Topic;

public final class TopicListPresenter extends BasePresenter<List<Topic>, TopicView> {
    /**
     * Filled only by setTopics after a fetch that returned at least one topic; selectTopic reads
     * it.
     */
    private List<? extends Topic> topics;

    @Override
    public void refreshView() {
    }

    @Override
    public void setBuffering(boolean isLoading) {
        ifViewAttached(view -> fetchTopics(this, isLoading, view));
    }

    public final void onTopicSelected(final int position) {
        ifViewAttached(view -> selectTopic(position, this, view));
    }

    private static final void fetchTopics(final TopicListPresenter presenter, final boolean isLoading, TopicView it) {
        presenter.addSubscription(
            MediaApi.getTopics().subscribe(
                new Consumer<List<Topic>>() {
                    @Override
                    public void accept(List<Topic> topics) {
                        // An empty result leaves the stored topics and the view as they were.
                        if (topics.size() > 0) {
                            setTopics(presenter, topics);
                            presenter.getView()
                                .setData(topics);
                            it.showContent();
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        it.showError(throwable, isLoading);
                    }
                },
                () -> {
                }
            )
        );
    }

    private static final void selectTopic(final int position, final TopicListPresenter presenter, TopicView it) {
        // Negative and too-large positions are ignored; with 3 stored topics only positions 0 to 2
        // reach the view.
        if (position >= 0) {
            List<? extends Topic> current = presenter.topics;

            if (position < current.size()) {
                it.updateTopic(position, current.get(position));
            }
        }

    }

    public static final void setTopics(TopicListPresenter presenter, List topics) {
        presenter.topics = topics;
    }
}
