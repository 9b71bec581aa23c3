/*
 * View contract over SearchEnt for a results screen. getPageAdapter and showPage address rows by
 * position, and showPage takes an untyped list. The other methods each show one kind of result:
 * keywords, playlists, songs, suggestions, history or videos.
 */
package ui.contract;

import java.util.List;

import app.rows.RowsAdapter;
import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.SearchEnt;

public interface SearchResultView extends BaseView<SearchEnt> {
    RowsAdapter.Row getPageAdapter(int position);

    void showPage(int position, List items);

    void showKeywords(List<String> keywords);

    void showPlaylists(List<Playlist> playlists);

    void showSongs(List<Song> songs);

    void showSuggestions(List<String> suggestions);

    void showHistory(List<String> searchHistory);

    void showVideos(List<Video> videos);
}
