package vn.dordevia.tvbox.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

/**
 * Horizontal showcase carousel: one item in the middle, its neighbours beside it. ShowcaseAdapter2
 * reads the centre item from its CarouselLayoutManager.
 */
public class CarouselRecyclerView extends RecyclerView {

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL));
        setHasFixedSize(true);
    }
}
