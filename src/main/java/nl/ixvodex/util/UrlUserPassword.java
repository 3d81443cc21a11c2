package nl.ixvodex.util;

/**
 * A database url with the credentials to connect with, and optionally a label to show instead
 * of the url.
 */
public final class UrlUserPassword {
    private final String url;
    private final UserPassword userPassword;
    private final String label;

    public UrlUserPassword(String url) {
        this(url, UserPassword.NONE, null);
    }

    public UrlUserPassword(String url, UserPassword userPassword, String label) {
        Arguments.require.notNull(url).notNull(userPassword);
        this.url = url;
        this.userPassword = userPassword;
        this.label = label;
    }

    public static UrlUserPassword create(String url) {
        return new UrlUserPassword(url);
    }

    /**
     * The same url and credentials with this label; a null label shows the url.
     */
    public UrlUserPassword withLabel(String label) {
        return new UrlUserPassword(url, userPassword, label);
    }

    public String getUrl() {
        return url;
    }

    public UserPassword getUserPassword() {
        return userPassword;
    }

    public String getLabelOrUrl() {
        return label != null ? label : url;
    }

    @Override
    public String toString() {
        return getLabelOrUrl();
    }
}
