package nl.ixvodex.fews.castor.types;

/**
 * Class TimeStepUnitEnumStringType.
 * 
 */
public class TimeStepUnitEnumStringType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The SECOND type
	 */
	public static final int SECOND_TYPE = 0;

	/**
	 * The instance of the SECOND type
	 */
	public static final TimeStepUnitEnumStringType SECOND = new TimeStepUnitEnumStringType(SECOND_TYPE, "second");

	/**
	 * The MINUTE type
	 */
	public static final int MINUTE_TYPE = 1;

	/**
	 * The instance of the MINUTE type
	 */
	public static final TimeStepUnitEnumStringType MINUTE = new TimeStepUnitEnumStringType(MINUTE_TYPE, "minute");

	/**
	 * The HOUR type
	 */
	public static final int HOUR_TYPE = 2;

	/**
	 * The instance of the HOUR type
	 */
	public static final TimeStepUnitEnumStringType HOUR = new TimeStepUnitEnumStringType(HOUR_TYPE, "hour");

	/**
	 * The DAY type
	 */
	public static final int DAY_TYPE = 3;

	/**
	 * The instance of the DAY type
	 */
	public static final TimeStepUnitEnumStringType DAY = new TimeStepUnitEnumStringType(DAY_TYPE, "day");

	/**
	 * The WEEK type
	 */
	public static final int WEEK_TYPE = 4;

	/**
	 * The instance of the WEEK type
	 */
	public static final TimeStepUnitEnumStringType WEEK = new TimeStepUnitEnumStringType(WEEK_TYPE, "week");

	/**
	 * The MONTH type
	 */
	public static final int MONTH_TYPE = 5;

	/**
	 * The instance of the MONTH type
	 */
	public static final TimeStepUnitEnumStringType MONTH = new TimeStepUnitEnumStringType(MONTH_TYPE, "month");

	/**
	 * The YEAR type
	 */
	public static final int YEAR_TYPE = 6;

	/**
	 * The instance of the YEAR type
	 */
	public static final TimeStepUnitEnumStringType YEAR = new TimeStepUnitEnumStringType(YEAR_TYPE, "year");

	/**
	 * The NONEQUIDISTANT type
	 */
	public static final int NONEQUIDISTANT_TYPE = 7;

	/**
	 * The instance of the NONEQUIDISTANT type
	 */
	public static final TimeStepUnitEnumStringType NONEQUIDISTANT = new TimeStepUnitEnumStringType(NONEQUIDISTANT_TYPE, "nonequidistant");

	/**
	 * Field _memberTable.
	 */
	private static java.util.Hashtable _memberTable = init();

	/**
	 * Field type.
	 */
	private int type = -1;

	/**
	 * Field stringValue.
	 */
	private java.lang.String stringValue = null;

	// ----------------/
	// - Constructors -
	// ----------------/

	private TimeStepUnitEnumStringType(final int type, final java.lang.String value) {
		// Private; the eight constants are the values built in this class, with codes 0 (second)
		// to 7 (nonequidistant) following declaration order.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeStepUnitEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeStepUnitEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Enumeration order comes from Hashtable hashing, so it does not run from second to year;
		// sort by getType if order matters.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this TimeStepUnitEnumStringType
	 * 
	 * @return the type of this TimeStepUnitEnumStringType
	 */
	public int getType() {
		// Codes match the *_TYPE constants, so a switch over getType can use SECOND_TYPE through
		// NONEQUIDISTANT_TYPE.
		return this.type;
	}

	/**
	 * Method init.
	 * 
	 * @return the initialized Hashtable for the member table
	 */
	private static java.util.Hashtable init() {
		// Called from the _memberTable initializer, which sits below all constants. If it ran
		// first, the constants would still be null and put would throw NullPointerException.
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("second", SECOND);
		members.put("minute", MINUTE);
		members.put("hour", HOUR);
		members.put("day", DAY);
		members.put("week", WEEK);
		members.put("month", MONTH);
		members.put("year", YEAR);
		// A repeated key would replace the earlier entry and drop that constant from enumerate and
		// valueOf; every key here is distinct.
		members.put("nonequidistant", NONEQUIDISTANT);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeStepUnitEnumStringType
	 * 
	 * @return the String representation of this TimeStepUnitEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the TimeStepUnitEnumStringType matching the
	 * given String value.
	 * 
	 * @param string
	 * @return the TimeStepUnitEnumStringType value of parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// Null bypasses Hashtable.get, which throws on null keys, and is rejected with
		// IllegalArgumentException.
		if (string != null) {
			// Case-sensitive, so "Hour" is rejected. The result is a TimeStepUnitEnumStringType,
			// never a TimeUnitEnumStringType, even for shared text like "day".
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid TimeStepUnitEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeStepUnitEnumStringType) obj;
	}

}
