/*
 * Marks a rejected proxy access key; isUserPasswordException counts it as a credentials error.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

@Deprecated
public final class FewsInvalidHttpsProxyAccessKeyException extends SQLException {

    public FewsInvalidHttpsProxyAccessKeyException(final String message) {
        super(message);
    }
}
