/*
 * View contract over Settings lists that also returns the current settings, saves them, selects
 * items by index and shows values.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.tvbox.model.Settings;

public interface SettingsView extends BaseView<List<Settings>> {

    List<Settings> getSettings();

    void saveSettings();

    void selectItem(int index);

    void showEmpty();

    void showLoading();

    void showValue(String val);
}
