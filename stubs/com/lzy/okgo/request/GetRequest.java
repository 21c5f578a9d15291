package com.lzy.okgo.request;

/**
 * Stands in for OkGo's GET request (com.lzy.net:okgo, not served): the URL of a download.
 */
public class GetRequest<T> {
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
