/*
 * Loads rank tables and sorts their detail entries into six fixed slots indexed by RankPosition
 * ordinal, which getDetails exposes. setBuffering calls loadRanks, which shows loading, fetches
 * the ranks and observes them on the main thread. On a non-empty result it stores the ranks,
 * rebuilds the details, and then hands the ranks to the view. Clicking a detail posts a
 * ShowRankDetailEvent.
 */
package app.home;

import event.ShowRankDetailEvent;

import app.api.MediaApi;
import app.api.RankTypes;
import app.player.BasePresenter;
import app.rank.RankPosition;

import java.util.ArrayList;
import java.util.List;

import ui.contract.RankView;

import org.greenrobot.eventbus.EventBus;

import vn.dordevia.tvbox.model.Rank;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class RankPresenter extends BasePresenter<List<Rank>, RankView> {

    /**
     * Empty until the first non-empty load, then six entries. Slots with no matching rank item
     * hold a blank RankDetail.
     */
    private List<Rank.RankDetail> details = new ArrayList<>();
    private List<Rank> ranks;

    /**
     * A null or empty result leaves the earlier ranks and details in place and calls neither
     * setData nor showContent.
     */
    private void onRanksLoaded(RankView view, List value) throws Throwable {
        if (value != null && value.size() > 0) {
            this.ranks = value;

            buildRankDetails();

            view.setData(value);
            view.showContent();
        }
    }

    private static void onRanksError(RankView view, boolean loadNew, Throwable throwable) throws Throwable {
        view.showError(throwable, loadNew);
    }

    private static void onRanksComplete() throws Throwable {
    }

    private void loadRanks(boolean loadNew, RankView view) {
        clearSubscriptions();
        view.showLoading(loadNew);
        // Only observeOn is applied, so the request runs on the thread MediaApi uses while the
        // callbacks run on the main thread.
        addSubscription(MediaApi.getRanks().observeOn(AndroidSchedulers.mainThread()).subscribe(
                value -> onRanksLoaded(view, value),
                throwable -> onRanksError(view, loadNew, (Throwable) throwable),
                () -> onRanksComplete()));
    }

    private static void postRankDetail(Rank.RankDetail rankDetail, RankTypes.RankSelection selection, RankView rankView) {
        EventBus.getDefault().post(new ShowRankDetailEvent(rankDetail, selection));
    }

    /**
     * Returns the live list. buildRankDetails refills this same list in place, so a held reference
     * sees later rebuilds.
     */
    public List<Rank.RankDetail> getDetails() {
        return details;
    }

    /**
     * Six blank entries are added first so that set() by ordinal has a slot to replace. Each
     * rank's name is matched against a Vietnamese and an English label per region, and the item
     * type SONG or VIDEO picks the row. For example, an item of type VIDEO in the rank named
     * "US-UK" gets pos USUK_VIDEO and is stored at that ordinal. Unmatched names or types leave
     * the blank entry, and a later match for the same slot overwrites an earlier one.
     */
    private void buildRankDetails() {
        details.clear();
        int index = 0;
        while (index < 6) {
            details.add(index, new Rank.RankDetail());
            index++;
        }

        for (int pos = 0; pos < (ranks.size()); pos++) {
            for (int i = 0; i < ranks.get(pos).items.size(); i++) {
                Rank.RankDetail detail = ranks.get(pos).items.get(i);
                // Switching on a null type or a null name throws NullPointerException, so every
                // item needs a type and every rank a name.
                switch (detail.type) {
                    case SONG:
                        switch (ranks.get(pos).name) {
                            case "Việt Nam":
                            case "Vietnam":
                                detail.pos = RankPosition.VN_SONG;
                                details.set(RankPosition.VN_SONG.ordinal(), detail);
                                break;
                            case "K-POP":
                            case "Hàn Quốc":
                                detail.pos = RankPosition.KPOP_SONG;
                                details.set(RankPosition.KPOP_SONG.ordinal(), detail);
                                break;
                            case "Âu Mỹ":
                            case "US-UK":
                                detail.pos = RankPosition.USUK_SONG;
                                details.set(RankPosition.USUK_SONG.ordinal(), detail);
                                break;
                        }
                        break;
                    case VIDEO:
                        switch (ranks.get(pos).name) {
                            case "Việt Nam":
                            case "Vietnam":
                                detail.pos = RankPosition.VN_VIDEO;
                                details.set(RankPosition.VN_VIDEO.ordinal(), detail);
                                break;
                            case "Hàn Quốc":
                            case "K-POP":
                                detail.pos = RankPosition.KPOP_VIDEO;
                                details.set(RankPosition.KPOP_VIDEO.ordinal(), detail);
                                break;
                            case "US-UK":
                            case "Âu Mỹ":
                                detail.pos = RankPosition.USUK_VIDEO;
                                details.set(RankPosition.USUK_VIDEO.ordinal(), detail);
                                break;
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void setBuffering(boolean loadNew) {
        // loadNew is passed through to showLoading and showError.
        ifViewAttached(view -> loadRanks(loadNew, view));
    }

    @Override
    public void refreshView() {
    }

    public void onDetailClicked(Rank.RankDetail rankDetail, RankTypes.RankSelection selection) {
        ifViewAttached(rankView -> postRankDetail(rankDetail, selection, rankView));
    }
}
