/*
 * Shares the selected rank entry and the selected zone with observers through two LiveData
 * holders. Each holder is created lazily on its first set call.
 */
package vn.dordevia.tvbox.model.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.RankTypes;

import vn.dordevia.tvbox.model.Rank;

public class ViewModelRank extends ViewModel {
    private MutableLiveData<Rank.RankDetail> mldData;
    private MutableLiveData<RankTypes.RankSelection> mldPos;

    public void select(Rank.RankDetail item) {
        if (mldData == null) {
            mldData = new MutableLiveData<>();
        }
        // setValue must be called on the main thread.
        mldData.setValue(item);
    }

    public void selectZone(RankTypes.RankSelection pos) {
        if (mldPos == null) {
            mldPos = new MutableLiveData<>();
        }
        mldPos.setValue(pos);
    }

    /**
     * Returns null until select has run once, and getSelectedZone does the same until selectZone
     * has run.
     */
    public LiveData<Rank.RankDetail> getSelected() {
        return mldData;
    }

    public LiveData<RankTypes.RankSelection> getSelectedZone() {
        return mldPos;
    }
}
