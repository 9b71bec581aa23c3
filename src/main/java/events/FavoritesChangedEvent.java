package events;

/** The user's favourites changed (refresh: reload the favourites page). */
public class FavoritesChangedEvent {

    public final boolean refresh;

    public FavoritesChangedEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
