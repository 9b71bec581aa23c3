package app.type;

/** The kind of media a favourite or view log is about; its name goes into the request. */
public enum MediaType {
    VIDEO, SONG, PLAYLIST, SHOWCASE
}
