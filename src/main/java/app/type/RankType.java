package app.type;

/** The kind of items in a chart, search result or showcase; read by name from the server's JSON. */
public enum RankType {
    SONG, VIDEO, PLAYLIST
}
