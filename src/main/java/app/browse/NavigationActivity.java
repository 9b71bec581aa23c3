/*
 * Abstract landscape activity holding a navigation bar of six buttons plus a favorite container.
 * It also holds a content area where fragments are swapped in and a fullscreen area shown in its
 * place. onCreate inflates the layout, binds the views, then attaches typefaces and listeners in
 * that order, since every later step uses the bound fields. A selection is shown by marking a
 * button selected and swapping its text to the NavItem selected resource, and lastFocusView
 * remembers which nav view gets focus back. Fragments in R.id.contents get the first say on back
 * presses and switch nav focusability through setNavFocusable.
 */
package app.browse;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;

import app.mvp.fragment.BackPressHandler;
import app.util.FontProvider;

import platform.PlatformCheck;

import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.tv.R;

public abstract class NavigationActivity extends BaseActivity implements
        NavigationTrackingRelativeLayout.FocusSearchInterceptor, View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Null until a nav selection or setDefaultFocus stores a view; until then restoreLastFocus
     * does nothing.
     */
    private View lastFocusView;
    /**
     * Shown instead of favoriteButton when isFavorite is true; toggleFavoriteView keeps exactly
     * one of the two visible.
     */
    private RelativeLayout favoriteContainer;
    private BaseIconFontView favoriteButton;
    private BaseIconFontView searchButton;
    private BaseIconFontView homeButton;
    private BaseIconFontView topicsButton;
    private BaseIconFontView karaokeButton;
    private BaseIconFontView settingsButton;
    protected ImageView logo;
    private TextView titleView;
    private ImageView avatarView;
    private View fullscreenView;
    private View contentView;
    /**
     * Protected so subclasses can reach it. setQuickPlayerVisibility takes a View visibility
     * constant such as View.GONE.
     */
    protected ImageView ivQuickPlayer;

    /**
     * This activity is the listener for all seven nav views, so its onFocusChange receives focus
     * changes from each of them.
     */
    private void bindFocusListeners() {
        /// Listen to navigation focus changes
        favoriteContainer.setOnFocusChangeListener(this);
        favoriteButton.setOnFocusChangeListener(this);
        searchButton.setOnFocusChangeListener(this);
        homeButton.setOnFocusChangeListener(this);
        topicsButton.setOnFocusChangeListener(this);
        karaokeButton.setOnFocusChangeListener(this);
        settingsButton.setOnFocusChangeListener(this);
    }

    private void setupClickListeners() {
        contentView = findViewById(R.id.navigation_activity_content);
        fullscreenView = findViewById(R.id.navigation_activity_fullscreen);

        // Both header views act like the back key, so the current fragment gets its
        // BackPressHandler chance first.
        findViewById(R.id.search_header_title).setOnClickListener(this::onNavBackClick);
        findViewById(R.id.search_header_close).setOnClickListener(this::onNavCloseClick);

        // Passing false shows the content area and hides the fullscreen one.
        if (PlatformCheck.shouldShowContent()) {
            setContentVisible(false);
        }
    }

    private void applyIconTypefaces() {
        // The text set from the NavItem string resources is drawn in this typeface.
        favoriteButton.setTypeface(FontProvider.getTypeface(this));
        searchButton.setTypeface(FontProvider.getTypeface(this));
        homeButton.setTypeface(FontProvider.getTypeface(this));
        topicsButton.setTypeface(FontProvider.getTypeface(this));
        karaokeButton.setTypeface(FontProvider.getTypeface(this));
        settingsButton.setTypeface(FontProvider.getTypeface(this));
    }

    /**
     * Registers this activity as the container's FocusSearchInterceptor, so focus searches within
     * it go through interceptFocusSearch.
     */
    private void bindViews() {
        ((NavigationTrackingRelativeLayout) findViewById(R.id.vg_container)).setFocusSearchInterceptor(this);
        avatarView = findViewById(R.id.profile_image);
        logo = findViewById(R.id.vn_img_icon);
        titleView = findViewById(R.id.vn_txt_title);
        favoriteContainer = findViewById(R.id.favoriteContainer);
        favoriteButton = findViewById(R.id.favoriteButton);
        searchButton = findViewById(R.id.searchButton);
        homeButton = findViewById(R.id.homeButton);
        topicsButton = findViewById(R.id.topicsButton);
        karaokeButton = findViewById(R.id.karaokeButton);
        settingsButton = findViewById(R.id.settingsButton);
        ivQuickPlayer = findViewById(R.id.iv_quick_player);
    }

    public enum ColorButton {
        RED, GREEN, YELLOW, BLUE,
    }

    /**
     * Pairs each button id with its unselected and selected text resources. favoriteContainer has
     * no entry, so its text is never swapped.
     */
    public enum NavItem {

        FAVORITE(R.id.favoriteButton, StringIds.favoriteIcon, StringIds.favoriteSelectedIcon),
        SEARCH(R.id.searchButton, StringIds.searchIcon, StringIds.searchSelectedIcon),
        HOME(R.id.homeButton, StringIds.homeIcon, StringIds.homeSelectedIcon),
        TOPICS(R.id.topicsButton, StringIds.topicsIcon, StringIds.topicsSelectedIcon),
        KARAOKE(R.id.karaokeButton, StringIds.karaokeIcon, StringIds.karaokeSelectedIcon),
        SETTINGS(R.id.settingsButton, StringIds.settingsIcon, StringIds.settingsSelectedIcon);

        private int id;
        private int unselectedIcon;
        private int selectedIcon;

        NavItem(int id, int unselectedIcon, int selectedIcon) {
            this.id = id;
            this.unselectedIcon = unselectedIcon;
            this.selectedIcon = selectedIcon;
        }

        public int getId() {
            return id;
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }

        public int getUnselectedIcon() {
            return unselectedIcon;
        }
    }

    private void onNavBackClick(View v) {
        onBackPressed();
    }

    private void onNavCloseClick(View v) {
        onBackPressed();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setQuickPlayerVisibility(int visibility) {
        ivQuickPlayer.setVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        // Applies the same visibility constant to the logo and the title together.
        logo.setVisibility(visibility);
        titleView.setVisibility(visibility);
    }

    /**
     * Updates selected navigation button with the currently opened page.
     */
    protected void updateNavSelection(int id, boolean isFavorite) {

        // Only the matching button is marked; buttons selected earlier stay selected unless
        // resetNavButtons ran first. With isFavorite true, focus returns to the favorite container
        // rather than the button.
        if (id == R.id.favoriteButton) {
            setLastFocusView(isFavorite ? favoriteContainer : favoriteButton);

            favoriteButton.setSelected(true);
            // setText takes a string resource id here, so the button shows the selected variant
            // from NavItem.
            favoriteButton.setText(NavItem.FAVORITE.getSelectedIcon());
            toggleFavoriteView(isFavorite);
        } else if (id == R.id.homeButton) {
            setLastFocusView(homeButton);

            homeButton.setSelected(true);
            homeButton.setText(NavItem.HOME.getSelectedIcon());
        } else if (id == R.id.searchButton) {
            setLastFocusView(searchButton);

            searchButton.setSelected(true);
            searchButton.setText(NavItem.SEARCH.getSelectedIcon());
        } else if (id == R.id.topicsButton) {
            setLastFocusView(topicsButton);

            topicsButton.setSelected(true);
            topicsButton.setText(NavItem.TOPICS.getSelectedIcon());
        } else if (id == R.id.karaokeButton) {
            setLastFocusView(karaokeButton);

            karaokeButton.setSelected(true);
            karaokeButton.setText(NavItem.KARAOKE.getSelectedIcon());
        } else if (id == R.id.settingsButton) {
            setLastFocusView(settingsButton);

            settingsButton.setSelected(true);
            settingsButton.setText(NavItem.SETTINGS.getSelectedIcon());
        } else {
            // An unknown id changes nothing, not even focus.
            return;
        }

        /// Move focus to the last focus view.
        restoreLastFocus();
    }

    protected void toggleFavoriteView(boolean isFavorite) {
        if(isFavorite) {
            favoriteContainer.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteContainer.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setViewVisible(boolean visible, View view) {
        // GONE, not INVISIBLE, so the hidden view takes no layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    public void setContentVisible(boolean fullscreen) {
        // The parameter names the fullscreen state: true hides the content and shows the
        // fullscreen area, false does the reverse. This method always sets the two areas opposite
        // to each other.
        contentView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        fullscreenView.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
    }

    public void setExtraViewVisible(boolean visible) {
        // While the extra view is locked the call is ignored. Otherwise setExtraViewVisible(false)
        // hides header_logo with GONE and records hidden as true.
        if (!DeviceUtils.isExtraViewLocked()) {
            findViewById(R.id.header_logo).setVisibility(visible ? View.VISIBLE : View.GONE);
            DeviceUtils.setExtraViewHidden(!visible);
        }
    }

    /**
     * Pops back stack safely.
     */
    protected void popBackStackSafely() {
        try {
            // Skipped while finishing. An IllegalStateException from the fragment manager, such as
            // after the state was saved, is printed instead of thrown.
            if (!isFinishing()) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public Fragment getCurrentFragment() {
        // Null when nothing has been placed in R.id.contents yet.
        return getSupportFragmentManager().findFragmentById(R.id.contents);
    }

    public boolean isEnterKeyOnNavItem(int viewId, int keyCode) {
        // True only for KEYCODE_ENTER; KEYCODE_DPAD_CENTER on the same views returns false.
        return (viewId == R.id.favoriteButton
                || viewId == R.id.favoriteContainer
                || viewId == R.id.searchButton
                || viewId == R.id.homeButton
                || viewId == R.id.topicsButton
                || viewId == R.id.karaokeButton
                || viewId == R.id.settingsButton)
                && keyCode == KeyEvent.KEYCODE_ENTER;
    }

    public boolean isDpadKeyOnNavItem(int viewId, int keyCode) {
        return (viewId == R.id.favoriteButton
                || viewId == R.id.favoriteContainer
                || viewId == R.id.searchButton
                || viewId == R.id.homeButton
                || viewId == R.id.topicsButton
                || viewId == R.id.karaokeButton
                || viewId == R.id.settingsButton)
                && keyCode == View.FOCUS_LEFT;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = super.dispatchKeyEvent(event);
        if (!value) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View view = getCurrentFocus();

                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:

                        int viewId = view != null ? view.getId() : -1;
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Checks the same seven ids as isNavButtonId, favoriteContainer included.
     */
    public boolean isNavItemId(int id) {
        return id == R.id.favoriteButton
                || id == R.id.favoriteContainer
                || id == R.id.searchButton
                || id == R.id.homeButton
                || id == R.id.topicsButton
                || id == R.id.karaokeButton
                || id == R.id.settingsButton;
    }

    /**
     * See {@link NavigationTrackingRelativeLayout.FocusSearchInterceptor#interceptFocusSearch(View, View, ViewGroup, int)}
     */
    @Override
    public View interceptFocusSearch(View focused, View suggested, ViewGroup nearestRow,
                                     int direction) {
        // Returning the suggested view unchanged keeps the container's default focus search; a
        // subclass overrides this to redirect focus.
        return suggested;
    }

    public boolean isNavButtonId(int id) {
        return id == R.id.favoriteButton
                || id == R.id.favoriteContainer
                || id == R.id.searchButton
                || id == R.id.homeButton
                || id == R.id.topicsButton
                || id == R.id.karaokeButton
                || id == R.id.settingsButton;
    }

    public boolean hasNavFocus() {
        // isFocused is true only for the view that holds focus itself, not for a parent of it.
        return favoriteContainer.isFocused()
                || favoriteButton.isFocused()
                || searchButton.isFocused()
                || homeButton.isFocused()
                || topicsButton.isFocused()
                || karaokeButton.isFocused()
                || settingsButton.isFocused();
    }

    protected boolean isFullscreenShown() {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        return fullscreenView.isShown();
    }

    /**
     * Handles back pressed.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contents);
        // A BackPressHandler that returns true consumes the press; otherwise the default handling
        // runs.
        if (fragment instanceof BackPressHandler) {
            BackPressHandler handler = (BackPressHandler) fragment;
            if (handler.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed to landscape before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(Layouts.navigationActivity);
        // bindViews must run before the next steps, which dereference the bound fields.
        bindViews();
        applyIconTypefaces();
        bindFocusListeners();
        setupClickListeners();
    }

    /**
     * Shows fragment in contents container.
     *
     * @param fragment        The fragment.
     * @param addToBackStack  The flag to add to back stack.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // replace removes whatever fragment is in R.id.contents; with addToBackStack, a back press
        // restores it.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contents, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the commit go through after the state was saved, at the
        // cost of the change being missing after a restore.
        transaction
                .commitAllowingStateLoss();
    }

    public void focusKaraokeButton() {
        // Moves focus directly without updating lastFocusView or the button selection.
        karaokeButton.requestFocus();
    }

    /**
     * Restores the focus.
     */
    public View restoreLastFocus() {
        // Returns the stored view, or null when none was stored. A returned view may still have
        // refused focus.
        View view = lastFocusView;
        if (view != null) {
            view.requestFocus();
        }
        return lastFocusView;
    }

    /**
     * Sets the last focus view.
     */
    public void setLastFocusView(View view) {
        lastFocusView = view;
    }

    public void focusSearchButton() {
        searchButton.requestFocus();
    }

    public void loadAvatar(String avatar) {
        // When the load fails, Glide shows DrawableIds.defaultAvatar in avatarView.
        Glide.with(this)
                .load(avatar)
                .error(DrawableIds.defaultAvatar)
                .into(avatarView);
    }

    protected void resetNavButtons() {
        // Deselects all six buttons and puts back their unselected text; favoriteContainer is left
        // as it is.
        favoriteButton.setSelected(false);
        searchButton.setSelected(false);
        homeButton.setSelected(false);
        topicsButton.setSelected(false);
        karaokeButton.setSelected(false);
        settingsButton.setSelected(false);

        favoriteButton.setText(NavItem.FAVORITE.getUnselectedIcon());
        searchButton.setText(NavItem.SEARCH.getUnselectedIcon());
        homeButton.setText(NavItem.HOME.getUnselectedIcon());
        topicsButton.setText(NavItem.TOPICS.getUnselectedIcon());
        karaokeButton.setText(NavItem.KARAOKE.getUnselectedIcon());
        settingsButton.setText(NavItem.SETTINGS.getUnselectedIcon());
    }

    public void setDefaultFocus(boolean isFavorite) {
        // Only stores the target; focus moves when restoreLastFocus runs.
        setLastFocusView(isFavorite? favoriteContainer : favoriteButton);
    }

    public void setNavFocusable(boolean focusable) {
        // While false, none of the seven nav views can take focus, so D-pad focus search skips the
        // nav bar.
        favoriteContainer.setFocusable(focusable);
        favoriteContainer.setFocusableInTouchMode(focusable);

        favoriteButton.setFocusable(focusable);
        favoriteButton.setFocusableInTouchMode(focusable);

        searchButton.setFocusable(focusable);
        searchButton.setFocusableInTouchMode(focusable);

        homeButton.setFocusable(focusable);
        homeButton.setFocusableInTouchMode(focusable);

        topicsButton.setFocusable(focusable);
        topicsButton.setFocusableInTouchMode(focusable);

        karaokeButton.setFocusable(focusable);
        karaokeButton.setFocusableInTouchMode(focusable);

        settingsButton.setFocusable(focusable);
        settingsButton.setFocusableInTouchMode(focusable);
    }


}
