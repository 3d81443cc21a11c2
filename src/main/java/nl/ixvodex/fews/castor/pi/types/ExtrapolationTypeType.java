/*
 * Defines three fixed extrapolation choices, "non", "maxmin" and "linear", each a singleton with
 * int codes 0 to 2; valueOf turns the XML text into the singleton and toString gives the text
 * back, so a value survives a round trip unchanged.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ExtrapolationTypeType implements Serializable {
	public static final int NON_TYPE = 0;
	
	public static final ExtrapolationTypeType NON = new ExtrapolationTypeType(NON_TYPE, "non");
	
	public static final int MAXMIN_TYPE = 1;
	
	public static final ExtrapolationTypeType MAXMIN = new ExtrapolationTypeType(MAXMIN_TYPE, "maxmin");
	
	public static final int LINEAR_TYPE = 2;
	
	public static final ExtrapolationTypeType LINEAR = new ExtrapolationTypeType(LINEAR_TYPE, "linear");
	
	/**
	 * Filled by init after the three constants exist; placing it earlier would pass nulls to
	 * Hashtable.put.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;

	private String stringValue = null;
	private ExtrapolationTypeType(final int type, final String value) {
		super();
		this.type = type;
		this.stringValue = value;
	}
	/**
	 * The order of the returned elements follows the Hashtable, not the codes.
	 */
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
		members.put("non", NON);
		members.put("maxmin", MAXMIN);
		members.put("linear", LINEAR);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * valueOf("linear") returns LINEAR with getType 2; "Linear" and null both throw
	 * IllegalArgumentException.
	 */
	public static ExtrapolationTypeType valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ExtrapolationTypeType";
            throw new IllegalArgumentException(err);
        }
        return (ExtrapolationTypeType) obj;
    }
}
