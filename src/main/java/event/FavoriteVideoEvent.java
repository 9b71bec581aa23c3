package event;

/** Add a video to the user's favourites. */
public class FavoriteVideoEvent {

    public final String videoKey;

    public FavoriteVideoEvent(String videoKey) {
        this.videoKey = videoKey;
    }
}
