/*
 * Defines three fixed quality flags, "reliable", "doubtful" and "unreliable", each a singleton
 * with int codes 0 to 2. valueOf maps text to the shared instance, so callers can compare results
 * with ==, and toString returns the text.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class QualityEnumStringType implements Serializable {
	public static final int RELIABLE_TYPE = 0;
	
	public static final QualityEnumStringType RELIABLE = new QualityEnumStringType(RELIABLE_TYPE, "reliable");
	
	public static final int DOUBTFUL_TYPE = 1;
	
	public static final QualityEnumStringType DOUBTFUL = new QualityEnumStringType(DOUBTFUL_TYPE, "doubtful");
	
	public static final int UNRELIABLE_TYPE = 2;
	
	public static final QualityEnumStringType UNRELIABLE = new QualityEnumStringType(UNRELIABLE_TYPE, "unreliable");
	
	/**
	 * Placed after the constants so init stores built instances; static fields initialize in
	 * textual order and Hashtable rejects nulls.
	 */
	private static Hashtable _memberTable = init();
	private int type = -1;
	
	private String stringValue = null;
	private QualityEnumStringType(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}
	
	public static Enumeration enumerate()
    {
        return _memberTable.elements();
    }
	public int getType()
    {
        return this.type;
    }

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("reliable", RELIABLE);
		members.put("doubtful", DOUBTFUL);
		members.put("unreliable", UNRELIABLE);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * valueOf("doubtful") returns DOUBTFUL with getType 1; "Doubtful", any unknown text or null
	 * throws IllegalArgumentException.
	 */
	public static QualityEnumStringType valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid QualityEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (QualityEnumStringType) obj;
    }
}
