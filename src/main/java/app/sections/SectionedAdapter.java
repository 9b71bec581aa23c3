package app.sections;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Flattens sections into one list of headers, rows and item positions, with SectionIndexer
 * converting between flat and sectioned positions.
 */
public abstract class SectionedAdapter<VH extends SectionViewHolder>
        extends RecyclerView.Adapter<VH>
        implements SectionLayout {

    // Mapper used to convert flat positions to sections and vice versa.
    private SectionIndexer mapper;
    // Whether the data contains headers or not.
    private boolean headersEnabled;
    // Whether the data contains footers or not.
    private boolean footersEnabled;

    public SectionedAdapter() {
        mapper = new SectionIndexer();
    }

    public int getFlatPosition(int section, int offset) {
        return mapper.getFlatPosition(section, offset);
    }

    public int getFlatPositionOf(SectionPosition sectionPosition) {
        return mapper.getFlatPositionOf(sectionPosition);
    }

    /**
     * @return the ID of the item at the given section relative position.
     */
    public long getSectionItemId(int position) {
        // Here position is the section number from the item mapping, not a flat position.
        return super.getItemId(position) + getSectionSize(position);
    }

    /**
     * Return the view type used for the item mapped to the given section.
     *
     * @param section the section from which the ViewHolder is taken.
     * @return integer value identifying the type of the view; -3 by default.
     * @see #getItemViewType(int, int, int)
     */
    public int getSectionFooterType(int section) {
        return -3;
    }

    /**
     * @return the ID of the section header at the given section relative position.
     */
    public long getSectionHeaderId(int position) {
        return super.getItemId(position);
    }

    /**
     * Return the view type of the section header for the given section.
     *
     * @param section the section from which the ViewHolder is taken.
     * @return integer value identifying the type of the view; -2 by default.
     * @see #getItemViewType(int, int, int)
     */
    public int getSectionHeaderType(int section) {
        return -2;
    }

    /**
     * @return the ID of the row at the given section and offset.
     */
    public long getItemId(int section, int offset) {
        return super.getItemId(offset);
    }

    /**
     * @param section  the section of the row.
     * @param offset   the offset of the row within the section.
     * @param position the absolute position minus the section number and one.
     * @return integer value identifying the type of the view needed to represent the row at
     *         the relative <code>section</code> and <code>offset</code> positions; -1 by default.
     */
    public int getItemViewType(int section, int offset, int position) {
        return -1;
    }

    /**
     * @param position the item position.
     * @return the position info related to a given item position.
     */
    public SectionPosition getSectionPosition(int position) {
        return mapper.toSectionPosition(position);
    }

    /**
     * @return whether the given position is an item or not.
     */
    public final boolean isItemPosition(int position) {
        return mapper.isItem(position);
    }

    @Override
    public boolean hasHeaders() {
        return headersEnabled;
    }

    /**
     * @return whether the given position is a section header or not.
     */
    public final boolean isHeaderPosition(int position) {
        return mapper.isHeader(position);
    }

    @Override
    public final boolean hasFooters() {
        return footersEnabled;
    }

    /**
     * @return true if the given section is not collapsed.
     */
    public final boolean isSectionEnabledAt(int section) {
        return mapper.isSectionEnabled(section);
    }

    /**
     * @return the size of the given section.
     */
    @Override
    public abstract int getSectionSize(int section);

    /**
     * Called from {@link #onBindViewHolder(SectionViewHolder, int)}
     * to bind the item represented.
     *
     * @param holder        the holder in which the item view is rendered.
     * @param position      the section mapped to the item.
     */
    public abstract void bindItem(VH holder, int position);

    /**
     * Called from {@link #onBindViewHolder(SectionViewHolder, int)}
     * to bind the section header represented.
     *
     * @param holder        the holder in which the header view is rendered.
     * @param section       the section in which the header is shown
     * @param expanded      whether the header is expanded or collapsed
     */
    public abstract void bindSectionHeader(VH holder, int section, boolean expanded);

    /**
     * Called from {@link #onBindViewHolder(SectionViewHolder, int)}
     * to bind the section row represented.
     *
     * @param holder        the holder in which the row view is rendered.
     * @param section       the section in which the row is shown
     * @param offset        the offset of the row within the section
     * @param position      the flat position of the row
     */
    public abstract void bindRow(VH holder, int section, int offset, int position);

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        holder.setSectionPosition(mapper);
        StaggeredGridLayoutManager.LayoutParams lp;
        // Grid params are replaced by new staggered params and staggered ones are reused. Any
        // other params are left alone, with no span set.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        } else lp = null;

        // Header and item positions span the full width, and rows take one span. A position is
        // never in both maps, because updateMapping advances past every key it adds.
        if (isHeaderPosition(position)) {
            if (lp != null) {
                lp.setFullSpan(true);
            }
            final int section = mapper.getHeaderPosition(position);
            // The section comes from the header map, so while the mapping is current the bounds
            // check in isSectionEnabledAt cannot throw.
            bindSectionHeader(
                    holder,
                    section,
                    isSectionEnabledAt(section));
        } else if (isItemPosition(position)) {
            if (lp != null) {
                lp.setFullSpan(true);
            }
            bindItem(holder, mapper.getItemPosition(position));
        } else {
            if (lp != null) {
                lp.setFullSpan(false);
            }
            final SectionPosition sectionPosition = getSectionPosition(position);
            // For a row this recomputes the same flat position, e.g. 6 maps to section 2, offset
            // 1, and back to 6.
            final int flatPositionOf = getFlatPositionOf(sectionPosition);
            bindRow(
                    holder,
                    sectionPosition.getSection(),
                    sectionPosition.getOffset(),
                    flatPositionOf);
        }
        // Params are written back so that a newly created instance takes effect.
        if (lp != null) {
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Payloads are dropped, because the base adapter binds through the two-argument overload.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Sets whether empty sections are kept in the layout, then notifies the adapter
     * that the data set changed.
     *
     * @param footersEnabled whether to enable footers or not.
     */
    public final void setFootersEnabled(boolean footersEnabled) {
        // The mapping is rebuilt on the next getItemCount, so a notify is all that is needed.
        this.footersEnabled = footersEnabled;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Each count query rebuilds the mapping, so the indexer reflects the layout as of the last
        // count. Section queries before the first count have no layout to read.
        return mapper.updateMapping(this);
    }

    /**
     * Delegates to {@link #getSectionHeaderId(int)}, {@link #getSectionItemId(int)}
     * or {@link #getItemId(int, int)}.
     */
    @Override
    @Deprecated
    public long getItemId(int staticPosition) {
        // Headers get ids by section, items by the section from the item map, and rows by section
        // and offset.
        if (isHeaderPosition(staticPosition)) {
            // Header.
            return getSectionHeaderId(mapper.getHeaderPosition(staticPosition));
        }
        if (isItemPosition(staticPosition)) {
            // Item.
            return getSectionItemId(mapper.getItemPosition(staticPosition));
        }
        // Row.
        final SectionPosition sectionPosition = getSectionPosition(staticPosition);
        return getItemId(sectionPosition.getSection(), sectionPosition.getOffset());
    }

    /**
     * Delegates to {@link #getSectionHeaderType(int)}, {@link #getSectionFooterType(int)}
     * or {@link #getItemViewType(int, int, int)}.
     */
    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return getSectionHeaderType(mapper.getHeaderPosition(position));
        }
        if (isItemPosition(position)) {
            // Item positions use the footer type, -3 by default.
            return getSectionFooterType(mapper.getItemPosition(position));
        }
        final SectionPosition sectionPosition = getSectionPosition(position);
        // Example: flat position 6 in section 2 passes 6 - 3 = 3 as the third argument.
        return getItemViewType(
                sectionPosition.getSection(),
                sectionPosition.getOffset(),
                position - (sectionPosition.getSection() + 1));
    }
}
