package nl.ixvodex.util.io.auth;

import nl.ixvodex.util.UnmodifiableList;

/**
 * What is known of a signed-in OpenID Connect user: the tokens, when the access token expires, and
 * the user's name, email and assigned roles.
 */
public final class OpenIdData {
    private String accessToken = null;
    private String refreshToken = null;
    private String idToken = null;
    private String jwtToken = null;
    private long expiryTimeMillis = Long.MIN_VALUE;
    private String name = null;
    private String email = null;
    private UnmodifiableList<String> roles = null;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    /**
     * When the access token expires, in milliseconds since 1970.
     */
    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The name, else the email.
     */
    public String getDisplayName() {
        return name != null ? name : email;
    }

    /**
     * The roles assigned to the user; null when not known.
     */
    public UnmodifiableList<String> getAssignedRoles() {
        return roles;
    }

    public void setRoles(UnmodifiableList<String> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return "OpenIdData " + getDisplayName();
    }
}
