package app.mvp.fragment;

/**
 * Implemented by fragments so the host can offer them the back press before handling it itself.
 */
public interface BackPressHandler {
    /**
     * @return true if the back press was consumed here or an animation is still running.
     */
    public boolean handleBackPress();
}
