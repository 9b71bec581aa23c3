/*
 * View contract over SearchEnt with both showVideos and appendVideos for results. It also shows
 * related videos, suggestions and history, clears history, and addresses rows by position.
 */
package ui.contract;

import java.util.List;

import app.rows.RowsAdapter;
import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.SearchEnt;

public interface SearchView extends BaseView<SearchEnt> {

    void showVideos(List<Video> videos);

    void appendVideos(List<Video> videos);

    void showRelated(List<Video> videos);

    RowsAdapter.Row getPageAdapter(int position);

    void showPage(int position, List items);

    void showSuggestions(List<String> suggestions);

    void showHistory(List<String> history);

    void clearHistory();
}
