package vn.dordevia.noleanback.ui;

/**
 * Empty subclass; every behavior comes from k2.a_2.
 */
public class TVAppGlideModule extends k2.a_2 {
}
