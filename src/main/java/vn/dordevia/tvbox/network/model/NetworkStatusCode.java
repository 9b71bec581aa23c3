/*
 * Maps numeric codes in JSON to named statuses through Gson's SerializedName, so "213" reads as
 * TOKEN_EXPIRED. Gson yields null for a code not listed here, so callers must handle a null code.
 */
package vn.dordevia.tvbox.network.model;

import com.google.gson.annotations.SerializedName;

public enum NetworkStatusCode {
    @SerializedName("0")
    SUCCESS,

    @SerializedName("101")
    DEVICEID_IN_TOKEN_INVALID,

    @SerializedName("200")
    TOKEN_INVALID,

    @SerializedName("212")
    USER_NOT_LOGIN,

    @SerializedName("213")
    TOKEN_EXPIRED,

    @SerializedName("224")
    DATA_NOT_EXISTS,


    @SerializedName("234")
    SONG_EXISTS_IN_PLAYLIST,

    @SerializedName("237")
    FULL_SPACE,

    @SerializedName("248")
    FAVORITE_SONG_SUCCESS,

    @SerializedName("258")
    FAVORITE_VIDEO_SUCCESS,

    @SerializedName("259")
    VIDEO_EXISTS_IN_FAVORITE,

    @SerializedName("274")
    ACTIVE_CODE_EXPIRE,

}
