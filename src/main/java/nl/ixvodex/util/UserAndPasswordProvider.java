package nl.ixvodex.util;

/**
 * Credentials for a connection; a null user means none are sent.
 */
public interface UserAndPasswordProvider {
    String getUser();

    String getPassword();
}
