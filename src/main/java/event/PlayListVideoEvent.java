package event;

import java.util.List;

import vn.dordevia.noleanback.media.model.Video;

/** Play a video with the list it belongs to (key: the list's key or title). */
public class PlayListVideoEvent {

    public final Video video;
    public final String key;
    public final List<Video> queue;

    public PlayListVideoEvent(Video video, String key, List<Video> queue) {
        this.video = video;
        this.key = key;
        this.queue = queue;
    }
}
