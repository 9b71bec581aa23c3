// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp-lce): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp.lce;

import android.view.View;

/** Switches between the loading, content and error views, fading in the one that appears. */
public final class LceAnimator {

    private static final long FADE_MS = 200;

    private LceAnimator() {
    }

    public static void showLoading(View loadingView, View contentView, View errorView) {
        hide(contentView);
        hide(errorView);
        show(loadingView, false);
    }

    public static void showErrorView(View loadingView, View contentView, View errorView) {
        hide(loadingView);
        hide(contentView);
        show(errorView, true);
    }

    public static void showContent(View loadingView, View contentView, View errorView) {
        hide(loadingView);
        hide(errorView);
        show(contentView, true);
    }

    private static void hide(View view) {
        if (view != null) {
            view.animate().cancel();
            view.setVisibility(View.GONE);
        }
    }

    private static void show(View view, boolean fade) {
        if (view == null || view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        if (fade) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(FADE_MS).start();
        } else {
            view.setAlpha(1f);
        }
    }
}
