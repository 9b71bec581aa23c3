package app.sections;

/**
 * Structure representing the layout of the adapter.
 */
interface SectionLayout {

    /**
     * @return true if downstream adapter has footers.
     */
    boolean hasFooters();

    /**
     * @return true if downstream adapter has headers.
     */
    boolean hasHeaders();

    /**
     * @return the number of sections in the adapter.
     */
    int getSectionCount();

    /**
     * @return the number of items in a given section.
     */
    int getSectionSize(int section);
}
