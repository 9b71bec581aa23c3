/*
 * Declares the Retrofit endpoints for content: raw fetches of any absolute URL, listings and
 * details of videos, songs, playlists, topics, genres and karaoke, searches, and user playlist and
 * login actions. Apart from the four raw fetches, every method yields an RxJava Observable of
 * NetworkResponse, so callers unpack one shared wrapper type. Paged calls take pageindex and
 * pagesize, sent as query parameters on GETs and as form fields on the search POSTs. Several
 * endpoints take multiple keys or ids packed into one comma-separated string.
 */
package app.api;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Url;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import vn.dordevia.tvbox.network.model.NetworkResponse;

public interface ContentService {

    @GET
    Observable<ResponseBody> fetchUrlJson(@Url String url);

    /**
     * Makes the same request as fetchUrlJson but delivers it as a Flowable; fetchUrlSync below is
     * declared identically.
     */
    @GET
    Flowable<ResponseBody> fetchUrlCall(@Url String url);

    /**
     * Requests the URL only for its effect; the Void type asks for no body conversion.
     */
    @GET
    Flowable<Void> fetchUrlVoid(@Url String url);

    @GET
    Flowable<ResponseBody> fetchUrlSync(@Url String url);

    @GET("commons/top20")
    Observable<NetworkResponse> getTop20();

    //region Genre
    @GET("genres/module?type=3")
    Observable<NetworkResponse> getGenreModuleThree();

    /**
     * The type query value is fixed inside the relative path, so this method and the one above
     * differ only in that constant.
     */
    @GET("genres/module?type=2")
    Observable<NetworkResponse> getGenreModuleTwo();

    //region Hot Key
    @GET("searchs/hotkey")
    Observable<NetworkResponse> getHotKeywords();
    //endregion

    //region Key Login
    @GET("users/get-key-login")
    Observable<NetworkResponse> getKeyLogin();

    @GET("karaoke/home")
    Observable<NetworkResponse> getKaraokeHome(@Query("pageindex") int page, @Query("pagesize") int pageSize);

    @GET("karaoke/list-genre")
    Observable<NetworkResponse> getKaraokeGenres();

