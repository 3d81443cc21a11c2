/*
 * Client-side OpenID Connect helpers plus helpers for writing servlet responses. The token methods
 * POST form-encoded bodies with 5000 ms timeouts and share one status rule: 250 or below returns
 * the body text, 251 to 499 throws OpenIdBadRequestException, and 500 and above throws
 * IOException, with getErrorMessage supplying the text. validateToken checks RS256 signatures
 * against a remote key set. post and get build their URLs through createUrl and their timeouts
 * through configureTimeout, and return an open connection for getHttpResponse to read.
 * getDecodedTokenResponse polls getSecureTokenResponse until that method yields a body.
 */
package nl.ixvodex.fews.common.security.openid;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.source.RemoteJWKSet;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jose.proc.JWSKeySelector;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.proc.SecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.auth.OidcInvalidTokenException;
import nl.ixvodex.util.io.auth.OpenIdConf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OpenIdHttpUtils {

    private static final Logger log = LogManager.getLogger();

    private OpenIdHttpUtils() {
    }

    /**
     * Posts to conf's token info URL and returns the raw response body. grantType decides which
     * code field is sent, so code holds either an authorization code or a refresh token.
     */
    public static String getAccessToken(OpenIdConf conf, String scope, String code, String codeVerifier, String grantType)
            throws IOException, OpenIdBadRequestException {
        // communication with Open id token info endpoint will happen on http/https, the default connect timeout of 60 seconds is a long time
        try (var httpConnection = HttpUtils.openConnection(new URL(conf.getTokenInfoUrl()))) {
            // turn on request posting as we need to post some information
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            // With connect and read each capped at 5000 ms, a stalled endpoint surfaces as an
            // IOException after at most 5 s in either phase.
            httpConnection.setConnectTimeout(5000); // 5 seconds max
            httpConnection.setReadTimeout(5000); // 5 seconds max
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // get the output stream, construct the body
            OutputStream output = httpConnection.getOutputStream();

            // build the body
            try (var writer = new StringWriter()) {
                // add the client id
                writer.write(String.format("client_id=%s&", conf.getClientId()));
                // client secret
                writer.write(String.format("client_secret=%s&", URLEncoder.encode(conf.getClientSecret(), StandardCharsets.UTF_8)));
                // pkce, if needed
                if (grantType.equals("authorization_code") && codeVerifier != null) {
                    // The verifier and the code are sent only for authorization_code when a
                    // verifier is present.
                    writer.write(String.format("code_verifier=%s&", URLEncoder.encode(codeVerifier, StandardCharsets.UTF_8)));
                    writer.write(String.format("code=%s&", URLEncoder.encode(code, StandardCharsets.UTF_8)));
                } else {
                    // Every other case, including authorization_code without a verifier, sends
                    // code as refresh_token; code must be non-null because URLEncoder.encode is
                    // applied to it.
                    writer.write(String.format("refresh_token=%s&", URLEncoder.encode(code, StandardCharsets.UTF_8)));
                }
                writer.write(String.format("scope=%s&", URLEncoder.encode(scope, StandardCharsets.UTF_8)));
                // grant_type is written without encoding, so the value must already be form-safe,
                // such as authorization_code or refresh_token.
                writer.write(String.format("grant_type=%s&", grantType));
                // and add the redirect url
                writer.write(String.format("redirect_uri=%s", URLEncoder.encode(conf.getRedirectUrl(), StandardCharsets.UTF_8)));
                // flush, we are done writing to the string writer
                writer.flush();

                // send the body via the output stream
                try (var writer2 = new OutputStreamWriter(output, StandardCharsets.UTF_8)) {
                    // The assembled body goes out as UTF-8, the same charset URLEncoder used for
                    // the values above.
                    writer2.write((writer.toString()));
                    writer2.flush();
                }
            }
            // now get the response (blocking)
            int responseCode = httpConnection.getResponseCode();
            // Example: 200 returns the body, 401 throws OpenIdBadRequestException(401, text) and
            // 503 throws IOException; 3xx codes also land in the bad-request branch.
            if (responseCode > 250) {
                String error = getErrorMessage(httpConnection);
                if (responseCode < 500) {
                    throw new OpenIdBadRequestException(responseCode, error);
                } else {
                    log.debug("io exception: %d %s", responseCode, error);
                    throw new IOException(String.format("Invalid response code %d: %s.", responseCode, error));
                }
            } else {
                // success, read all the lines
                try (var responseReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()))) {
                    return IOUtils.readText(responseReader);
                }
            }
        }
    }

    /**
     * Requests an access token using the client credentials grant.
     */
    public static String getClientCredentialsAccessToken(String tokenUrl, String scope, String clientId, String clientSecret)
            throws IOException, OpenIdBadRequestException {

        // Communication with the identity provider will happen on http/https, the default connect timeout of 60 seconds
        // is a long time.
        try (var httpConnection = HttpUtils.openConnection(new URL(tokenUrl))) {
            // turn on request posting as we need to post some information
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setConnectTimeout(5000); // 5 seconds max
            httpConnection.setReadTimeout(5000); // 5 seconds max
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // Get the output stream, construct the body
            OutputStream output = httpConnection.getOutputStream();

            // build the body
            try (var writer = new StringWriter()) {
                // add the client id
                writer.write(String.format("client_id=%s&", clientId));
                // client secret
                writer.write(String.format("client_secret=%s&", URLEncoder.encode(clientSecret, StandardCharsets.UTF_8)));
                // Same body layout as getAccessToken but without code, verifier and redirect_uri,
                // with the grant fixed to client_credentials.
                writer.write(String.format("scope=%s&", URLEncoder.encode(scope, StandardCharsets.UTF_8)));
                writer.write(String.format("grant_type=%s&", "client_credentials"));
                // flush, we are done writing to the string writer
                writer.flush();

                // send the body via the output stream
                try (var writer2 = new OutputStreamWriter(output, StandardCharsets.UTF_8)) {
                    writer2.write((writer.toString()));
                    writer2.flush();
                }
            }
            // now get the response (blocking)
            int responseCode = httpConnection.getResponseCode();
            // Same status split as getAccessToken: codes above 250 are errors, and those below 500
            // become OpenIdBadRequestException.
            if (responseCode > 250) {
                String error = getErrorMessage(httpConnection);
                if (responseCode < 500) {
                    throw new OpenIdBadRequestException(responseCode, error);
                } else {
                    log.debug("io exception: %d %s", responseCode, error);
                    throw new IOException(String.format("Invalid response code %d: %s.", responseCode, error));
                }
            } else {
                // success, read all the lines
                try (var responseReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()))) {
                    return IOUtils.readText(responseReader);
                }
            }
        }
    }

    /**
     * Returns the claims only when the token verifies against a key fetched from keysUrl; a new
     * processor is built on every call and run with a null security context.
     */
    public static JWTClaimsSet validateToken(String keysUrl, String token) throws OidcInvalidTokenException {
        DefaultJWTProcessor jwtProcessor = new DefaultJWTProcessor();

        // configure connect and read timeouts on the RemoteJWKSet class
        System.setProperty("com.nimbusds.jose.jwk.source.RemoteJWKSet.defaultHttpConnectTimeout", "5000");
        // These are JVM-wide system properties, set again on every call, not options scoped to
        // this key source.
        System.setProperty("com.nimbusds.jose.jwk.source.RemoteJWKSet.defaultHttpReadTimeout", "5000");

        RemoteJWKSet<SecurityContext> keySource;
        try {
            keySource = new RemoteJWKSet<>(new URL(keysUrl));
        } catch (MalformedURLException ex) {
            // A malformed keysUrl escapes as IllegalStateException rather than as the declared
            // OidcInvalidTokenException.
            throw new IllegalStateException(String.format("Invalid URL for keys URL: %s", keysUrl));
        }

        // Only accept RS256
        JWSAlgorithm expectedJWSAlg = JWSAlgorithm.RS256;

        // Configure the JWT processor with a key selector to feed matching public
        // RSA keys sourced from the JWK set URL
        JWSKeySelector<SecurityContext> keySelector = new JWSVerificationKeySelector<>(expectedJWSAlg, keySource);
        // Because the selector expects RS256, a token whose header names another algorithm is
        // rejected inside process.
        jwtProcessor.setJWSKeySelector(keySelector);

        try {
            // Process the token
            return jwtProcessor.process(token, null);
        } catch (ParseException | BadJOSEException | JOSEException ex) {
            // Parse, key-selection and verification failures are all folded into one exception
            // type, with the cause attached.
            throw new OidcInvalidTokenException("Invalid token.", ex);
        }
    }

    /**
     * Reads the error stream first; when that stream is absent or its text is blank after
     * trimToNull, the normal input stream is read instead.
     */
    public static String getErrorMessage(HttpURLConnection connection) throws IOException {
        // try to make sense out of the error
        InputStream errorStream = connection.getErrorStream();
        String message = errorStream == null ? "" : IOUtils.readText(new InputStreamReader(errorStream));

        if (TextUtils.trimToNull(message) == null) {
            // For a status of 400 or above, HttpURLConnection.getInputStream itself throws, and
            // that IOException propagates to the caller.
            message = IOUtils.readText(new InputStreamReader(connection.getInputStream()));
        }
        return message;
    }

    /**
     * Sends only a status and a zero-length plain-text body; flushing the writer commits the
     * response.
     */
    public static void handleEmptyResponse(HttpServletResponse response, int responseCode) throws IOException {
        response.setContentType("text/plain");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setStatus(responseCode);
        response.setContentLength(0);
        response.getWriter().flush();
    }

    /**
     * Returns open id user info.
     *
     * @param accessToken Access token provided by open id
     * @param userInfoUrl User info endpoint of open id
     * @return User info as json string
     * @throws IOException When user info could not be retrieved
     */
    public static String getUserInfo(String accessToken, String userInfoUrl) throws IOException {
        // POSTs an empty body with the access token as a Bearer header. Unlike the token methods,
        // every status above 250 becomes a plain IOException.
        try (var connection = HttpUtils.openConnection(new URL(userInfoUrl))) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Content-Length", "0");
            connection.getOutputStream().flush();
            int responseCode = connection.getResponseCode();

            if (responseCode > 250) {
                String error = getErrorMessage(connection);
                log.debug("Error while getting user info: %d %s", responseCode, error);
                throw new IOException(String.format("Invalid response code %d: %s.", responseCode, error));
            } else {
                // success, read all the lines
                try (var responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    return IOUtils.readText(responseReader);
                }
            }
        }
    }

    /**
     * Writes message as a UTF-8 plain-text body with the given status; the writer is closed by
     * try-with-resources before flushBuffer is called.
     */
    public static void handleErrorResponse(HttpServletResponse response, int code, String message) throws IOException {
        response.setContentType("text/plain");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setStatus(code);
        try (Writer writer = response.getWriter()) {
            writer.append(message);
        }
        response.flushBuffer();
    }

    public static void handleBadRequest(HttpServletResponse response, String message) throws IOException {
        handleErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, message);
    }

    public static void handleInternalServerError(HttpServletResponse response, String message) throws IOException {
        handleErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
    }

    /**
     * Scans parameter names ignoring case and stops at the first match in the map's iteration
     * order, so "STATE" finds a "state" parameter. A match with two or more values throws, while a
     * match with no values and no match at all both give null.
     */
    public static String getRequestParameterCaseInsensitive(HttpServletRequest httpServletRequest, String parameter) {
        for (String parameterKey : httpServletRequest.getParameterMap().keySet()) {
            if (parameterKey.equalsIgnoreCase(parameter)) {
                String[] value = httpServletRequest.getParameterMap().get(parameterKey);
                if (value != null && value.length > 1) {
                    throw new IllegalStateException("At least one parameter was specified more than once.");
                } else if (value != null && value.length == 1) {
                    return value[0];
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * POSTs key=<encoded key> and returns the body text. Every exception, including connect errors
     * and error statuses, is turned into null, which getDecodedTokenResponse takes to mean that it
     * should try again.
     */
    public static String getSecureTokenResponse(URL url, String key) {
        try (var httpConnection = HttpUtils.openConnection(url)) {
            // turn on request posting as we need to post some information
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            OutputStream output = httpConnection.getOutputStream();
            // build the body
            try (var writer = new StringWriter()) {
                writer.write(String.format("key=%s", URLEncoder.encode(key, StandardCharsets.UTF_8)));
                try (var writer2 = new OutputStreamWriter(output)) {
                    writer2.write((writer.toString()));
                    writer2.flush();
                }
            }

            try (var responseReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()))) {
                // now get the response (blocking)
                return IOUtils.readText(responseReader);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Polls baseUrl + "/oauth2/token" until getSecureTokenResponse returns a body, then passes it
     * to OpenIdTokenUtils.decodeToken; returns null if every attempt fails.
     */
    public static FewsJwtToken getDecodedTokenResponse(String baseUrl, String key) throws Exception {
        var utl = new URL(String.format("%s/oauth2/token", baseUrl));

        String response = null;
        // 5 * 30 = 150 attempts, each preceded by a 2000 ms sleep, so at least 300 s (five
        // minutes) pass before the method gives up.
        int maxTries = 5 * 30;
        int attempt = 0;
        while (attempt < maxTries && response == null) {
            // wait a bit
            ThreadUtils.sleep(2000L);
            response = getSecureTokenResponse(utl, key);
            attempt++;
        }
        if (response != null) {
            return OpenIdTokenUtils.decodeToken(response);
        } else {
            return null;
        }
    }

    /**
     * Integer.MIN_VALUE marks "no timeout given", and configureTimeout turns it into 60000 ms.
     */
    public static HttpURLConnection post(String url, List<RequestParameter> queryParameters, List<RequestParameter> postParameters) throws IOException {
        return post(url, queryParameters, postParameters, Integer.MIN_VALUE);
    }

    /**
     * Writes postParameters as a form body, with each pair followed by '&' (a=1&b=2&), then
     * connects. The response is left unread on the returned connection, for the caller to read
     * with getHttpResponse, for example.
     */
    public static HttpURLConnection post(String url, List<RequestParameter> queryParameters, List<RequestParameter> postParameters, int connectTimeout) throws IOException {
        URLConnection c = createUrl(url, queryParameters).openConnection();
        HttpURLConnection connection = (HttpURLConnection) c;
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        configureTimeout(connection, connectTimeout);
        // write the passed parameters to the body
        try (var writer = new StringWriter(16)) {
            for (RequestParameter parameter : postParameters) {
                writer.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8));
                writer.append("=");
                writer.append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
                writer.append("&");
            }
            OutputStream out = connection.getOutputStream();
            out.write(writer.toString().getBytes());
        }
        // connect() runs only after the body has been written to the output stream.
        connection.connect();
        return connection;
    }

    @SuppressWarnings("SameParameterValue")
    public static HttpURLConnection get(String url, List<RequestParameter> queryParameters, int connectTimeout) throws IOException {
        URLConnection c = createUrl(url, queryParameters).openConnection();
        HttpURLConnection connection = (HttpURLConnection) c;
        configureTimeout(connection, connectTimeout);

        return connection;
    }

    public static HttpURLConnection get(String url, List<RequestParameter> queryParameters) throws IOException {
        return get(url, queryParameters, Integer.MIN_VALUE);
    }

    public static void configureTimeout(HttpURLConnection connection, int connectTimeout) {
        // one minute unless a connect timeout is given
        connection.setConnectTimeout(connectTimeout == Integer.MIN_VALUE ? 60000 : connectTimeout);
        connection.setReadTimeout(60000);
        connection.setDoInput(true);
    }

    /**
     * URL-encodes keys and values onto url: params a=1 and b=2 give url?a=1&b=2&, and an empty
     * list leaves url unchanged. '?' is added whenever there are parameters, so url must not
     * already carry a query.
     */
    private static URL createUrl(String url, List<RequestParameter> queryParameters) throws MalformedURLException {
        StringBuilder builder = new StringBuilder(16);
        builder.append(url);
        // start params
        if (!queryParameters.isEmpty()) {
            builder.append("?");
        }
        // any parameters specified?
        for (RequestParameter parameter : queryParameters) {
            builder.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8));
            builder.append("=");
            builder.append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            builder.append("&");
        }
        return new URL(builder.toString());
    }

    public static String getHttpResponse(HttpURLConnection connection) throws IOException {
        // Statuses below 400 read the normal stream and all others read the error stream; a
        // missing stream yields "", and the body is decoded as UTF-8.
        try (InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return stream == null ? "" : IOUtils.toString(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

}
