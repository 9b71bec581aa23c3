package net.jalvovia;

import fb.i0_2;
import fb.z_2;

import java.io.IOException;

/**
 * Holds the status code, the message, and the value that header lookups go to.
 */
public class HttpResponse {
    private int statusCode;
    private String message;
    private z_2 body;

    static HttpResponse fromResponse(i0_2 response) throws IOException {
        // message is null whenever response.a() returns null.
        String message = response.a() == null ? null : response.a().l();
        return new HttpResponse(response.i(), message, response.s());
    }

    HttpResponse(int statusCode, String message, z_2 body) {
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

    /**
     * Every lookup goes to the value stored at construction.
     */
    public String getHeader(String key) {
        return this.body.a(key);
    }
}
