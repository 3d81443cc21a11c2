/*
 * Holds a fixed flag, set once at construction, that reports whether login was canceled.
 */
package nl.ixvodex.fews.common.http;

public class DefaultHttpHeadersProvider implements HttpHeadersProvider {

    private final boolean loginCanceled;

    /**
     * Defaults the flag to false, so login counts as not canceled.
     */
    public DefaultHttpHeadersProvider() {
        loginCanceled = false;
    }

    public DefaultHttpHeadersProvider(boolean loginCanceled) {
        this.loginCanceled = loginCanceled;
    }

    public final boolean isLoginCanceled() {
        return loginCanceled;
    }
}
