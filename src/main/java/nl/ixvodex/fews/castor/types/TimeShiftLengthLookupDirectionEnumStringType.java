package nl.ixvodex.fews.castor.types;

/**
 * Class TimeShiftLengthLookupDirectionEnumStringType.
 * 
 */
public class TimeShiftLengthLookupDirectionEnumStringType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The FORWARD type
	 */
	public static final int FORWARD_TYPE = 0;

	/**
	 * The instance of the FORWARD type
	 */
	public static final TimeShiftLengthLookupDirectionEnumStringType FORWARD = new TimeShiftLengthLookupDirectionEnumStringType(FORWARD_TYPE, "forward");

	/**
	 * The BACKWARD type
	 */
	public static final int BACKWARD_TYPE = 1;

	/**
	 * The instance of the BACKWARD type
	 */
	public static final TimeShiftLengthLookupDirectionEnumStringType BACKWARD = new TimeShiftLengthLookupDirectionEnumStringType(BACKWARD_TYPE, "backward");

	/**
	 * The ANY type
	 */
	public static final int ANY_TYPE = 2;

	/**
	 * The instance of the ANY type
	 */
	public static final TimeShiftLengthLookupDirectionEnumStringType ANY = new TimeShiftLengthLookupDirectionEnumStringType(ANY_TYPE, "any");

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

	private TimeShiftLengthLookupDirectionEnumStringType(final int type, final java.lang.String value) {
		// Private constructor keeps the set at the three constants; the code and text given here
		// are what getType and toString return.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeShiftLengthLookupDirectionEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeShiftLengthLookupDirectionEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Yields the values in Hashtable order, not in FORWARD, BACKWARD, ANY order, so do not
		// index results by position.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this
	 * TimeShiftLengthLookupDirectionEnumStringType
	 * 
	 * @return the type of this
	 * TimeShiftLengthLookupDirectionEnumStringType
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
		// Static initializer order matters: this runs when _memberTable is assigned, after
		// FORWARD, BACKWARD and ANY exist. Run earlier, put would get null and throw
		// NullPointerException.
		final java.util.Hashtable members = new java.util.Hashtable();
		members.put("forward", FORWARD);
		members.put("backward", BACKWARD);
		members.put("any", ANY);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeShiftLengthLookupDirectionEnumStringType
	 * 
	 * @return the String representation of this
	 * TimeShiftLengthLookupDirectionEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the
	 * TimeShiftLengthLookupDirectionEnumStringType matching the given String
	 * value.
	 * 
	 * @param string
	 * @return the TimeShiftLengthLookupDirectionEnumStringType value of
	 * parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// A null argument never reaches Hashtable.get, which would throw NullPointerException, and
		// is reported as IllegalArgumentException like any unknown text.
		if (string != null) {
			// Keys are lower case and matched exactly, so "Forward" is rejected.
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid TimeShiftLengthLookupDirectionEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeShiftLengthLookupDirectionEnumStringType) obj;
	}

}
