/*
 * Wraps three Retrofit services behind static methods that each return an RxJava stream of parsed
 * models. init builds the shared OkHttp client, Gson and services and must run before any other
 * call, because every method reads those static fields. Each request passes through
 * addAuthHeaders, and most go through withTokenRetry, which turns server status codes into
 * exceptions, refreshes the token once on an invalid-token code, re-runs the request and delivers
 * on the Android main thread. A per-endpoint parser then reads response.data with Gson and the
 * list TypeToken classes, and some parsers also write token and user info into PrefUtil.
 */
package app.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.type.MediaType;
import app.type.RankType;

import com.google.gson.Gson;

import event.LogoutEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import util.DebugLog;
import util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

import lyrics.LyricLoader;
import lyrics.LyricParser;
import lyrics.Lyrics;

import vn.dordevia.noleanback.media.model.Lyric;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.jni.AppJNI;
import vn.dordevia.tvbox.model.ActiveCode;
import vn.dordevia.tvbox.model.AlbumGenre;
import vn.dordevia.tvbox.model.HomeEnt;
import vn.dordevia.tvbox.model.KaraokeGenre;
import vn.dordevia.tvbox.model.Rank;
import vn.dordevia.tvbox.model.RankEnt;
import vn.dordevia.tvbox.model.SearchSuggestEnt;
import vn.dordevia.tvbox.model.Topic;
import vn.dordevia.tvbox.model.UserInfo;
import vn.dordevia.tvbox.model.VideoGenre;
import vn.dordevia.tvbox.network.model.NetworkResponse;
import vn.dordevia.tvbox.network.model.NetworkStatusCode;
import vn.dordevia.tvbox.network.model.TokenInfo;
import vn.dordevia.tvbox.network.model.UpdateVersionEnt;

