/*
 * Base fragment for load/content/error screens built on Mosby's MvpLceViewStateFragment. It
 * inflates the subclass layout, finds the content container and retry button once the view exists,
 * and sends loading, content and error transitions through LceAnimator. Loaded data lives in the
 * view state, which is cast to ClassBackedAdapter. onNewViewStateInstance either binds data
 * already held there or starts a load through loadData, which also passes the buffering flag to
 * the presenter. Fragment transition animations set isAnimating, and handleBackPress returns it so
 * back presses are swallowed while the flag is set.
 */
package app.mvp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import app.browse.Ids;
import app.browse.NavigationActivity;
import app.browse.StringIds;
import app.mvp.view.BaseView;
import app.mvp.view.ClassBackedAdapter;
import app.player.BasePresenter;
import com.hannesdorfmann.mosby3.mvp.lce.LceAnimator;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.MvpLceViewStateFragment;

/**
 * CV is the content view type, M the loaded model, V the view interface and P a presenter over M
 * and V. Subclasses must supply getLayoutId.
 */
public abstract class BaseMvpFragment<CV extends View, M, V extends BaseView<M>, P extends BasePresenter<M, V>>
        extends MvpLceViewStateFragment<CV, M, V, P>
        implements BackPressHandler, BaseView<M> {

    /**
     * Null until onViewCreated runs.
     */
    protected Button       retryButton;
    /**
     * Read by shouldAnimateExit; false makes exit transitions run without animation.
     */
    public    boolean      animateExit  = true;
    /**
     * Set true when a transition animation starts. It is cleared only when an enter animation
     * ends, or on an enter transition that has no animation resource.
     */
    protected boolean      isAnimating  = false;
    /**
     * Passed as the third view to every LceAnimator call, and hidden with loadingView when content
     * is shown without animation.
     */
    private   ViewGroup    contentContainer;

    /**
     * Retry runs onErrorViewClicked; the listener is attached in onViewCreated.
     */
    private void onRetryClicked(View v) {
        onErrorViewClicked();
    }

    /**
     * When the host is a NavigationActivity whose navigation lacks focus, focus is restored there
     * and the press is consumed. Otherwise the press is consumed only while isAnimating is true.
     */
    @Override
    public boolean handleBackPress() {
        if (getActivity() instanceof NavigationActivity) {
            if (!((NavigationActivity) getActivity()).hasNavFocus()) {
                ((NavigationActivity) getActivity()).restoreLastFocus();
                return true;
            }
        }

        return isAnimating;
    }
    /**
     * Hook for subclasses, empty by default. Despite its name, it runs when an enter animation
     * ends or when an enter transition has no animation.
     */
    protected void onExitAnimationEnd() {
    }

    /**
     * Read only by animateContentViewIn; returning false switches content display to plain
     * visibility changes.
     */
    protected boolean shouldAnimateError() {
        return true;
    }

    protected boolean shouldAnimateExit() {
        return animateExit;
    }

    /**
     * Does nothing when detached or when the host is not a NavigationActivity.
     */
    public void setChildVisibility(boolean enabled) {
        if (getActivity() != null && getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).setContentVisible(enabled);
        }
    }

    /**
     * pending is passed both to showLoading as its pull-to-refresh flag and to the presenter as
     * its buffering state.
     */
    @Override
    public void loadData(boolean pending) {
        showLoading(pending);
        getPresenter().setBuffering(pending);
    }

    @Override
    public void onNewViewStateInstance() {
        // Runs before the cached-data check, so the presenter refreshes even when no load follows.
        getPresenter().refreshView();

        // Data already in the adapter is bound again and loading stops through showContent, so
        // loadData(false) is skipped.
        M data = null;
        if (getViewState() != null) {
            if (getViewState() instanceof ClassBackedAdapter) {
                data = ((ClassBackedAdapter<M, V>) getViewState()).getLoadedData();
            }
            if (data != null) {
                setData(data);
                showContent();
                return;
            }
        }

        // Reached when getViewState() is null, is not a ClassBackedAdapter, or holds no data.
        loadData(false);
    }

    /**
     * Final, so all transitions share this isAnimating bookkeeping. With nextAnim 0, nothing
     * animates; an enter transition also clears the flag and calls the hook at once. An exit with
     * shouldAnimateExit false returns null. Otherwise the animation is loaded with a listener:
     * entering sets isAnimating true at start and false at end, while exiting sets it true and
     * this listener never resets it.
     */
    @Override
    public final Animation onCreateAnimation(int transit,
                              final boolean enter,
                              int nextAnim) {

        Animation anim;
        if (nextAnim != 0) {
            if (enter || shouldAnimateExit()) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (enter) {
                            isAnimating = false;
                            onExitAnimationEnd();
                        }
                    }
                });
                return anim;
            } else {
                return null;
            }
        } else {
            if (enter) {
                isAnimating = false;
                onExitAnimationEnd();
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    @Override
    protected void animateContentViewIn() {
        // Without animation, loadingView and contentContainer are hidden and contentView is shown.
        if (shouldAnimateError()) {
            // Example: with shouldAnimateError false, the else branch hides loadingView and
            // contentContainer directly and shows contentView with no transition.
            LceAnimator.showContent(loadingView, contentView, contentContainer);
        } else {
            loadingView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void animateErrorViewIn() {
        Log.d("LIFE_CYCLE", BaseMvpFragment.class.getSimpleName() + " animateErrorViewIn()");
        // Unlike content display, the error transition always animates, whatever
        // shouldAnimateError returns.
        LceAnimator.showErrorView(loadingView, contentView, contentContainer);
        // retryButton is set in onViewCreated, so this must run after the view is created.
        retryButton.requestFocus();
    }

    @Override
    public M getData() {
        // getViewState() must be a ClassBackedAdapter, or this cast throws ClassCastException.
        return ((ClassBackedAdapter<M, V>)getViewState()).getLoadedData();
    }


    @Override
    protected void animateLoadingViewIn() {
        LceAnimator.showLoading(loadingView, contentView, contentContainer);
    }

    /**
     * Writes to the same adapter getData reads, so data set here is what onNewViewStateInstance
     * finds when the view state is created again.
     */
    @Override
    public void setData(M data) {
        ((ClassBackedAdapter<M, V>)getViewState()).setLoadedData(data);
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        // The throwable and pullToRefresh are ignored; the message is always the same and empty
        // when getActivity() is null.
        final String errorMessage;
        errorMessage = getStringSafe(StringIds.errorMessage);
        return errorMessage;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // super runs first so Mosby's own view lookups finish before the fields here are filled.
        super.onViewCreated(v, savedInstanceState);
        contentContainer = (ViewGroup) v.findViewById(Ids.contentContainer);
        // The layout from getLayoutId must contain both ids; a missing retry button throws
        // NullPointerException on the next line.
        retryButton = (Button) v.findViewById(Ids.retryButton);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    /**
     * Returns an empty string instead of throwing when getActivity() is null.
     */
    public String getStringSafe(int msgError) {
        String result = "";
        if (getActivity() != null) {
            result = getActivity().getString(msgError);
        }
        return result;
    }
}
