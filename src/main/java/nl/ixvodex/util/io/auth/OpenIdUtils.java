package nl.ixvodex.util.io.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers for OpenID Connect tokens.
 */
public final class OpenIdUtils {
    private OpenIdUtils() {
    }

    /**
     * The payload (claims) of a JSON Web Token as JSON text: the second of the three
     * dot-separated, base64url encoded parts. The signature is not checked.
     */
    public static String decodeJwt(String token) {
        if (token == null) throw new IllegalArgumentException("token == null");
        String[] parts = token.split("\\.");
        if (parts.length < 2) throw new IllegalArgumentException("Not a JSON web token");
        return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
    }
}
