/*
 * Copies an okhttp Response into plain fields: fromResponse reads the status code, the full body
 * text and the headers once, and the getters then read these fields.
 */
package net.jalvovia;

import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;

public class HttpResponse {
    private int statusCode;
    private String message;
    /**
     * Holds the response headers, not body text; getHeader looks keys up here.
     */
    private Headers body;

    static HttpResponse fromResponse(Response response) throws IOException {
        // message is null whenever response.body() returns null.
        String message = response.body() == null ? null : response.body().string();
        // The body string was read on the line above, so only the code and headers are taken from
        // the response here.
        return new HttpResponse(response.code(), message, response.headers());
    }

    HttpResponse(int statusCode, String message, Headers body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getHeader(String key) {
        return this.body.get(key);
    }
}
