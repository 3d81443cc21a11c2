package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Root type holding the list of error model sets, a version string and the log level used for
 * coefficient information.
 */
public class ErrorModelSetsComplexType implements java.io.Serializable {
	private String _version = "1.1";
	private java.util.ArrayList _errorModelSetList;
	private ErrorModelLogLevelEnumStringType _logLevelCoefficientsInfo = ErrorModelLogLevelEnumStringType
			.valueOf("debug");

	public ErrorModelSetsComplexType() {
		super();
		// Repeats the field initialiser, so a new instance always starts with version "1.1".
		setVersion("1.1");
		_errorModelSetList = new ArrayList();
		// The default log level is "debug", the same value as the field initialiser.
		setLogLevelCoefficientsInfo(ErrorModelLogLevelEnumStringType
				.valueOf("debug"));
	}

	/**
	 * Appends at the end. Nothing here rejects null or a set that is already in the list.
	 */
	public void addErrorModelSet(ErrorModelSetComplexType vErrorModelSet)
			throws IndexOutOfBoundsException {
		_errorModelSetList.add(vErrorModelSet);
	}

	/**
	 * The index may range from 0 to the current size inclusive. ArrayList throws
	 * IndexOutOfBoundsException outside that range.
	 */
	public void addErrorModelSet(int index, ErrorModelSetComplexType vErrorModelSet)
			throws IndexOutOfBoundsException {
		_errorModelSetList.add(index, vErrorModelSet);
	}

	public void clearErrorModelSet() {
		_errorModelSetList.clear();
	}

	public Enumeration enumerateErrorModelSet() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_errorModelSetList.iterator());
	}

	/**
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return ErrorModelSetComplexType
	 */
	public ErrorModelSetComplexType getErrorModelSet(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _errorModelSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ErrorModelSetComplexType) _errorModelSetList.get(index);
	}

	/**
	 * Returns a new array on each call. Replacing entries in it does not change the list, but the
	 * element objects are shared.
	 */
	public ErrorModelSetComplexType[] getErrorModelSet() {
		int size = _errorModelSetList.size();
		ErrorModelSetComplexType[] mArray = new ErrorModelSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ErrorModelSetComplexType) _errorModelSetList.get(index);
        }
		return mArray;
	}

	public int getErrorModelSetCount() {
		return _errorModelSetList.size();
	}

	public ErrorModelLogLevelEnumStringType getLogLevelCoefficientsInfo() {
		return this._logLevelCoefficientsInfo;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'version'.
	 */
	public String getVersion() {
		return this._version;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException is swallowed, so callers learn only pass or fail, not which rule
		// failed.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * @param vErrorModelSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeErrorModelSet(ErrorModelSetComplexType vErrorModelSet) {
		// Removal uses equals and removes only the first matching entry.
		return _errorModelSetList.remove(vErrorModelSet);
	}

	public void setErrorModelSet(int index, ErrorModelSetComplexType vErrorModelSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _errorModelSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_errorModelSetList.set(index, vErrorModelSet);
	}

	/**
	 * Replaces the whole list. A null array causes a NullPointerException only after the list has
	 * already been cleared.
	 */
	public void setErrorModelSet(ErrorModelSetComplexType[] vErrorModelSetArray) {
		// -- copy array
		_errorModelSetList.clear();

		for (int i = 0; i < vErrorModelSetArray.length; i++) {
			_errorModelSetList.add(vErrorModelSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(String version) {
		this._version = version;
	}

	/**
	 * Method unmarshalErrorModelSetsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown
	 *         during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ErrorModelSetsComplexType
	 */
	public static ErrorModelSetsComplexType unmarshalErrorModelSetsComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ErrorModelSetsComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ErrorModelSetsComplexType.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according
	 *         to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call and checks this object against its Castor
		// descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

	public void setLogLevelCoefficientsInfo(ErrorModelLogLevelEnumStringType newLogLevelCoefficientsInfo) {
		_logLevelCoefficientsInfo = newLogLevelCoefficientsInfo;
	}
}
