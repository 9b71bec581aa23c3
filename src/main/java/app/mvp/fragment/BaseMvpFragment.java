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

/**
 * Base fragment that tracks transition animations for back handling and shows the error and retry
 * views.
 */
public abstract class BaseMvpFragment<CV extends View, M, V extends BaseView<M>, P extends BasePresenter<M, V>>
        extends x8.c_2<CV, M, V, P>
        implements BackPressHandler, BaseView<M> {

    protected Button       retryButton;
    public    boolean      animateExit  = true;
    protected boolean      isAnimating  = false;
    private   ViewGroup    contentContainer;

    /**
     * Retry runs s4; the listener is attached in u3.
     */
    private void onRetryClicked(View v) {
        s4();
    }

    @Override
    public boolean handleBackPress() {
        // On a NavigationActivity host without nav focus, the first back press only restores focus
        // and is consumed.
        if (S1() instanceof NavigationActivity) {
            if (!((NavigationActivity) S1()).hasNavFocus()) {
                ((NavigationActivity) S1()).restoreLastFocus();
                return true;
            }
        }

        // Otherwise the press is consumed only while isAnimating is set.
        return isAnimating;
    }
    protected void onExitAnimationEnd() {
    }

    protected boolean shouldAnimateError() {
        return true;
    }

    protected boolean shouldAnimateExit() {
        return animateExit;
    }

    public void setChildVisibility(boolean enabled) {
        if (S1() != null && S1() instanceof NavigationActivity) {
            ((NavigationActivity) S1()).setContentVisible(enabled);
        }
    }

    @Override
    public void setLoading(boolean pending) {
        z1(pending);
        q1().setBuffering(pending);
    }

    @Override
    public void refreshData() {
        q1().refreshView();

        // Data already in the adapter is bound again and loading stops through F1, so
        // setLoading(false) is skipped.
        M data = null;
        if (m0() != null) {
            if (m0() instanceof ClassBackedAdapter) {
                data = ((ClassBackedAdapter<M>) m0()).j();
            }
            if (data != null) {
                p0(data);
                F1();
                return;
            }
        }

        // Reached when m0() is null, is not a ClassBackedAdapter, or holds no data.
        setLoading(false);
    }

    @Override
    public final Animation W2(int transit,
                              final boolean enter,
                              int nextAnim) {

        // isAnimating is cleared only after enter transitions, so once an exit animation starts,
        // back presses stay consumed.
        Animation anim;
        if (nextAnim != 0) {
            // With exit animation turned off, exits return null and leave isAnimating unchanged.
            if (enter || shouldAnimateExit()) {
                anim = AnimationUtils.loadAnimation(S1(), nextAnim);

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
                        // Despite the hook's name, onExitAnimationEnd runs here only for enter
                        // transitions.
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
            // With no animation resource, an entering fragment clears the flag at once.
            if (enter) {
                isAnimating = false;
                onExitAnimationEnd();
            }
            return null;
        }
    }

    @Override
    public View Z2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    @Override
    protected void l4() {
        // Without animation, t0 and contentContainer are hidden and u0 is shown.
        if (shouldAnimateError()) {
            v8.a_2.a(t0, u0, contentContainer);
        } else {
            t0.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            u0.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void m4() {
        Log.d("LIFE_CYCLE", BaseMvpFragment.class.getSimpleName() + " animateErrorViewIn()");
        v8.a_2.b(t0, u0, contentContainer);
        // retryButton is set in u3, so this must run after the view is created.
        retryButton.requestFocus();
    }

    @Override
    public M n() {
        // m0() must be a ClassBackedAdapter, or this cast throws ClassCastException.
        return ((ClassBackedAdapter<M>)m0()).j();
    }


    @Override
    protected void n4() {
        v8.a_2.c(t0, u0, contentContainer);
    }

    @Override
    public void p0(M data) {
        ((ClassBackedAdapter<M>)m0()).k(data);
    }

    @Override
    protected String r4(Throwable e, boolean pullToRefresh) {
        // The throwable and pullToRefresh are ignored; the message is always the same and empty
        // when S1() is null.
        final String errorMessage;
        errorMessage = getStringSafe(StringIds.errorMessage);
        return errorMessage;
    }

    @Override
    public void u3(View v, Bundle savedInstanceState) {
        // super runs first. The layout must contain both ids, or setting the listener throws
        // NullPointerException.
        super.u3(v, savedInstanceState);
        contentContainer = (ViewGroup) v.findViewById(Ids.contentContainer);
        retryButton = (Button) v.findViewById(Ids.retryButton);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    /**
     * Returns an empty string instead of throwing when S1() is null.
     */
    public String getStringSafe(int msgError) {
        String result = "";
        if (S1() != null) {
            result = S1().getString(msgError);
        }
        return result;
    }
}
