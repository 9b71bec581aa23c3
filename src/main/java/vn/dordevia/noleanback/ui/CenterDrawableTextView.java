/*
 * Shows one drawable as the whole text of a TextView by placing it in an ImageSpan over a single
 * space, optionally tinted. The drawable comes from a styled attribute at construction, or from a
 * resource through setTintColor or setCenterDrawableFromResource, and each path ends in applyTint
 * and then setCenterDrawable. When a tint list is stored, every drawable-state change resolves the
 * color for the new state and re-applies it to the current drawable, so pressed or focused colors
 * follow the view's state.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.Styleable;

public class CenterDrawableTextView extends AppCompatTextView {

    /**
     * Drawable currently shown; drawableStateChanged re-tints this one.
     */
    private Drawable centerDrawable;
    /**
     * Stored by setTintColor; while it is null, state changes do not re-tint.
     */
    private ColorStateList tintList;

    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CenterDrawableTextView);

        Drawable drawable = a.getDrawable(Styleable.CenterDrawableTextView_centerDrawable);
        if (drawable != null) {
            setCenterDrawable(drawable);
        }

        a.recycle();
    }

    public void setTintColor(Context context, @DrawableRes int drawableRes, ColorStateList colorStateList) {
        tintList = colorStateList;

        // This is 0 when there is no list or no color for the current state, and applyTint treats
        // 0 as "leave untinted".
        int tintColor = colorStateList != null ? colorStateList.getColorForState(getDrawableState(), 0) : 0;
        setCenterDrawableFromResource(context, drawableRes, tintColor);
    }

    public void applyTint(Drawable drawable, @ColorInt int tintColor) {
        if (tintColor != 0) {
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            drawable = drawable.mutate();
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
            drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        }

        setCenterDrawable(drawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (centerDrawable != null && tintList != null) {
            // Re-tinting goes through setCenterDrawable, so the text span is rebuilt on every
            // state change.
            applyTint(centerDrawable, tintList.getColorForState(getDrawableState(), 0));
        }
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;

        SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
        // ImageSpan draws with the drawable's bounds, so they are set to its intrinsic size here;
        // without this the span would have no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The span covers the single space, and ALIGN_BOTTOM places the drawable's bottom at the
        // bottom of the line.
        ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ssb);
    }

    public void setCenterDrawableFromResource(Context context, @DrawableRes int drawableRes, @ColorInt int tint) {
        Drawable drawable;
        // Below Lollipop, vector resources are loaded through VectorDrawableCompat, because the
        // themed Resources.getDrawable overload needs API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
        }

        applyTint(drawable, tint);
    }

}
