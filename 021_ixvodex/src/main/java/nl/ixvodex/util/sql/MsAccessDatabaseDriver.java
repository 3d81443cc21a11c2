/*
 * Driver entry that builds MS Access connections from properties by delegating to
 * MsAccessConnection.getInstance.
 */
package nl.ixvodex.util.sql;

import java.util.Properties;

public class MsAccessDatabaseDriver implements DatabaseDriver {
   public ExtendedConnection getInstance(Properties properties) throws PropertyNotFoundException, IllegalPropertyValueException {
      return MsAccessConnection.getInstance(properties);
   }
}
