package host;

import android.graphics.Canvas;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * The host's display of a video surface: the stand-in's media carry sound only, so a TextureView shows no picture
 * and the screen stays black behind it (Robolectric would paint it white). Used by the host runner through
 * {@code @Config(shadows = BlankTextureView.class)}.
 */
@Implements(TextureView.class)
public class BlankTextureView extends ShadowTextureView {

    @Implementation
    protected void draw(Canvas canvas) {
    }

    /** Without a picture the view covers nothing, so the software drawing cache starts clear. */
    @Implementation
    protected boolean isOpaque() {
        return false;
    }
}
