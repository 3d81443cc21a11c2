/*
 * Factory contract that DatabaseManager instantiates by class name to build an ExtendedConnection
 * from properties.
 */
package nl.ixvodex.util.sql;

import java.util.Properties;

public interface DatabaseDriver {
	ExtendedConnection getInstance(Properties properties) throws PropertyNotFoundException, IllegalPropertyValueException;
}
