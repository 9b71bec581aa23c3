// Stand-in for Mosby 3 (com.hannesdorfmann.mosby3:mvp): the served Mosby is built on the old support library.
package com.hannesdorfmann.mosby3.mvp;

/** Marker of a view that a presenter drives. */
public interface MvpView {
}
