package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of three threshold reference points, each with an int code from getType and an exact
 * string for toString and valueOf. The private constructor restricts instances to these constants.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class ThresholdReferenceEnumStringType implements Serializable {


	// Codes 0, 1 and 2 follow declaration order. The strings use underscores and lower case.
	public static final int FIRST_VALUE_TYPE = 0;
	public static final ThresholdReferenceEnumStringType FIRST_VALUE = new ThresholdReferenceEnumStringType(FIRST_VALUE_TYPE, "first_value");

	public static final int LAST_VALUE_TYPE = 1;
	public static final ThresholdReferenceEnumStringType LAST_VALUE = new ThresholdReferenceEnumStringType(LAST_VALUE_TYPE, "last_value");

	public static final int RELATIVE_VIEW_PERIOD_TYPE = 2;
	public static final ThresholdReferenceEnumStringType RELATIVE_VIEW_PERIOD = new ThresholdReferenceEnumStringType(RELATIVE_VIEW_PERIOD_TYPE, "relative_view_period");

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

	private ThresholdReferenceEnumStringType(int type, String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType(int, String)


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
	 * @return the type of this ThresholdReferenceEnumStringType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static Hashtable init() {
		// Needs the constants already assigned. _memberTable is declared after them so no null
		// reaches Hashtable, which would throw.
		Hashtable members = new Hashtable();
		members.put("first_value", FIRST_VALUE);
		members.put("last_value", LAST_VALUE);
		members.put("relative_view_period", RELATIVE_VIEW_PERIOD);

		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 *
	 * @return the String representation of this
	 *         ThresholdReferenceEnumStringType
	 */
	@Override
	public String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * @param string
	 *
	 * @return the ThresholdReferenceEnumStringType corresponding to
	 *         the given String
	 */
	public static ThresholdReferenceEnumStringType valueOf(String string) {
		Object obj = null;
		// Null is kept away from Hashtable.get, which throws on null keys, and is reported as
		// IllegalArgumentException instead.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			String err = "'" + string + "' is not a valid ThresholdReferenceEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (ThresholdReferenceEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType valueOf(java.lang.String) 

}
