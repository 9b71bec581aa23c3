/*
 * Describes an update check result: a message, an image and a link. Gson reads its status from
 * "0", "1" or "2" as no update, update available or forced update.
 */
package vn.dordevia.tvbox.network.model;

import com.google.gson.annotations.SerializedName;

public class UpdateVersionEnt {
    public UpdateType status;
    public String msg;
    public String imgUrl;
    public String url;

    public enum UpdateType {
        @SerializedName("0")
        NONE,
        @SerializedName("1")
        HAS_UPDATE,
        @SerializedName("2")
        FORCE_UPDATE
    }
}
