package nl.ixvodex.fews.castor.types;

/**
 * Class TimeSeriesValueTypeEnumStringType.
 * 
 */
public class TimeSeriesValueTypeEnumStringType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The SCALAR type
	 */
	public static final int SCALAR_TYPE = 0;

	/**
	 * The instance of the SCALAR type
	 */
	public static final TimeSeriesValueTypeEnumStringType SCALAR = new TimeSeriesValueTypeEnumStringType(SCALAR_TYPE, "scalar");

	/**
	 * The SPECTRUM type
	 */
	public static final int SPECTRUM_TYPE = 1;

	/**
	 * The instance of the SPECTRUM type
	 */
	public static final TimeSeriesValueTypeEnumStringType SPECTRUM = new TimeSeriesValueTypeEnumStringType(SPECTRUM_TYPE, "spectrum");

	/**
	 * The GRID type
	 */
	public static final int GRID_TYPE = 2;

	/**
	 * The instance of the GRID type
	 */
	public static final TimeSeriesValueTypeEnumStringType GRID = new TimeSeriesValueTypeEnumStringType(GRID_TYPE, "grid");

	/**
	 * The LONGITUDINALPROFILE type
	 */
	public static final int LONGITUDINALPROFILE_TYPE = 3;

	/**
	 * The instance of the LONGITUDINALPROFILE type
	 */
	public static final TimeSeriesValueTypeEnumStringType LONGITUDINALPROFILE = new TimeSeriesValueTypeEnumStringType(LONGITUDINALPROFILE_TYPE, "longitudinalprofile");

	/**
	 * The POLYGON type
	 */
	public static final int POLYGON_TYPE = 4;

	/**
	 * The instance of the POLYGON type
	 */
	public static final TimeSeriesValueTypeEnumStringType POLYGON = new TimeSeriesValueTypeEnumStringType(POLYGON_TYPE, "polygon");

	/**
	 * The SAMPLE type
	 */
	public static final int SAMPLE_TYPE = 5;

	/**
	 * The instance of the SAMPLE type
	 */
	public static final TimeSeriesValueTypeEnumStringType SAMPLE = new TimeSeriesValueTypeEnumStringType(SAMPLE_TYPE, "sample");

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

	private TimeSeriesValueTypeEnumStringType(final int type, final java.lang.String value) {
		// Private, so no other class can create further values; each constant pairs its *_TYPE
		// code with the text that init uses as its key.
		super();
		this.type = type;
		this.stringValue = value;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method enumerate.Returns an enumeration of all possible instances of
	 * TimeSeriesValueTypeEnumStringType
	 * 
	 * @return an Enumeration over all possible instances of
	 * TimeSeriesValueTypeEnumStringType
	 */
	public static java.util.Enumeration enumerate() {
		// Order follows the Hashtable's hashing, not the *_TYPE codes, so callers must not expect
		// scalar first or codes 0 to 5 in sequence.
		return _memberTable.elements();
	}

	/**
	 * Method getType.Returns the type of this TimeSeriesValueTypeEnumStringType
	 * 
	 * @return the type of this TimeSeriesValueTypeEnumStringType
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
		// Runs during static initialization, after the constants above, because _memberTable is
		// declared below them. If the field were moved above them, each put would receive null,
		// and Hashtable rejects null values with NullPointerException.
		final java.util.Hashtable members = new java.util.Hashtable();
		// Each key must equal the text passed to the constructor so that valueOf(x.toString())
		// returns x.
		members.put("scalar", SCALAR);
		members.put("spectrum", SPECTRUM);
		members.put("grid", GRID);
		members.put("longitudinalprofile", LONGITUDINALPROFILE);
		members.put("polygon", POLYGON);
		members.put("sample", SAMPLE);
		return members;
	}

	/**
	 * Method toString.Returns the String representation of this
	 * TimeSeriesValueTypeEnumStringType
	 * 
	 * @return the String representation of this
	 * TimeSeriesValueTypeEnumStringType
	 */
	@Override
	public java.lang.String toString() {
		return this.stringValue;
	}

	/**
	 * Method valueOf.Returns the TimeSeriesValueTypeEnumStringType matching
	 * the given String value.
	 * 
	 * @param string
	 * @return the TimeSeriesValueTypeEnumStringType value of parameter 'string'
	 */
	public static nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType valueOf(final java.lang.String string) {
		Object obj = null;
		// Hashtable.get throws on a null key, so null skips the lookup and ends in the
		// IllegalArgumentException below, reading "'null' is not a valid ...".
		if (string != null) {
			// Exact, case-sensitive match: "Grid" or " grid" finds nothing.
			obj = _memberTable.get(string);
		}
		if (obj == null) {
			final String err = "'" + string + "' is not a valid TimeSeriesValueTypeEnumStringType";
			throw new IllegalArgumentException(err);
		}
		return (TimeSeriesValueTypeEnumStringType) obj;
	}

}
