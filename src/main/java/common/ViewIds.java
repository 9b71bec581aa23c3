package common;

import vn.dordevia.tv.R;

/**
 * View ids of the voice recognition screen.
 */
public final class ViewIds {
    public static final int result_text = R.id.result_text;
    public static final int recognition_view = R.id.recognition_view;
}
