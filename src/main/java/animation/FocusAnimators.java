/*
 * Holds one shared AnimatorSet that scales a view to 1.1 times its size on both axes over 150 ms.
 * Its animators are built with a null target, so a target must be set before the set runs.
 */
package animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

/** The focus animation of list items: the item grows a little. */
public class FocusAnimators {

    private static FocusAnimators instance;

    public final AnimatorSet animator;

    private FocusAnimators() {
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(null, "scaleX", 1.1f),
                ObjectAnimator.ofFloat(null, "scaleY", 1.1f));
        animator.setDuration(150L);
    }

    public static FocusAnimators getInstance() {
        if (instance == null) instance = new FocusAnimators();
        return instance;
    }
}
