package app.rank;

/** The six charts: songs and videos of the VN, US-UK and K-Pop zones. */
public enum RankPosition {
    VN_SONG, KPOP_SONG, USUK_SONG, VN_VIDEO, KPOP_VIDEO, USUK_VIDEO
}
