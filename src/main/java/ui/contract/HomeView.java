package ui.contract;

import ui.base.BaseView;
import vn.dordevia.tvbox.model.HomeEnt;

/**
 * Typed on HomeEnt and adds only a message display.
 */
public interface HomeView extends BaseView<HomeEnt> {
    void showMessage(String message);
}
