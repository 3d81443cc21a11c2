/*
 * Defines three fixed detection marker values, each a singleton pairing an int code with the
 * symbol "<", ">" or "~" that appears in XML; valueOf maps a symbol back to its singleton and
 * toString returns the symbol.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class DetectionString implements Serializable  {
	public static final int VALUE_0_TYPE = 0;
	
	public static final DetectionString VALUE_0 = new DetectionString(VALUE_0_TYPE, "<");
	
	public static final int VALUE_1_TYPE = 1;
	
	public static final DetectionString VALUE_1 = new DetectionString(VALUE_1_TYPE, ">");
	
	public static final int VALUE_2_TYPE = 2;
	
	public static final DetectionString VALUE_2 = new DetectionString(VALUE_2_TYPE, "~");
	
	/**
	 * Built after the constants, since static fields initialize in textual order and Hashtable
	 * refuses null values.
	 */
	private static Hashtable _memberTable = init();
	private int type = -1;
	
	private String stringValue = null;
	
	private DetectionString(final int type, final String value) {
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
		members.put("<", VALUE_0);
		members.put(">", VALUE_1);
		members.put("~", VALUE_2);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * valueOf(">") returns VALUE_1 with getType 1; any other text, including null, throws
	 * IllegalArgumentException.
	 */
	public static DetectionString valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid DetectionString";
            throw new IllegalArgumentException(err);
        }
        return (DetectionString) obj;
    }
}
