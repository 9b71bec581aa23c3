package presenters;

import app.api.MediaApi;
import app.player.BasePresenter;
import ui.contract.HomeView;
import vn.dordevia.tvbox.model.HomeEnt;

/**
 * Home presenter: loads the home feed (showcase and the home rows) into the view.
 */
public class LayoutResources extends BasePresenter<HomeEnt, HomeView> {

    private void onHomeLoaded(HomeView view, HomeEnt value) throws Throwable {
        // A null feed leaves the view as it is.
        if (value != null) {
            view.setData(value);
            view.showContent();
        }
    }

    private static void onHomeError(HomeView view, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        view.showError(throwable, false);
    }

    private static void onHomeComplete() throws Throwable {
    }

    private void loadHome(HomeView view) {
        // A newer request replaces one still in flight.
        clearSubscriptions();
        addSubscription(MediaApi.getHomeContent().subscribe(
                value -> onHomeLoaded(view, value),
                throwable -> onHomeError(view, (Throwable) throwable),
                () -> onHomeComplete()));
    }

    public void loadData() {
        ifViewAttached(this::loadHome);
    }

    @Override
    public void setBuffering(boolean loadNew) {
        ifViewAttached(this::loadHome);
    }

    @Override
    public void refreshView() {
    }
}
