// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): servlet transport over the JDK http client.
package de.simplicit.vjdbc.servlet;

import de.simplicit.vjdbc.command.CommandSink;

public class ServletCommandSinkJdkHttpClient implements CommandSink {
    private final String url;
    private final RequestEnhancer requestEnhancer;

    public ServletCommandSinkJdkHttpClient(String url, RequestEnhancer requestEnhancer) {
        this.url = url;
        this.requestEnhancer = requestEnhancer;
    }

    public String getUrl() {
        return url;
    }

    /** Null when no request enhancer factory is configured. */
    public RequestEnhancer getRequestEnhancer() {
        return requestEnhancer;
    }

    @Override
    public void close() {
    }
}
