package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of three threshold scaling choices. Each pairs an int code from getType with an exact
 * string for toString and valueOf. Only these constants exist, as the constructor is private.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class ThresholdAxisScalingEnumStringType implements Serializable {


	// Constant names carry only the code. The lookup strings contain a single space each, and
	// codes follow declaration order from 0.
	public static final int VALUE_0_TYPE = 0;
	public static final ThresholdAxisScalingEnumStringType VALUE_0 = new ThresholdAxisScalingEnumStringType(VALUE_0_TYPE, "no thresholds");

	public static final int VALUE_1_TYPE = 1;
	public static final ThresholdAxisScalingEnumStringType VALUE_1 = new ThresholdAxisScalingEnumStringType(VALUE_1_TYPE, "all thresholds");

	public static final int VALUE_2_TYPE = 2;
	public static final ThresholdAxisScalingEnumStringType VALUE_2 = new ThresholdAxisScalingEnumStringType(VALUE_2_TYPE, "two thresholds");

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

	private ThresholdAxisScalingEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType(int, String)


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
	 * @return the type of this ThresholdAxisScalingEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// Runs after the constants are set, because _memberTable is declared below them; Hashtable
		// refuses null values.
		Hashtable members = new Hashtable();
		members.put("no thresholds", VALUE_0);
		members.put("all thresholds", VALUE_1);
		members.put("two thresholds", VALUE_2);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         ThresholdAxisScalingEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the ThresholdAxisScalingEnumStringType corresponding
	 *         to the given String
	 */
	public static ThresholdAxisScalingEnumStringType valueOf(String string) {
		Object obj = null;
		if (string != null) {
			// Whitespace is part of the key, so "no  thresholds" or "no_thresholds" is rejected.
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ThresholdAxisScalingEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdAxisScalingEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType valueOf(java.lang.String) 

}
