package nl.ixvodex.util.io.auth;

import java.io.IOException;

import nl.ixvodex.util.UserPassword;

/**
 * Authorizes requests to a KiWIS web service with an OAuth2 bearer token that the authorization
 * url issues for the client id and secret (client credentials grant).
 */
public final class KiwisAuth2TokenProvider implements AuthProvider {
    private final OAuth2TokenProvider tokenProvider;

    /**
     * The user of clientIdAndSecret is the client id, its password the client secret.
     */
    public KiwisAuth2TokenProvider(UserPassword clientIdAndSecret, String authorizationUrl) {
        if (clientIdAndSecret == null) throw new IllegalArgumentException("clientIdAndSecret == null");
        if (authorizationUrl == null) throw new IllegalArgumentException("authorizationUrl == null");
        OpenIdConf conf = new OpenIdConf();
        conf.setClientId(clientIdAndSecret.getUser());
        conf.setClientSecret(clientIdAndSecret.getPassword());
        conf.setTokenInfoUrl(authorizationUrl);
        tokenProvider = new OAuth2TokenProvider(conf);
    }

    @Override
    public String getAuthorizationKey() {
        return tokenProvider.getAuthorizationKey();
    }

    @Override
    public String getAuthorizationValue() throws IOException {
        return tokenProvider.getAuthorizationValue();
    }
}
