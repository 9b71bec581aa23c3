/*
 * A RelativeLayout that lets an installed interceptor replace the view chosen by normal focus
 * search. The interceptor receives the focused view, the default result, the result's parent when
 * the result is not a ViewGroup, and the direction. A non-null return replaces the result. The
 * interceptor is cleared on detach, so it must be set again after reattach.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NavigationTrackingRelativeLayout extends RelativeLayout {

    private FocusSearchInterceptor focusSearchInterceptor;

    public NavigationTrackingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        final View result = super.focusSearch(focused, direction);

        // Without an interceptor, or when either view is null, the default result is returned
        // unchanged.
        if (focusSearchInterceptor != null && focused != null && result != null) {
            ViewGroup root = null;
            // root stays null when the result is itself a ViewGroup.
            if (!(result instanceof ViewGroup)) {
                root = (ViewGroup) result.getParent();
            }

            View interceptorResult = focusSearchInterceptor.interceptFocusSearch(
                    focused, result, root, direction
            );

            if (interceptorResult != null) {
                return interceptorResult;
            }
        }

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the interceptor so the detached layout no longer calls into it.
        focusSearchInterceptor = null;

        super.onDetachedFromWindow();
    }

    public void setFocusSearchInterceptor(FocusSearchInterceptor focusSearchInterceptor) {
        this.focusSearchInterceptor = focusSearchInterceptor;
    }

    public interface FocusSearchInterceptor {
        View interceptFocusSearch(View focused, View result, ViewGroup root, int direction);
    }

}
