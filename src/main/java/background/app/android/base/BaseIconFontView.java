package background.app.android.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.FontProvider;

/**
 * A TextView that draws the app's icon font: its text is a glyph string.
 */
public class BaseIconFontView extends AppCompatTextView {

    public BaseIconFontView(Context context) {
        this(context, null);
    }

    public BaseIconFontView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaseIconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            try {
                setTypeface(FontProvider.getTypeface(context));
            } catch (RuntimeException e) {
                // Without the font asset the glyph strings show in the default typeface.
            }
        }
    }
}
