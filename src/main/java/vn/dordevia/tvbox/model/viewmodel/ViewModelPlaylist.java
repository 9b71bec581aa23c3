/*
 * Shares a selected playlist and a selected position with observers through two LiveData holders.
 * Each holder is created lazily by its own select method, so the two can be set independently.
 */
package vn.dordevia.tvbox.model.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import vn.dordevia.noleanback.media.model.Playlist;

public class ViewModelPlaylist extends ViewModel {
    private MutableLiveData<Playlist> mldData;
    private MutableLiveData<Integer> mldPos;

    public void selectPlaylist(Playlist item) {
        if (mldData == null) {
            mldData = new MutableLiveData<>();
        }
        // setValue must run on the main thread, and it notifies the active observers.
        mldData.setValue(item);
    }

    public void selectPos(Integer pos) {
        if (mldPos == null) {
            mldPos = new MutableLiveData<>();
        }
        mldPos.setValue(pos);
    }

    /**
     * Returns null until selectPlaylist has run once, and getSelectedPos does the same until
     * selectPos has run.
     */
    public LiveData<Playlist> getSelectedPlaylist() {
        return mldData;
    }

    public LiveData<Integer> getSelectedPos() {
        return mldPos;
    }
}
