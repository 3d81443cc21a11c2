package nl.ixvodex.fews.common.security.openid;

/**
 * A key and value sent as a query or form parameter of an OpenID request; both are URL encoded
 * when sent.
 */
public final class RequestParameter {
    private final String key;
    private final String value;

    public RequestParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + '=' + value;
    }
}
