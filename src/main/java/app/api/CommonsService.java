package app.api;

import e9.Observable2;

import ic.FormUrlEncoded;
import ic.GET;
import ic.HandlerContext;
import ic.Header;
import ic.POST;
import ic.Query;

import vn.dordevia.tvbox.network.model.NetworkResponse;

public interface CommonsService {

    @FormUrlEncoded
    @POST("commons/version")
    Observable2<NetworkResponse> postVersion(@HandlerContext("deviceinfo") String deviceinfo);

    @GET("commons/event")
    Observable2<NetworkResponse> getEvent();

    @GET("commons/background")
    Observable2<NetworkResponse> getBackground();

    @FormUrlEncoded
    @POST("commons/settings")
    Observable2<NetworkResponse> postSettings(@HandlerContext("language") String language);

    /**
     * size travels as a request header, allowSongNew as a query parameter.
     */
    @GET("commons/home")
    Observable2<NetworkResponse> getHome(@Header("size") int size, @Query("allowSongNew") boolean allowSongNew);

    /**
     * All three values are posted together in one form-encoded body.
     */
    @FormUrlEncoded
    @POST("commons/token")
    Observable2<NetworkResponse> postToken(
            @HandlerContext("deviceinfo") String deviceinfo,
            @HandlerContext("timestamp") long timestamp,
            @HandlerContext("md5") String md5);

}
