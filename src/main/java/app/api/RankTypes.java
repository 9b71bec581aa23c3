package app.api;

/** Chart kinds. */
public final class RankTypes {

    /** A chart by kind and zone; its name is the zone sent with the chart's tracking events. */
    public enum RankSelection {
        BXH_SONG_VPOP, BXH_SONG_USUK, BXH_SONG_KPOP, BXH_MV_VPOP, BXH_MV_USUK, BXH_MV_KPOP
    }

    private RankTypes() {
    }
}
