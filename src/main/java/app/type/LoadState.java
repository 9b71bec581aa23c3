package app.type;

/** Where a paged list stands: idle, loading its first page, loading one more page, or at its end. */
public enum LoadState {
    NONE, LOAD_NEW, LOAD_MORE, NO_MORE
}
