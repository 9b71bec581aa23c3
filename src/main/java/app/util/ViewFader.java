/*
 * Fades a view in with the platform fade_in animation over the given duration. fillAfter keeps the
 * end state, and the view is made visible if it is not shown. A null view or context does nothing.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewFader {
    public static void fadeIn(long duration, View view) {
        if (view != null && view.getContext() != null) {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                    android.R.anim.fade_in);
            if (anim != null) {
                anim.setDuration(duration);
                anim.setFillAfter(true);
                view.startAnimation(anim);
            }
            // isShown is also false when an ancestor is hidden; the view's own visibility is set
            // anyway.
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
