package nl.ixvodex.util.io.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * A random secret and its SHA-256 hash (both base64url encoded, without padding). The hash is sent
 * along with a sign-in request, the secret later proves that the same client asks for the token.
 */
public final class OpenIdKeyPair {
    private final String secret;
    private final String secretHash;

    public OpenIdKeyPair() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        this.secret = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.US_ASCII));
            this.secretHash = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSecret() {
        return secret;
    }

    public String getSecretHash() {
        return secretHash;
    }
}
