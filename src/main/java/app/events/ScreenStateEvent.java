package app.events;

/** The screen went off (screenOff) or on. */
public class ScreenStateEvent {

    public final boolean screenOff;

    public ScreenStateEvent(boolean screenOff) {
        this.screenOff = screenOff;
    }
}
