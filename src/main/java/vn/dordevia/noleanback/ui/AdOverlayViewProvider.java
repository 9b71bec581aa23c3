package vn.dordevia.noleanback.ui;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.AdViewProvider;

/** Gives the ads loader no overlay view: the ads it shows need none. */
public class AdOverlayViewProvider implements AdViewProvider {
    @Override
    public ViewGroup getAdViewGroup() {
        return null;
    }
}
