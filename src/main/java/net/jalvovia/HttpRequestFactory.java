/*
 * Builds HttpRequest instances, passing the method, URL and query map to the constructor
 * unchanged.
 */
package net.jalvovia;

import java.util.Map;

public class HttpRequestFactory {
    public HttpRequest create(HttpMethod method,
                              String url,
                              Map<String, String> queries) {
        return new HttpRequest(method, url, queries);
    }
}
