/*
 * Declares the Retrofit endpoints under the commons/ path, each returning an RxJava Observable of
 * NetworkResponse. Form-encoded POSTs send their parameters as body fields, while GETs use query
 * strings or headers.
 */
package app.api;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Field;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import vn.dordevia.tvbox.network.model.NetworkResponse;

public interface CommonsService {

    @FormUrlEncoded
    @POST("commons/version")
    Observable<NetworkResponse> postVersion(@Field("deviceinfo") String deviceinfo);

    @GET("commons/event")
    Observable<NetworkResponse> getEvent();

    @GET("commons/background")
    Observable<NetworkResponse> getBackground();

    @FormUrlEncoded
    @POST("commons/settings")
    Observable<NetworkResponse> postSettings(@Field("language") String language);

    /**
     * The size value is sent as an HTTP header named size, not as a query parameter; only
     * allowSongNew is appended to the URL.
     */
    @GET("commons/home")
    Observable<NetworkResponse> getHome(@Header("size") int size, @Query("allowSongNew") boolean allowSongNew);

    @FormUrlEncoded
    @POST("commons/token")
    Observable<NetworkResponse> postToken(
            @Field("deviceinfo") String deviceinfo,
            @Field("timestamp") long timestamp,
            @Field("md5") String md5);

}
