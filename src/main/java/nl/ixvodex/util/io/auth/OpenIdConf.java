package nl.ixvodex.util.io.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of an OpenID Connect / OAuth2 client: the client, the token endpoint (authUrl or
 * tokenInfoUrl), the requested scopes and audiences, and the optional user credentials or refresh
 * token used to obtain a token.
 */
public final class OpenIdConf {
    private String clientId = null;
    private String clientSecret = null;
    private String authUrl = null;
    private String tokenInfoUrl = null;
    private String redirectUrl = null;
    private String issuer = null;
    private String userName = null;
    private String password = null;
    private String refreshToken = null;
    private final List<String> scopes = new ArrayList<>();
    private final List<String> audiences = new ArrayList<>();

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * The token endpoint; the auth url when none is set.
     */
    public String getTokenInfoUrl() {
        return tokenInfoUrl != null ? tokenInfoUrl : authUrl;
    }

    public void setTokenInfoUrl(String tokenInfoUrl) {
        this.tokenInfoUrl = tokenInfoUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * (used by config): the user name and password of the password grant.
     */
    public void setUserPassword(nl.ixvodex.util.UserPassword userPassword) {
        this.userName = userPassword.getUser();
        this.password = userPassword.getPassword();
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void addScope(String scope) {
        scopes.add(scope);
    }

    public List<String> getScopes() {
        return scopes;
    }

    public void addAudience(String audience) {
        audiences.add(audience);
    }

    public List<String> getAudiences() {
        return audiences;
    }

    @Override
    public String toString() {
        return "OpenIdConf clientId=" + clientId + " authUrl=" + authUrl;
    }
}
