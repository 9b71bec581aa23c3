package event;

import vn.dordevia.noleanback.media.model.Playlist;

/** Play a playlist from a song (position -1: the player's own choice). */
public class PlayPlaylistEvent {

    private final Playlist playlist;
    private final int position;

    public PlayPlaylistEvent(Playlist playlist) {
        this(playlist, -1);
    }

    public PlayPlaylistEvent(Playlist playlist, int position) {
        this.playlist = playlist;
        this.position = position;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getPosition() {
        return position;
    }
}
