package app.mvp.view;

import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

/**
 * The view of every list screen: Mosby's load-content-error view, and the data it shows.
 */
public interface BaseView<M> extends MvpLceView<M> {

    /** The data the view shows. */
    M getData();
}
