/*
 * Holds the settings of a log message query as an XML-bound object: a list of log level filters,
 * an event code, a status field, a list of extra output field names and an optional period in
 * hours. Callers fill it through the add, set and clear methods or get it from
 * unmarshalLogMessageQueryComplexType, then write it out with marshal. The two lists are created
 * empty in the constructor and stay owned by the object, while the array getters hand out fresh
 * copies. validate and isValid check the whole object with a Castor Validator, and marshal can
 * also raise ValidationException.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Log Message Query Complex Type
**/
public class LogMessageQueryComplexType implements java.io.Serializable {

	/**
	 * Holds LogLevelEnumStringType values in a raw ArrayList, so duplicates and null are accepted
	 * and every read casts the element back.
	 */
	private java.util.ArrayList _logLevelFilterList;

	private java.lang.String _logEntryEventCode;

	private java.lang.String _statusField;

	/**
	 * Extra output field names in insertion order; the same name may appear more than once.
	 */
	private java.util.ArrayList _extraOutputFieldList;

	/**
	 * Defaults to 0, so a 0 read here only means a real period when _has_logPeriodInHours is true.
	 */
	private int _logPeriodInHours;

	/**
	 * Set by setLogPeriodInHours and never cleared in this class, so once a period is given it
	 * stays marked as present.
	 */
	private boolean _has_logPeriodInHours;

	public LogMessageQueryComplexType() {
		super();
		// Both lists start empty rather than null, so the count getters return 0 and the array
		// getters return empty arrays before anything is added.
		this._logLevelFilterList = new ArrayList();
		this._extraOutputFieldList = new ArrayList();
	}

	public void addExtraOutputField(java.lang.String vExtraOutputField) throws java.lang.IndexOutOfBoundsException {
		this._extraOutputFieldList.add(vExtraOutputField);
	}

	/**
	 * ArrayList.add(int, E) shifts later entries right and throws IndexOutOfBoundsException for an
	 * index below 0 or above the current size; an index equal to the size appends.
	 */
	public void addExtraOutputField(int index, java.lang.String vExtraOutputField) throws java.lang.IndexOutOfBoundsException {
		this._extraOutputFieldList.add(index, vExtraOutputField);
	}

	public void addLogLevelFilter(LogLevelEnumStringType vLogLevelFilter) throws java.lang.IndexOutOfBoundsException {
		this._logLevelFilterList.add(vLogLevelFilter);
	}

	public void addLogLevelFilter(int index, LogLevelEnumStringType vLogLevelFilter) throws java.lang.IndexOutOfBoundsException {
		this._logLevelFilterList.add(index, vLogLevelFilter);
	}

	public void clearExtraOutputField() {
		this._extraOutputFieldList.clear();
	}

	public void clearLogLevelFilter() {
		this._logLevelFilterList.clear();
	}

	/**
	 * The Enumeration walks the live list, so adding or removing entries while it is in use makes
	 * the underlying ArrayList iterator fail.
	 */
	public java.util.Enumeration enumerateExtraOutputField() {
		return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList.iterator());
	}

	public java.util.Enumeration enumerateLogLevelFilter() {
		return new org.exolab.castor.util.IteratorEnumeration(this._logLevelFilterList.iterator());
	}

	public java.lang.String getExtraOutputField(int index) throws java.lang.IndexOutOfBoundsException {
		// A negative index is rejected here before the list is read.
		if ((index < 0) || (index > this._extraOutputFieldList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _extraOutputFieldList.get(index);
	}

	public java.lang.String[] getExtraOutputField() {
		int size = this._extraOutputFieldList.size();
		// A new array is built on each call, so writing into the result leaves this object's list
		// unchanged, though the String elements are the same references.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) this._extraOutputFieldList.get(index);
		}
		return mArray;
	}

	public int getExtraOutputFieldCount() {
		return this._extraOutputFieldList.size();
	}

	public java.lang.String getLogEntryEventCode() {
		return this._logEntryEventCode;
	}

	public LogLevelEnumStringType getLogLevelFilter(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._logLevelFilterList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (LogLevelEnumStringType) _logLevelFilterList.get(index);
	}

	public LogLevelEnumStringType[] getLogLevelFilter() {
		int size = this._logLevelFilterList.size();
		LogLevelEnumStringType[] mArray = new LogLevelEnumStringType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LogLevelEnumStringType) this._logLevelFilterList.get(index);
		}
		return mArray;
	}

	public int getLogLevelFilterCount() {
		return this._logLevelFilterList.size();
	}

	public int getLogPeriodInHours() {
		return this._logPeriodInHours;
	}

	public java.lang.String getStatusField() {
		return this._statusField;
	}

	public boolean hasLogPeriodInHours() {
		return this._has_logPeriodInHours;
	}

	public boolean isValid() {
		// A ValidationException from validate becomes false; any other exception thrown during
		// validation still propagates to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeExtraOutputField(java.lang.String vExtraOutputField) {
		// Removes only the first entry equal to the argument and returns false when none matches.
		return this._extraOutputFieldList.remove(vExtraOutputField);
	}

	public boolean removeLogLevelFilter(LogLevelEnumStringType vLogLevelFilter) {
		return this._logLevelFilterList.remove(vLogLevelFilter);
	}

	public void setExtraOutputField(int index, java.lang.String vExtraOutputField) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._extraOutputFieldList.size())) {
			throw new IndexOutOfBoundsException();
		}
		this._extraOutputFieldList.set(index, vExtraOutputField);
	}

	public void setExtraOutputField(java.lang.String[] vExtraOutputFieldArray) {
		// Replaces the whole list in array order; a null array throws NullPointerException only
		// after the old entries have already been cleared.
		this._extraOutputFieldList.clear();
		for (int i = 0; i < vExtraOutputFieldArray.length; i++) {
			this._extraOutputFieldList.add(vExtraOutputFieldArray[i]);
		}
	}

	public void setLogEntryEventCode(java.lang.String vLogEntryEventCode) {
		this._logEntryEventCode = vLogEntryEventCode;
	}

	public void setLogLevelFilter(int index, LogLevelEnumStringType vLogLevelFilter) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._logLevelFilterList.size())) {
			throw new IndexOutOfBoundsException();
		}
		this._logLevelFilterList.set(index, vLogLevelFilter);
	}

	public void setLogLevelFilter(LogLevelEnumStringType[] vLogLevelFilterArray) {
		this._logLevelFilterList.clear();
		for (int i = 0; i < vLogLevelFilterArray.length; i++) {
			this._logLevelFilterList.add(vLogLevelFilterArray[i]);
		}
	}

	public void setLogPeriodInHours(int vLogPeriodInHours) {
		this._logPeriodInHours = vLogPeriodInHours;
		// Setting 0 still counts as present: after setLogPeriodInHours(0), hasLogPeriodInHours
		// returns true and getLogPeriodInHours returns 0.
		this._has_logPeriodInHours = true;
	}

	public void setStatusField(java.lang.String vStatusField) {
		this._statusField = vStatusField;
	}

	public static LogMessageQueryComplexType unmarshalLogMessageQueryComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the XML read from the reader, and the result is cast
		// to this class.
		return (LogMessageQueryComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogMessageQueryComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call and checks this object against the constraints
		// Castor holds for its class.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