    /**
     * genreId fills the {id} path segment, and both paging values go into the query string.
     */
    @GET("karaoke/genre/{id}")
    Observable<NetworkResponse> getKaraokeGenre(@Path("id") int genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("karaoke/recommend")
    Observable<NetworkResponse> getKaraokeRecommend(@Query("videoKey") String videoKey, @Query("pageindex") int page, @Query("pagesize") int pageSize);

    /**
     * Hits the same endpoint as checkKeyLoginPlatform, which also sends the isTCL and isAqua
     * flags.
     */
    @GET("users/check-key-login")
    Observable<NetworkResponse> checkKeyLogin(@Query("key") String keyLogin);
    //endregion

    @GET("videos/{videoKey}")
    Observable<NetworkResponse> getVideoDetail(@Path("videoKey") String key, @Query("isCloud") boolean isCloud);

    /**
     * excludeKeys is one comma-separated string of keys sent as a single query parameter; Retrofit
     * leaves the parameter out when the string is null.
     */
    @GET("videos/related/{videoKey}")
    Observable<NetworkResponse> getRelatedVideos(@Path("videoKey") String key, @Query("excludeKeys") String commaSeparatedKeysToExclude);

    @GET("videos/recommend")
    Observable<NetworkResponse> getRecommendedVideos(@Query("excludeKeys") String commaSeparatedKeysToExclude, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("videos/artist/{artistId}")
    Observable<NetworkResponse> getVideosByArtist(@Path("artistId") long artistId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("videos/genre/{genreId}")
    Observable<NetworkResponse> getVideosByGenre(@Path("genreId") long genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Several genre ids are joined with commas into one path segment; Retrofit rejects a null path
     * value with an exception.
     */
    @GET("videos/genres/{genreIds}")
    Observable<NetworkResponse> getVideosByGenres(@Path("genreIds") String commaSeparatedGenreIds, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    //region Song
    @GET("songs/{songKey}")
    Observable<NetworkResponse> getSongDetail(@Path("songKey") String key, @Query("isCloud") boolean isCloud);

    @GET("songs/lyric/{songKey}")
    Observable<NetworkResponse> getSongLyric(@Path("songKey") String key);

    @GET("topics/all")
    Observable<NetworkResponse> getAllTopics();

    @GET("commons/ranking-detail/{key}")
    Observable<NetworkResponse> getRankingDetail(@Path("key") String rankingKey);
    //endregion

    //region Topic
    @GET("topics/{topicId}")
    Observable<NetworkResponse> getTopic(@Path("topicId") long topicId);
    //endregion

    //region Playlist
    @GET("playlists/{playlistKey}")
    Observable<NetworkResponse> getPlaylist(@Path("playlistKey") String key, @Query("isCloud") boolean isCloud,
                                             @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("playlists/genre/{genreId}")
    Observable<NetworkResponse> getPlaylistsByGenre(@Path("genreId") long genreId, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * Comma-joined genre ids form one path segment, as in getVideosByGenres.
     */
    @GET("playlists/genres/{genreIds}")
    Observable<NetworkResponse> getPlaylistsByGenres(@Path("genreIds") String commaSeparatedGenreIds, @Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);


    //region Search
    @FormUrlEncoded
    @POST("searchs/song")
    Observable<NetworkResponse> searchSongs(@Field("keyword") String keyword,
                                             @Field("pageindex") int pageIndex,
                                             @Field("pagesize") int pageSize);

    /**
     * Search POSTs send keyword and paging as form-encoded body fields rather than query
     * parameters; a null keyword field is left out of the body.
     */
    @FormUrlEncoded
    @POST("searchs/video")
    Observable<NetworkResponse> searchVideos(@Field("keyword") String keyword, @Field("pageindex") int pageIndex, @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/playlist")
    Observable<NetworkResponse> searchPlaylists(@Field("keyword") String keyword, @Field("pageindex") int pageIndex, @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/suggest")
    Observable<NetworkResponse> suggestSearch(@Field("keyword") String keyword);
    //endregion

    //region Karaoke
    @FormUrlEncoded
    @POST("searchs/karaoke/artist")
    Observable<NetworkResponse> searchKaraokeArtists(@Field("keyword") String keyword,
                                                      @Field("pageindex") int pageIndex,
                                                      @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/karaoke/title")
    Observable<NetworkResponse> searchKaraokeTitles(@Field("keyword") String keyword,
                                                     @Field("pageindex") int pageIndex,
                                                     @Field("pagesize") int pageSize);

    @FormUrlEncoded
    @POST("searchs/karaoke-suggest")
    Observable<NetworkResponse> suggestKaraoke(@Field("keyword") String keyword);
    //endregion

    //region Users
    @GET("users/check-key-login")
    Observable<NetworkResponse> checkKeyLoginPlatform(@Query("key") String keyLogin, @Query("isTCL") boolean isTCL, @Query("isAqua") boolean isAqua);

    @GET("users/my-video")
    Observable<NetworkResponse> getMyVideos(@Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    @GET("users/my-playlist")
    Observable<NetworkResponse> getMyPlaylists(@Query("pageindex") int pageIndex, @Query("pagesize") int pageSize);

    /**
     * The video key in the path is the only input; no playlist id is sent.
     */
    @GET("users/add-video/{videoKey}")
    Observable<NetworkResponse> addVideoToPlaylist(@Path("videoKey") String videoKey);

    /**
     * The path segment is the fixed value 0, so the song keys and the isDefault flag travel only
     * in the query string.
     */
    @GET("users/add-song/0")
    Observable<NetworkResponse> addSongToPlaylist(@Query("songKeys") String songKeys, @Query("isDefault") boolean isDefault);

    @GET("users/logout")
    Observable<NetworkResponse> logout();

    /**
     * Mixes both styles: type fills the path segment while the comma-separated keys go into the
     * form body.
     */
    @FormUrlEncoded
    @POST("logs/viewed/{type}")
    Observable<NetworkResponse> logViewed(@Path("type") String type, @Field("keys") String commaSeparatedKeys);
    //endregion
}
