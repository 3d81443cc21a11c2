package nl.ixvodex.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Http helpers. openConnection gives an HttpURLConnection that can be used in a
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
    public static CloseableHttpURLConnection openConnection(URL url) throws IOException {
        final URLConnection connection = url.openConnection();
        if (!(connection instanceof HttpURLConnection)) throw new IOException("Not an http url: " + url);
        return new CloseableHttpURLConnection((HttpURLConnection) connection);
    }

    /**
     * Hands every call on to the opened connection; close() disconnects it.
     */
    public static final class CloseableHttpURLConnection extends HttpURLConnection implements AutoCloseable {
        private final HttpURLConnection connection;

        CloseableHttpURLConnection(HttpURLConnection connection) {
            super(connection.getURL());
            this.connection = connection;
        }

        /** The wrapped connection. */
        public HttpURLConnection getConnection() {
            return connection;
        }

        @Override
        public void close() {
            connection.disconnect();
        }

        @Override
        public void addRequestProperty(java.lang.String p0, java.lang.String p1) {
            connection.addRequestProperty(p0, p1);
        }

        @Override
        public void connect() throws java.io.IOException {
            connection.connect();
        }

        @Override
        public void disconnect() {
            connection.disconnect();
        }

        @Override
        public boolean getAllowUserInteraction() {
            return connection.getAllowUserInteraction();
        }

        @Override
        public int getConnectTimeout() {
            return connection.getConnectTimeout();
        }

        @Override
        public java.lang.String getContentEncoding() {
            return connection.getContentEncoding();
        }

        @Override
        public long getContentLengthLong() {
            return connection.getContentLengthLong();
        }

        @Override
        public int getContentLength() {
            return connection.getContentLength();
        }

        @Override
        public java.lang.String getContentType() {
            return connection.getContentType();
        }

        @Override
        public java.lang.Object getContent() throws java.io.IOException {
            return connection.getContent();
        }

        @Override
        public java.lang.Object getContent(java.lang.Class<?>[] p0) throws java.io.IOException {
            return connection.getContent(p0);
        }

        @Override
        public long getDate() {
            return connection.getDate();
        }

        @Override
        public boolean getDefaultUseCaches() {
            return connection.getDefaultUseCaches();
        }

        @Override
        public boolean getDoInput() {
            return connection.getDoInput();
        }

        @Override
        public boolean getDoOutput() {
            return connection.getDoOutput();
        }

        @Override
        public java.io.InputStream getErrorStream() {
            return connection.getErrorStream();
        }

        @Override
        public long getExpiration() {
            return connection.getExpiration();
        }

        @Override
        public long getHeaderFieldDate(java.lang.String p0, long p1) {
            return connection.getHeaderFieldDate(p0, p1);
        }

        @Override
        public int getHeaderFieldInt(java.lang.String p0, int p1) {
            return connection.getHeaderFieldInt(p0, p1);
        }

        @Override
        public java.lang.String getHeaderFieldKey(int p0) {
            return connection.getHeaderFieldKey(p0);
        }

        @Override
        public long getHeaderFieldLong(java.lang.String p0, long p1) {
            return connection.getHeaderFieldLong(p0, p1);
        }

        @Override
        public java.lang.String getHeaderField(java.lang.String p0) {
            return connection.getHeaderField(p0);
        }

        @Override
        public java.lang.String getHeaderField(int p0) {
            return connection.getHeaderField(p0);
        }

        @Override
        public java.util.Map<java.lang.String, java.util.List<java.lang.String>> getHeaderFields() {
            return connection.getHeaderFields();
        }

        @Override
        public long getIfModifiedSince() {
            return connection.getIfModifiedSince();
        }

        @Override
        public java.io.InputStream getInputStream() throws java.io.IOException {
            return connection.getInputStream();
        }

        @Override
        public boolean getInstanceFollowRedirects() {
            return connection.getInstanceFollowRedirects();
        }

        @Override
        public long getLastModified() {
            return connection.getLastModified();
        }

        @Override
        public java.io.OutputStream getOutputStream() throws java.io.IOException {
            return connection.getOutputStream();
        }

        @Override
        public java.security.Permission getPermission() throws java.io.IOException {
            return connection.getPermission();
        }

        @Override
        public int getReadTimeout() {
            return connection.getReadTimeout();
        }

        @Override
        public java.lang.String getRequestMethod() {
            return connection.getRequestMethod();
        }

        @Override
        public java.util.Map<java.lang.String, java.util.List<java.lang.String>> getRequestProperties() {
            return connection.getRequestProperties();
        }

        @Override
        public java.lang.String getRequestProperty(java.lang.String p0) {
            return connection.getRequestProperty(p0);
        }

        @Override
        public int getResponseCode() throws java.io.IOException {
            return connection.getResponseCode();
        }

        @Override
        public java.lang.String getResponseMessage() throws java.io.IOException {
            return connection.getResponseMessage();
        }

        @Override
        public java.net.URL getURL() {
            return connection.getURL();
        }

        @Override
        public boolean getUseCaches() {
            return connection.getUseCaches();
        }

        @Override
        public void setAllowUserInteraction(boolean p0) {
            connection.setAllowUserInteraction(p0);
        }

        @Override
        public void setAuthenticator(java.net.Authenticator p0) {
            connection.setAuthenticator(p0);
        }

        @Override
        public void setChunkedStreamingMode(int p0) {
            connection.setChunkedStreamingMode(p0);
        }

        @Override
        public void setConnectTimeout(int p0) {
            connection.setConnectTimeout(p0);
        }

        @Override
        public void setDefaultUseCaches(boolean p0) {
            connection.setDefaultUseCaches(p0);
        }

        @Override
        public void setDoInput(boolean p0) {
            connection.setDoInput(p0);
        }

        @Override
        public void setDoOutput(boolean p0) {
            connection.setDoOutput(p0);
        }

        @Override
        public void setFixedLengthStreamingMode(int p0) {
            connection.setFixedLengthStreamingMode(p0);
        }

        @Override
        public void setFixedLengthStreamingMode(long p0) {
            connection.setFixedLengthStreamingMode(p0);
        }

        @Override
        public void setIfModifiedSince(long p0) {
            connection.setIfModifiedSince(p0);
        }

        @Override
        public void setInstanceFollowRedirects(boolean p0) {
            connection.setInstanceFollowRedirects(p0);
        }

        @Override
        public void setReadTimeout(int p0) {
            connection.setReadTimeout(p0);
        }

        @Override
        public void setRequestMethod(java.lang.String p0) throws java.net.ProtocolException {
            connection.setRequestMethod(p0);
        }

        @Override
        public void setRequestProperty(java.lang.String p0, java.lang.String p1) {
            connection.setRequestProperty(p0, p1);
        }

        @Override
        public void setUseCaches(boolean p0) {
            connection.setUseCaches(p0);
        }

        @Override
        public java.lang.String toString() {
            return connection.toString();
        }

        @Override
        public boolean usingProxy() {
            return connection.usingProxy();
        }
    }
}
