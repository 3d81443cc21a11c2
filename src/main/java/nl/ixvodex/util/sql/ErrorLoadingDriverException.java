/*
 * A separate SQLException subtype carrying only a reason text, so callers can catch it on its own.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;

public class ErrorLoadingDriverException extends SQLException {
    public ErrorLoadingDriverException(final String reason) {
        super(reason);
    }
}