import platform.PlatformCheck;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MediaApi
{
    private static final String logTag = "a1";

    /**
     * Read only by addAuthHeaders for the connectivity check, so it must be set by init before the
     * first request is sent.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    
    /**
     * Shared Gson used by most parsers and to serialize request bodies; parseVideo,
     * parseVideosTvApp and parseVideoListTvApp use TVApp.gson instead.
     */
    private static Gson gson;

    /**
     * All three service proxies come from one Retrofit instance in init, so they share the base
     * URL, the disk cache, both interceptors and the Gson converter.
     */
    private static CommonsService authApi;
    private static ContentService mainApi;
    private static MiscService statsApi;

    /**
     * Calling init again replaces every shared field with a new Gson, client and set of services;
     * isDebug only switches the logging level between full bodies and nothing.
     */
    public static void init(final Context context, final boolean isDebug)
    {
        appContext = context;
        gson = new Gson();

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // The HTTP cache lives in the app cache directory and is capped at 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        httpClientBuilder.cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024));
        // addAuthHeaders is registered before the logging interceptor, so logged requests already
        // include the added headers and cache directive.
        httpClientBuilder.addInterceptor(MediaApi::addAuthHeaders)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE));
    
        // The Rx call adapter lets the service methods return Observable and Flowable, and the
        // Gson converter reuses the same Gson instance as the parsers.
        final Retrofit retrofit = new Retrofit.Builder()
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(System.getProperty("api.base.url", "https://tvapi.example/v1/"))
            .client(httpClientBuilder.build())
            .build();
        authApi = retrofit.create(CommonsService.class);
        mainApi = retrofit.create(ContentService.class);
        statsApi = retrofit.create(MiscService.class);
    }

    /**
     * Runs for every request on the shared client and reads the stored token from PrefUtil each
     * time, so a request re-run by withTokenRetry after a refresh carries the new token. The cache
     * directive is 5 * 60 = 300 seconds when connected and 60 * 60 * 24 * 28 = 2,419,200 seconds
     * of allowed staleness when offline.
     */
    private static Response addAuthHeaders(Interceptor.Chain chain) throws java.io.IOException
    {
        final Request origin = chain.request();
        final Headers.Builder headersBuilder = origin.headers()
            .newBuilder()
            .add("x-nct-deviceid", TVApp.deviceInfo.DeviceID)
            .add("x-nct-token", PrefUtil.getTokenInfo().jwtToken)
            .add("x-platform", TVApp.deviceInfo.OsName)
            .add("tvName", TVApp.deviceInfo.DeviceFamilyName);

        headersBuilder.add("User-Agent", getUserAgent());

        // Short cache lifetime when online, serve stale cache for up to 28 days when offline
        headersBuilder.add(
            "Cache-Control",
            AppUtils.isNetworkConnected(appContext)
                ? "public, max-age=" + 5 * 60
                : "public, max-stale=" + 60 * 60 * 24 * 28
        );

        // The request is rebuilt with the full header set; the headers were appended with add, so
        // a header the caller already set under the same name stays alongside the new one.
        final Request updated = origin.newBuilder()
            .headers(headersBuilder.build())
            .build();

        return chain.proceed(updated);
    }

    /**
     * Built fresh on each call from the device model, brand and SDK level, followed by a fixed
     * browser-style suffix.
     */
    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux; " + Build.MODEL + " " + Build.BRAND
                + " Android Version " + Build.VERSION.SDK_INT + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36";
    }

    /**
     * Calls the logout endpoint and treats its data as a new token: a parsed token is stored and
     * the saved user info is cleared, while data that parses to null leaves both prefs as they
     * were.
     */
    public static Observable<TokenInfo> refreshToken()
    {
        return withTokenRetry(mainApi.logout())
            .map(MediaApi::parseTokenAndClear);
    }

    private static TokenInfo parseTokenAndClear(final NetworkResponse response) throws Throwable
    {
        TokenInfo tokenInfo = gson.fromJson(response.data, TokenInfo.class);
        if (tokenInfo != null)
        {
            PrefUtil.setTokenInfo(tokenInfo);
            PrefUtil.setUserInfo(null);
        }

        return tokenInfo;
    }

    /**
     * The background endpoint's data is read as one JSON string by parseString.
     */
    public static Observable<String> getAppConfig()
    {
        return withTokenRetry(authApi.getBackground())
            .map(MediaApi::parseString);
    }

    private static String parseString(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, String.class);
    }

    /**
     * isSuccess gives true only for SUCCESS; FAVORITE_SONG_SUCCESS, FAVORITE_VIDEO_SUCCESS and
     * DATA_NOT_EXISTS also pass checkError and give false, and every other code arrives as an
     * error.
     */
    public static Observable<Boolean> checkAuthStatus()
    {
        return withTokenRetry(authApi.getEvent())
            .map(MediaApi::isSuccess);
    }

    /**
     * deviceInfo.Language changes before the request is even subscribed and stays changed if it
     * fails, and later JSON of deviceInfo, such as the version check and token request, carries
     * the new value.
     */
    public static Observable<Boolean> setLanguage(final String language)
    {
        TVApp.deviceInfo.Language = language;
        return withTokenRetry(authApi.postSettings(language))
            .map(MediaApi::parseLoginResult);
    }

    /**
     * Only a SUCCESS response whose data parses to a token stores it and yields true; the other
     * codes that pass checkError, or a null token, give false and keep the stored token.
     */
    private static Boolean parseLoginResult(final NetworkResponse response) throws Throwable
    {
        if (response.code != NetworkStatusCode.SUCCESS)
        {
            return false;
        }

        final TokenInfo tokenInfo = gson.fromJson(response.data, TokenInfo.class);
        if (tokenInfo == null)
        {
            return false;
        }

        PrefUtil.setTokenInfo(tokenInfo);
        return true;
    }

    private static Boolean isSuccess(final NetworkResponse response) throws Throwable
    {
        return response.code == NetworkStatusCode.SUCCESS;
    }

    /**
     * Data maps straight to ActiveCode; an ACTIVE_CODE_EXPIRE status never reaches the parser and
     * arrives as ActiveCodeExpiredException.
     */
    public static Observable<ActiveCode> getActiveCode()
    {
        return withTokenRetry(mainApi.getKeyLogin())
            .map(MediaApi::parseActiveCode);
    }

    private static ActiveCode parseActiveCode(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, ActiveCode.class);
    }

    public static Observable<HomeEnt> getHomeContent()
    {
        return withTokenRetry(authApi.getHome(5, true))
            .map(MediaApi::parseHome);
    }

    private static HomeEnt parseHome(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, HomeEnt.class);
    }

    public static Observable<List<Video>> getFeaturedVideos(final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getKaraokeHome(pageIndex, itemCount))
            .map(MediaApi::parseFeaturedVideoPage);
    }

    private static List<Video> parseFeaturedVideoPage(final NetworkResponse response) throws Throwable
    {
        final Type responseTypeToken = new FeaturedPageListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<Video> getVideo(final String key, final boolean includeExtraData)
    {
        return withTokenRetry(mainApi.getVideoDetail(key, includeExtraData))
            .map(MediaApi::parseVideo);
    }

    /**
     * Parses with TVApp.gson rather than the shared gson, and copies the response warning onto the
     * video only when it is non-null and non-empty.
     */
    private static Video parseVideo(final NetworkResponse response) throws Throwable
    {
        Video video = TVApp.gson.fromJson(response.data, Video.class);
        if(video != null && response.warning != null && response.warning.length()>0){
            video.warning = response.warning;
        }
        // Drop the last "1080" stream on API level 21 and below
        if (video != null && video.streamURL != null && video.streamURL.size()>0){
            // The loop keeps overwriting idxRemove, so it ends on the last "1080" entry: types
            // [480, 1080, 720, 1080] give idxRemove = 3 and only that entry is removed.
            int idxRemove = -1;
            for (int i=0; i< video.streamURL.size(); i++){
                if(video.streamURL.get(i).type.equals("1080")){
                    idxRemove = i;
                }
            }

            // On SDK levels above LOLLIPOP the index is still searched for, but the stream list is
            // returned unchanged.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && idxRemove != -1)
                video.streamURL.remove(idxRemove);
        }
        return video;
    }

    public static Observable<List<String>> getStringListFeed()
    {
        return withTokenRetry(mainApi.getHotKeywords())
            .map(MediaApi::parseStringList);
    }

    private static List<String> parseStringList(final NetworkResponse response) throws Throwable
    {
        final Type responseTypeToken = new StringListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Playlist>> getFavoritePlaylists(final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getMyPlaylists(pageIndex, itemCount))
            .map(MediaApi::parseFavoritePlaylists);
    }

    private static List<Playlist> parseFavoritePlaylists(final NetworkResponse response) throws Throwable
    {
        // Every playlist from this endpoint is flagged isFavorite; a null or empty list is
        // returned as it came.
        List<Playlist> playlists = gson.fromJson(response.data, new PlaylistListTypeFavorite().getType());
        if (playlists != null && playlists.size() > 0)
        {
            for (Playlist playlist : playlists)
            {
                playlist.isFavorite = true;
            }
        }

        return playlists;
    }

    public static Observable<List<Video>> getFavoriteVideos(final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getMyVideos(pageIndex, itemCount))
            .map(MediaApi::parseVideoPageList);
    }

    private static List<Video> parseVideoPageList(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoPageListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Video>> getRelatedVideos(final long genreId, final int page, int pageSize)
    {
        return withTokenRetry(mainApi.getVideosByGenre(genreId, page, pageSize))
            .map(MediaApi::parseVideoListPaged);
    }

    private static List<Video> parseVideoListPaged(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoListTypePaged().getType();

        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<AlbumGenre>> getAlbumGenres()
    {
        return withTokenRetry(mainApi.getGenreModuleTwo())
            .map(MediaApi::parseAlbumGenres);
    }

    private static List<AlbumGenre> parseAlbumGenres(final NetworkResponse response) throws Throwable
    {
        List<AlbumGenre> data = gson.fromJson(response.data, new AlbumGenreListType().getType());
        return data;
    }

    /**
     * Genre ids are joined in argument order, e.g. ids 12 and 40 give "12,40", and page 1 with 10
     * items is requested; parseNamedAlbumGenres relies on that order to copy names back, and no
     * arguments send an empty string.
     */
    public static Observable<List<AlbumGenre>> getAlbumGenreDetails(final AlbumGenre... albumGenre)
    {
        StringBuilder keys = new StringBuilder();
        for(int i = 0; i< albumGenre.length; i++){
            keys.append(albumGenre[i].genreId);
            if (i != albumGenre.length-1)
                keys.append(",");
        }
        return withTokenRetry(mainApi.getPlaylistsByGenres(keys.toString(), 1, 10))
            .map(jelm -> parseNamedAlbumGenres(albumGenre, jelm));
    }

    /**
     * The copy loop overwrites whatever genreName the response held, so the names shown always
     * come from the caller's array.
     */
    private static List<AlbumGenre> parseNamedAlbumGenres(final AlbumGenre[] albumGenre, final NetworkResponse response) throws Throwable
    {
        List<AlbumGenre> data = gson.fromJson(response.data, new AlbumGenreListTypeNamed().getType());
        if (data != null && data.size() > 0)
        {
            // Results come back in the order requested, so names are copied by position
            for(int i = 0; i < data.size(); i++){
                data.get(i).genreName = albumGenre[i].genreName;
            }
        }

        return data;
    }

    public static Observable<List<Topic>> getTopics()
    {
        return withTokenRetry(mainApi.getAllTopics())
            .map(MediaApi::parseTopics);
    }

    private static List<Topic> parseTopics(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new TopicListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<Topic> getTopicDetail(final Topic obj)
    {
        return withTokenRetry(mainApi.getTopic(obj.topicId))
            .map(MediaApi::parseTopic);
    }

    private static Topic parseTopic(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, Topic.class);
    }

    public static Observable<List<KaraokeGenre>> getKaraokeGenres()
    {
        return withTokenRetry(mainApi.getKaraokeGenres())
            .map(MediaApi::parseKaraokeGenres);
    }

    private static List<KaraokeGenre> parseKaraokeGenres(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new KaraokeGenreListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<VideoGenre>> getVideoGenres()
    {
        return withTokenRetry(mainApi.getGenreModuleThree())
            .map(MediaApi::parseVideoGenres);
    }

    private static List<VideoGenre> parseVideoGenres(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoGenreListType().getType();

        return gson.fromJson(response.data, responseTypeToken);
    }

    /**
     * Same id joining and page 1 of 10 as getAlbumGenreDetails, but against the video-genre
     * endpoint; parseVideoGenreNames copies names back by position.
     */
    public static Observable<List<VideoGenre>> getVideoGenreDetails(final VideoGenre... videoGenre)
    {
        StringBuilder key = new StringBuilder();
        for(int i = 0; i< videoGenre.length; i++){
            key.append(videoGenre[i].genreId);
            if (i != videoGenre.length-1)
                key.append(",");
        }

        return withTokenRetry(mainApi.getVideosByGenres(key.toString(), 1, 10))
            .map(jelm -> parseVideoGenreNames(videoGenre, jelm));
    }

    private static List<VideoGenre> parseVideoGenreNames(final VideoGenre[] videoGenre, final NetworkResponse response) throws Throwable
    {
        List<VideoGenre> data = gson.fromJson(response.data, new VideoGenreListTypeNamed().getType());
        if (data != null && data.size() > 0){
            // Results come back in the order requested, so names are copied by position
            for(int i = 0; i < data.size(); i++){
                data.get(i).genreName = videoGenre[i].genreName;
            }
        }

        return data;
    }

    public static Observable<List<Playlist>> getPlaylistSection(final String strV, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.searchPlaylists(strV, pageIndex, itemCount))
            .map(MediaApi::parsePlaylistList);
    }

    private static List<Playlist> parsePlaylistList(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new PlaylistListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Video>> getVideoSection(final String strV, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getKaraokeRecommend(strV, pageIndex, itemCount))
            .map(MediaApi::parseVideoList);
    }

    private static List<Video> parseVideoList(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new SectionVideoListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Video>> getVideoCollection(final String key, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.searchKaraokeArtists(key, pageIndex, itemCount))
            .map(MediaApi::parseVideoCollection);
    }

    private static List<Video> parseVideoCollection(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoCollectionListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Video>> getVideoListByKey(final String key, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.searchKaraokeTitles(key, pageIndex, itemCount))
            .map(MediaApi::parseVideoListByKey);
    }

    private static List<Video> parseVideoListByKey(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoListByKeyType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    /**
     * parseVideosTvApp reads with TVApp.gson, not the shared gson used by most other list parsers.
     */
    public static Observable<List<Video>> getVideoPage(final long artistId, final int pageIndex, final int pageSize)
    {
        return withTokenRetry(mainApi.getVideosByArtist(artistId, pageIndex, pageSize))
            .map(MediaApi::parseVideosTvApp);
    }

    private static List<Video> parseVideosTvApp(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new GenreVideoListType().getType();
        return TVApp.gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Song>> getSongSearch(final String keyword, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.searchSongs(keyword, pageIndex, itemCount))
            .map(MediaApi::parseSongList);
    }

    private static List<Song> parseSongList(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new SongListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<Song> getSongDetail(final String detailKey, final boolean includeExtraData)
    {
        return withTokenRetry(mainApi.getSongDetail(detailKey, includeExtraData))
            .map(MediaApi::parseSong);
    }

    /**
     * Same last-match search as parseVideo, so types [a, lossless, b, lossless] remove only index
     * 3, but here the removal happens on every SDK level.
     */
    private static Song parseSong(final NetworkResponse response) throws Throwable
    {
        Song song = gson.fromJson(response.data, Song.class);
        // Drop the last "lossless" stream
        if (song != null && song.streamURL != null && song.streamURL.size() > 0) {
            int idxRemove = -1;
            for (int i=0; i< song.streamURL.size(); i++){
                if(song.streamURL.get(i).type.equals("lossless")){
                    idxRemove = i;
                }
            }

            if (idxRemove != -1)
                song.streamURL.remove(idxRemove);
        }

        return song;
    }

    /**
     * Sends the enum constant's name, so renaming a MediaType constant changes the value sent.
     */
    public static Observable<Boolean> setMediaFavorite(final MediaType mediaType, final String key)
    {
        return withTokenRetry(mainApi.logViewed(mediaType.name(), key))
            .map(MediaApi::parseBoolean);
    }

    private static Boolean parseBoolean(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, Boolean.class);
    }

    /**
     * Emits the value passed in once the call passes checkError; the response data is ignored, so
     * codes such as VIDEO_EXISTS_IN_FAVORITE or FULL_SPACE show up only as their exceptions.
     */
    public static Observable<String> favoriteVideo(final String valueV)
    {
        return withTokenRetry(mainApi.addVideoToPlaylist(valueV))
            .map((final NetworkResponse response) -> keepQueryValue(valueV, response));
    }

    private static String keepQueryValue(final String valueV, final NetworkResponse response) throws Throwable
    {
        return valueV;
    }

    /**
     * The whole deviceInfo object is posted as JSON, so values set elsewhere in this class, such
     * as Language and UserName, are sent with it.
     */
    public static Observable<UpdateVersionEnt> getLatestVersion()
    {
        final String jsonPostData = gson.toJson(TVApp.deviceInfo);
        return withTokenRetry(authApi.postVersion(jsonPostData))
            .map(MediaApi::parseUpdateVersion);
    }

    private static UpdateVersionEnt parseUpdateVersion(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, UpdateVersionEnt.class);
    }

    public static Observable<Lyric> getLyric(final String songKey)
    {
        return withTokenRetry(mainApi.getSongLyric(songKey))
            .map(MediaApi::parseLyric);
    }

    /**
     * When data is null, for example a DATA_NOT_EXISTS response let through by checkError, an
     * empty Lyric is returned instead of calling Gson.
     */
    private static Lyric parseLyric(final NetworkResponse response) throws Throwable
    {
        return response.data != null
            ? gson.fromJson(response.data, Lyric.class)
            : new Lyric();
    }

    public static Observable<List<Rank>> getRanks()
    {
        return withTokenRetry(mainApi.getTop20())
            .map(MediaApi::parseRankList);
    }

    // Builds one song and one video entry per rank from the first item of each list
    private static List<Rank> parseRankList(final NetworkResponse response) throws Throwable
    {
        // ranks stays null for an empty array or when parsing fails on the first element; a later
        // failure returns the entries built so far, e.g. an exception on the third element returns
        // the two ranks already added.
        List<Rank> ranks = null;
        try
        {
            // data is reparsed from its string form with org.json; a missing key, a wrong type or
            // an empty songItems, videoItems or items array throws, and the catch below only logs
            // it.
            JSONArray js = new JSONArray(response.data.toString());
            if (js.length() > 0)
            {
                ranks = new ArrayList<>();
                for (int i = 0; i < js.length(); i++)
                {
                    JSONObject obj = js.getJSONObject(i);

                    Rank rank = new Rank();
                    rank.name = obj.getString("name");
                    rank.items = new ArrayList<>();

                    // Only index 0 of each nested array is read, so any further song or video
                    // items in a rank are dropped.
                    JSONObject songItems = obj.getJSONArray("songItems").getJSONObject(0);
                    JSONObject items = songItems.getJSONArray("items").getJSONObject(0);
                    Rank.RankDetail rankDetail = new Rank.RankDetail();
                    rankDetail.key = songItems.getString("key");
                    rankDetail.image = items.getString("image");
                    rankDetail.imageTop = songItems.getString("imageTop");
                    rankDetail.name = songItems.getString("name");
                    rankDetail.type = RankType.SONG;
                    rank.items.add(rankDetail);

                    JSONObject videoItems = obj.getJSONArray("videoItems").getJSONObject(0);
                    items = videoItems.getJSONArray("items").getJSONObject(0);
                    rankDetail = new Rank.RankDetail();
                    rankDetail.key = videoItems.getString("key");
                    rankDetail.image = items.getString("image");
                    rankDetail.imageTop = videoItems.getString("imageTop");
                    rankDetail.name = videoItems.getString("name");
                    rankDetail.type = RankType.VIDEO;
                    rank.items.add(rankDetail);

                    ranks.add(rank);
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.error(logTag, e);
        }

        return ranks;
    }

    /**
     * Emits the keyword back once accepted; a SONG_EXISTS_IN_PLAYLIST status arrives as
     * SongInPlaylistException and FULL_SPACE as FullSpaceException.
     */
    public static Observable<String> favoriteSong(final String keyword)
    {
        return withTokenRetry(mainApi.addSongToPlaylist(keyword, true))
            .map((final NetworkResponse response) -> keepQueryString(keyword, response));
    }

    private static String keepQueryString(final String keyword, final NetworkResponse response) throws Throwable
    {
        return keyword;
    }

    /**
     * Used by getVideoFeed further down.
     */
    private static List<Video> parseFeaturedVideos(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoListTypeFeatured().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<RankEnt> getRankDetail(final String key)
    {
        return withTokenRetry(mainApi.getRankingDetail(key))
            .map(MediaApi::parseRankEnt);
    }

    private static RankEnt parseRankEnt(final NetworkResponse response) throws Throwable
    {
            return gson.fromJson(response.data, RankEnt.class);
    }

    public static Observable<List<SearchSuggestEnt>> getSearchSuggestions(final String keyword)
    {
        return withTokenRetry(mainApi.suggestKaraoke(keyword))
            .map(MediaApi::parseSuggestList);
    }

    private static List<SearchSuggestEnt> parseSuggestList(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, new SuggestListType().getType());
    }

    public static Observable<List<SearchSuggestEnt>> getSearchSuggestionList(final String keyword)
    {
        return withTokenRetry(mainApi.suggestSearch(keyword))
            .map(MediaApi::parseSearchSuggestions);
    }

    private static List<SearchSuggestEnt> parseSearchSuggestions(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, new SearchSuggestListType().getType());
    }

    public static Observable<List<Playlist>> getUserPlaylists(final long userId, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getPlaylistsByGenre(userId, pageIndex, itemCount))
            .map(MediaApi::parsePlaylistPage);
    }

    private static List<Playlist> parsePlaylistPage(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, new UserPlaylistListType().getType());
    }

    public static Observable<List<Video>> getVideoSearch(final String keyword, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.searchVideos(keyword, pageIndex, itemCount))
            .map(MediaApi::parseVideoSearchResults);
    }

    private static List<Video> parseVideoSearchResults(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoSearchListType().getType();
        return gson.fromJson(response.data, responseTypeToken);
    }

    /**
     * The plain key-login check is used unless PlatformCheck reports a primary or secondary
     * device, in which case the platform variant receives both flags.
     */
    public static Observable<UserInfo> getUserInfo(final String deviceId)
    {
        return withTokenRetry(!PlatformCheck.isPrimaryDevice() && !PlatformCheck.isSecondaryDevice()
                ? mainApi.checkKeyLogin(deviceId)
                : mainApi.checkKeyLoginPlatform(deviceId, PlatformCheck.isPrimaryDevice(), PlatformCheck.isSecondaryDevice())
        ).map(MediaApi::parseUserInfo);
    }

    /**
     * With no parsed user or no access token it returns null and leaves prefs alone; otherwise it
     * stores the token and user and copies the username into deviceInfo, so later deviceInfo JSON
     * includes it.
     */
    private static UserInfo parseUserInfo( final NetworkResponse response) throws Throwable
    {
        UserInfo userInfo = gson.fromJson(response.data, UserInfo.class);
        if (userInfo == null || userInfo.accessToken == null)
        {
            return null;
        }

        PrefUtil.setTokenInfo(userInfo.accessToken);
        PrefUtil.setUserInfo(userInfo);
        TVApp.deviceInfo.UserName = userInfo.username;

        return userInfo;
    }

    public static Observable<Playlist> getPlaylistDetail(final String key, final boolean includeExtraData)
    {
        // Fetches only page 1 with 10 songs; getPlaylistSongs walks every page instead.
        return withTokenRetry(mainApi.getPlaylist(key, includeExtraData, 1, 10))
            .map(MediaApi::parsePlaylist);
    }

    private static Playlist parsePlaylist(final NetworkResponse response) throws Throwable
    {
        return gson.fromJson(response.data, Playlist.class);
    }

    public static Observable<List<Video>> getVideosByIds(final List<String> videoKeys)
    {
        // A null or empty key list sends null; otherwise keys are joined with commas in list
        // order, e.g. [a, b] gives "a,b".
        String keyList = videoKeys != null && videoKeys.size() > 0 ? TextUtils.join(",", videoKeys) : null;
        return withTokenRetry(mainApi.getRecommendedVideos(keyList, 1, 10))
            .map(MediaApi::parseVideoSuggestions);
    }

    private static List<Video> parseVideoSuggestions(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoListTypeSuggest().getType();

        return gson.fromJson(response.data, responseTypeToken);
    }

    /**
     * The URL is called through the shared client without withTokenRetry, so there is no
     * status-code check or token refresh, though the auth and cache headers still apply; an
     * IOException while reading the body reaches subscribers as an error.
     */
    public static Flowable<String> fetchRawText(final String value)
    {
        return mainApi.fetchUrlCall(value)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseBody::string);
    }

    /**
     * Same direct call as fetchRawText, with no status check or token refresh, and nothing to
     * parse.
     */
    public static Flowable<Void> sendVoidRequest(final String value)
    {
        return mainApi.fetchUrlVoid(value)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns at once for a null or empty url; otherwise the request runs on the io scheduler and
     * failures are only printed. The appended part starts with &, so url is expected to already
     * hold a query, and a null pageType, zone or action becomes an empty value, e.g. a null zone
     * gives "zone=&extra=".
     */
    public static void trackEvent(final String url, final MiscService.ScreenType pageType, final String zone, final MiscService.EventAction action, int extra)
    {
        if (url == null || url.length() == 0)
        {
            return;
        }

        // time is the current wall-clock time in milliseconds at the moment trackEvent is called.
        String realTrackUrl = String.format(
            "%s&time=%d&page=%s&zone=%s&extra=%d&action=%s",
            url,
            System.currentTimeMillis(),
            pageType != null ? pageType.toString() : "",
            zone == null ? "" : zone,
            extra,
            action != null ? action.toString() : ""
        );

        // The Disposable from subscribe is discarded, so a tracking request cannot be cancelled
        // once started.
        statsApi.fetchByUrl(realTrackUrl)
            .subscribeOn(Schedulers.io())
            .subscribe(MediaApi::ignoreBody, Throwable::printStackTrace, MediaApi::noOp);
    }

    /**
     * ignoreBody and noOp are empty so the three-argument subscribe has success and completion
     * handlers.
     */
    private static void ignoreBody(final ResponseBody body)
    {
    }

    private static void noOp()
    {
    }

    /**
     * Starts the paged walk at page 1 with a new accumulator list, which is the list finally
     * emitted.
     */
    public static Observable<List<Song>> getPlaylistSongs(final String playlistKey, final boolean includeExtraData)
    {
        return getPlaylistSongsPaged(new ArrayList<>(), playlistKey, includeExtraData, 1);
    }

    // Requests pages of 5 songs until an empty page is returned, collecting all songs
    private static Observable<List<Song>> getPlaylistSongsPaged(final List<Song> resultList, final String playlistKey, final boolean includeExtraData, final int pageIndex)
    {
        // Example: a 12-song playlist takes pages 1, 2 and 3 with 5, 5 and 2 songs, then page 4 is
        // empty and the list of 12 is emitted. Each page passes through withTokenRetry on its own,
        // and an error on any page ends the stream without the songs collected so far.
        return withTokenRetry(mainApi.getPlaylist(playlistKey, includeExtraData, pageIndex, 5))
            .flatMap(jelm -> appendPlaylistSongs(resultList, playlistKey, includeExtraData, pageIndex, jelm));
    }

    /**
     * Adds the page's songs to the shared list and recurses with pageIndex + 1; a null playlist or
     * null song list ends the walk just like an empty page.
     */
    private static ObservableSource appendPlaylistSongs(final List<Song> resultList, final String playlistKey, final boolean includeExtraData, final int pageIndex, final NetworkResponse response) throws Throwable
    {
        final Playlist playlist = gson.fromJson(response.data, Playlist.class);
        if (playlist != null && playlist.listSong != null && playlist.listSong.size() > 0)
        {
            resultList.addAll(playlist.listSong);
            return getPlaylistSongsPaged(resultList, playlistKey, includeExtraData, pageIndex + 1);
        }

        return Observable.just(resultList);
    }

    /**
     * Keys are joined the same way as in getVideosByIds, and parseVideoListTvApp reads with
     * TVApp.gson.
     */
    public static Observable<List<Video>> getVideosBySearch(final String status, final List<String> videoKeys)
    {
        String keyList = videoKeys != null && videoKeys.size() > 0 ? TextUtils.join(",", videoKeys) : null;
        return withTokenRetry(mainApi.getRelatedVideos(status, keyList))
            .map(MediaApi::parseVideoListTvApp);
    }

    private static List<Video> parseVideoListTvApp(final NetworkResponse response) throws Throwable
    {
        Type responseTypeToken = new VideoListTypeTvApp().getType();
        return TVApp.gson.fromJson(response.data, responseTypeToken);
    }

    public static Observable<List<Video>> getVideoFeed(final int sectionId, final int pageIndex, final int itemCount)
    {
        return withTokenRetry(mainApi.getKaraokeGenre(sectionId, pageIndex, itemCount))
            .map(MediaApi::parseFeaturedVideos);
    }

    /**
     * Bypasses withTokenRetry like fetchRawText, and readBodyText turns a read failure into an
     * empty string instead of an error.
     */
    public static Flowable<String> getLyricText(final String key)
    {
        return mainApi.fetchUrlSync(key)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(MediaApi::readBodyText);
    }

    /**
     * Logs and returns an empty string on IOException, so subscribers cannot tell a failed read
     * from an empty body.
     */
    private static String readBodyText(final ResponseBody output)
    {
        try
        {
            return output.string();
        }
        catch (IOException e)
        {
            DebugLog.error(logTag, e);
        }

        return "";
    }

    /**
     * Unlike getLyricText, map comes before observeOn here, so loading and parsing the lyric run
     * on the io thread and only the result is delivered on the main thread.
     */
    public static Observable<List<Lyrics>> getLyricTracks(final String lyricText, final String text)
    {
        return mainApi.fetchUrlJson(lyricText)
            .subscribeOn(Schedulers.io())
            .map(output -> parseTrackList(text, output))
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts with an empty list, so an IOException while reading the body yields no tracks rather
     * than an error; exceptions of other types are not caught here and end the stream.
     */
    private static List<Lyrics> parseTrackList(final String text, final ResponseBody body) throws Throwable
    {
        List<Lyrics> lyricRes = new ArrayList<>();
        try
        {
            String lyricContent = LyricLoader.load(body.string(), text);
            LyricParser dataParser = LyricParser.parse(lyricContent);
            lyricRes = LyricParser.toList(dataParser);
        }
        catch (IOException e)
        {
            DebugLog.error(logTag, e);
        }
        return lyricRes;
    }

    // Maps error status codes to exceptions; on an invalid token a new token is requested once and the call is retried
    private static Observable<NetworkResponse> withTokenRetry(final Observable<NetworkResponse> requestTask)
    {
        // checkError runs first, so only the mapped exceptions reach retryWhen, and responses that
        // pass arrive at the caller's parser unchanged.
        return requestTask
            .flatMap(MediaApi::checkError)
            .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>()
            {
                // The counter lives in the Function created per withTokenRetry call, so each
                // returned Observable gets at most one token refresh and a second
                // InvalidTokenException goes straight to the subscriber.
                private int retryCount = 1;

                @Override
                public ObservableSource<?> apply(final Observable<Throwable> input)
                {
                    return input.flatMap(e -> retryOnError(e));
                }

                private ObservableSource retryOnError(final Throwable error) throws Throwable
                {
                    // A failed host lookup ends the stream at once, without requesting a token.
                    if (error instanceof UnknownHostException)
                    {
                        return Observable.error(error);
                    }

                    if (retryCount > 0 && error instanceof InvalidTokenException)
                    {
                        DebugLog.warn(logTag, "Fail Token -> Request to get new token");
                        retryCount--;
                        
                        // The token request sends deviceInfo as JSON, the current time in
                        // milliseconds, and the value util.AppUtils.md5 returns for the string
                        // from AppJNI.getString(1), that same timestamp and the device id
                        // concatenated in that order.
                        final String jsonDevice = gson.toJson(TVApp.deviceInfo);
                        final long timestamp = System.currentTimeMillis();
                        final String apiKeyHash = AppJNI.getString(1) + timestamp + TVApp.deviceInfo.DeviceID;
                        String apiKeyt0 = util.AppUtils.md5(apiKeyHash);
                        // postToken is not wrapped in withTokenRetry, so its status is not mapped
                        // to exceptions and handleTokenResponse checks SUCCESS itself.
                        return authApi.postToken(jsonDevice, timestamp, apiKeyt0)
                            .flatMap(response -> handleTokenResponse(error, response));
                    }
                    else
                    {
                        return Observable.error(error);
                    }
                }

                // On success the token is stored before it is emitted, so the re-run request picks
                // it up; otherwise the original InvalidTokenException is re-emitted, not the token
                // call's own outcome.
                private ObservableSource handleTokenResponse(final Throwable error, final NetworkResponse response) throws Throwable
                {
                    if (response != null && response.code == NetworkStatusCode.SUCCESS)
                    {
                        final TokenInfo tokenInfo = gson.fromJson(response.data, TokenInfo.class);
                        if (tokenInfo != null)
                        {
                            PrefUtil.setTokenInfo(tokenInfo);
                            return Observable.just(tokenInfo);
                        }
                    }

                    return Observable.error(error);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * DATA_NOT_EXISTS is let through as a normal response, so its data still reaches the parser;
     * every other rejected response is logged before being emitted as an error.
     */
    private static Observable<NetworkResponse> checkError(final NetworkResponse response) throws Throwable
    {
        final Throwable error = mapStatusToException(response);

        if (error == null || error instanceof DataEmptyException)
        {
            return Observable.just(response);
        }
        else
        {
            // Prefs are cleared before LogoutEvent is posted, so subscribers to it already
            // find no user or token.
            if (error instanceof UserNotLoggedInException)
            {
                PrefUtil.setUserInfo(null);
                PrefUtil.setTokenInfo(null);
                
                EventBus.getDefault().post(new LogoutEvent());
            }

            DebugLog.error(logTag, error);
            return Observable.error(error);
        }
    }

    /**
     * Returns null for the three success codes. For example TOKEN_EXPIRED becomes
     * InvalidTokenException, which withTokenRetry answers with one token refresh, while a null
     * response, a null code or any code not listed becomes a RuntimeException that is never
     * retried.
     */
    private static Throwable mapStatusToException(final NetworkResponse response)
    {
        if (response == null)
        {
            return new RuntimeException("NetworkResponse null");
        }

        if (response.code == null)
        {
            return new RuntimeException("NetworkStatusCode code = null");
        }
        
        switch (response.code)
        {
            case USER_NOT_LOGIN:
                return new UserNotLoggedInException();

            case SUCCESS:
            case FAVORITE_SONG_SUCCESS:
            case FAVORITE_VIDEO_SUCCESS:
                return null;

            case DATA_NOT_EXISTS:
                return new DataEmptyException();

            case DEVICEID_IN_TOKEN_INVALID:
            case TOKEN_INVALID:
            case TOKEN_EXPIRED:
                return new InvalidTokenException();

            case FULL_SPACE:
                return new FullSpaceException(response.msg);
            
            case ACTIVE_CODE_EXPIRE:
                return new ActiveCodeExpiredException();

            case SONG_EXISTS_IN_PLAYLIST:
                return new SongInPlaylistException();

            case VIDEO_EXISTS_IN_FAVORITE:
                return new VideoInFavoriteException();

            default:
                return new RuntimeException("Uncaught exception");
        }
    }
    
    /**
     * Private, so subscribers only see a plain Exception; checkError has already cleared both
     * prefs and posted LogoutEvent by the time it arrives.
     */
    private static class UserNotLoggedInException extends Exception
    {
        public UserNotLoggedInException()
        {
            super("User not login");
        }
    }

    /**
     * Consumed by withTokenRetry; it reaches subscribers only when the single refresh is used up
     * or the token request does not yield a token.
     */
    private static class InvalidTokenException extends Exception
    {
        public InvalidTokenException()
        {
            super("Invalid Token");
        }
    }

    /**
     * Never reaches subscribers, because checkError passes DATA_NOT_EXISTS responses through as
     * data.
     */
    private static class DataEmptyException extends Exception
    {
        public DataEmptyException()
        {
            super("Data empty");
        }
    }

    /**
     * Public so callers can recognise it with instanceof; its message is the server's msg field
     * from the response.
     */
    public static class FullSpaceException extends Exception
    {
        public FullSpaceException(final String msg)
        {
            super(msg);
        }
    }

    /**
     * Public so callers can tell an expired code from other failures with instanceof; the message
     * is fixed.
     */
    public static class ActiveCodeExpiredException extends Exception
    {
        public ActiveCodeExpiredException()
        {
            super("Active code expire");
        }
    }
    
    /**
     * Public so callers can recognise a duplicate song in a playlist with instanceof; the message
     * is fixed.
     */
    public static class SongInPlaylistException extends Exception
    {
        public SongInPlaylistException()
        {
            super("Song exists in playlist");
        }
    }

    /**
     * Public so callers can recognise a video already in favorites with instanceof; the message is
     * fixed.
     */
    public static class VideoInFavoriteException extends Exception
    {
        public VideoInFavoriteException()
        {
            super("Video exists in favorite");
        }
    }
}
