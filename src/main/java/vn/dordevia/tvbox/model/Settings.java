/*
 * Enumerates six settings, each with a preference key equal to its constant's name and an active
 * flag that starts true.
 */
package vn.dordevia.tvbox.model;

public enum Settings {
    LOGIN("LOGIN"), HIGH_QUALITY("HIGH_QUALITY"), AUTOPLAY("AUTOPLAY"), BACKGROUND("BACKGROUND"),
    LANGUAGE("LANGUAGE"), INFO("INFO");

    private final String prefKey;

    /**
     * This flag is mutable state on a shared enum constant, so setActive changes it for every user
     * of that constant in the process.
     */
    private boolean isActive;

    Settings(String key) {
        this.prefKey = key;
        isActive = true;
    }

    public final String getPrefKey() {
        return prefKey;
    }

    public final boolean isActive() {
        return isActive;
    }

    public final void setActive(boolean active) {
        isActive = active;
    }
}
