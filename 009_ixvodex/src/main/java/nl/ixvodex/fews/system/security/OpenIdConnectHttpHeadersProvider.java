/*
 * Supplies a Bearer Authorization header from a shared OpenIdData and keeps that data fresh. The
 * constructor starts a background thread that repeatedly checks tokenAboutToExpire and calls
 * updateRefreshToken, and refresh calls the same method directly. Each successful refresh rewrites
 * the OpenIdData in place and saves e-mail, access token and JWT to a secrets file named after the
 * SHA-256 hex of the token endpoint. A SecurityException from the refresh ends the thread, and
 * dispose stops it.
 */
package nl.ixvodex.fews.system.security;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.http.HttpHeaders;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.common.security.openid.FewsJwtToken;
import nl.ixvodex.fews.common.security.openid.OpenIdHttpUtils;
import nl.ixvodex.fews.common.security.openid.OpenIdTokenUtils;
import nl.ixvodex.fews.common.security.openid.RequestParameter;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.io.auth.OpenIdData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides HTTP headers with a JWT open id connect token. If the token is about to expire, the provider uses the
 * refresh token to get a new one.
 */
public class OpenIdConnectHttpHeadersProvider implements HttpHeadersProvider {
    private static final Logger log = LogManager.getLogger();
    private final String tokenEndpoint;
    private final File credentialsFile;
    private final OpenIdData openIdData;
    /**
     * This timeout is restarted for five minutes after every failure, and a warning is logged only
     * once it has run out. A steady stream of failures therefore logs once, until five minutes
     * pass without one.
     */
    private Timeout lastErrorLoggedTimeout = Timeout.EXPIRED;
    private ExtendedThread updateTokenThread = null;

    private void startRefreshTokenThread() {
        ThreadUtils.checkInterrupted();
        // The loop runs until the thread is interrupted or the login has expired. Any other
        // exception is logged and the loop continues.
        updateTokenThread = ThreadUtils.newThread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (tokenAboutToExpire()) {
                        updateRefreshToken();
                    }
                } catch (Exception e) {
                    if (lastErrorLoggedTimeout.isExpired()) {
                        log.warn("Unable to to refresh token. %s", e);
                    }
                    lastErrorLoggedTimeout = Timeout.start(300000L);
                    // Interruption or a rejected refresh token (SecurityException from
                    // updateRefreshToken) ends the thread. Other failures, such as the IOException
                    // for a server error, are retried on the next pass.
                    if (e instanceof InterruptedException || e instanceof SecurityException) {
                        return;
                    }
                }
            }
        }, "_Update OpenIdConnectHttpHeadersProvider token");
        updateTokenThread.start();
    }

    final void updateRefreshToken() throws Exception {
        // Kept locally so it can be restored if the JWT update below clears it.
        String refreshToken = openIdData.getRefreshToken();
        if (refreshToken == null) {
            return;
        }
        final String url =
                String.format("%soauth2/token", tokenEndpoint.endsWith("/") ? tokenEndpoint : tokenEndpoint + "/");
        log.debug("Get refresh token from '%s'", url);
        final HttpURLConnection httpURLConnection = OpenIdHttpUtils.post(url,
                List.of(new RequestParameter("code", refreshToken)), Collections.emptyList(), 5_000);
        String response = OpenIdHttpUtils.getHttpResponse(httpURLConnection);
        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK || response == null) {
            // Status 500 and above is treated as a server fault and reported as IOException, which
            // the refresh thread retries.
            if (httpURLConnection.getResponseCode() >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                log.warn("Refresh failed with code %d and message %s", httpURLConnection.getResponseCode(), response);
                throw new IOException("Failed to connect to token endpoint.");
            }
            log.info("failed to use refresh token. Login again.");
            // Any other non-200 status means the refresh token is no longer accepted;
            // askArchiveOpenIdLogin reacts to this exception with a new browser login.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.info("Refreshing login token failed with code %d and message %s.",
                        httpURLConnection.getResponseCode(), response);
                throw new SecurityException("Login has expired.");
            }
            log.warn(Objects.requireNonNullElse(response, "Token response was empty"));
        }
        FewsJwtToken fewsJwtToken = OpenIdTokenUtils.getDelftFewsToken(response);

        OpenIdTokenUtils.updateOpenIdDataFromJWT(openIdData, fewsJwtToken.getJwtToken());
        if (openIdData.getRefreshToken() == null) {
            // keep the previous refresh token when the response did not provide a new one
            openIdData.setRefreshToken(refreshToken);
        }
        openIdData.setRoles(fewsJwtToken.getRoles());
        openIdData.setName(fewsJwtToken.getName());
        // The saved record stores the access token in the password slot and the JWT in the token
        // slot; askArchiveOpenIdLogin later reads that JWT back.
        final UserPassword userPassword =
                UserPassword.create(openIdData.getEmail(), openIdData.getAccessToken(), openIdData.getJwtToken());
        SqlUtils.saveUserPassword(credentialsFile, userPassword);
    }

    public OpenIdConnectHttpHeadersProvider(final OpenIdData openIdData, final String tokenEndpoint) {
        this.openIdData = openIdData;
        this.tokenEndpoint = tokenEndpoint;
        // Same file name rule as askArchiveOpenIdLogin, so both read and write the same secrets
        // file for one server.
        this.credentialsFile = new File(System.getProperty("user.home"),
                ".fews/secrets/" + ChecksumUtils.toSha256BinHex(tokenEndpoint));
        // The thread starts in the constructor, so each instance keeps running until dispose is
        // called.
        startRefreshTokenThread();
    }

    @Override
    public final HttpHeaders getHttpHeaders() {
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        // Without OpenIdData the headers are empty; otherwise a single Authorization value carries
        // the current access token.
        if (openIdData != null) {
            final List<String> authorizationHeaders = new ArrayList<>();
            authorizationHeaders.add(String.format("Bearer %s", openIdData.getAccessToken()));
            headers.put("Authorization", authorizationHeaders);
        }

        // The filter accepts every header.
        return HttpHeaders.of(headers, (key, value) -> true);
    }

    /**
     * Integer division truncates toward zero, so the result turns negative only once the remaining
     * time minus five minutes reaches minus one minute. With 4 minutes left, (240000 -
     * 300000)/1000/60 = -1 and it returns true; with 4.5 minutes left, -30000/1000/60 = 0 and it
     * returns false.
     */
    final boolean tokenAboutToExpire() {
        // Long.MIN_VALUE is treated as an unknown expiry, which is refreshed at once.
        if (openIdData.getExpiryTimeMillis() == Long.MIN_VALUE) {
            return true;
        }
        // true when the token expires within about 5 minutes
        return ((openIdData.getExpiryTimeMillis() - System.currentTimeMillis() - Duration.ofMinutes(5).toMillis()) /
                1000L / 60L) < 0;
    }

    @Override
    public final void refresh() throws Exception {
        updateRefreshToken();
    }

    public final OpenIdData getOpenIdData() {
        return openIdData;
    }

    @Override
    public final void dispose() {
        if (updateTokenThread != null) {
            // Gives the refresh thread up to ten seconds to stop.
            ThreadUtils.stop(Timeout.start(10_000), updateTokenThread);
        }
    }
}
