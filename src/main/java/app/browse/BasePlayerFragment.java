/*
 * Supplies the shared view logic of a player screen: it binds the player layout's views once in
 * onViewCreated, then exposes setters that subclasses and the presenter call to toggle panels,
 * fill labels, load images and drive the seek bar. Focus is managed by hand: the control buttons
 * and seek bar start unfocusable, requestFocusOnGrid makes them focusable and restores the last
 * recorded control, and opening the playlist, more menu or empty state switches focusability
 * again. Clicks on the playlist and options buttons are handled here, while every other clicked id
 * goes to the presenter's onKeyEvent.
 */
package app.browse;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.music.service.MusicService;
import app.player.PlaybackActionPresenter;
import app.util.AppUtils;
import app.util.FontProvider;
import app.util.ImageOptions;
import app.util.ViewFader;
import app.views.PlayerView;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;

import java.util.Objects;

import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.ui.EqualizerAnimationView;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;

/**
 * The fragment is its own view interface and the listener for clicks, focus changes, focus
 * searches and playback, so every callback lands on this one instance and shares the fields below.
 * Subclasses supply M, V and P and reach the views through the protected fields, which stay null
 * until bindViews runs.
 */
public abstract class BasePlayerFragment<M, V extends PlayerView<M>, P extends PlaybackActionPresenter<M, V>> extends GridFragment<M, V, P> implements PlayerView<M>, NavigationTrackingRelativeLayout.FocusSearchInterceptor, View.OnClickListener, View.OnFocusChangeListener, MusicService.PlaybackListener {
    /**
     * Static, so the value is shared by every instance of every subclass; loadBackground reads it
     * to choose VISIBLE or INVISIBLE for the blurred background and placeholder images.
     */
    protected static boolean artworkShown = true;
    protected BaseIconFontView favoriteButton;
    protected BaseIconFontView songIcon;
    protected BaseIconFontView skipPreviousButton;
    protected BaseIconFontView playPauseButton;
    protected BaseIconFontView optionsButton;
    protected BaseIconFontView skipNextButton;
    protected BaseIconFontView lyricsButton;
    protected BaseIconFontView streamQualityButton;
    protected BaseIconFontView repeatButton;
    protected BaseIconFontView darkModeButton;
    protected BaseIconFontView shuffleButton;
    protected ConstraintLayout moreMenuLayout;
    protected ConstraintLayout primaryLayout;
    protected ConstraintLayout secondaryLayout;
    protected ConstraintLayout tertiaryLayout;
    protected ConstraintLayout emptyStateLayout;
    protected ConstraintLayout songLayout;
    protected ImageView backgroundImage;
    protected LinearLayout playlistLayout;
    protected SeekBar seekBar;
    protected TextView titleLabel;
    protected TextView artistLabel;
    protected View contentView;
    protected RecyclerView recyclerView;
    protected int currentPosition = 0;
    protected int seekValue = 0;
    /**
     * The last of five controls to gain focus, as recorded by onFocusChange; it stays null until
     * one of them is focused and is not cleared when focus leaves.
     */
    private View focusedView;
    private EqualizerAnimationView primaryEqualizer;
    private EqualizerAnimationView secondaryEqualizer;
    private ImageView artworkImage;
    private ImageView thumbnailImage;
    private ImageView blurredBackground;
    private ImageView placeholderImage;
    private ProgressBar loadingProgress;
    private TextView songTitleLabel;
    private TextView artistNameLabel;
    private TextView primaryLabel;
    private TextView secondaryLabel;
    private TextView detailLabel;
    private TextView elapsedLabel;
    private TextView durationLabel;
    private TextView subtitleLabel;
    private TextView songSubtitleLabel;
    private boolean autoPlay = true;
    private boolean focusHeld;
    /**
     * Only a flag read back by isSeekBarShown; setting it does not change the seek bar's
     * visibility, which showSeekBar sets separately.
     */
    private boolean seekBarShown;

