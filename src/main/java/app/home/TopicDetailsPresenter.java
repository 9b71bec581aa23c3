/*
 * Loads one topic's detail through MediaApi when the view asks for data, then fills the view with
 * its playlists. Playing a playlist posts a PlayPlaylistEvent on the default EventBus for other
 * code to handle. A load starts only while a view is attached, and its subscription is added to
 * the presenter's subscriptions.
 */
package app.home;

import app.api.MediaApi;

import app.player.BasePresenter;

import ui.contract.PlaylistListView;

import event.PlayPlaylistEvent;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tvbox.model.Topic;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads one topic's playlists and posts play events for them.
 */
public class TopicDetailsPresenter extends BasePresenter<List<Playlist>, PlaylistListView> {

    private final Topic topic;

    public TopicDetailsPresenter(Topic topic) {
        this.topic = topic;
    }

    @Override
    public void setBuffering(boolean refresh) {
        // The view's load request; refresh is passed on only to showError, so an error can be
        // shown as a failed refresh.
        ifViewAttached(view -> loadTopic(refresh, view));
    }

    @Override
    public void refreshView() {

    }

    /**
     * Plays one of the playlists, picked at random.
     */
    public void playShuffled(List<Playlist> playlists) {
        // Shuffles a copy, so the caller's list keeps its order. An empty list makes get(0) below
        // throw.
        List<Playlist> shuffled = new ArrayList<>(playlists);
        Collections.shuffle(shuffled);
        openPlaylist(shuffled.get(0));
    }

    public void openPlaylist(Playlist playlist) {
        EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
    }

    private void loadTopic(boolean refresh, PlaylistListView view) {
        // defer delays the MediaApi call until subscription. No scheduler is set here, so the call
        // runs on the subscribing thread.
        addSubscription(Observable.defer(() -> MediaApi.getTopicDetail(topic))
                .subscribe(
                        detail -> showTopic(view, detail),
                        throwable -> view.showError(throwable, refresh)));
    }

    private static void showTopic(PlaylistListView view, Topic detail) {
        // A topic without playlists leaves the view untouched, including its loading state.
        if (detail != null && detail.items != null) {
            view.setData(detail.items);
            view.showContent();
        }
    }
}
