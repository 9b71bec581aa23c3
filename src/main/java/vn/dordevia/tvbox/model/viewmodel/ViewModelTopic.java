/*
 * Shares the selected topic through a LiveData that exists only after the first select call.
 */
package vn.dordevia.tvbox.model.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import vn.dordevia.tvbox.model.Topic;

public class ViewModelTopic extends ViewModel {
    private MutableLiveData<Topic> mldData;

    public void select(Topic item) {
        if (mldData == null) {
            mldData = new MutableLiveData<>();
        }
        mldData.setValue(item);
    }

    /**
     * Returns null until select has run, so observe it only after that.
     */
    public LiveData<Topic> getSelected() {
        return mldData;
    }
}
