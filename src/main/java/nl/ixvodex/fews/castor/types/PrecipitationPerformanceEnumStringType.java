/*
 * Maps the three precipitation performance strings "bias", "RMSE" and "RMSF" to fixed shared
 * instances with int codes 0 to 2. Class initialization builds the constants first and then the
 * lookup table from them. After that, valueOf turns a string into its instance and toString turns
 * it back.
 */
package nl.ixvodex.fews.castor.types;

public class PrecipitationPerformanceEnumStringType
		implements java.io.Serializable {
	public static final int BIAS_TYPE = 0;
	public static final PrecipitationPerformanceEnumStringType BIAS = new PrecipitationPerformanceEnumStringType(
			BIAS_TYPE, "bias");

	public static final int RMSE_TYPE = 1;
	public static final PrecipitationPerformanceEnumStringType RMSE = new PrecipitationPerformanceEnumStringType(
			RMSE_TYPE, "RMSE");

	public static final int RMSF_TYPE = 2;
	public static final PrecipitationPerformanceEnumStringType RMSF = new PrecipitationPerformanceEnumStringType(
			RMSF_TYPE, "RMSF");

	/**
	 * Must stay after the constants: static fields initialize in textual order, so init() sees
	 * them already built. Placed above them, init() would pass nulls to Hashtable.put, which
	 * throws NullPointerException and fails class initialization.
	 */
	private static java.util.Hashtable _memberTable = init();
	private int type = -1;
	private String stringValue = null;

	private PrecipitationPerformanceEnumStringType(final int type,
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
		members.put("bias", BIAS);
		members.put("RMSE", RMSE);
		members.put("RMSF", RMSF);
		return members;
	}

	public String toString() {
		return stringValue;
	}

	public static PrecipitationPerformanceEnumStringType valueOf(
			final String string) {
		java.lang.Object obj = null;
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string
					+ "' is not a valid PrecipitationPerformanceEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (PrecipitationPerformanceEnumStringType) obj;
	}
}
