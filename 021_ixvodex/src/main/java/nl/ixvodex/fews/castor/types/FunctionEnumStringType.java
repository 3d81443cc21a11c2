/*
 * Lists seven computation function kinds as shared constants with codes 0 to 6, each bound to a
 * lowercase string. The static table maps those strings back to the constants. valueOf parses text
 * into a constant, toString writes it back, and getType gives the int code. Adding a kind needs a
 * new constant, the next code and a matching put in init.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class FunctionEnumStringType implements java.io.Serializable 
{

	public static final int SIMPLERATINGCURVE_TYPE = 0;
	public static final FunctionEnumStringType SIMPLERATINGCURVE = new FunctionEnumStringType(SIMPLERATINGCURVE_TYPE, "simpleratingcurve");

	public static final int PENMAN_TYPE = 1;
	public static final FunctionEnumStringType PENMAN = new FunctionEnumStringType(PENMAN_TYPE, "penman");

	public static final int WEIGHTEDAVERAGE_TYPE = 2;
	public static final FunctionEnumStringType WEIGHTEDAVERAGE = new FunctionEnumStringType(WEIGHTEDAVERAGE_TYPE, "weightedaverage");

	public static final int PENMANNORTHEAST_TYPE = 3;
	public static final FunctionEnumStringType PENMANNORTHEAST = new FunctionEnumStringType(PENMANNORTHEAST_TYPE, "penmannortheast");

	public static final int DEGREEMANIPULATION_TYPE = 4;
	public static final FunctionEnumStringType DEGREEMANIPULATION = new FunctionEnumStringType(DEGREEMANIPULATION_TYPE, "degreemanipulation");

	public static final int QHRELATIONTABLE_TYPE = 5;
	public static final FunctionEnumStringType QHRELATIONTABLE = new FunctionEnumStringType(QHRELATIONTABLE_TYPE, "qhrelationtable");

	public static final int MERGESYNOPTIC_TYPE = 6;
	public static final FunctionEnumStringType MERGESYNOPTIC = new FunctionEnumStringType(MERGESYNOPTIC_TYPE, "mergesynoptic");

	/**
	 * Placed after all seven constants so init sees them already built; Hashtable.put would throw
	 * on a null value.
	 */
	private static Hashtable _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	private FunctionEnumStringType(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	/**
	 * Returns all seven constants, in the Hashtable's internal order rather than code order.
	 */
	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Each key must equal the string given to that constant's constructor so valueOf(x.toString())
	 * returns x. A mismatched key would make that round trip throw for the constant.
	 */
	private static Hashtable init() {
		Hashtable members = new Hashtable();
		members.put("simpleratingcurve", SIMPLERATINGCURVE);
		members.put("penman", PENMAN);
		members.put("weightedaverage", WEIGHTEDAVERAGE);
		members.put("penmannortheast", PENMANNORTHEAST);
		members.put("degreemanipulation", DEGREEMANIPULATION);
		members.put("qhrelationtable", QHRELATIONTABLE);
		members.put("mergesynoptic", MERGESYNOPTIC);
		return members;
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("qhrelationtable") returns QHRELATIONTABLE with getType() 5. Null and any
	 * other spelling, including "QHRelationTable", end in IllegalArgumentException.
	 */
	public static FunctionEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid FunctionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (FunctionEnumStringType) obj;
	}

}
