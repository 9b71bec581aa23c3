package animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

/** The animation of a list item losing focus: back to its own size. */
public class FocusOutAnimators {

    private static FocusOutAnimators instance;

    public final AnimatorSet animator;

    private FocusOutAnimators() {
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(null, "scaleX", 1f),
                ObjectAnimator.ofFloat(null, "scaleY", 1f));
        animator.setDuration(150L);
    }

    public static FocusOutAnimators getInstance() {
        if (instance == null) instance = new FocusOutAnimators();
        return instance;
    }
}
