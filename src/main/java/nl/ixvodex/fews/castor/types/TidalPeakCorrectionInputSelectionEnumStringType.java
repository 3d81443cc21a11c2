/*
 * Represents the two choices "observed" and "astro" as shared instances with codes 0 and 1. A
 * table built once by init maps each string to its constant, and valueOf reads it. toString
 * returns the same string and getType the code, so a parsed value can be written back out
 * unchanged.
 */
package nl.ixvodex.fews.castor.types;

public class TidalPeakCorrectionInputSelectionEnumStringType implements java.io.Serializable {
	private int type = -1;
	private java.lang.String stringValue = null;
	public static final int OBSERVED_TYPE = 0;
	public static final TidalPeakCorrectionInputSelectionEnumStringType OBSERVED = new TidalPeakCorrectionInputSelectionEnumStringType(OBSERVED_TYPE, "observed");
	public static final int ASTRO_TYPE = 1;
	public static final TidalPeakCorrectionInputSelectionEnumStringType ASTRO = new TidalPeakCorrectionInputSelectionEnumStringType(ASTRO_TYPE, "astro");

	private TidalPeakCorrectionInputSelectionEnumStringType(int type, java.lang.String value) {
		this.type = type;
		stringValue=value;
	} //-- TidalPeakCorrectionInputSelectionEnumStringType(int, java.lang.String)

	/**
	 * Declared below the constants because static fields initialise in source order and init needs
	 * them non-null.
	 */
	private static java.util.Hashtable _memberTable = init();

	public static java.util.Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate()

	public int getType() {
		return this.type;
	} //-- int getType()

	/**
	 * Keys here must equal the strings passed to the constructors, or valueOf(x.toString()) would
	 * stop returning x.
	 */
	private static java.util.Hashtable init() {
		java.util.Hashtable members = new java.util.Hashtable();
		members.put("observed", OBSERVED);
		members.put("astro", ASTRO);
		return members;
	} //-- java.util.Hashtable init() 

	public java.lang.String toString()  {
		return this.stringValue;
	} //-- java.lang.String toString()

	public static TidalPeakCorrectionInputSelectionEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Skips the lookup for null because Hashtable.get rejects a null key, so the exception
		// below reports the null case instead.
		if (string != null) obj = _memberTable.get(string);
		if (obj== null) {
String err = "'" + string + "' is not a valid TidalPeakCorrectionInputSelectionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TidalPeakCorrectionInputSelectionEnumStringType)obj;
	} //-- TidalPeakCorrectionInputSelectionEnumStringType valueOf(java.lang.String) 
}
