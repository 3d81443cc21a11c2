/*
 * Wraps an existing HttpURLConnection so it can be used in try-with-resources, passing every other
 * request, header, stream and setting call straight to that delegate. Building the wrapper from a
 * connection registers the delegate with ThreadUtils and logs the URL. Calling close() or
 * disconnect() disconnects the delegate, unregisters it from ThreadUtils and logs the URL, but
 * only on the first call. Request and response state lives only in the delegate; the fields this
 * class inherits from HttpURLConnection, apart from url, are not used by the forwarding methods.
 */
package nl.ixvodex.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoCloseableHttpURLConnection extends HttpURLConnection implements AutoCloseable {

    private static final Logger log = LogManager.getLogger();

    /**
     * The delegate that receives every forwarded call; it stays null only when the URL-only
     * constructor was used.
     */
    private final HttpURLConnection connection;

    /**
     * Guards disconnect so the delegate is disconnected and unregistered at most once, even when
     * close and disconnect race on different threads.
     */
    private final AtomicBoolean disconnected = new AtomicBoolean(false);

    protected AutoCloseableHttpURLConnection(final HttpURLConnection connection) {
        // Passing the delegate's URL sets the inherited url field, which the connect and
        // disconnect log lines print.
        super(connection.getURL());
        log.debug("connect {}", url);
        // Registers the delegate with ThreadUtils; disconnect removes it, so each wrapper that is
        // closed leaves no entry behind.
        ThreadUtils.addHttpUrlConnection(connection);
        this.connection = connection;
    }

    /**
     * Creates a wrapper with no delegate: connection stays null and the ThreadUtils registration
     * done by the other constructor is skipped.
     */
    protected AutoCloseableHttpURLConnection(final URL url) {
        super(url);
        connection = null;
    }

    /**
     * Overrides AutoCloseable.close without a checked exception, so a try-with-resources block
     * over this type needs no catch; leaving the block calls disconnect.
     */
    @Override
    public final void close() { disconnect(); }

    @Override
    public final void setAuthenticator(Authenticator authenticator) {
        connection.setAuthenticator(authenticator);
    }

    @Override
    public final String getHeaderFieldKey(int n) {
        return connection.getHeaderFieldKey(n);
    }

    @Override
    public final void setFixedLengthStreamingMode(final int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setFixedLengthStreamingMode(final long contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setChunkedStreamingMode(final int chunklen) {
        connection.setChunkedStreamingMode(chunklen);
    }

    @Override
    public final String getHeaderField(final int n) {
        return connection.getHeaderField(n);
    }

    @Override
    public final void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    /**
     * Left non-final, like connect, getResponseCode, the stream getters, the timeout and
     * doInput/doOutput setters and setRequestProperty, so a subclass can change these calls; the
     * final methods always go to the delegate.
     */
    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public final String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public final String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public final long getHeaderFieldDate(String name, long Default) {
        return connection.getHeaderFieldDate(name, Default);
    }

    @Override
    public void disconnect() {
        // getAndSet flips the flag and returns its old value in one atomic step. The first call
        // sees false and carries on; any later call, from close or disconnect on any thread, sees
        // true and returns at once.
        if (disconnected.getAndSet(true)) return;
        connection.disconnect();
        // Unregistering comes after the delegate is disconnected, matching the registration made
        // in the constructor.
        ThreadUtils.removeHttpUrlConnection(connection);
        // Logs the inherited url, which the constructor took from the delegate at creation time.
        log.debug("disconnect {}", url);
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    @Override
    public final Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public final InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
        connection.setConnectTimeout(timeoutMs);
    }

    @Override
    public final int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public final int getReadTimeout() {
        return connection.getReadTimeout();
    }

    /**
     * Reads the URL from the delegate rather than returning the inherited url field.
     */
    @Override
    public final URL getURL() {
        return connection.getURL();
    }

    @Override
    public final int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public final long getContentLengthLong() {
        return connection.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public final String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public final long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public final long getDate() {
        return connection.getDate();
    }

    @Override
    public final long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public final Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public final int getHeaderFieldInt(String name, int Default) {
        return connection.getHeaderFieldInt(name, Default);
    }

    @Override
    public final long getHeaderFieldLong(String name, long Default) {
        return connection.getHeaderFieldLong(name, Default);
    }

    @Override
    public final Object getContent() throws IOException {
        return connection.getContent();
    }

    @Override
    public final Object getContent(Class<?>[] classes) throws IOException {
        return connection.getContent(classes);
    }

    /**
     * The returned stream comes from the delegate; disconnecting through close or disconnect acts
     * on that same delegate.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * Returns the delegate's text, so logs show the wrapped connection rather than this wrapper.
     */
    @Override
    public final String toString() {
        return connection.toString();
    }

    @Override
    public void setDoInput(boolean dooutput) {
        connection.setDoInput(dooutput);
    }

    @Override
    public final boolean getDoInput() {
        return connection.getDoInput();
    }

    /**
     * The doOutput setting is kept only in the delegate; getDoOutput reads it back from there, not
     * from the inherited field.
     */
    @Override
    public void setDoOutput(boolean dooutput) {
        connection.setDoOutput(dooutput);
    }

    @Override
    public final boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public final void setAllowUserInteraction(boolean allowuserinteraction) {
        connection.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public final boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public final void setUseCaches(boolean usecaches) {
        connection.setUseCaches(usecaches);
    }

    @Override
    public final boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public final void setIfModifiedSince(long ifmodifiedsince) {
        connection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public final long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public final boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public final void setDefaultUseCaches(boolean defaultusecaches) {
        connection.setDefaultUseCaches(defaultusecaches);
    }

    @Override
    public void setRequestProperty(String field, String newvalue) {
        connection.setRequestProperty(field, newvalue);
    }

    @Override
    public final void addRequestProperty(String field, String newvalue) {
        connection.addRequestProperty(field, newvalue);
    }

    @Override
    public final String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public final Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }
}
