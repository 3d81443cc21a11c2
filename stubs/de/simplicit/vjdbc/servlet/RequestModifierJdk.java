// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central).
package de.simplicit.vjdbc.servlet;

import java.net.HttpURLConnection;

/** RequestModifier on a JDK HttpURLConnection. */
public class RequestModifierJdk implements RequestModifier {
    private final HttpURLConnection connection;

    public RequestModifierJdk(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void addRequestHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }
}
