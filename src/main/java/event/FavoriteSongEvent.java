package event;

/** Add a song to the user's favourites. */
public class FavoriteSongEvent {

    public final String songKey;

    public FavoriteSongEvent(String songKey) {
        this.songKey = songKey;
    }
}
