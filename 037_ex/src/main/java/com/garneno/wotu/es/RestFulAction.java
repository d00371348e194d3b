/*
 * Builder collects url, method and body, build() copies them into a fixed action, and Jest then
 * asks it for the method name and URI when executing. The URI ignores the Elasticsearch version,
 * so callers put index, type, endpoint and query string into the url themselves.
 */
package com.garneno.wotu.es;

import com.google.gson.Gson;
import com.garneno.wotu.JsonWapper;

import io.searchbox.action.AbstractAction;
import io.searchbox.client.config.ElasticsearchVersion;

/**
 * A Jest action for any REST path: the url (with its query string), the method and the body are
 * sent as given.
 */
public class RestFulAction extends AbstractAction<RestFulResult> {

    private final String url;

    private final String method;

    protected RestFulAction(Builder builder) {
        super(builder);
        this.url = builder.url;
        this.method = builder.method;
        // payload is the inherited body field that Jest sends, so the builder's body, text or
        // object, becomes the request data.
        this.payload = builder.body;
    }

    @Override
    public String getRestMethodName() {
        return method;
    }

    @Override
    protected String buildURI(ElasticsearchVersion elasticsearchVersion) {
        return url;
    }

    @Override
    public RestFulResult createNewElasticSearchResult(String responseBody, int statusCode, String reasonPhrase, Gson gson) {
        // Fills a RestFulResult through the inherited helper, so the body, status code and reason
        // are set on it and getJsonWapper can read the body later.
        return createNewElasticSearchResult(new RestFulResult(gson), responseBody, statusCode, reasonPhrase, gson);
    }

    @Override
    public String toString() {
        return method + " " + url + (payload == null ? "" : " " + payload);
    }

    public static class Builder extends AbstractAction.Builder<RestFulAction, Builder> {

        private final Object body;

        /**
         * Defaults are GET on "/" until setUrl or setPostMethod change them; no setter turns the
         * method back to GET.
         */
        private String url = "/";

        private String method = "GET";

        public Builder() {
            this.body = null;
        }

        public Builder(Object body) {
            // A JsonWapper is turned into text with toString(false) now, so later changes to the
            // wrapper do not reach the request; any other body is kept as the object given.
            this.body = body instanceof JsonWapper ? ((JsonWapper) body).toString(false) : body;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPostMethod() {
            this.method = "POST";
            return this;
        }

        @Override
        public RestFulAction build() {
            return new RestFulAction(this);
        }
    }
}
