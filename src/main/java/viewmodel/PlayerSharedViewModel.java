/*
 * Holds four LiveData values for the player screen. The setters push with setValue, and the
 * getters hand out the same MutableLiveData objects, so observers see each change and can also
 * write to them.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import vn.dordevia.noleanback.media.model.Video;

/** What VideoPlayerActivity hands its player fragment: the video, the one before it and the related list. */
public class PlayerSharedViewModel extends ViewModel {
    private final MutableLiveData<Video> initialVideo = new MutableLiveData<>();
    private final MutableLiveData<Video> currentVideo = new MutableLiveData<>();
    private final MutableLiveData<String> sourceTitle = new MutableLiveData<>();
    private final MutableLiveData<List<Video>> relatedVideos = new MutableLiveData<>();

    /**
     * Writes initialVideo, which getInitialVideo returns.
     */
    public void setPreviousVideo(Video video) {
        initialVideo.setValue(video);
    }

    /**
     * setValue works only on the main thread, so all four setters are meant for main-thread
     * callers.
     */
    public void setVideo(Video video) {
        currentVideo.setValue(video);
    }

    public void setTitle(String title) {
        sourceTitle.setValue(title);
    }

    public void setRelatedVideos(List<Video> videos) {
        relatedVideos.setValue(videos);
    }

    public MutableLiveData<Video> getInitialVideo() {
        return initialVideo;
    }

    public MutableLiveData<Video> getCurrentVideo() {
        return currentVideo;
    }

    public MutableLiveData<String> getSourceTitle() {
        return sourceTitle;
    }

    public MutableLiveData<List<Video>> getRelatedVideos() {
        return relatedVideos;
    }
}
