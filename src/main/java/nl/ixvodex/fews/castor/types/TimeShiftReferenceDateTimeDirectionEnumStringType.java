package nl.ixvodex.fews.castor.types;

/**
 * Class TimeShiftReferenceDateTimeDirectionEnumStringType.
 * 
 */
public class TimeShiftReferenceDateTimeDirectionEnumStringType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The TOWARD_TIME_ZERO type
	 */
	public static final int TOWARD_TIME_ZERO_TYPE = 0;

	/**
	 * The instance of the TOWARD_TIME_ZERO type
	 */
	public static final TimeShiftReferenceDateTimeDirectionEnumStringType TOWARD_TIME_ZERO = new TimeShiftReferenceDateTimeDirectionEnumStringType(TOWARD_TIME_ZERO_TYPE, "toward_time_zero");

	/**
	 * The TOWARD_REFERENCE_DATE_TIME type
	 */
	public static final int TOWARD_REFERENCE_DATE_TIME_TYPE = 1;

	/**
	 * The instance of the TOWARD_REFERENCE_DATE_TIME type
	 */
	public static final TimeShiftReferenceDateTimeDirectionEnumStringType TOWARD_REFERENCE_DATE_TIME = new TimeShiftReferenceDateTimeDirectionEnumStringType(TOWARD_REFERENCE_DATE_TIME_TYPE, "toward_reference_date_time");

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

	private TimeShiftReferenceDateTimeDirectionEnumStringType(final int type, final java.lang.String value) {
		// Private; the two constants are built here, each with its *_TYPE code (0 or 1) and the
		// text kept as its table key.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Only two elements, yielded in Hashtable order, which need not match the codes 0 and 1.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
	 * 
	 * @return the type of this
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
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
		// Executed while _memberTable is initialized, which comes after both constants in
		// declaration order. Reordering those fields would pass null values to put and fail class
		// initialization with a NullPointerException.
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("toward_time_zero", TOWARD_TIME_ZERO);
		// Key text must stay identical to the constructor text, underscores included, so toString
		// output parses back through valueOf.
		members.put("toward_reference_date_time", TOWARD_REFERENCE_DATE_TIME);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
	 * 
	 * @return the String representation of this
	 * TimeShiftReferenceDateTimeDirectionEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the
	 * TimeShiftReferenceDateTimeDirectionEnumStringType matching the given
	 * String value.
	 * 
	 * @param string
	 * @return the TimeShiftReferenceDateTimeDirectionEnumStringType value of
	 * parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// Null is not looked up, since Hashtable.get rejects null keys; it falls through to the
		// IllegalArgumentException.
		if (string != null) {
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid TimeShiftReferenceDateTimeDirectionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeShiftReferenceDateTimeDirectionEnumStringType) obj;
	}

}
