/*
 * Loads one ranking by its key and turns a tapped row into a playback request. setBuffering
 * fetches the ranking and hands a non-null result to the view. playRankItem converts the ranking's
 * items into a Video list, or for song rankings into a generated Playlist of Songs, and posts the
 * matching event for whatever plays media. Nothing is kept beyond the ranking key given to the
 * constructor.
 */
package app.home;

import app.api.MediaApi;

import app.player.BasePresenter;

import ui.contract.RankEntView;

import event.PlayPlaylistEvent;
import event.PlayListVideoEvent;

import java.util.ArrayList;
import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.Rank;
import vn.dordevia.tvbox.model.RankEnt;
import vn.dordevia.tvbox.model.RankItemEnt;

import org.greenrobot.eventbus.EventBus;

public class RankDetailPresenter extends BasePresenter<RankEnt, RankEntView> {

    private String rankKey;

    public RankDetailPresenter(String rankKey) {
        this.rankKey = rankKey;
    }

    @Override
    public void setBuffering(boolean refresh) {
        ifViewAttached(view -> loadRank(refresh, view));
    }

    @Override
    public void refreshView() {

    }

    public void playRankItem(Rank.RankDetail rank, RankEnt entity, String referrerUrl, int index) {
        ifViewAttached(view -> postRankItem(entity, rank, index, referrerUrl, view));
    }

    /**
     * A failed fetch reports the error with the same refresh flag the caller passed.
     */
    private void loadRank(boolean refresh, RankEntView view) {
        addSubscription(MediaApi.getRankDetail(rankKey)
                .subscribe(
                        rankEnt -> showRank(view, rankEnt),
                        throwable -> onRankError(view, refresh, throwable),
                        () -> onRankComplete()));
    }

    private static void showRank(RankEntView view, RankEnt rank) {
        if (rank != null) {
            view.setData(rank);
            view.showContent();
        }
    }

    private static void onRankError(RankEntView view, boolean refresh, Throwable throwable) {
        view.showError(throwable, refresh);
    }

    private static void onRankComplete() {

    }

    private static void postRankItem(RankEnt entity, Rank.RankDetail rank, int index, String referrerUrl, RankEntView view) {
        // Without items there is nothing to play, so no event is posted.
        if (entity == null || entity.items == null) return;
        // Only VIDEO and SONG rankings produce an event; any other type does nothing.
        switch (rank.type) {
            case VIDEO:
                // Every item becomes a Video in ranking order, so index selects the tapped row;
                // index must lie within entity.items or get throws.
                List<Video> videos = new ArrayList<>();
                for (RankItemEnt item : entity.items) {
                    Video button = new Video();
                    button.videoKey = item.key;
                    button.videoTitle = item.refTitle;
                    button.artistName = item.artistNames;
                    button.artistId = item.artistId;
                    button.videoImage = item.image;
                    button.view = item.view;
                    videos.add(button);
                }
                // The event is posted on the default EventBus.
                EventBus.getDefault().post(new PlayListVideoEvent(videos.get(index), referrerUrl, videos));
                break;
            case SONG:
                List<Song> songs = new ArrayList<>();
                for (RankItemEnt item : entity.items) {
                    Song song = new Song();
                    song.songKey = item.key;
                    song.songTitle = item.refTitle;
                    song.artistName = item.artistNames;
                    song.artistId = item.artistId;
                    song.image = item.image;
                    song.duration = item.time;
                    song.listened = item.listened;
                    songs.add(song);
                }
                Playlist playlist = new Playlist();
                // The key joins fixed words and the ranking key with " - ", so each ranking yields
                // one stable playlist key.
                playlist.playlistKey = "generated" + " - " + "no_related" + " - " + rank.key;
                playlist.playlistTitle = rank.name;
                playlist.playlistImage = rank.image;
                playlist.listSong = songs;
                // Songs are played as a playlist starting at index, while videos are sent as the
                // chosen video plus the full list.
                EventBus.getDefault().post(new PlayPlaylistEvent(playlist, index));
                break;
            default:
                break;
        }
    }

}
