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

    public static final Clasz<UrlUserPassword> clasz = Clasz.get(UrlUserPassword.class);

    /** No url and no credentials, e.g. when no database is configured. */
    public static final UrlUserPassword NONE = new UrlUserPassword("", UserPassword.NONE, null);

    public UrlUserPassword(String url, UserPassword userPassword) {
        this(url, userPassword, null);
    }

    public static UrlUserPassword create(String url, String user) {
        return new UrlUserPassword(url, UserPassword.create(user, null));
    }

    public static UrlUserPassword create(String url, String user, String password) {
        return new UrlUserPassword(url, UserPassword.create(user, password));
    }

    /** Null when no label is set. */
    public String getLabel() {
        return label;
    }

    /**
     * The value of the schema parameter of the url (after '?', '&' or ';'), e.g. "x" for
     * "https://host/db?schema=x"; null when there is none.
     */
    public String getSchema() {
        for (String part : url.split("[?&;]")) {
            int eq = part.indexOf('=');
            if (eq != -1 && part.substring(0, eq).trim().equalsIgnoreCase("schema")) return part.substring(eq + 1);
        }
        return null;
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
