/*
 * SQLException raised when a configuration property holds an unacceptable value.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;

public class IllegalPropertyValueException extends SQLException {
   public IllegalPropertyValueException(String reason) {
      super(reason);
   }
}
