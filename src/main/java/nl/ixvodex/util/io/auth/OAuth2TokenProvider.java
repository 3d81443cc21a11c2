/*
 * Supplies the value of an HTTP Authorization header as "Bearer " plus an access token, fetched
 * from the configured token endpoint by a form-encoded POST. getAuthorizationValue decides whether
 * a token is needed and then calls requestToken, which builds the form through append, sends it
 * and reads the JSON reply with Jackson. The fields accessToken, expiryTimeMillis and refreshToken
 * hold the token state between calls. requestToken is reached only from the synchronized
 * getAuthorizationValue, so concurrent callers wait for a single request instead of each sending
 * one.
 */
package nl.ixvodex.util.io.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Authorizes requests with an OAuth2 bearer token from the token endpoint of an OpenIdConf. The
 * grant is refresh_token when a refresh token is known, password when a user is configured, else
 * client_credentials. The token is reused until shortly before it expires; a refresh token in a
 * response replaces the known one.
 */
public final class OAuth2TokenProvider implements AuthProvider {
    /**
     * A token is renewed this long before it expires.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 30000L;

    private final OpenIdConf conf;
    private String accessToken = null;
    /**
     * On the first call the null accessToken forces a request, whatever this value is.
     */
    private long expiryTimeMillis = Long.MIN_VALUE;
    /**
     * Starts as the configured refresh token, is replaced by one from a response and is cleared on
     * an error status.
     */
    private String refreshToken;

    public OAuth2TokenProvider(OpenIdConf conf) {
        if (conf == null) throw new IllegalArgumentException("conf == null");
        // getTokenInfoUrl falls back to the auth url, so setting either one passes this check.
        if (conf.getTokenInfoUrl() == null) throw new IllegalArgumentException("No token url in " + conf);
        this.conf = conf;
        this.refreshToken = conf.getRefreshToken();
    }

    @Override
    public String getAuthorizationKey() {
        return "Authorization";
    }

    @Override
    public synchronized String getAuthorizationValue() throws IOException {
        // Example: expires_in 3600 received at time T gives an expiry of T + 3,600,000 ms, so a
        // new token is requested from T + 3,570,000 ms on.
        if (accessToken == null || System.currentTimeMillis() >= expiryTimeMillis - EXPIRY_MARGIN_MILLIS) requestToken();
        return "Bearer " + accessToken;
    }

    private void requestToken() throws IOException {
        StringBuilder body = new StringBuilder();
        if (refreshToken != null) {
            append(body, "grant_type", "refresh_token");
            append(body, "refresh_token", refreshToken);
        } else if (conf.getUserName() != null) {
            append(body, "grant_type", "password");
            append(body, "username", conf.getUserName());
            // A null password is sent as an empty value, because append leaves out null values
            // entirely.
            append(body, "password", conf.getPassword() == null ? "" : conf.getPassword());
        } else {
            append(body, "grant_type", "client_credentials");
        }
        // append skips nulls, so a client without an id or secret simply omits these parameters.
        append(body, "client_id", conf.getClientId());
        append(body, "client_secret", conf.getClientSecret());
        // Scopes become one space-separated parameter, e.g. "openid profile", while each audience
        // is sent as its own repeated parameter.
        if (!conf.getScopes().isEmpty()) append(body, "scope", String.join(" ", conf.getScopes()));
        for (String audience : conf.getAudiences()) append(body, "audience", audience);

        HttpURLConnection connection = (HttpURLConnection) new URL(conf.getTokenInfoUrl()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For an error status the body comes from the error stream, which can be null, hence
            // the empty-text fallback on the next line.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                // a refresh token that is no longer accepted is dropped, so the next attempt uses the other grants
                if (refreshToken != null) refreshToken = null;
                throw new IOException("Token request to " + conf.getTokenInfoUrl() + " failed with http status " + status + ": " + text);
            }
            JsonNode json = new ObjectMapper().readTree(text);
            JsonNode token = json.get("access_token");
            // Throwing here leaves the previous token and expiry in place, so the next call tries
            // again.
            if (token == null) throw new IOException("No access_token in response of " + conf.getTokenInfoUrl());
            accessToken = token.asText();
            JsonNode expiresIn = json.get("expires_in");
            // Without expires_in the token is kept for 300 s: 300 * 1000 = 300,000 ms, so renewal
            // starts after 270 s.
            expiryTimeMillis = System.currentTimeMillis() + (expiresIn == null ? 300L : expiresIn.asLong()) * 1000L;
            JsonNode newRefreshToken = json.get("refresh_token");
            // When the response has no refresh token, the known one is kept.
            if (newRefreshToken != null) refreshToken = newRefreshToken.asText();
        } finally {
            // Runs on success and on every exception above.
            connection.disconnect();
        }
    }

    private static void append(StringBuilder body, String key, String value) {
        if (value == null) return;
        // The '&' goes only between pairs; URLEncoder uses form encoding, so scope "a b" is
        // written as "scope=a+b".
        if (body.length() > 0) body.append('&');
        body.append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
}
