/*
 * Holds a transformation module as a Castor-bound bean with a version string, an optional time
 * zone, and two ordered lists: one of variable definitions and one of transformation functions.
 * Each list has its own add, indexed set, get, remove, clear, count and enumerate methods, all
 * delegating to an ArrayList. Castor's Marshaller writes the object to a Writer or SAX handler,
 * the static unmarshal method reads one from a Reader, and validate or isValid check it through a
 * Castor Validator. A new instance starts with version "1.0", a null time zone and two empty
 * lists.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class TransformationModuleComplexType implements java.io.Serializable {

	private String _version = "1.0";
	private String _timeZone;
	/**
	 * The lists are untyped, so the array and indexed getters cast each element back to its
	 * declared type on the way out.
	 */
	private ArrayList _variableList;
	private ArrayList _transformationList;

	/**
	 * The lists are created here rather than at declaration, so every list method depends on this
	 * constructor having run; without it they would throw NullPointerException.
	 */
	public TransformationModuleComplexType() {
		super();
		setVersion("1.0");
		_variableList = new ArrayList();
		_transformationList = new ArrayList();
	}

	public void addTransformation(
			TransformationFunctionComplexType vTransformation)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so ArrayList.add does not raise IndexOutOfBoundsException here
		// despite the declared clause.
		_transformationList.add(vTransformation);
	}

	public void addTransformation(
			int index,
			TransformationFunctionComplexType vTransformation)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later items right. With three items, index 1 puts the new one second
		// and moves the old second item to index 2. ArrayList rejects an index below 0 or above
		// the current size.
		_transformationList.add(index, vTransformation);
	}

	public void addVariable(VariableDefinitionComplexType vVariable)
			throws java.lang.IndexOutOfBoundsException {
		_variableList.add(vVariable);
	}

	public void addVariable(
			int index,
			VariableDefinitionComplexType vVariable)
			throws java.lang.IndexOutOfBoundsException {
		_variableList.add(index, vVariable);
	}

	public void clearTransformation() {
		_transformationList.clear();
	}

	public void clearVariable() {
		_variableList.clear();
	}

	public java.util.Enumeration enumerateTransformation() {
		// Wraps the list's live, fail-fast iterator, so changing the list while enumerating makes
		// the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_transformationList.iterator());
	}

	public java.util.Enumeration enumerateVariable() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_variableList.iterator());
	}

	public java.lang.String getTimeZone() {
		return this._timeZone;
	}

	public TransformationFunctionComplexType getTransformation(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _transformationList.size()) {
			// A negative index is rejected here before the list is read.
			throw new IndexOutOfBoundsException();
		}

		return (TransformationFunctionComplexType) _transformationList.get(index);
	}

	public TransformationFunctionComplexType[] getTransformation() {
		int size = _transformationList.size();
		// Copies references into a new array of exactly size entries. Resizing the array leaves
		// the list untouched, but the element objects are shared. An empty list gives a
		// zero-length array.
		TransformationFunctionComplexType[] mArray = new TransformationFunctionComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TransformationFunctionComplexType) _transformationList
					.get(index);
		}
		return mArray;
	}

	public int getTransformationCount() {
		return _transformationList.size();
	}

	public VariableDefinitionComplexType getVariable(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _variableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (VariableDefinitionComplexType) _variableList.get(index);
	}

	public VariableDefinitionComplexType[] getVariable() {
		int size = _variableList.size();
		VariableDefinitionComplexType[] mArray = new VariableDefinitionComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableDefinitionComplexType) _variableList
					.get(index);
		}
		return mArray;
	}

	public int getVariableCount() {
		return _variableList.size();
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public java.lang.String getVersion() {
		return this._version;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Turns a ValidationException into false; any other exception from validate still
		// propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller writes this object as XML to the writer; besides
		// MarshalException the signature declares ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeTransformation(
			TransformationFunctionComplexType vTransformation) {
		// ArrayList.remove(Object) drops only the first element equal to the argument and returns
		// false when none matches.
		boolean removed = _transformationList.remove(vTransformation);
		return removed;
	}

	public boolean removeVariable(VariableDefinitionComplexType vVariable) {
		boolean removed = _variableList.remove(vVariable);
		return removed;
	}

	/**
	 * Sets the value of field 'timeZone'.
	 * 
	 * @param timeZone
	 *            the value of field 'TimeZone'.
	 */
	public void setTimeZone(
			java.lang.String timeZone) {
		this._timeZone = timeZone;
	}

	public void setTransformation(
			int index,
			TransformationFunctionComplexType vTransformation)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _transformationList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place without shifting, so the list size stays the same.
		_transformationList.set(index, vTransformation);
	}

	public void setTransformation(
			TransformationFunctionComplexType[] transformationArray) {
		// -- copy array
		_transformationList.clear();

		// The list was cleared just before, so the array replaces the old content rather than
		// extending it; elements, nulls included, keep their array order.
		for (int i = 0; i < transformationArray.length; i++) {
			_transformationList.add(transformationArray[i]);
		}
	}

	public void setVariable(int index, VariableDefinitionComplexType vVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _variableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_variableList.set(index, vVariable);
	}

	public void setVariable(
			VariableDefinitionComplexType[] variableArray) {
		// -- copy array
		_variableList.clear();

		for (int i = 0; i < variableArray.length; i++) {
			_variableList.add(variableArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(
			java.lang.String version) {
		this._version = version;
	}

	public static
			TransformationModuleComplexType unmarshalTransformationModuleComplexType(
					java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the XML the reader supplies, choosing the binding by
		// the class literal, which is why the cast to this type holds.
		return (TransformationModuleComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.TransformationModuleComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no validation state carries over between
		// checks.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
