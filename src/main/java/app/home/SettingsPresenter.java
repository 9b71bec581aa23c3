/*
 * Drives a settings list: it takes the items from the view, syncs their active flags from
 * PrefUtil, and handles clicks by flipping stored preferences or posting events. It registers on
 * EventBus when a view attaches and unregisters on detach, reselecting the LOGIN row on
 * avatar-updated and logout events. reloadSettings must run before setBuffering or onSettingClick,
 * because both read settings, which is null until then. loadSettings refreshes the token; a
 * returned token clears LOGIN and posts LogoutEvent.
 */
package app.home;

import android.content.Context;

import event.LogoutEvent;
import event.LanguageChangeEvent;
import event.AvatarUpdatedEvent;

import app.api.MediaApi;
import app.player.BasePresenter;
import ui.contract.SettingsView;
import util.PrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import vn.dordevia.tvbox.model.Settings;
import vn.dordevia.tvbox.network.model.TokenInfo;

public class SettingsPresenter extends BasePresenter<List<Settings>, SettingsView> {

    /**
     * Copied from the view by reloadSettings. refreshSettingStates iterates it and onSettingClick
     * indexes it.
     */
    private List<Settings> settings;
    private Context context;

    /**
     * The view argument is not used. A returned token goes to saveLoginToken, and errors are only
     * printed.
     */
    private void loadUserInfo(SettingsView view) {
        addSubscription(
                MediaApi.refreshToken().subscribe(
                        SettingsPresenter::saveLoginToken,
                        Throwable::printStackTrace,
                        SettingsPresenter::onLoginComplete));
    }

    /**
     * With stored user info this calls saveSettings; otherwise it calls showLoading.
     */
    private static void handleAccountClick(SettingsView view) {
        if (PrefUtil.hasUserInfo()) view.saveSettings();
        else view.showLoading();
    }

    private static void applyBackground(SettingsView view) {
        // Passes null when BACKGROUND is disabled.
        view.showValue(PrefUtil.isSettingEnabled(Settings.BACKGROUND) ? PrefUtil.getAppBackground() : null);
    }

    private static void notifySettingChanged(int position, SettingsView view) {
        view.selectItem(position);
    }

    private static void onAvatarLoaded(SettingsView view) {
        view.selectItem(Settings.LOGIN.ordinal());
    }

    private static void onLogoutDone(SettingsView view) { view.selectItem(Settings.LOGIN.ordinal()); }

    private void storeSettings(SettingsView view) {
        settings = view.getSettings();
    }

    /**
     * Flags are overwritten from PrefUtil, so stored preferences take precedence over each item's
     * in-memory state.
     */
    private void refreshSettingStates(SettingsView view) {
        for (Settings set : settings) {
            set.setActive(PrefUtil.isSettingEnabled(set));
        }
        view.setData(settings);
        view.showContent();
    }

    @Override
    public void setBuffering(boolean loadNew) {
        ifViewAttached(this::refreshSettingStates);
    }

    @Override
    public void refreshView() {
    }

    private static void saveLoginToken(TokenInfo token) throws Throwable {
        if(token != null) {
            // When a token comes back, the LOGIN flag is cleared and LogoutEvent is
            // posted. This presenter also receives that event and reselects the LOGIN row.
            PrefUtil.setSettingEnabled(false, Settings.LOGIN);
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    private static void onLoginComplete() throws Throwable {}
    public void loadSettings() {
        ifViewAttached(this::loadUserInfo);
    }

    public void onSettingClick(int position) {
        // -1 (no selection) and positions past the end return without notifying the view.
        if(position == -1 || position >= settings.size()) return;
        Settings setting = settings.get(position);
        switch (setting) {
            case LANGUAGE:
                EventBus.getDefault().post(new LanguageChangeEvent());
                break;
            case LOGIN:
                ifViewAttached(SettingsPresenter::handleAccountClick);
                break;
            case AUTOPLAY:
            case HIGH_QUALITY:
                // The preference is written with the negated current flag before the flag flips,
                // so both end up equal. For example, an active item stores false and then becomes
                // inactive.
                PrefUtil.setSettingEnabled(!setting.isActive(), setting);
                setting.setActive(!setting.isActive());
                break;

            case BACKGROUND:
                PrefUtil.setSettingEnabled(!setting.isActive(), setting);
                setting.setActive(!setting.isActive());
                // BACKGROUND also reapplies the background so the change shows at once.
                ifViewAttached(SettingsPresenter::applyBackground);
                break;
            case INFO:
                ifViewAttached(SettingsView::showEmpty);
                break;
            default: break;
        }

        // Every accepted position ends with selectItem, including kinds the switch ignores.
        ifViewAttached((view) -> notifySettingChanged(position, view));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void detachView() {
        // Unregisters before detaching, so no event handler runs after the view is gone.
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    @Override
    public void attachView(SettingsView view) {
        super.attachView(view);
        // The check avoids registering twice on a repeated attach, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    public void reloadSettings() {
        ifViewAttached(this::storeSettings);
    }

    /**
     * Delivered on the main thread, so the view is touched from that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUserAvatarCompleteEvent(AvatarUpdatedEvent event) {
        ifViewAttached(SettingsPresenter::onAvatarLoaded);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        ifViewAttached(SettingsPresenter::onLogoutDone);
    }
}
