/*
 * SQLException subtype built from a reason message only, with no SQL state.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;

public class PropertyNotFoundException extends SQLException {

    public PropertyNotFoundException(String reason) {
        super(reason);
    }
}
