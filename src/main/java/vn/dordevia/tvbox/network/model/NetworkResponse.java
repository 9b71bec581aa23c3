/*
 * Holds a status code, raw JSON data, a warning and a message.
 */
package vn.dordevia.tvbox.network.model;

import com.google.gson.JsonElement;

public class NetworkResponse {
    public NetworkStatusCode code;
    public JsonElement data;
    public String warning;
    public String msg;

}
