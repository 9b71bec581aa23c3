/*
 * Fixes BaseView's type parameter to a Playlist list and adds nothing else.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Playlist;

public interface PlaylistListView extends BaseView<List<Playlist>> {

}
