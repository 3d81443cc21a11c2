package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of timing accuracy measures. Each pairs an int code from getType with an exact string
 * for toString and valueOf. The private constructor keeps the set to these constants.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class ThresholdTimingAccuracyEnumStringType implements Serializable {


	public static final int BIAS_TYPE = 0;
	public static final ThresholdTimingAccuracyEnumStringType BIAS = new ThresholdTimingAccuracyEnumStringType(BIAS_TYPE, "bias");

	public static final int MEANABSOLUTEERROR_TYPE = 1;
	public static final ThresholdTimingAccuracyEnumStringType MEANABSOLUTEERROR = new ThresholdTimingAccuracyEnumStringType(MEANABSOLUTEERROR_TYPE, "meanabsoluteerror");

	// "MAE" is its own member with code 2, distinct from "meanabsoluteerror" with code 1. Parsing
	// either string gives a different getType result.
	public static final int MAE_TYPE = 2;
	public static final ThresholdTimingAccuracyEnumStringType MAE = new ThresholdTimingAccuracyEnumStringType(MAE_TYPE, "MAE");

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _memberTable
	 */
	private static Hashtable _memberTable = init();

	/**
	 * Field type
	 */
	private int type = -1;

	/**
	 * Field stringValue
	 */
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private ThresholdTimingAccuracyEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 *
	 * @return an Enumeration over all possible elements of this
	 *         enumeration
	 */
	public static Enumeration enumerate() {
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 *
	 * @return the type of this ThresholdTimingAccuracyEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// Runs once the constants are assigned, because _memberTable is declared below them; a
		// null value would make Hashtable throw.
		Hashtable members = new Hashtable();
		members.put("bias", BIAS);
		members.put("meanabsoluteerror", MEANABSOLUTEERROR);
		members.put("MAE", MAE);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         ThresholdTimingAccuracyEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the ThresholdTimingAccuracyEnumStringType
	 *         corresponding to the given String
	 */
	public static ThresholdTimingAccuracyEnumStringType valueOf(String string) {
		Object obj = null;
		// Case-sensitive: "mae" and "Bias" are both rejected.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ThresholdTimingAccuracyEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdTimingAccuracyEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.ThresholdTimingAccuracyEnumStringType valueOf(java.lang.String) 

}
