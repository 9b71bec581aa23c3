/*
 * View contract over HomeEnt that adds showing a message string.
 */
package ui.contract;

import app.mvp.view.BaseView;
import vn.dordevia.tvbox.model.HomeEnt;

public interface HomeView extends BaseView<HomeEnt> {
    void showMessage(String message);
}
