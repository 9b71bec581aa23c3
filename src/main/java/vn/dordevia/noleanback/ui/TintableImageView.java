/*
 * Image view that tints its image from a color state list read from XML, re-applying the tint
 * whenever the view's drawable state changes.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.browse.Styleables;

public class TintableImageView extends AppCompatImageView {
    private ColorStateList tintColors;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTintAttributes(context, attrs, 0);
        if(tintColors != null){
            applyTint();
        }
    }

    private void readTintAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads the tint attribute; the TypedArray is recycled straight after, so it must not be
        // used afterwards.
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleables.tintableImageView, defStyleAttr, 0);
        tintColors = arr.getColorStateList(Styleables.tintableImageViewTint);
        arr.recycle();
    }

    private void applyTint(){
        // Picks the color for the current drawable state, falling back to 0 when no state matches.
        setColorFilter(tintColors.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists are re-applied, since a single color cannot change with state.
        if(tintColors != null && tintColors.isStateful()){
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList tintColors) {
        this.tintColors = tintColors;
        super.setColorFilter(tintColors.getColorForState(getDrawableState(), 0));
    }

}
