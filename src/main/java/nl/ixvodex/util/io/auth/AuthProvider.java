package nl.ixvodex.util.io.auth;

import java.io.IOException;

/**
 * Supplies the authorization of http requests: the request header and its value, e.g.
 * "Authorization" and "Bearer eyJ...".
 */
public interface AuthProvider {
    String getAuthorizationKey() throws IOException;

    String getAuthorizationValue() throws IOException;
}
