package app.api;

import e9.Observable2;

import fb.ResponseBody;

import ic.DimenIds;
import ic.GET;

public interface MiscService {

    /**
     * The GET has no path of its own; the request target comes from url.
     */
    @GET
    Observable2<ResponseBody> fetchByUrl(@DimenIds String url);

    //region key
    /**
     * Screen type
     */
    enum ScreenType {
        SEARCH, HOME, VIDEO, BXH, VIDEO_NOW_PLAYING, SONG_NOW_PLAYING;

        @Override
        public String toString() {
            // The name is lowercased with underscores kept, e.g. VIDEO_NOW_PLAYING gives
            // "video_now_playing".
            return name().toLowerCase();
        }
    }

    /**
     * Event Action
     */
    enum EventAction {
        CLICK, PLAY;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    enum HomeSection {
        SHOWCASE,
        MV_HOT,
        CLIP_HAI_KICH,
        KARAOKE,
        LISTEN_TODAY,
        BXH_MV_VPOP,
        BXH_MV_USUK,
        BXH_MV_KPOP,
        BXH_SONG_VPOP,
        BXH_SONG_USUK,
        BXH_SONG_KPOP,
        RELATED_VIDEO,
        SUGGEST_VIDEO,
        RELATED_SONG,
        SEARCH_MV,
        SEARCH_SONG;

        @Override
        public String toString() {
            // Underscores become hyphens here, e.g. BXH_MV_VPOP gives "bxh-mv-vpop".
            return name().toLowerCase().replaceAll("_", "-");
        }
    }
    //endregion
}
