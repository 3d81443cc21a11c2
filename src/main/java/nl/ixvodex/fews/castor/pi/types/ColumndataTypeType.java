/*
 * Defines three fixed column data type values, each a singleton that pairs an int code with the
 * XML text "double", "int" or "string"; valueOf maps the text back to its singleton.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ColumndataTypeType implements Serializable {
	public static final int DOUBLE_TYPE = 0;
	
	public static final ColumndataTypeType DOUBLE = new ColumndataTypeType(DOUBLE_TYPE, "double");
	
	public static final int INT_TYPE = 1;
	
	public static final ColumndataTypeType INT = new ColumndataTypeType(INT_TYPE, "int");
	
	public static final int STRING_TYPE = 2;
	
	public static final ColumndataTypeType STRING = new ColumndataTypeType(STRING_TYPE, "string");

	/**
	 * Must stay below the constants: static fields initialize in textual order, and Hashtable
	 * rejects the null values init would otherwise see.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;

	private String stringValue = null;
	private ColumndataTypeType(final int type, final String value) {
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
		members.put("double", DOUBLE);
		members.put("int", INT);
		members.put("string", STRING);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * Exact, case-sensitive lookup: valueOf("int") returns INT, whose getType is 1, while "Int" or
	 * null throws IllegalArgumentException.
	 */
	public static ColumndataTypeType valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ColumndataTypeType";
            throw new IllegalArgumentException(err);
        }
        return (ColumndataTypeType) obj;
    }
}
