/*
 * Holds one validation rule set as a Castor-bound XML object. Its values are an id, a time zone
 * and a unit, a log level that defaults to WARN, an optional considerQualifiers flag, six
 * choice-group objects and a list of time series sets. Plain getters and setters carry these
 * values. marshal writes the object as XML through a Writer or a SAX ContentHandler, and the
 * static unmarshal method builds a new instance from a Reader. validate runs Castor's Validator
 * over the whole object, and isValid turns its exception into false.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LowerLogLevelEnumStringType;

public class ValidationRuleSetComplexType implements java.io.Serializable {
	/**
	 * Raw list read only by the two getTimeSeriesSet methods, which cast each element to
	 * TimeSeriesSetComplexType; an element of another type would fail with ClassCastException when
	 * read.
	 */
	private java.util.ArrayList _timeSeriesSetList = new java.util.ArrayList<java.lang.Object>();


	private java.lang.String _validationRuleSetId;
	private java.lang.String _timeZone;
	/**
	 * Defaults to WARN through valueOf, and the constructor assigns the same value again, so a new
	 * instance reports WARN before any setter is called.
	 */
	private LowerLogLevelEnumStringType _logLevel = LowerLogLevelEnumStringType.valueOf("WARN");
	private java.lang.String _unit;
	private boolean _considerQualifiers;
	/**
	 * Presence flag for _considerQualifiers, needed because a plain boolean cannot be null: it is
	 * false at first, true after setConsiderQualifiers and false again after
	 * deleteConsiderQualifiers.
	 */
	private boolean _has_considerQualifiers;
	/**
	 * Each of the six choice groups stays null until its setter is called; the setters store the
	 * given reference as is.
	 */
	private ValidationRuleSetComplexTypeChoice _validationRuleSetComplexTypeChoice;
	private ValidationRuleSetComplexTypeChoice2 _validationRuleSetComplexTypeChoice2;
	private ValidationRuleSetComplexTypeChoice3 _validationRuleSetComplexTypeChoice3;
	private ValidationRuleSetComplexTypeChoice4 _validationRuleSetComplexTypeChoice4;
	private ValidationRuleSetComplexTypeChoice5 _validationRuleSetComplexTypeChoice5;
	private ValidationRuleSetComplexTypeChoice6 _validationRuleSetComplexTypeChoice6;

	public ValidationRuleSetComplexType() {
		super();
		setLogLevel(LowerLogLevelEnumStringType.valueOf("WARN"));
	}

	/**
	 * Only the presence flag is cleared; the stored boolean keeps its old value, so
	 * getConsiderQualifiers still returns it while hasConsiderQualifiers reports false.
	 */
	public void deleteConsiderQualifiers() {
		_has_considerQualifiers= false;
	}

	/**
	 * Returns the value of field 'considerQualifiers'.
	 * 
	 * @return the value of field 'ConsiderQualifiers'.
	 */
	public boolean getConsiderQualifiers() {
		return _considerQualifiers;
	}

	public LowerLogLevelEnumStringType getLogLevel() {
		return _logLevel;
	}

	public java.lang.String getTimeZone() {
		return _timeZone;
	}

	public java.lang.String getUnit() {
		return _unit;
	}

	public ValidationRuleSetComplexTypeChoice getValidationRuleSetComplexTypeChoice() {
		return _validationRuleSetComplexTypeChoice;
	}

	public ValidationRuleSetComplexTypeChoice2 getValidationRuleSetComplexTypeChoice2() {
		return _validationRuleSetComplexTypeChoice2;
	}

	public ValidationRuleSetComplexTypeChoice3 getValidationRuleSetComplexTypeChoice3() {
		return _validationRuleSetComplexTypeChoice3;
	}

	public ValidationRuleSetComplexTypeChoice4 getValidationRuleSetComplexTypeChoice4() {
		return _validationRuleSetComplexTypeChoice4;
	}

	public ValidationRuleSetComplexTypeChoice5 getValidationRuleSetComplexTypeChoice5() {
		return _validationRuleSetComplexTypeChoice5;
	}

	public ValidationRuleSetComplexTypeChoice6 getValidationRuleSetComplexTypeChoice6() {
		return _validationRuleSetComplexTypeChoice6;
	}

	public java.lang.String getValidationRuleSetId() {
		return _validationRuleSetId;
	}

	/**
	 * Check this before trusting getConsiderQualifiers, because an unset value and an explicit
	 * false both read back as false there.
	 */
	public boolean hasConsiderQualifiers() {
		return _has_considerQualifiers;
	}

	/**
	 * Runs validate and maps any ValidationException to false, so callers get a yes or no answer
	 * without the failure detail.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Castor's static Marshaller writes this object as XML to the writer; the throws clause passes
	 * Castor's marshalling and validation failures on to the caller.
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Produces the same content as the Writer form, but delivers it as SAX events to the handler.
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'considerQualifiers'.
	 * 
	 * @param considerQualifiers the value of field
	 * 'considerQualifiers'.
	 */
	public void setConsiderQualifiers(boolean considerQualifiers) {
		// Setting any value, false included, also marks the field present, so
		// hasConsiderQualifiers turns true.
		_considerQualifiers= considerQualifiers;
		_has_considerQualifiers= true;
	}

	public void setLogLevel(LowerLogLevelEnumStringType logLevel) {
		_logLevel = logLevel;
	}

	public void setTimeZone(java.lang.String timeZone) {
		_timeZone = timeZone;
	}

	public void setUnit(java.lang.String unit) {
		_unit = unit;
	}

	public void setValidationRuleSetComplexTypeChoice(ValidationRuleSetComplexTypeChoice validationRuleSetComplexTypeChoice) {
		_validationRuleSetComplexTypeChoice = validationRuleSetComplexTypeChoice;
	}

	public void setValidationRuleSetComplexTypeChoice2(ValidationRuleSetComplexTypeChoice2 validationRuleSetComplexTypeChoice2) {
		_validationRuleSetComplexTypeChoice2 = validationRuleSetComplexTypeChoice2;
	}

	public void setValidationRuleSetComplexTypeChoice3(ValidationRuleSetComplexTypeChoice3 validationRuleSetComplexTypeChoice3) {
		_validationRuleSetComplexTypeChoice3 = validationRuleSetComplexTypeChoice3;
	}

	public void setValidationRuleSetComplexTypeChoice4(ValidationRuleSetComplexTypeChoice4 validationRuleSetComplexTypeChoice4) {
		_validationRuleSetComplexTypeChoice4 = validationRuleSetComplexTypeChoice4;
	}

	public void setValidationRuleSetComplexTypeChoice5(ValidationRuleSetComplexTypeChoice5 validationRuleSetComplexTypeChoice5) {
		_validationRuleSetComplexTypeChoice5 = validationRuleSetComplexTypeChoice5;
	}

	public void setValidationRuleSetComplexTypeChoice6(ValidationRuleSetComplexTypeChoice6 validationRuleSetComplexTypeChoice6) {
		_validationRuleSetComplexTypeChoice6 = validationRuleSetComplexTypeChoice6;
	}

	public void setValidationRuleSetId(java.lang.String validationRuleSetId) {
		_validationRuleSetId = validationRuleSetId;
	}

	/**
	 * Builds a new instance from the XML read from reader; the cast holds because Castor is asked
	 * for exactly this class.
	 */
	public static ValidationRuleSetComplexType unmarshalValidationRuleSetComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ValidationRuleSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ValidationRuleSetComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on each call, so nothing is shared between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


	/**
	 * Rejects negative indexes and any index at or past the size before reading, so index 2 on a
	 * two-element list throws IndexOutOfBoundsException.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList
				.get(index);
	}

	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
		// Copies the element references into a new array sized to the list; an empty list gives a
		// zero-length array, and editing the array leaves the list unchanged.
		final int size = this._timeSeriesSetList.size();
		final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._timeSeriesSetList
					.get(index);
		}
		return mArray;
	}

}
