/*
 * Carries the song to play; the final field keeps the song the event was built with.
 */
package event;

import vn.dordevia.noleanback.media.model.Song;

/** Play one song. */
public class PlaySongEvent {

    public final Song song;

    public PlaySongEvent(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
