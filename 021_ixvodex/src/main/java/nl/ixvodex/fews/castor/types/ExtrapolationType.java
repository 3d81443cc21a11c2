/*
 * Represents a closed set of three extrapolation settings as shared constant objects, each pairing
 * an int code with the exact string used to read and write it. The static table built by init maps
 * each string to its object. valueOf turns text into the shared instance, toString turns it back,
 * and enumerate lists the same instances.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class ExtrapolationType implements java.io.Serializable 
{

	public static final int NON_TYPE = 0;
	public static final ExtrapolationType NON = new ExtrapolationType(NON_TYPE, "non");

	public static final int MAXMIN_TYPE = 1;
	public static final ExtrapolationType MAXMIN = new ExtrapolationType(MAXMIN_TYPE, "maxmin");

	public static final int LINEAR_TYPE = 2;
	public static final ExtrapolationType LINEAR = new ExtrapolationType(LINEAR_TYPE, "linear");

	/**
	 * Declared after the three constants so static initialization has already created them when
	 * init runs. Moved above them, init would put null values, and Hashtable would throw
	 * NullPointerException.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private ExtrapolationType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("non", NON);
		members.put("maxmin", MAXMIN);
		members.put("linear", LINEAR);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	public static ExtrapolationType valueOf(String string) {
		Object obj = null;
		// Hashtable.get throws NullPointerException on a null key, so null is kept away from it
		// and ends in the same IllegalArgumentException as an unknown string.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid ExtrapolationType";
			throw new IllegalArgumentException(err);
		}
		return (ExtrapolationType) obj;
	}

}
