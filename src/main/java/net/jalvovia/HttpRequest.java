package net.jalvovia;

import fb.a0_2;
import fb.c0_2;
import fb.d0_2;
import fb.e0_2;
import fb.e_2;
import fb.g0_2;
import fb.h0_2;
import fb.i0_2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Collects method, URL, query parameters, headers and optional form parts, then builds and sends a
 * request through the shared client.
 */
public class HttpRequest {
    // one client shared by all requests
    private static final e0_2 CLIENT = new e0_2()
            .I().d(10000L, TimeUnit.MILLISECONDS)
            .b();

    private final String url;
    private final HttpMethod method;

    private final Map<String, String> headers;
    private final Map<String, String> queryParams;

    /**
     * Stays null until a form field or file is added, so requests without fields carry no body.
     */
    private d0_2.a_2 formBody = null;

    public HttpRequest(HttpMethod method,
                       String url,
                       Map<String, String> queries) {
        this.method = method;
        this.url = url;
        // Kept by reference, not copied, so later changes to the caller's map show up in the next
        // build. Must not be null.
        this.queryParams = queries;
        // A second addHeader with the same key replaces the earlier value, and HashMap gives no
        // iteration order.
        this.headers = new HashMap<>();
    }

    private g0_2 buildRequest() {
        g0_2.a_2 builder = new g0_2.a_2().b(new e_2.a_2().d()
                .a());

        a0_2.a_2 urlBuilder = a0_2.m(url).k();
        // Parameters are added in the map's iteration order.
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            urlBuilder = urlBuilder.a(entry.getKey(), entry.getValue());
        }
        builder = builder.h(urlBuilder.c());

        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder = builder.c(header.getKey(), header.getValue());
        }

        // With no form parts added, a null body is passed, not an empty one.
        d0_2 body = (null == formBody ? null : formBody.e());

        builder = builder.e(method.name(), body);
        return builder.a();
    }

    /**
     * Creates the form builder on first use, so a request never given fields keeps a null body.
     */
    private d0_2.a_2 ensureFormBody() {
        if (null == formBody) {
            formBody = new d0_2.a_2().f(d0_2.k);
        }
        return formBody;
    }

    /**
     * The request is built from the current fields on every call, so later edits apply to the next
     * execute.
     */
    public HttpResponse execute() throws IOException {
        // build request
        g0_2 request = this.buildRequest();

        // execute request
        i0_2 response = CLIENT.b(request).c();

        // parse response
        return HttpResponse.fromResponse(response);
    }

    public HttpRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    /**
     * Adds the given entry as a header of this request.
     */
    public HttpRequest addHeader(Map.Entry<String, String> headers) {
        return this.addHeader(headers.getKey(), headers.getValue());
    }

    public String getMethodName() {
        return this.method.name();
    }

    public HttpRequest addFormField(String name, String value) {
        this.formBody = this.ensureFormBody().a(name, value);
        return this;
    }

    public HttpRequest addFormFile(String name, String filename, String fileMediatype, File file) {
        h0_2 formdata = h0_2.c(c0_2.g(fileMediatype), file);
        this.formBody = this.ensureFormBody().b(name, filename, formdata);
        return this;
    }
}
