/*
 * Shows the app's settings as a three-column grid of Settings enum entries and reacts to clicks
 * and presenter callbacks. onItemClick saves the clicked position and passes it to the presenter,
 * while selectItem refreshes toggled rows and records a tap event for each entry type. Focus is
 * handled through focusPending and focusedPosition: openLanguageSettings sets the flag and
 * disables the rows, and setData then schedules restoreFocus, which puts focus back on the saved
 * row. Several view callbacks open dialogs for login, app info and logout confirmation, and a
 * confirmed logout asks the presenter to reload settings.
 */
package search;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.DeviceUtils2;
import app.browse.GridFragment;
import app.browse.NavigationActivity;
import app.dialog.VipDialogs;
import app.home.SettingsPresenter;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;
import adapters.SettingsAdapter;
import ui.contract.SettingsView;
import util.PrefUtil;

import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.mvp.view.ClassBackedAdapter;

import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Settings;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

/**
 * Also acts as the focus-search interceptor for the rl_settings layout, registered in
 * onViewCreated.
 */
public class SettingsFragment extends GridFragment<List<Settings>, SettingsView, SettingsPresenter> implements SettingsView, OnItemClickListener,
        NavigationTrackingRelativeLayout.FocusSearchInterceptor {

    /**
     * Marks focus as pending and keeps children unfocusable; focus only comes back through
     * restoreFocus, which setData schedules while focusPending is set.
     */
    public void openLanguageSettings() {
        focusPending = true;
        setChildrenFocusable(false);
        if (getActivity() != null) {
            // The title view is looked up in the activity's layout, not in this fragment's view,
            // so it is only reached while the activity is non-null.
            TextView tvTitle = getActivity().findViewById(R.id.tv_settings_title);
            tvTitle.setText(getStringSafe(R.string.settings_title));
        }

        loadData(false);
    }

    /**
     * Adapter position of the last clicked row. It defaults to 0, so without any click the restore
     * targets the first row.
     */
    private int focusedPosition = 0;
    /**
     * Set only by openLanguageSettings and cleared by restoreFocus, so a normal setData schedules
     * no restore.
     */
    private boolean focusPending = false;

    private void restoreFocus() throws Throwable {
        // The flag is cleared before anything else, so a later setData does not schedule a second
        // restore for the same request.
        focusPending = false;
        // restore focus to clicked item
        RecyclerView.ViewHolder viewHolder = getGridView().findViewHolderForAdapterPosition(focusedPosition);
        // The holder is null when that position is not currently laid out. Focus then stays where
        // it is, but the rows are still made focusable again below.
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
        setChildrenFocusable(true);
    }

    @Override
    public void setData(List<Settings> data) {
        SettingsAdapter adapter = (SettingsAdapter) this.adapter;
        adapter.setSettings(data);
        adapter.notifyDataSetChanged();
        // The restore waits 200 ms and only runs when a restore is pending and getActivity() is non-null.
        // Errors are printed, not rethrown.
        if (focusPending && getActivity() != null) {
            NavigationActivity activity = (NavigationActivity) getActivity();
            activity.addDisposable(Completable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::restoreFocus,
                            Throwable::printStackTrace
                    ));
        }
    }

    @Override
    public View interceptFocusSearch(View focused, View candidate, ViewGroup container, int direction) {
        // keep focus instead of moving up or down onto a navigation button
        int id = candidate.getId();
        // The cast assumes the host is a NavigationActivity. Only up and down moves onto a
        // navigation button are blocked; left and right moves go through.
        if (getActivity() != null && ((NavigationActivity) getActivity()).isNavButtonId(id)) {
            if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
                return focused;
            }
        }
        return candidate;
    }

    private void onLogoutConfirmed(View view) {
        // Runs as the confirm callback of the logout dialog built in saveSettings.
        getPresenter().loadSettings();
    }

    @Override
    public void showLoading() {
        if (getActivity() != null && getContext() != null) {
            TVApp.trackActivity(getActivity(), "Login");
            Dialog dialog = VipDialogs.showLogin(getContext(), null);
            // The dialog is shown only when the activity is not finishing and the same dialog is
            // not already on screen.
            if (!getActivity().isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // save current clicked row, this will be used to restore focus
        this.focusedPosition = position;
        // selectedRow is the grid's own record of the row, kept next to focusedPosition, which is
        // used for the focus restore.
        this.selectedRow = position;
        getPresenter().onSettingClick(position);
    }

    @Override
    public void selectItem(int position) {
        List<Settings> settings = ((SettingsAdapter) adapter).getSettings();
        // With no list set yet, a selection is ignored.
        if (settings == null) {
            return;
        }
		
		String context = null;

        // The position indexes the adapter's current list, so it must be in range, and a null
        // element would make the enum switch throw.
        switch (settings.get(position)) {

            case INFO:
				context = "Information";
                break;
            case LANGUAGE:
               	openLanguageSettings();
				// Returns early, so a language selection logs no tracking event.
				return;
            case BACKGROUND:
                // The row is redrawn with a non-null payload, so the adapter can rebind it in
                // place and show the new toggle state.
                adapter.notifyItemChanged(position, 0);
                // The label reflects the stored value at the time of the tap, e.g. an enabled
                // background gives "ThemeOn".
                context = PrefUtil.isSettingEnabled(Settings.BACKGROUND) ? "ThemeOn" : "ThemeOff";
                break;
            case AUTOPLAY:
                adapter.notifyItemChanged(position, 0);
                context = PrefUtil.isSettingEnabled(Settings.AUTOPLAY) ? "AutoPlayOn" : "AutoPlayOff";
                break;
            case HIGH_QUALITY:
                adapter.notifyItemChanged(position, 0);
                context = PrefUtil.isSettingEnabled(Settings.HIGH_QUALITY) ? "QualityOn" : "QualityOff";
                break;
            case LOGIN:
                adapter.notifyItemChanged(position, 0);
                // Chooses between "Logout" and "Login" based on whether user info is stored, not
                // on a toggle.
                context = PrefUtil.hasUserInfo() ? "Logout" : "Login";
                break;
        }

		// Only INFO and the toggle or login entries reach this point with a label.
		if (context != null) {
			TVApp.trackEvent(getContext(), "Settings", "Tap", context);
		}
    }

    @Override
    public SettingsPresenter createPresenter() {
        // The presenter is stored in presenter and settings are reloaded before it is returned.
        presenter = new SettingsPresenter();
        // The context is set before attachView and reloadSettings, which run next on the same
        // presenter.
        presenter.setContext(getContext());
        presenter.attachView(this);

        presenter.reloadSettings();
        return presenter;
    }

    @Override
    public List<Settings> getSettings() {
        List<Settings> list;
        if (DeviceUtils2.isSupportedDevice(getContext())) {
            // The enum array is copied into a LinkedList because the list from Arrays.asList has a
            // fixed size and would reject remove.
            list = new LinkedList<>(Arrays.asList(Settings.values()));
        } else {
            list = new LinkedList<>(Arrays.asList(Settings.values()));
            // remove(int) drops the element by index, not by value: values A,B,C,D,E become
            // A,B,C,E.
            list.remove(3);
        }
        return list;
    }

    public View getSelectedView() {
        // Marks the selected row's view as the focused view and then lets the grid request focus.
        // If that row is not laid out, the previously recorded focused view is used.
        int position = adapter.getSelectedPosition();
        RecyclerView.ViewHolder holder = this.getGridView().findViewHolderForAdapterPosition(position);
        if (holder != null) {
            setFocusedView(holder.itemView);
        }
        return super.requestFocusOnGrid();
    }

    @Override
    public LceViewState<List<Settings>, SettingsView> createViewState() {
        // The anonymous TypeToken subclass captures the full generic type List<Settings> for the
        // view state.
        return new ClassBackedAdapter<>(new TypeToken<List<Settings>>() {
        }.getType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LIFE_CYCLE", SettingsFragment.class.getSimpleName() + " onViewCreated()");
        NavigationTrackingRelativeLayout navigationTrackingRelativeLayout = view.findViewById(R.id.rl_settings);
        // From here, focus searches inside rl_settings go through interceptFocusSearch.
        navigationTrackingRelativeLayout.setFocusSearchInterceptor(this);
        PrefUtil.setPageMode(0);
        setChildVisibility(true);
        // Clicks on the rows reach onItemClick only after this registration.
        adapter.setOnItemClickListener(this);
        TVApp.trackActivity(getActivity(), "Settings");
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }

    @Override
    protected int getPaddingBottom() {
        return this.getResources().getDimensionPixelSize(R.dimen._0dp);
    }

    @Override
    protected ItemFocusAdapter createAdapter() {
        return new SettingsAdapter();
    }

    @Override
    public void showValue(String value) {
        if (getActivity() != null) {
            ((NavigationActivity) getActivity()).loadAvatar(value);
        }
    }

    @Override
    public void showEmpty() {
        if (getActivity() != null && getContext() != null) {
            Dialog dialog = VipDialogs.showAppInfo(getContext(), null);
            if (!getActivity().isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are released before the view hierarchy is torn down.
        VipDialogs.disposeAll();
        super.onDestroyView();
    }

    @Override
    public void saveSettings() {
        Activity activity = getActivity();
        if (activity != null && getContext() != null) {
            // The last argument registers onLogoutConfirmed as the confirm action. The null before
            // it leaves the other callback unset.
            Dialog dialog = VipDialogs.showConfirm(getContext(),
                    getString(R.string.ic_logout_normal),
                    getStringSafe(R.string.logout_title),
                    getStringSafe(R.string.logout_prompt),
                    getStringSafe(R.string.cancel),
                    getStringSafe(R.string.confirm),
                    null,
                    this::onLogoutConfirmed);

            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
