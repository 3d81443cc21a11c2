/*
 * Type-safe enumeration of twelve predefined display kinds, each pairing an int code with a fixed
 * label string. The constants are built during static initialization, and init() then indexes them
 * by label in a shared Hashtable. valueOf resolves a label to its constant and enumerate lists
 * every constant. During deserialization, readResolve maps a restored copy back to the shared
 * constant.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;

public class PredefinedDisplayEnumStringType implements Serializable {

	//Field
	/* time series dialog*/
	public static final int VALUE_0_TYPE = 0;
	public static final PredefinedDisplayEnumStringType VALUE_0
		= new PredefinedDisplayEnumStringType(VALUE_0_TYPE, "time series dialog");
	
	/* time series lister*/
	public static final int VALUE_1_TYPE = 1;
	public static final PredefinedDisplayEnumStringType VALUE_1
		= new PredefinedDisplayEnumStringType(VALUE_1_TYPE, "time series lister");
	
	/* tabular config files display*/
	public static final int VALUE_2_TYPE = 2;
	public static final PredefinedDisplayEnumStringType VALUE_2
		= new PredefinedDisplayEnumStringType(VALUE_2_TYPE, "tabular config files display");
	
	/* plot overview*/
	public static final int VALUE_3_TYPE = 3;
	public static final PredefinedDisplayEnumStringType VALUE_3
		= new PredefinedDisplayEnumStringType(VALUE_3_TYPE, "plot overview");
	
	/* documents*/
	public static final int VALUE_4_TYPE = 4;
	public static final PredefinedDisplayEnumStringType VALUE_4
		= new PredefinedDisplayEnumStringType(VALUE_4_TYPE, "documents");
	
	/* topology tree*/
	public static final int VALUE_5_TYPE = 5;
	public static final PredefinedDisplayEnumStringType VALUE_5
		= new PredefinedDisplayEnumStringType(VALUE_5_TYPE, "topology tree");
	
	/* topology diagram*/
	public static final int VALUE_6_TYPE = 6;
	public static final PredefinedDisplayEnumStringType VALUE_6
		= new PredefinedDisplayEnumStringType(VALUE_6_TYPE, "topology diagram");
	
	/* forecast management*/
	public static final int VALUE_7_TYPE = 7;
	public static final PredefinedDisplayEnumStringType VALUE_7
		= new PredefinedDisplayEnumStringType(VALUE_7_TYPE, "forecast management");
	
	/* workflow navigator*/
	public static final int VALUE_8_TYPE = 8;
	public static final PredefinedDisplayEnumStringType VALUE_8
		= new PredefinedDisplayEnumStringType(VALUE_8_TYPE, "workflow navigator");
	
	/* sample viewer*/
	public static final int VALUE_9_TYPE = 9;
	public static final PredefinedDisplayEnumStringType VALUE_9
		= new PredefinedDisplayEnumStringType(VALUE_9_TYPE, "sample viewer");
	
	/* attribute filter*/
	public static final int VALUE_10_TYPE = 10;
	public static final PredefinedDisplayEnumStringType VALUE_10
		= new PredefinedDisplayEnumStringType(VALUE_10_TYPE, "attribute filter");
	
	/* interval statistics*/
	public static final int VALUE_11_TYPE = 11;
	public static final PredefinedDisplayEnumStringType VALUE_11
		= new PredefinedDisplayEnumStringType(VALUE_11_TYPE, "interval statistics");
	

	//Specify enumeration members
	private static java.util.Hashtable _memberTable = init();
	/**
	 * Integer code matching the VALUE_n_TYPE constants; the -1 default is always replaced by the
	 * constructor.
	 */
	private int type = -1;
	private java.lang.String stringValue = null;

	/**
	 * Private, so the twelve static constants are the only instances and they can be compared with
	 * ==.
	 */
	private PredefinedDisplayEnumStringType(int type, java.lang.String value) {
		this.type = type;
		this.stringValue = value;
	}

	/**
	 * Returns the hashtable's values, so callers should not rely on the iteration order following
	 * the declaration order.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}	

	public int getType() {
		return this.type;
	}

	/**
	 * This runs while the static fields are being initialized, after every VALUE_n field, because
	 * _memberTable is declared below them. If it were moved above them, put would receive null
	 * values and Hashtable would throw NullPointerException.
	 */
	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("time series dialog", VALUE_0);
		members.put("time series lister", VALUE_1);
		members.put("tabular config files display", VALUE_2);
		members.put("plot overview", VALUE_3);
		members.put("documents", VALUE_4);
		members.put("topology tree", VALUE_5);
		members.put("topology diagram", VALUE_6);
		members.put("forecast management", VALUE_7);
		members.put("workflow navigator", VALUE_8);
		members.put("sample viewer", VALUE_9);
		members.put("attribute filter", VALUE_10);
		members.put("interval statistics", VALUE_11);
		return members;
	}

	/**
	 * The label returned here is also the lookup key, so valueOf(x.toString()) returns x itself.
	 */
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Replaces a freshly deserialized copy with the shared constant that has the same label, so ==
	 * comparisons still hold after serialization.
	 */
	private java.lang.Object readResolve() {
		return valueOf(this.stringValue);
	}

	/**
	 * Matching is exact and case-sensitive. For example, "plot overview" gives VALUE_3, while
	 * "Plot Overview", an unknown label or null throws IllegalArgumentException.
	 */
	public static PredefinedDisplayEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		if (string != null)
			obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid PredefinedDisplayEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (PredefinedDisplayEnumStringType) obj;
	}

}
