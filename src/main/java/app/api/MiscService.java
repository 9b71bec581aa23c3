/*
 * Declares a raw GET for any absolute URL, plus three enums whose toString yields lowercase tags.
 */
package app.api;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Url;
import retrofit2.http.GET;

public interface MiscService {

    @GET
    Observable<ResponseBody> fetchByUrl(@Url String url);

    //region key
    /**
     * Screen type
     */
    enum ScreenType {
        SEARCH, HOME, VIDEO, BXH, VIDEO_NOW_PLAYING, SONG_NOW_PLAYING;

        @Override
        public String toString() {
            // ScreenType and EventAction print their lowercased names, so VIDEO_NOW_PLAYING
            // becomes video_now_playing with the underscores kept.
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
            // Unlike the other enums, this one turns underscores into hyphens: BXH_MV_VPOP prints
            // as bxh-mv-vpop.
            return name().toLowerCase().replaceAll("_", "-");
        }
    }
    //endregion
}
