package app.sections;

import androidx.collection.ArrayMap;

/**
 * Mapper allowing to convert global position to sectioned data and vice versa.
 */
class SectionIndexer implements SectionViewHolder.SectionAware {
    // Layout this mapper is bound to.
    private SectionLayout adapterLayout;

    // Collapsed sections.
    private final ArrayMap<Integer, Boolean> collapsedSections =
            new ArrayMap<>(0);
    // Mapping between the flat position following a section's rows and the section number.
    private final ArrayMap<Integer, Integer> itemPositions =
            new ArrayMap<>(0);
    // Mapping between flat position of section start and corresponding section number.
    private final ArrayMap<Integer, Integer> sectionPositions =
            new ArrayMap<>(0);

    // Whether the section mapping is ready.
    private boolean hasMapping;

    /**
     * Returns the flat position for the given section and offset.
     *
     * @param section the relative section.
     * @param offset  the position relative to the section.
     * @return the flat position or -1 if the section is out of the adapter bounds.
     */
    int getFlatPosition(int section, int offset) {
        // Needs updateMapping to have run first, since adapterLayout is set only there. A negative
        // offset is not rejected, and -1 yields the header's own position.
        if (section < 0 || section > adapterLayout.getSectionCount() - 1) {
            return -1;
        }

        final int sectionFlatPosition = findSectionOf(section);
        if (offset > adapterLayout.getSectionSize(section) - 1) {
            return -1;
        }
        // Example with section sizes 2, 0, 3, headers on and footers off: section 2, offset 1
        // gives 4 + 1 + 1 = 6.
        return sectionFlatPosition + offset + 1;
    }

    /**
     * @return the flat position for the given section and offset.
     */
    int getFlatPositionOf(SectionPosition sectionPosition) {
        return getFlatPosition(sectionPosition.getSection(), sectionPosition.getOffset());
    }

    /**
     * @return the section mapped to the given flat position in the item mapping, or -1 if there is none.
     */
    int getItemPosition(int itemFlatPosition) {
        if (itemPositions.get(itemFlatPosition) == null) {
            return -1;
        }
        return itemPositions.get(itemFlatPosition);
    }

    /**
     * Updates the bounds. To be called by attached flattened layout each time the layout
     * changes.
     *
     * @return the new adapter size.
     */
    int updateMapping(SectionLayout adapterLayout) {
        // Rebuilds both maps from scratch. Collapsed state survives because collapsedSections is
        // not cleared.
        hasMapping = true;
        this.adapterLayout = adapterLayout;
        sectionPositions.clear();
        itemPositions.clear();
        int position = 0;
        for (int i = 0; i < adapterLayout.getSectionCount(); i++) {
            final int sectionSize = adapterLayout.getSectionSize(i);
            // A collapsed section takes a single position and gets no item entry.
            if (collapsedSections.get(i) != null) {
                // Section header only.
                sectionPositions.put(position, i);
                position++;
            } else if (adapterLayout.hasFooters() || sectionSize > 0) {
                // If the footer is enabled, we add the section even if it is empty.
                // Adds a header.
                sectionPositions.put(position, i);
                position++;
                position += sectionSize;
                // Example: sizes 2, 0, 3 with headers on and footers off put headers at 0 and 4,
                // rows at 1-2 and 5-7, and items at 3 and 8, for a total of 9. The empty section
                // takes no position.
                if (adapterLayout.hasHeaders()) {
                    itemPositions.put(position, i);
                    position++;
                }
            }
        }
        return position;
    }

    /**
     * Checks if the given position corresponds to an item.
     */
    public boolean isItem(int position) {
        return itemPositions.get(position) != null;
    }

    /**
     * Checks if the given position corresponds to a header.
     */
    public boolean isHeader(int position) {
        return sectionPositions.get(position) != null;
    }

    /**
     * @return whether the given section is not collapsed.
     */
    boolean isSectionEnabled(int section) {
        // Throws rather than returning -1 for a section outside the layout.
        if (section < 0 || section > adapterLayout.getSectionCount() - 1) {
            throw new IllegalArgumentException("Section " + section + " is out of bounds.");
        }
        return collapsedSections.get(section) == null;
    }


    /**
     * Returns the {@link SectionPosition} associated to the given flat position.
     */
    public SectionPosition toSectionPosition(int position) {
        final Integer s = sectionPositions.get(position);

        if (s != null) {
            return (new SectionPosition(s, -1));
        }

        Integer previousHeader = -1;

        // Stops at the first key not below position, so this finds the nearest preceding header
        // only if keys iterate in ascending order. Example: 6 gives header 4, offset 1.
        for (Integer k : sectionPositions.keySet()) {
            if (position > k) {
                previousHeader = k;
            } else {
                break;
            }
        }
        return new SectionPosition(sectionPositions.get(previousHeader), position - previousHeader - 1);
    }

    /**
     * @return the flat position at which the section starts (i.e. the position of its header) or -1
     * if the section is not mapped.
     */
    int findSectionOf(int section) {
        // Linear scan over headers. Returns -1 for a section that took no position, such as an
        // empty one without footers.
        for (int k : sectionPositions.keySet()) {
            if (sectionPositions.get(k) == section) {
                return k;
            }
        }
        return -1;
    }

    /**
     * @return the section whose header is at the given flat position, or -1 if there is none.
     */
    int getHeaderPosition(int section) {
        if (sectionPositions.get(section) == null) {
            return -1;
        }
        return sectionPositions.get(section);
    }
}
