/*
 * Collects property animations of one or more views into a single AnimatorSet that plays them
 * together. Each alpha or translationY call creates an ObjectAnimator for the current target with
 * the current start delay. So target and startDelay must come before the calls they should affect,
 * while duration and listener go straight to the set. Nothing runs until start hands the collected
 * animators to the set.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one AnimatorSet over several views: target() picks the view the next property
 * animations move, startDelay() delays the animations added after it, duration() and
 * listener() apply to the whole set.
 */
public class ViewAnimationBuilder {

    private final List<Animator> animators = new ArrayList<>();
    private final AnimatorSet set = new AnimatorSet();
    private View target;
    /**
     * Read only when an animator is added, so changing it later leaves earlier animators as they
     * were.
     */
    private long startDelay;

    public static ViewAnimationBuilder animate(View view) {
        return new ViewAnimationBuilder().target(view);
    }

    public ViewAnimationBuilder target(View view) {
        target = view;
        return this;
    }

    public ViewAnimationBuilder alpha(float value) {
        return add("alpha", value);
    }

    public ViewAnimationBuilder translationY(float value) {
        return add("translationY", value);
    }

    public ViewAnimationBuilder duration(long duration) {
        set.setDuration(duration);
        return this;
    }

    public ViewAnimationBuilder startDelay(long delay) {
        startDelay = delay;
        return this;
    }

    public ViewAnimationBuilder listener(Animator.AnimatorListener listener) {
        set.addListener(listener);
        return this;
    }

    public void start() {
        set.playTogether(animators);
        set.start();
    }

    private ViewAnimationBuilder add(String property, float value) {
        // With one value, the animator runs from the view's current property value to this one.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, value);
        animator.setStartDelay(startDelay);
        animators.add(animator);
        return this;
    }
}
