package ui.contract;

import ui.base.BaseView;
import vn.dordevia.tvbox.model.RankEnt;

/**
 * Adds nothing beyond BaseView typed on RankEnt.
 */
public interface RankEntView extends BaseView<RankEnt> {
}
