/*
 * Blocking IHttp built on one OkHttpClient that every instance in the process shares. The
 * constructor creates the client once. get and post build a base Request through createRequest,
 * set the verb, and run it synchronously on the calling thread. Subclasses customise through the
 * protected hooks for the client builder, the request and the content type.
 */
package com.evlanix.http.utils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil implements IHttp {
    /**
     * volatile lets getOkClient see a client that another thread built without taking the lock; it
     * is null until the first instance is constructed.
     */
    protected static volatile OkHttpClient client;

    public static OkHttpClient getOkClient() {
        return client;
    }


    public OkHttpUtil() {
        super();
        createHttpClient();
    }

    public Response get(String url) throws Exception {

        Request request = createRequest(url, REQUEST_TYPE_GET);
        request = request.newBuilder().get().build();

        Call call = client.newCall(request);
        // execute blocks the calling thread until a response arrives; the caller then owns the
        // Response and its body.
        Response response = call.execute();

        return response;
    }

    public Response post(String url, String bodyString) throws Exception {

        // The media type comes from getContentType, which is application/json unless a subclass
        // overrides it.
        RequestBody body = RequestBody.create(MediaType.parse(getContentType(url)), bodyString);

        Request request = createRequest(url, REQUEST_TYPE_POST);
        request = request.newBuilder().post(body).build();

        Call call = client.newCall(request);
        Response response = call.execute();

        return response;
    }

    @Override
    public Response post(String url, Object bodyObject) throws Exception {
        return post(url, JsonUtil.toString(bodyObject));
    }

    protected void createHttpClient() {
        // Built once under the class lock, so only the first instance's createOkHttpClientBuilder
        // configures the client.
        synchronized (OkHttpUtil.class) {
            if (client == null) {
                OkHttpClient.Builder builder = createOkHttpClientBuilder();
                client = builder.build();
            }
        }
    }

    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

    /**
     * This default ignores requestType; get and post set the verb afterwards with newBuilder.
     */
    protected Request createRequest(String url, int requestType) {
        return new Request.Builder().url(url).build();
    }

    protected String getContentType(String url) {
        return "application/json";
    }

}
