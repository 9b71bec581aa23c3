/*
 * Holds the signed-in user's profile strings, VIP flags and access token.
 */
package vn.dordevia.tvbox.model;

import vn.dordevia.tvbox.network.model.TokenInfo;

public class UserInfo {
    private String VIPExpire;

    public String avatar;
    public String username;
    public String displayName;

    public boolean isVIP;

    public boolean isShowPopup;

    public TokenInfo accessToken;

    public String getDisplayName() {
        // Falls back to username when displayName is null or empty.
        return displayName != null && displayName.length() > 0 ? displayName : username;
    }

    public String getExpireDate() {
        // Keeps the text before the first space, so "day time" gives "day"; throws
        // NullPointerException when VIPExpire is null.
        return VIPExpire.split(" ")[0];
    }
}
