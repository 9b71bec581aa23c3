/*
 * A message holding one video in a final field, set once.
 */
package event;

import vn.dordevia.noleanback.media.model.Video;

/** Play one video. */
public class PlayVideoEvent {

    public final Video video;

    public PlayVideoEvent(Video video) {
        this.video = video;
    }
}
