/*
 * Fixes BaseView's type parameter to RankEnt and adds nothing else.
 */
package ui.contract;

import app.mvp.view.BaseView;
import vn.dordevia.tvbox.model.RankEnt;

public interface RankEntView extends BaseView<RankEnt> {
}