    /**
     * Sets both flags so the view can take focus in touch mode as well as through key navigation.
     */
    private void setFocusable2(View view, boolean focusable) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
    }

    /**
     * Returns null when getView() is null or when no view in its tree has the id. Callers must check
     * the result.
     */
    private BaseIconFontView findControlButton(BasePlayerFragment.ControlButton button) {
        // The cast assumes the id belongs to a BaseIconFontView; a view of another type with that
        // id throws ClassCastException.
        return this.getView() != null ? (BaseIconFontView) this.getView().findViewById(button.getButtonId()) : null;
    }

    /**
     * Caches every view of the player layout and must run before any method that touches the
     * fields, which are null until then. It also registers this fragment as the navigation
     * layout's focus search interceptor. The header, footer and every control button are
     * dereferenced without a null check, so the layout must contain each of those ids or binding
     * throws NullPointerException.
     */
    private void bindViews(View view) {
        ((NavigationTrackingRelativeLayout) view.findViewById(Ids.navigationLayout)).setFocusSearchInterceptor(this);
        this.backgroundImage = view.findViewById(Ids.backgroundImage);
        this.primaryLayout = (ConstraintLayout) view.findViewById(Ids.primaryLayout);
        this.secondaryLayout = (ConstraintLayout) view.findViewById(Ids.secondaryLayout);
        this.contentView = view.findViewById(Ids.contentView);
        this.playlistLayout = view.findViewById(Ids.playlistLayout);
        this.primaryEqualizer = view.findViewById(Ids.primaryEqualizer);
        this.secondaryEqualizer = view.findViewById(Ids.secondaryEqualizer);
        this.songIcon = view.findViewById(Ids.songIcon);
        this.songSubtitleLabel = view.findViewById(Ids.songSubtitleLabel);
        this.primaryLabel = view.findViewById(Ids.primaryLabel);
        this.secondaryLabel = view.findViewById(Ids.secondaryLabel);
        this.detailLabel = view.findViewById(Ids.detailLabel);
        this.artworkImage = view.findViewById(Ids.artworkImage);
        this.thumbnailImage = view.findViewById(Ids.thumbnailImage);
        this.blurredBackground = view.findViewById(Ids.blurredBackground);
        this.placeholderImage = view.findViewById(Ids.placeholderImage);
        this.loadingProgress = view.findViewById(Ids.loadingProgress);
        this.titleLabel = view.findViewById(Ids.titleLabel);
        this.artistLabel = view.findViewById(Ids.artistLabel);
        this.seekBar = view.findViewById(Ids.seekBar);
        this.elapsedLabel = view.findViewById(Ids.elapsedLabel);
        this.durationLabel = view.findViewById(Ids.durationLabel);
        this.subtitleLabel = view.findViewById(Ids.subtitleLabel);
        this.favoriteButton = view.findViewById(Ids.favoriteButton);
        this.optionsButton = view.findViewById(Ids.optionsButton);
        // These two are kept only as locals: they receive the icon typeface below but no field
        // refers to them afterwards.
        BaseIconFontView more_label = view.findViewById(Ids.headerLabel);
        BaseIconFontView moreButton = view.findViewById(Ids.footerLabel);
        this.repeatButton = view.findViewById(Ids.repeatButton);
        this.darkModeButton = view.findViewById(Ids.darkModeButton);
        this.shuffleButton = view.findViewById(Ids.shuffleButton);
        this.skipPreviousButton = view.findViewById(Ids.skipPreviousButton);
        this.playPauseButton = view.findViewById(Ids.playPauseButton);
        this.skipNextButton = view.findViewById(Ids.skipNextButton);
        this.streamQualityButton = view.findViewById(Ids.streamQualityButton);
        this.lyricsButton = view.findViewById(Ids.lyricsButton);
        this.songTitleLabel = view.findViewById(Ids.songTitleLabel);
        this.artistNameLabel = view.findViewById(Ids.artistNameLabel);
        this.moreMenuLayout = view.findViewById(Ids.moreMenuLayout);
        this.tertiaryLayout = view.findViewById(Ids.tertiaryLayout);
        this.emptyStateLayout = view.findViewById(Ids.emptyStateLayout);
        this.songLayout = view.findViewById(Ids.songLayout);
        // Every icon view gets the FontProvider typeface here; setControlLabel and setShuffleState
        // apply it again before later text or color changes.
        more_label.setTypeface(FontProvider.getTypeface(this.getContext()));
        moreButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.songIcon.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.optionsButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.favoriteButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.repeatButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.darkModeButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.shuffleButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.skipPreviousButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.playPauseButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.skipNextButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.lyricsButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        this.streamQualityButton.setTypeface(FontProvider.getTypeface(this.getContext()));
        RecyclerView.ItemAnimator itemAnimator = (this.recyclerView = view.findViewById(Ids.recyclerView)).getItemAnimator();
        // Fails fast with NullPointerException when the recycler view has no item animator; the
        // cast on the next line then requires a SimpleItemAnimator so change animations can be
        // turned off.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        // Listeners are wired first. Then the buttons and seek bar start unfocusable, and requestFocusOnGrid later
        // makes them focusable. setShuffleState skips the color when getContext() is null.
        this.setSeekBarFocusListener();
        this.bindClickListeners();
        this.setButtonsFocusable(false);
        this.setSeekBarFocusable(false);
        this.setShuffleState(DeviceUtils.isShuffleEnabled());
    }

    /**
     * Called on every focus change of the seek bar: it records the focus in focusHeld and swaps
     * the thumb drawable to match.
     */
    private void applyFocusState(View view, boolean hasFocus) {
        this.focusHeld = hasFocus;
        this.updateSeekThumb(hasFocus);
    }

    /**
     * All ten icon buttons report to this fragment's onClick, which routes them by view id.
     */
    private void bindClickListeners() {
        this.optionsButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.shuffleButton.setOnClickListener(this);
        this.repeatButton.setOnClickListener(this);
        this.darkModeButton.setOnClickListener(this);
        this.skipPreviousButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.skipNextButton.setOnClickListener(this);
        this.lyricsButton.setOnClickListener(this);
        this.streamQualityButton.setOnClickListener(this);
    }

    /**
     * Text is written only when both arguments are non-null, and primaryLabel receives artistText
     * while secondaryLabel receives detailText. Visibility follows artistText alone: with
     * artistText "A" and detailText null both labels become VISIBLE (0) but keep their old text;
     * with artistText null both become INVISIBLE (4).
     */
    public void setTitleLabels(String detailText, String artistText) {
        if (this.primaryLabel != null && this.secondaryLabel != null) {
            if (artistText != null && detailText != null) {
                this.primaryLabel.setText(artistText);
                this.secondaryLabel.setText(detailText);
            }

            int visibility = artistText != null ? 0 : 4;
            this.primaryLabel.setVisibility(visibility);
            this.secondaryLabel.setVisibility(visibility);
        }
    }

    protected void setSeekBarFocusable(boolean focusable) {
        this.seekBar.setFocusable(focusable);
        this.seekBar.setFocusableInTouchMode(focusable);
    }

    @Override
    protected boolean shouldAnimateError() {
        return false;
    }

    /**
     * The lambda sends the seek bar's focus changes to applyFocusState rather than to this
     * fragment's onFocusChange.
     */
    public void setSeekBarFocusListener() {
        this.seekBar.setOnFocusChangeListener((view, focus) -> {
            this.applyFocusState(view, focus);
        });
    }

    /**
     * Skipped while the fragment has no context, leaving the current thumb in place; otherwise
     * hasFocus picks the focused or the normal thumb.
     */
    protected void updateSeekThumb(boolean hasFocus) {
        if (this.getContext() != null) {
            Drawable thumb = ContextCompat.getDrawable(this.getContext(), hasFocus ? DrawableIds.seekThumbFocused : DrawableIds.seekThumb);
            this.seekBar.setThumb(thumb);
        }
    }

    /**
     * detailText must not be null, because isEmpty is called on it before any other check; an
     * empty string leaves the previous text in place.
     */
    protected void setDetailText(String detailText) {
        if (!detailText.isEmpty() && this.detailLabel != null) {
            this.detailLabel.setText(detailText);
        }
    }

    /**
     * A null text leaves the label unchanged rather than clearing it.
     */
    public void setTitleText(String text) {
        if (this.titleLabel != null && text != null) {
            this.titleLabel.setText(text);
        }
    }

    /**
     * 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden layout still takes its space.
     */
    protected void setPrimaryLayoutVisible(boolean visible) {
        this.primaryLayout.setVisibility(visible ? 0 : 4);
    }

    /**
     * true selects the showLyrics string and false the hideLyrics one; nothing changes while the
     * fragment has no context.
     */
    protected void setLyricsLabel(boolean showLabel) {
        if (this.getContext() != null && this.lyricsButton != null) {
            this.lyricsButton.setText(this.getString(showLabel ? StringIds.showLyrics : StringIds.hideLyrics));
        }
    }

    protected void setSecondaryLayoutVisible(boolean visible) {
        this.secondaryLayout.setVisibility(visible ? 0 : 4);
    }

    /**
     * The order decides the seek bar's final state. With visible true the empty state becomes
     * VISIBLE, setMoreMenuVisible(false) hides the menu, shows the transport row and briefly makes
     * the seek bar focusable, then the next call makes it unfocusable and the buttons follow. With
     * false the empty state is GONE (8) and the seek bar and buttons end focusable.
     */
    protected void setEmptyStateVisible(boolean visible) {
        this.emptyStateLayout.setVisibility(visible ? 0 : 8);
        this.setMoreMenuVisible(!visible);
        this.setSeekBarFocusable(!visible);
        this.setButtonsFocusable(!visible);
    }

    /**
     * Changes only visibility; focusability of the buttons and seek bar stays as it was, unlike
     * setEmptyStateVisible(false).
     */
    protected void hideEmptyState() {
        this.emptyStateLayout.setVisibility(8);
    }

    /**
     * 8 is View.GONE, so a hidden favorite button gives up its space.
     */
    protected void setFavoriteVisible(boolean visible) {
        this.favoriteButton.setVisibility(visible ? 0 : 8);
    }

    /**
     * Opening the menu makes the seek bar unfocusable and hides the transport row as INVISIBLE,
     * while closing does the reverse; the menu itself uses GONE. The options button is made
     * visible in both cases, so it stays available to toggle the menu again through onClick.
     */
    protected void setMoreMenuVisible(boolean visible) {
        this.setSeekBarFocusable(!visible);
        this.moreMenuLayout.setVisibility(visible ? 0 : 8);
        this.setOptionsVisible(true);
        this.setTransportVisible(!visible);
    }

    protected void setOptionsVisible(boolean visible) {
        this.optionsButton.setVisibility(visible ? 0 : 4);
    }

    /**
     * Does nothing when the button is not in the tree or getContext() is null. The typeface is reapplied
     * before the text is set.
     */
    public void setControlLabel(BasePlayerFragment.ControlButton controlButton, int stringId) {
        BaseIconFontView control = this.findControlButton(controlButton);
        if (control != null && this.getContext() != null) {
            control.setTypeface(FontProvider.getTypeface(this.getContext()));
            control.setText(stringId);
        }
    }

    /**
     * All three use GONE; setShuffleVisible controls the shuffle button alone with the same
     * values.
     */
    protected void setSkipButtonsVisible(boolean visible) {
        this.skipPreviousButton.setVisibility(visible ? 0 : 8);
        this.skipNextButton.setVisibility(visible ? 0 : 8);
        this.shuffleButton.setVisibility(visible ? 0 : 8);
    }

    /**
     * The seek bar is taken out of focus first and made focusable again only when the playlist
     * closes, so it cannot take focus while the playlist is shown. Opening hides the options
     * button and transport row as INVISIBLE and focuses the playlist's last child; an empty
     * playlist gets no focus request. Closing shows them again and moves focus to
     * streamQualityButton, one of the two buttons whose click toggles the playlist.
     */
    protected void setPlaylistVisible(boolean visible) {
        this.setSeekBarFocusable(false);
        this.setOptionsVisible(!visible);
        this.setTransportVisible(!visible);
        this.playlistLayout.setVisibility(visible ? 0 : 4);
        View focusView;
        if (visible) {
            if (this.playlistLayout.getChildCount() > 0 && this.playlistLayout.getChildAt(this.playlistLayout.getChildCount() - 1) != null) {
                // With three children, getChildCount() - 1 picks index 2, the child added last.
                focusView = this.playlistLayout.getChildAt(this.playlistLayout.getChildCount() - 1);
                focusView.requestFocus();
            }
        } else {
            focusView = this.streamQualityButton;
            focusView.requestFocus();
        }

        if (!visible) {
            this.setSeekBarFocusable(true);
        }

    }

    protected void setShowSeekBar(boolean shown) {
        this.seekBarShown = shown;
    }

    protected boolean isSeekBarShown() {
        return this.seekBarShown;
    }

    protected void setBuffering(boolean buffering) {
        this.loadingProgress.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    protected void setSongListVisible(boolean visible) {
        this.tertiaryLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showSeekBar() {
        this.seekBar.setVisibility(View.VISIBLE);
    }

    public void setShuffleVisible(boolean visible) {
        this.shuffleButton.setVisibility(visible ? 0 : 8);
    }

    /**
     * INVISIBLE (4) rather than GONE keeps each button's space in the layout while the playlist or
     * more menu replaces the row.
     */
    protected void setTransportVisible(boolean visible) {
        this.skipPreviousButton.setVisibility(visible ? 0 : 4);
        this.playPauseButton.setVisibility(visible ? 0 : 4);
        this.skipNextButton.setVisibility(visible ? 0 : 4);
        this.streamQualityButton.setVisibility(visible ? 0 : 4);
    }

    /**
     * The long is narrowed to int, so a value outside int range keeps only its low 32 bits;
     * setSeekProgress narrows the same way.
     */
    protected void setSeekMax(long max) {
        this.seekBar.setMax((int) max);
    }

    /**
     * Selecting an index closes the playlist, which through setPlaylistVisible(false) also moves
     * focus to streamQualityButton.
     */
    @Override
    public void setIndex(int position) {
        this.setPlaylistVisible(false);
    }

    protected void setSeekProgress(long progress) {
        this.seekBar.setProgress((int) progress);
    }

    /**
     * Compares with View.VISIBLE directly, so it reports the playlist's own visibility even when a
     * parent hides it, unlike isMoreMenuShown, which uses isShown.
     */
    public boolean isPlaylistShown() {
        return this.playlistLayout.getVisibility() == 0;
    }

    // Restores focus to the last focused control, falling back to the play/pause button.
    @Override
    public View requestFocusOnGrid() {
        // Focusability is restored before requestFocus, because a view that is not focusable
        // ignores the request. When no control has been recorded, playPauseButton is returned
        // without requestFocus being called on it.
        boolean hasFocusedView = this.focusedView != null;
        this.setButtonsFocusable(true);
        this.setSeekBarFocusable(true);
        if (hasFocusedView) {
            this.focusedView.requestFocus();
        }

        return hasFocusedView ? this.focusedView : this.playPauseButton;
    }

    @Override
    public void onDestroy() {
        // Images are released while the views still exist; releaseImages also nulls the image
        // fields, so the image setters that check those fields do nothing afterwards.
        this.releaseImages();
        System.gc();
        super.onDestroy();
    }

    /**
     * The typeface is set again before the color; shuffle true picks the active color state list
     * and false the inactive one, and nothing happens without a context.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    protected void setShuffleState(boolean shuffle) {
        if (this.getContext() != null) {
            this.shuffleButton.setTypeface(FontProvider.getTypeface(this.getContext()));
            this.shuffleButton.setTextColor(shuffle ? this.getResources().getColorStateList(ColorIds.activeColor) : this.getResources().getColorStateList(ColorIds.inactiveColor));
        }
    }

    /**
     * While playing, the play/pause control shows the pause label and both equalizers animate;
     * when stopped it shows the play label and the animation stops.
     */
    protected void setPlaying(boolean isPlaying) {
        this.setControlLabel(BasePlayerFragment.ControlButton.PLAY_PAUSE, isPlaying ? StringIds.pauseLabel : StringIds.playLabel);
        this.setAnimating(isPlaying);
    }

    protected boolean isAutoPlayEnabled() {
        return this.autoPlay;
    }

    public boolean isPrimaryLayoutShown() {
        return this.secondaryLayout.isShown();
    }

    protected boolean isSecondaryLayoutShown() {
        return this.emptyStateLayout.isShown();
    }

    /**
     * Null-safe, and counts only the tertiary layout's own VISIBLE state, not whether its parents
     * are shown.
     */
    public boolean isTertiaryLayoutShown() {
        return this.tertiaryLayout != null && this.tertiaryLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * isShown is true only when the menu and every ancestor are visible and the view is attached
     * to a window.
     */
    protected boolean isMoreMenuShown() {
        return this.moreMenuLayout.isShown();
    }

    public boolean isFocusHeld() {
        return this.focusHeld;
    }

    @Override
    public void onProgress(long position, long duration) {
        // Both values are divided by 1000 with integer division before formatting, so 61500
        // becomes 61 and the remainder is dropped.
        this.elapsedLabel.setText(DeviceUtils2.formatTime(position / 1000L));
        this.durationLabel.setText(DeviceUtils2.formatTime(duration / 1000L));
    }

    /**
     * Skipped without a context or after releaseImages has nulled artworkImage.
     */
    public void loadArtwork(String url) {
        if (this.getContext() != null && this.artworkImage != null) {
            Glide.with(this.getContext()).load(url).placeholder(LayoutIds.rowsLayout).error(LayoutIds.rowsLayout).into(this.artworkImage);
        }

    }

    /**
     * Each image view is recycled through AppUtils and then nulled; backgroundImage is only
     * nulled. loadBackground must not be called after this, as it uses blurredBackground and
     * placeholderImage without a null check.
     */
    public void releaseImages() {
        AppUtils.recycleImage(this.artworkImage);
        AppUtils.recycleImage(this.blurredBackground);
        AppUtils.recycleImage(this.placeholderImage);
        AppUtils.recycleImage(this.thumbnailImage);
        this.artworkImage = null;
        this.blurredBackground = null;
        this.placeholderImage = null;
        this.thumbnailImage = null;
        this.backgroundImage = null;
    }

    public void requestPlayFocus() {
        this.playPauseButton.requestFocus();
    }

    @Override
    public void loadData(boolean active) {
        // The spinner and loadingView follow active, but contentView is made visible in both cases.
        super.loadData(active);
        this.animateLoadingViewIn();
        this.loadingView.setVisibility(active ? View.VISIBLE : View.GONE);
        this.loadingProgress.setVisibility(active ? View.VISIBLE : View.GONE);
        ((FrameLayout) this.contentView).setVisibility(View.VISIBLE);
        this.showContent();
    }

    /**
     * Both streamQualityButton and playlistButton toggle the playlist, and optionsButton toggles
     * the more menu. Any other id, such as a skip or favorite button, is passed unchanged to the
     * presenter's onKeyEvent, so the presenter must recognise these view ids.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.streamQualityButton || id == Ids.playlistButton) {
            this.setSeekBarFocusable(false);
            this.setPlaylistVisible(!this.isPlaylistShown());
        } else if (id == Ids.optionsButton) {
            this.setMoreMenuVisible(!this.isMoreMenuShown());
        } else {
            ((PlaybackActionPresenter) this.getPresenter()).onKeyEvent(id);
        }
    }

    /**
     * Only five controls are remembered; focus on favorite, repeat, shuffle, dark mode or lyrics
     * is ignored, so requestFocusOnGrid never returns to them. Losing focus does not clear the
     * record.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        boolean validId = id == Ids.streamQualityButton || id == Ids.optionsButton || id == Ids.playPauseButton || id == Ids.skipPreviousButton || id == Ids.skipNextButton;
        if (validId && hasFocus) {
            this.setFocusedView2(view);
        }
    }

    public void setArtistText(String artistText) {
        if (artistText != null && this.artistLabel != null) {
            this.artistLabel.setText(artistText);
        }
    }

    /**
     * Clears both the played and the secondary progress and resets currentPosition, keeping the
     * three values in step.
     */
    protected void resetSeekBar() {
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        this.setCurrentPosition(0);
    }

    protected void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * null changes nothing. An empty string clears the subtitle and makes the artwork INVISIBLE;
     * any other text, such as "Live", is shown and makes the artwork VISIBLE.
     */
    protected void setSubtitleText(String label) {
        if (label != null) {
            boolean hasSubtitle = !label.isEmpty();
            if (this.subtitleLabel != null) {
                this.subtitleLabel.setText(label);
            }

            if (this.artworkImage != null) {
                this.artworkImage.setVisibility(hasSubtitle ? 0 : 4);
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views must be bound before loadData, which uses loadingProgress.
        super.onViewCreated(view, savedInstanceState);
        this.bindViews(view);
        this.loadData(true);
    }

    /**
     * Glide runs only with a context, but the fades, text and visibility changes always run, so
     * blurredBackground, songIcon, songSubtitleLabel, primaryEqualizer and placeholderImage must
     * be bound and not released. The alpha is set to 1 after the fade call, and artworkShown
     * decides the final visibility of the background and placeholder.
     */
    public void loadBackground(String thumbnailUrl, String subtitleText) {
        if (this.getContext() != null) {
            Glide.with(this.getContext()).load(thumbnailUrl).error(LayoutIds.rowsLayout).fitCenter().into(this.blurredBackground);
        }
        ViewFader.fadeIn(1000L, this.blurredBackground);
        this.blurredBackground.setAlpha(1.0f);
        ViewFader.fadeIn(1000L, this.songIcon);
        ViewFader.fadeIn(1000L, this.songSubtitleLabel);
        ViewFader.fadeIn(1000L, this.primaryEqualizer);
        this.songSubtitleLabel.setText(subtitleText);
        this.blurredBackground.setVisibility(artworkShown ? View.VISIBLE : View.INVISIBLE);
        this.placeholderImage.setVisibility(artworkShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing without a context or with a null song; each view and song field is checked
     * separately, so a song with no title leaves the previous title in place. The thumbnail loads
     * only when both the high-quality thumbnail and image are non-null, and the device setting
     * picks which of the two is used.
     */
    protected void bindSong(Song song) {
        if (this.getContext() != null && song != null) {
            if (this.songLayout != null) {
                this.songLayout.setBackgroundResource(DrawableIds.songBackground);
            }

            if (this.songTitleLabel != null && song.songTitle != null) {
                this.songTitleLabel.setText(song.songTitle);
            }

            if (this.artistNameLabel != null && song.artistName != null) {
                this.artistNameLabel.setText(song.artistName);
            }

            if (this.secondaryEqualizer != null) {
                this.secondaryEqualizer.setVisibility(View.VISIBLE);
            }

            if (this.thumbnailImage != null && song.getHighQualityThumbnail() != null && song.image != null) {
                Glide.with(this.getContext()).applyDefaultRequestOptions(ImageOptions.placeholderOptions(false)).load(DeviceUtils2.isHighQualityEnabled(this.getContext()) ? song.getHighQualityThumbnail() : song.image).into(this.thumbnailImage);
            }
        }
    }

    /**
     * Focus listeners are attached only while the buttons are focusable, so onFocusChange records
     * focus only after requestFocusOnGrid or setEmptyStateVisible(false) has enabled them.
     */
    protected void setButtonsFocusable(boolean canFocus) {
        this.setFocusable2(this.optionsButton, canFocus);
        this.setFocusable2(this.favoriteButton, canFocus);
        this.setFocusable2(this.repeatButton, canFocus);
        this.setFocusable2(this.darkModeButton, canFocus);
        this.setFocusable2(this.shuffleButton, canFocus);
        this.setFocusable2(this.skipPreviousButton, canFocus);
        this.setFocusable2(this.skipNextButton, canFocus);
        this.setFocusable2(this.lyricsButton, canFocus);
        this.setFocusable2(this.streamQualityButton, canFocus);
        this.setFocusable2(this.playPauseButton, canFocus);
        if (canFocus) {
            this.optionsButton.setOnFocusChangeListener(this);
            this.favoriteButton.setOnFocusChangeListener(this);
            this.repeatButton.setOnFocusChangeListener(this);
            this.darkModeButton.setOnFocusChangeListener(this);
            this.shuffleButton.setOnFocusChangeListener(this);
            this.skipPreviousButton.setOnFocusChangeListener(this);
            this.skipNextButton.setOnFocusChangeListener(this);
            this.lyricsButton.setOnFocusChangeListener(this);
            this.streamQualityButton.setOnFocusChangeListener(this);
            this.playPauseButton.setOnFocusChangeListener(this);
        } else {
            this.optionsButton.setOnFocusChangeListener(null);
            this.favoriteButton.setOnFocusChangeListener(null);
            this.repeatButton.setOnFocusChangeListener(null);
            this.shuffleButton.setOnFocusChangeListener(null);
            this.skipPreviousButton.setOnFocusChangeListener(null);
            this.skipNextButton.setOnFocusChangeListener(null);
            this.lyricsButton.setOnFocusChangeListener(null);
            this.streamQualityButton.setOnFocusChangeListener(null);
            this.playPauseButton.setOnFocusChangeListener(null);
        }
    }

    protected void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    protected int getLayoutId() {
        return Layouts.playerLayout;
    }

    public void setFocusedView2(View focus) {
        this.focusedView = focus;
    }

    public void setAnimating(boolean animating) {
        this.primaryEqualizer.setAnimate(animating);
        this.secondaryEqualizer.setAnimate(animating);
    }

    /**
     * Each constant carries the view id that findControlButton looks up; most reuse the Ids
     * constants, so changing an id there also changes the button that setControlLabel updates.
     */
    public enum ControlButton {
        BACKWARD(111),
        FORWARD(112),
        FAVORITE(Ids.favoriteButton),
        SHUFFLE(Ids.shuffleButton),
        REPEAT(Ids.repeatButton),
        DARK_MODE(Ids.darkModeButton),
        SKIP_TO_PREVIOUS(Ids.skipPreviousButton),
        PLAY_PAUSE(Ids.playPauseButton),
        SKIP_TO_NEXT(Ids.skipNextButton),
        LYRICS(Ids.lyricsButton),
        STREAM_QUALITY(Ids.streamQualityButton);

        private int buttonId;

        ControlButton(int buttonId) {
            this.buttonId = buttonId;
        }

        public int getButtonId() {
            return this.buttonId;
        }
    }
}
