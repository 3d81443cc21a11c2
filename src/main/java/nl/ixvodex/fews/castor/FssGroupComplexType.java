/*
 * Holds one FSS group's settings as a Castor-bound bean: three string identifiers, an optional
 * description, two time spans and four primitive settings. Each primitive has a companion _has_
 * flag. Its setter raises the flag and its delete method lowers it, so callers can tell a value
 * that was read or set apart from the built-in default. marshal and unmarshalFssGroupComplexType
 * convert to and from XML through Castor's static Marshaller and Unmarshaller. validate and
 * isValid run Castor's Validator against the field rules in FssGroupComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

public class FssGroupComplexType implements java.io.Serializable {
	private String _id;

	private String _name;

	private String _mcId;

	private String _description;

	/**
	 * Defaults to true even while _has_allowUnmapped is false. As a result, getAllowUnmapped
	 * returns true for a group whose XML left the element out.
	 */
	private boolean _allowUnmapped = true;

	private boolean _has_allowUnmapped;

	private int _minAwakeCount = 0;

	private boolean _has_minAwakeCount;

	/**
	 * Has no initializer, so Java's default 0 applies, which matches the explicit 0 of
	 * _minAwakeCount and _priority.
	 */
	private int _maxAwakeCount;

	private boolean _has_maxAwakeCount;

	private TimeSpanComplexType _releaseSlotsMillis;

	private TimeSpanComplexType _gotoSleepMillis;

	private int _priority = 0;

	private boolean _has_priority;

	/**
	 * Each delete method only lowers the flag and keeps the stored value. For example, after
	 * setMinAwakeCount(5) and then deleteMinAwakeCount(), getMinAwakeCount() still returns 5 while
	 * hasMinAwakeCount() returns false.
	 */
	public void deleteAllowUnmapped() {
		this._has_allowUnmapped= false;
	}

	public void deleteMaxAwakeCount() {
		this._has_maxAwakeCount= false;
	}

	public void deleteMinAwakeCount() {
		this._has_minAwakeCount= false;
	}

	public void deletePriority() {
		this._has_priority= false;
	}

	public boolean getAllowUnmapped() {
		return this._allowUnmapped;
	}

	public String getDescription() {
		return this._description;
	}

	public TimeSpanComplexType getGotoSleepMillis() {
		return this._gotoSleepMillis;
	}

	public String getId() {
		return this._id;
	}

	public int getMaxAwakeCount() {
		return this._maxAwakeCount;
	}

	public String getMcId() {
		return this._mcId;
	}

	public int getMinAwakeCount() {
		return this._minAwakeCount;
	}

	public String getName() {
		return this._name;
	}

	public int getPriority() {
		return this._priority;
	}

	public TimeSpanComplexType getReleaseSlotsMillis() {
		return this._releaseSlotsMillis;
	}

	/**
	 * Becomes true only after setAllowUnmapped has run, whether it was called directly or through
	 * the descriptor's handler while reading XML.
	 */
	public boolean hasAllowUnmapped() {
		return this._has_allowUnmapped;
	}

	public boolean hasMaxAwakeCount() {
		return this._has_maxAwakeCount;
	}

	public boolean hasMinAwakeCount() {
		return this._has_minAwakeCount;
	}

	public boolean hasPriority() {
		return this._has_priority;
	}

	/**
	 * Only ValidationException is turned into false; any other exception thrown by validate still
	 * propagates to the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Setting any value, even the default true, marks the field as present.
	 */
	public void setAllowUnmapped(final boolean allowUnmapped) {
		this._allowUnmapped = allowUnmapped;
		this._has_allowUnmapped = true;
	}

	public void setDescription(final String description) {
		this._description = description;
	}

	public void setGotoSleepMillis(final TimeSpanComplexType gotoSleepMillis) {
		this._gotoSleepMillis = gotoSleepMillis;
	}

	public void setId(final String id) {
		this._id = id;
	}

	public void setMaxAwakeCount(final int maxAwakeCount) {
		this._maxAwakeCount = maxAwakeCount;
		this._has_maxAwakeCount = true;
	}

	public void setMcId(final String mcId) {
		this._mcId = mcId;
	}

	public void setMinAwakeCount(final int minAwakeCount) {
		this._minAwakeCount = minAwakeCount;
		this._has_minAwakeCount = true;
	}

	public void setName(final String name) {
		this._name = name;
	}

	/**
	 * Like the other primitive setters, this raises the presence flag, so priority 0 set here
	 * counts as given while the default 0 does not.
	 */
	public void setPriority(final int priority) {
		this._priority = priority;
		this._has_priority = true;
	}

	public void setReleaseSlotsMillis(final TimeSpanComplexType releaseSlotsMillis) {
		this._releaseSlotsMillis = releaseSlotsMillis;
	}

	public static FssGroupComplexType unmarshalFssGroupComplexType(final java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader's XML. The cast is needed because unmarshal
		// returns Object.
		return (FssGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(FssGroupComplexType.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is created on each call and checks this object against its
		// descriptor's field rules. It throws ValidationException when a rule fails.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
