package common;

import vn.dordevia.tv.R;

/**
 * Window transition animations of the voice recognition screen.
 */
public final class AnimationResources {
    public static final int open_enter = R.anim.open_enter;
    public static final int stay = R.anim.stay;
    public static final int close_exit = R.anim.close_exit;
}
