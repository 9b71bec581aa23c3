package net.jalvovia;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
    private static final OkHttpClient CLIENT = new OkHttpClient()
            .newBuilder().callTimeout(10000L, TimeUnit.MILLISECONDS)
            .build();

    private final String url;
    private final HttpMethod method;

    private final Map<String, String> headers;
    private final Map<String, String> queryParams;

    /**
     * Stays null until a form field or file is added, so requests without fields carry no form body.
     */
    private MultipartBody.Builder formBody = null;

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

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().cacheControl(new CacheControl.Builder().noCache()
                .build());

        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // Parameters are added in the map's iteration order.
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            urlBuilder = urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        builder = builder.url(urlBuilder.build());

        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder = builder.header(header.getKey(), header.getValue());
        }

        // With no form parts added, methods that require a body get an empty one; others get null.
        RequestBody body = (null != formBody ? formBody.build()
                : okhttp3.internal.http.HttpMethod.requiresRequestBody(method.name())
                ? RequestBody.create(null, new byte[0]) : null);

        builder = builder.method(method.name(), body);
        return builder.build();
    }

    /**
     * Creates the form builder on first use, so a request never given fields keeps no form body.
     */
    private MultipartBody.Builder ensureFormBody() {
        if (null == formBody) {
            formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return formBody;
    }

    /**
     * The request is built from the current fields on every call, so later edits apply to the next
     * execute.
     */
    public HttpResponse execute() throws IOException {
        // build request
        Request request = this.buildRequest();

        // execute request
        Response response = CLIENT.newCall(request).execute();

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
        this.formBody = this.ensureFormBody().addFormDataPart(name, value);
        return this;
    }

    public HttpRequest addFormFile(String name, String filename, String fileMediatype, File file) {
        RequestBody formdata = RequestBody.create(MediaType.get(fileMediatype), file);
        this.formBody = this.ensureFormBody().addFormDataPart(name, filename, formdata);
        return this;
    }
}
