/*
 * Wraps a response whose payload stays raw JSON under "result".
 */
package vn.dordevia.tvbox.network.model;

import com.google.gson.JsonElement;

public class NetworkFptResponse {
    public JsonElement result;
}
