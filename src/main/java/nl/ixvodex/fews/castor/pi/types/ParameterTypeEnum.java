/*
 * Defines three fixed parameter kinds, "instantaneous", "accumulative" and "mean", each a
 * singleton with int codes 0 to 2; valueOf maps the XML text to the singleton, toString returns
 * that text and enumerate lists all three.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ParameterTypeEnum implements Serializable {
	public static final int INSTANTANEOUS_TYPE = 0;
	
	public static final ParameterTypeEnum INSTANTANEOUS = new ParameterTypeEnum(INSTANTANEOUS_TYPE, "instantaneous");
	
	public static final int ACCUMULATIVE_TYPE = 1;
	
	public static final ParameterTypeEnum ACCUMULATIVE = new ParameterTypeEnum(ACCUMULATIVE_TYPE, "accumulative");
	
	public static final int MEAN_TYPE = 2;
	
	public static final ParameterTypeEnum MEAN = new ParameterTypeEnum(MEAN_TYPE, "mean");
	/**
	 * Has to come after MEAN and the other constants, or init would pass nulls to Hashtable.put
	 * during class initialization.
	 */
	private static Hashtable _memberTable = init();
	private int type = -1;

	private String stringValue = null;
	private ParameterTypeEnum(final int type, final String value) {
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
		members.put("instantaneous", INSTANTANEOUS);
		members.put("accumulative", ACCUMULATIVE);
		members.put("mean", MEAN);
		return members;
	}
	
	public String toString()
    {
        return this.stringValue;
    }
	
	/**
	 * valueOf("mean") returns MEAN with getType 2; text outside the three keys, a different case
	 * or null throws IllegalArgumentException.
	 */
	public static ParameterTypeEnum valueOf(final String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ParameterTypeEnum";
            throw new IllegalArgumentException(err);
        }
        return (ParameterTypeEnum) obj;
    }
}
