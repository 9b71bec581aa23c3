package app.api;

import e9.Observable;
import e9.Observable2;

import fb.ResponseBody;

import ic.DimenIds;
import ic.FormUrlEncoded;
import ic.GET;
import ic.HandlerContext;
import ic.POST;
import ic.Path;
import ic.Query;

import vn.dordevia.tvbox.network.model.NetworkResponse;

public interface ContentService {

    /**
     * These four calls share a GET target taken from url and differ only in the returned type.
     * fetchUrlVoid yields no body.
     */
    @GET
    Observable2<ResponseBody> fetchUrlJson(@DimenIds String url);

    @GET
    Observable<ResponseBody> fetchUrlCall(@DimenIds String url);

    @GET
    Observable<Void> fetchUrlVoid(@DimenIds String url);

    @GET
    Observable<ResponseBody> fetchUrlSync(@DimenIds String url);

    @GET("commons/top20")
    Observable2<NetworkResponse> getTop20();

    //region Genre
    @GET("genres/module?type=3")
    Observable2<NetworkResponse> getGenreModuleThree();

    /**
     * The type query is fixed inside the path string: this call asks for type=2, the one above for
     * type=3.
     */
    @GET("genres/module?type=2")
    Observable2<NetworkResponse> getGenreModuleTwo();

    //region Hot Key
    @GET("searchs/hotkey")
    Observable2<NetworkResponse> getHotKeywords();
    //endregion

    //region Key Login
    @GET("users/get-key-login")
    Observable2<NetworkResponse> getKeyLogin();

    @GET("karaoke/home")
    Observable2<NetworkResponse> getKaraokeHome(@Query("pageindex") int page, @Query("pagesize") int pageSize);

    @GET("karaoke/list-genre")
    Observable2<NetworkResponse> getKaraokeGenres();

    /**
     * The genre id is an int here, while the video and playlist genre calls take a long.
     */
    @GET("karaoke/genre/{id}")
    Observable2<NetworkResponse> getKaraokeGenre(@Path("id") int genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("karaoke/recommend")
    Observable2<NetworkResponse> getKaraokeRecommend(@Query("videoKey") String videoKey, @Query("pageindex") int page, @Query("pagesize") int pageSize);

    /**
     * Same endpoint as checkKeyLoginPlatform, which adds two boolean flags to the query.
     */
    @GET("users/check-key-login")
    Observable2<NetworkResponse> checkKeyLogin(@Query("key") String keyLogin);
    //endregion

    @GET("videos/{videoKey}")
    Observable2<NetworkResponse> getVideoDetail(@Path("videoKey") String key, @Query("isCloud") boolean isCloud);

    /**
     * Keys to exclude go as one comma-joined string, e.g. "a,b" for two keys.
     */
    @GET("videos/related/{videoKey}")
    Observable2<NetworkResponse> getRelatedVideos(@Path("videoKey") String key, @Query("excludeKeys") String commaSeparatedKeysToExclude);

    @GET("videos/recommend")
    Observable2<NetworkResponse> getRecommendedVideos(@Query("excludeKeys") String commaSeparatedKeysToExclude, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("videos/artist/{artistId}")
    Observable2<NetworkResponse> getVideosByArtist(@Path("artistId") long artistId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("videos/genre/{genreId}")
    Observable2<NetworkResponse> getVideosByGenre(@Path("genreId") long genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Comma-joined genre ids fill a single path segment rather than repeated parameters.
     */
    @GET("videos/genres/{genreIds}")
    Observable2<NetworkResponse> getVideosByGenres(@Path("genreIds") String commaSeparatedGenreIds, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    //region Song
    @GET("songs/{songKey}")
    Observable2<NetworkResponse> getSongDetail(@Path("songKey") String key, @Query("isCloud") boolean isCloud);

    @GET("songs/lyric/{songKey}")
    Observable2<NetworkResponse> getSongLyric(@Path("songKey") String key);

    @GET("topics/all")
    Observable2<NetworkResponse> getAllTopics();

    @GET("commons/ranking-detail/{key}")
    Observable2<NetworkResponse> getRankingDetail(@Path("key") String rankingKey);
    //endregion

    //region Topic
    @GET("topics/{topicId}")
    Observable2<NetworkResponse> getTopic(@Path("topicId") long topicId);
    //endregion

    //region Playlist
    @GET("playlists/{playlistKey}")
    Observable2<NetworkResponse> getPlaylist(@Path("playlistKey") String key, @Query("isCloud") boolean isCloud,
                                             @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("playlists/genre/{genreId}")
    Observable2<NetworkResponse> getPlaylistsByGenre(@Path("genreId") long genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("playlists/genres/{genreIds}")
    Observable2<NetworkResponse> getPlaylistsByGenres(@Path("genreIds") String commaSeparatedGenreIds, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);


    //region Search
    @FormUrlEncoded
    @POST("searchs/song")
    Observable2<NetworkResponse> searchSongs(@HandlerContext("keyword") String keyword,
                                             @HandlerContext("pageindex") int pageIndex,
                                             @HandlerContext("pagesize") int pageSize);

    /**
     * The search calls post keyword and paging as form fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST("searchs/video")
    Observable2<NetworkResponse> searchVideos(@HandlerContext("keyword") String keyword, @HandlerContext("pageindex") int pageIndex, @HandlerContext("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/playlist")
    Observable2<NetworkResponse> searchPlaylists(@HandlerContext("keyword") String keyword, @HandlerContext("pageindex") int pageIndex, @HandlerContext("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/suggest")
    Observable2<NetworkResponse> suggestSearch(@HandlerContext("keyword") String keyword);
    //endregion

    //region Karaoke
    @FormUrlEncoded
    @POST("searchs/karaoke/artist")
    Observable2<NetworkResponse> searchKaraokeArtists(@HandlerContext("keyword") String keyword,
                                                      @HandlerContext("pageindex") int pageIndex,
                                                      @HandlerContext("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/karaoke/title")
    Observable2<NetworkResponse> searchKaraokeTitles(@HandlerContext("keyword") String keyword,
                                                     @HandlerContext("pageindex") int pageIndex,
                                                     @HandlerContext("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/karaoke-suggest")
    Observable2<NetworkResponse> suggestKaraoke(@HandlerContext("keyword") String keyword);
    //endregion

    //region Users
    @GET("users/check-key-login")
    Observable2<NetworkResponse> checkKeyLoginPlatform(@Query("key") String keyLogin, @Query("isTCL") boolean isTCL, @Query("isAqua") boolean isAqua);

    @GET("users/my-video")
    Observable2<NetworkResponse> getMyVideos(@Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("users/my-playlist")
    Observable2<NetworkResponse> getMyPlaylists(@Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * The video key goes in the path, not in a query parameter.
     */
    @GET("users/add-video/{videoKey}")
    Observable2<NetworkResponse> addVideoToPlaylist(@Path("videoKey") String videoKey);

    /**
     * The path id is fixed at 0; the keys go in the songKeys query, with isDefault as a separate
     * flag.
     */
    @GET("users/add-song/0")
    Observable2<NetworkResponse> addSongToPlaylist(@Query("songKeys") String songKeys, @Query("isDefault") boolean isDefault);

    @GET("users/logout")
    Observable2<NetworkResponse> logout();

    /**
     * type fills the path segment, while the viewed keys go comma-joined in the form body.
     */
    @FormUrlEncoded
    @POST("logs/viewed/{type}")
    Observable2<NetworkResponse> logViewed(@Path("type") String type, @HandlerContext("keys") String commaSeparatedKeys);
    //endregion
}
