/*
 * Maps key codes to player control buttons and hands each chosen button to the subclass through
 * onPlaybackAction. Shuffle and repeat are toggled on the view first, and a forward seek that
 * would pass the end is dropped.
 */
package app.player;

import java.util.concurrent.atomic.AtomicInteger;

import app.browse.BasePlayerFragment;
import app.browse.Ids;

import app.views.PlayerView;

public abstract class PlaybackActionPresenter<M, V extends PlayerView<M>> extends BasePresenter<M, V> {

    // Position after a 15 second forward seek, or 0 when the current time is negative.
    private int getSeekLimit() {
        AtomicInteger limit = new AtomicInteger();
        // The lambda can only write through a holder; with no view attached the value stays 0, so
        // the limit is 15000.
        ifViewAttached(view -> limit.set(view.getCurrentTime()));

        if (limit.get() < 0)
            return 0;

        return limit.get() + 15000;
    }

    public final void onKeyEvent(int keyCode) {
        ifViewAttached((v) -> {
            int duration = v.getDuration();
            BasePlayerFragment.ControlButton action;

            if (keyCode == 111) {
                action = BasePlayerFragment.ControlButton.BACKWARD;

            } else if (keyCode == 112) {
                // Example: at 100000 of a 110000 duration the limit is 115000, so the key is
                // ignored and no action is sent.
                if (getSeekLimit() > duration)
                    return;

                action = BasePlayerFragment.ControlButton.FORWARD;

            } else if (keyCode == Ids.shuffleButton) {
                v.toggleShuffle();
                action = BasePlayerFragment.ControlButton.SHUFFLE;

            } else if (keyCode == Ids.repeatButton) {
                v.toggleRepeat();
                action = BasePlayerFragment.ControlButton.REPEAT;

            } else if (keyCode == Ids.darkModeButton) {
                action = BasePlayerFragment.ControlButton.DARK_MODE;

            } else if (keyCode == Ids.favoriteButton) {
                action = BasePlayerFragment.ControlButton.FAVORITE;

            } else if (keyCode == Ids.skipPreviousButton) {
                action = BasePlayerFragment.ControlButton.SKIP_TO_PREVIOUS;

            } else if (keyCode == Ids.playButton) {
                action = BasePlayerFragment.ControlButton.PLAY_PAUSE;

            } else if (keyCode == Ids.skipNextButton) {
                action = BasePlayerFragment.ControlButton.SKIP_TO_NEXT;

            } else {
                // Any other key code sends no action.
                return;
            }

            // Runs inside the view callback, so nothing is dispatched when no view is attached.
            onPlaybackAction(action);
        });
    }

    protected abstract void onPlaybackAction(BasePlayerFragment.ControlButton action);

    public void selectItem(int pos) {
        ifViewAttached(view -> view.setIndex(pos));
    }
}
