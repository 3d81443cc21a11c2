/*
 * Type-safe enumeration of five database server kinds, each a singleton pairing an int code from 0
 * to 4 with a lowercase keyword such as "oracle". After the constants are built, init() indexes
 * them by keyword in _memberTable, which valueOf reads and enumerate exposes. toString returns the
 * keyword, so the text round-trips through valueOf.
 */
package nl.ixvodex.fews.castor.types;

public class DbServerTypeType implements java.io.Serializable {
	public static final int ORACLE_TYPE = 0;
	public static final DbServerTypeType ORACLE = 
		new DbServerTypeType(ORACLE_TYPE,"oracle");
	public static final int SQLSERVER_TYPE = 1;
	public static final DbServerTypeType SQLSERVER = 
		new DbServerTypeType(SQLSERVER_TYPE,"sqlserver");
	public static final int POSTGRESQL_TYPE = 2;
	public static final DbServerTypeType POSTGRESQL = 
		new DbServerTypeType(POSTGRESQL_TYPE,"postgresql");
	public static final int SQLSERVERMS_TYPE = 3;
	public static final DbServerTypeType SQLSERVERMS = 
		new DbServerTypeType(SQLSERVERMS_TYPE,"sqlserverms");
	public static final int SQLSERVERJTDS_TYPE = 4;
	public static final DbServerTypeType SQLSERVERJTDS = 
		new DbServerTypeType(SQLSERVERJTDS_TYPE,"sqlserverjtds");
	/**
	 * Built after the five constants above, so init() stores real instances rather than nulls.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private java.lang.String stringValue = null;


	private DbServerTypeType(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	} 


	/**
	 * Returns the Hashtable's values, whose order is not tied to the type codes, so ORACLE is not
	 * guaranteed to come first.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} 


	public int getType() {
		return this.type;
	} 


	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("oracle", ORACLE);
		members.put("sqlserver", SQLSERVER);
		members.put("postgresql", POSTGRESQL);
		members.put("sqlserverms", SQLSERVERMS);
		members.put("sqlserverjtds", SQLSERVERJTDS);
		return members;
	} 


	public java.lang.String toString() {
		return this.stringValue;
	} 


	/**
	 * Lookup is exact: "sqlserverjtds" yields SQLSERVERJTDS (code 4), while "SQLServer" or null
	 * throws IllegalArgumentException.
	 */
	public static DbServerTypeType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			java.lang.String err = 
				"'" + string + "' is not a valid DbServerTypeType";
			throw new IllegalArgumentException(err);
		}
		return ((DbServerTypeType) obj);
	} 
}
