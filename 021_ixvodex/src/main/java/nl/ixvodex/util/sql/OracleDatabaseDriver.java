/*
 * Builds Oracle connections from properties by delegating to OracleConnection.getInstance, which
 * stores timestamps in GMT.
 */
package nl.ixvodex.util.sql;

import java.util.Properties;

public class OracleDatabaseDriver implements DatabaseDriver {
    public ExtendedConnection getInstance(final Properties properties) throws PropertyNotFoundException,
            IllegalPropertyValueException {
        return OracleConnection.getInstance(properties);
    }
}
