/*
 * Holds a token, a device id and a provider, all empty strings by default.
 */
package vn.dordevia.tvbox.network.model;

public class TokenInfo {
    public static final TokenInfo EMPTY_TOKEN = new TokenInfo();

    public String jwtToken = "";
    public String deviceId = "";
    public String provider = "";
}
