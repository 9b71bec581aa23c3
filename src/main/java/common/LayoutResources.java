package common;

import vn.dordevia.tv.R;

/**
 * Layout resource ids of the voice recognition screen.
 */
public final class LayoutResources {
    public static final int activity_voice_recognition = R.layout.activity_voice_recognition;
}
