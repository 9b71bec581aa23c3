/*
 * Single-line text view that sets up an endlessly repeating marquee as soon as it is inflated.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureMarquee();
    }


    private void configureMarquee() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 keeps the marquee scrolling with no end.
        setMarqueeRepeatLimit(-1);
        // TextView runs a marquee only while selected or focused; marking the view selected starts
        // it without focus.
        setSelected(true);
    }
}
