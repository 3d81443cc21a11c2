package nl.ixvodex.util;

import java.util.Properties;

/**
 * A user name with its password; NONE when no credentials are given.
 */
public final class UserPassword implements None {
    public static final UserPassword NONE = new UserPassword(null, null);

    private final String user;
    private final String password;

    public UserPassword(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** The refresh token that came with an access token used as password; null otherwise. Set only by create. */
    private String token = null;

    /** NONE when both are null. */
    public static UserPassword create(String user, String password) {
        if (user == null && password == null) return NONE;
        return new UserPassword(user, password);
    }

    public static UserPassword create(String user, String password, String token) {
        UserPassword res = new UserPassword(user, password);
        res.token = token;
        return res;
    }

    public String getToken() {
        return token;
    }

    public boolean isNone() {
        return user == null && password == null;
    }

    /**
     * Puts "user" and "password" into the connection properties, leaving out what is null.
     */
    public void addTo(Properties properties) {
        if (user != null) properties.setProperty("user", user);
        if (password != null) properties.setProperty("password", password);
    }

    @Override
    public String toString() {
        // the password is never shown
        return user == null ? "no user" : user;
    }
}
