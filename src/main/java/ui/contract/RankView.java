/*
 * Fixes BaseView's type parameter to Rank lists and adds nothing else.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.tvbox.model.Rank;

public interface RankView extends BaseView<List<Rank>> {

}
