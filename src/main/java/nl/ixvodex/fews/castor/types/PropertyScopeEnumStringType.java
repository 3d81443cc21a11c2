/*
 * Holds the two property scopes "sample" and "value" as shared instances with codes 0 and 1. They
 * are built during class initialization and looked up by exact string through valueOf.
 */
package nl.ixvodex.fews.castor.types;

public class PropertyScopeEnumStringType
		implements java.io.Serializable {
	public static final int SAMPLE_TYPE = 0;
	public static final PropertyScopeEnumStringType SAMPLE = new PropertyScopeEnumStringType(
			SAMPLE_TYPE, "sample");

	public static final int VALUE_TYPE = 1;
	public static final PropertyScopeEnumStringType VALUE = new PropertyScopeEnumStringType(
			VALUE_TYPE, "value");

	/**
	 * Built after SAMPLE and VALUE exist, since static fields initialize in declaration order and
	 * init() reads both.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private String stringValue = null;

	private PropertyScopeEnumStringType(final int type,
			final String value) {
		this.type = type;
		stringValue = value;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return type;
	}

	private static java.util.Hashtable init() {
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("sample", SAMPLE);
		members.put("value", VALUE);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	/**
	 * valueOf("value") returns VALUE with getType() 1. "Value", "samples" or null throw
	 * IllegalArgumentException instead of returning null.
	 */
	public static PropertyScopeEnumStringType valueOf(final String string) {
		java.lang.Object obj = null;
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string
					+ "' is not a valid PropertyScopeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (PropertyScopeEnumStringType) obj;
	}
}
