package app.sections;

/**
 * Wraps the section and position relative to the section.
 */
public class SectionPosition {

    private final int section;
    private final int offset;

    /**
     * The constructor is package-private, so positions are created only inside this package, e.g.
     * by SectionIndexer.
     */
    SectionPosition(int section, int offset) {
        this.section = section;
        this.offset = offset;
    }

    /**
     * @return the position relative to the section, or -1 for a section header.
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * @return the section this position belongs to.
     */
    public int getSection() {
        return this.section;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SectionPosition) {
            SectionPosition sectionPosition = (SectionPosition) o;
            return sectionPosition.getSection() == getSection()
                    && sectionPosition.getOffset() == getOffset();
        }
        return false;
    }

    @Override
    public String toString() {
        // The header of section 2 prints as "2:-1", and its second row as "2:1".
        return section + ":" + offset;
    }
}
