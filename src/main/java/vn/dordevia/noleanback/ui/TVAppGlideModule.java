package vn.dordevia.noleanback.ui;

/**
 * Empty subclass; every behavior comes from AppGlideModule.
 */
public class TVAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
