/*
 * Loads typefaces from font files bundled in assets. getTypeface goes through the Companion
 * factory to the app font. Each call builds a new Typeface from assets, with no caching.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

public final class FontProvider {
    public static final FontFactory Companion = new FontFactory();

    public static final Typeface getTypeface(Context c) {
        FontFactory factory = Companion;
        return factory.loadAppFont(c);
    }

    public static final class FontFactory {
        public final Typeface loadAppFont(Context c) {
            Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/nct_font.ttf");
            return typeface;
        }

        /**
         * Reached only by calling Companion directly; getTypeface never uses it.
         */
        public final Typeface loadRegularFont(Context c) {
            Typeface typeface = Typeface.createFromAsset(c.getAssets(), "fonts/DordeVia-Regular.ttf");
            return typeface;
        }

        private FontFactory() {
        }
    }
}
