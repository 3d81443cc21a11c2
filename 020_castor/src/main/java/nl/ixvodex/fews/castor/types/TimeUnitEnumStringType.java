package nl.ixvodex.fews.castor.types;

/**
 * Class TimeUnitEnumStringType.
 * 
 */
public class TimeUnitEnumStringType implements java.io.Serializable {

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
	public static final TimeUnitEnumStringType SECOND = new TimeUnitEnumStringType(SECOND_TYPE, "second");

	/**
	 * The MINUTE type
	 */
	public static final int MINUTE_TYPE = 1;

	/**
	 * The instance of the MINUTE type
	 */
	public static final TimeUnitEnumStringType MINUTE = new TimeUnitEnumStringType(MINUTE_TYPE, "minute");

	/**
	 * The HOUR type
	 */
	public static final int HOUR_TYPE = 2;

	/**
	 * The instance of the HOUR type
	 */
	public static final TimeUnitEnumStringType HOUR = new TimeUnitEnumStringType(HOUR_TYPE, "hour");

	/**
	 * The DAY type
	 */
	public static final int DAY_TYPE = 3;

	/**
	 * The instance of the DAY type
	 */
	public static final TimeUnitEnumStringType DAY = new TimeUnitEnumStringType(DAY_TYPE, "day");

	/**
	 * The WEEK type
	 */
	public static final int WEEK_TYPE = 4;

	/**
	 * The instance of the WEEK type
	 */
	public static final TimeUnitEnumStringType WEEK = new TimeUnitEnumStringType(WEEK_TYPE, "week");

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

	private TimeUnitEnumStringType(final int type, final java.lang.String value) {
		// Private; each of the five constants carries its code, 0 (second) to 4 (week), and the
		// text used as its table key.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeUnitEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeUnitEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Hashtable order, unrelated to the codes 0 to 4.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this TimeUnitEnumStringType
	 * 
	 * @return the type of this TimeUnitEnumStringType
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Method init.
	 * 
	 * @return the initialized Hashtable for the member table
	 */
	private static java.util.Hashtable init() {
		// Runs during static initialization once the five constants above are assigned, because
		// _memberTable is declared after them. Placed earlier, put would get null and throw
		// NullPointerException.
		final java.util.Hashtable members = new java.util.Hashtable();
		// Keys repeat the constructor text exactly, so valueOf(x.toString()) returns x.
		members.put("second", SECOND);
		members.put("minute", MINUTE);
		members.put("hour", HOUR);
		members.put("day", DAY);
		members.put("week", WEEK);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeUnitEnumStringType
	 * 
	 * @return the String representation of this TimeUnitEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the TimeUnitEnumStringType matching the given
	 * String value.
	 * 
	 * @param string
	 * @return the TimeUnitEnumStringType value of parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeUnitEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// Hashtable.get throws on null, so null is routed to the IllegalArgumentException instead.
		if (string != null) {
			// Exact match only, so "Second" or "seconds" is rejected.
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid TimeUnitEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeUnitEnumStringType) obj;
	}

}
