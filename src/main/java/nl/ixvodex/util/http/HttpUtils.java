package nl.ixvodex.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import nl.ixvodex.util.function.Consumer;

/**
 * Http helpers. openConnection gives an AutoCloseableHttpURLConnection that can be used in a
 * try-with-resources statement: closing it disconnects.
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * Opens (does not connect) an http or https connection to the url.
     *
     * @throws IOException also when the url is no http(s) url
     */
    public static AutoCloseableHttpURLConnection openConnection(URL url) throws IOException {
        final URLConnection connection = url.openConnection();
        if (!(connection instanceof HttpURLConnection)) throw new IOException("Not an http url: " + url);
        return new AutoCloseableHttpURLConnection((HttpURLConnection) connection);
    }

    /**
     * Opens the connection and hands it to the consumer (request method, timeouts, properties);
     * when the consumer throws, the connection is closed.
     */
    public static AutoCloseableHttpURLConnection openConnection(URL url, Consumer<? super HttpURLConnection, IOException> consumer) throws IOException {
        final AutoCloseableHttpURLConnection connection = openConnection(url);
        try {
            consumer.accept(connection);
        } catch (IOException | RuntimeException e) {
            connection.close();
            throw e;
        }
        return connection;
    }
}
