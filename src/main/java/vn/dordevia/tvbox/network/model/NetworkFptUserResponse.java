/*
 * Wraps a response whose payload stays raw JSON under msg_data.
 */
package vn.dordevia.tvbox.network.model;

import com.google.gson.JsonElement;

public class NetworkFptUserResponse {
    public JsonElement msg_data;
}
