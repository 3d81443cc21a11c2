/*
 * Defines a fixed set of three database server kinds, each a shared instance pairing an int code
 * from 0 to 2 with a lower-case name; init() indexes them by name for valueOf, and toString
 * returns the name.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbServerTypeType implements Serializable {

  // constants
  public static final int ORACLE_TYPE = 0;
  private static final String ORACLE_VALUE = "oracle";
  public static final DbServerTypeType ORACLE = new DbServerTypeType(ORACLE_TYPE, ORACLE_VALUE);

  public static final int SQLSERVER_TYPE = 1;
  private static final String SQLSERVER_VALUE = "sqlserver";
  public static final DbServerTypeType SQLSERVER = new DbServerTypeType(SQLSERVER_TYPE, SQLSERVER_VALUE);

  public static final int POSTGRESQL_TYPE = 2;
  private static final String POSTGRESQL_VALUE = "postgresql";
  public static final DbServerTypeType POSTGRESQL = new DbServerTypeType(POSTGRESQL_TYPE, POSTGRESQL_VALUE);

  /**
   * This is declared after the three constants so that init() runs once they exist; placed above
   * them, it would put null values into the Hashtable and throw during class initialization.
   */
  private static Hashtable _memberTable = init();

  private int type = -1;
  private String stringValue = null;

  private DbServerTypeType(int type, String value) {
    super();
    this.type = type;
    this.stringValue = value;
  }

 /**
   * Method enumerate
   */
  public static Enumeration enumerate() {
    return _memberTable.elements();
  } //-- Enumeration enumerate()

  /**
   * Returns the type of this DbServerType
   *
   * @return the type of this DbServerType
   */
  public int getType() {
    return this.type;
  }

  /**
   * Method init
   */
  private static Hashtable init() {
    Hashtable members = new Hashtable();
    members.put(ORACLE_VALUE, ORACLE);
    members.put(SQLSERVER_VALUE, SQLSERVER);
    members.put(POSTGRESQL_VALUE, POSTGRESQL);
    return members;
  } //-- Hashtable init()

  /**
   * Method toString
   */
  public String toString() {
    return this.stringValue;
  }

  /**
   * Method valueOf
   *
   * @param string
   */
  public static DbServerTypeType valueOf(String string) {
    Object obj = null;
    // Matching is exact: "postgresql" yields POSTGRESQL with getType() 2, while "PostgreSQL" or
    // null falls through to the exception.
    if (string != null) obj = _memberTable.get(string);
    if (obj == null) {
      String err = "'" + string + "' is not a valid DbServerTypeType";
      throw new IllegalArgumentException(err);
    }
    return (DbServerTypeType) obj;
  } //-- DbServerTypeType valueOf(String)

}
