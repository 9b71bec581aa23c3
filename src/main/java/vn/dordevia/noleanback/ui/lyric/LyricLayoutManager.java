/*
 * A vertical LinearLayoutManager whose smooth scrolls bring the target row to the centre through
 * CenterSmoothScroller. The scroll speed is a fixed, slow rate per pixel, so moving between lyric
 * lines glides rather than jumps.
 */
package vn.dordevia.noleanback.ui.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.noleanback.ui.CenterSmoothScroller;

public class LyricLayoutManager extends LinearLayoutManager {

    public LyricLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // Set after super, so any orientation read from the XML attributes is overridden.
        configureVertical();
    }
    private void configureVertical() {
        setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel. At 320 dpi it gives about 1.56 ms, so a 640 px
                // scroll takes about one second; a larger constant scrolls slower.
                return 500f/ displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
