package app.sections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A ViewHolder that keeps a reference to the section mapper it was bound with.
 * <p/>
 * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
 */
public abstract class SectionViewHolder extends RecyclerView.ViewHolder {

    // Mapper set when this holder is bound.
    private SectionAware sectionPosition;

    /**
     * Used to map section and section items. Closely related to {@link SectionedAdapter}.
     */
    interface SectionAware {
    }

    public SectionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on every bind with the adapter's indexer, so the holder keeps the mapper from its
     * latest bind.
     */
    void setSectionPosition(SectionAware sectionPosition) {
        this.sectionPosition = sectionPosition;
    }
}
