/*
 * Top-level container for a list of transformation sets, with a version string and a log level. A
 * new instance starts at version "1.1", log level INFO and an empty list. The list is managed
 * through add, indexed set, get, remove, clear, count and enumerate methods backed by an
 * ArrayList. Castor marshals, unmarshals and validates the whole tree beneath it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

public class TransformationSetsComplexType implements java.io.Serializable {

	private String _version = "1.1";
	/**
	 * The default comes from LogLevelEnumStringType.valueOf with the string "INFO"; the
	 * constructor then applies the same value again through setLogLevel.
	 */
	private LogLevelEnumStringType _logLevel = LogLevelEnumStringType
			.valueOf("INFO");
	private ArrayList _transformationSetList;

	public TransformationSetsComplexType() {
		super();
		setVersion("1.1");
		setLogLevel(LogLevelEnumStringType.valueOf("INFO"));
		// The list is created only here, not at declaration, so the constructor must run before
		// any list method.
		_transformationSetList = new ArrayList();
	}

	public void addTransformationSet(
			TransformationSetComplexType vTransformationSet)
			throws java.lang.IndexOutOfBoundsException {
		_transformationSetList.add(vTransformationSet);
	}

	public void addTransformationSet(
			int index,
			TransformationSetComplexType vTransformationSet)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later sets right. With sets A and B, index 0 gives X, A, B.
		_transformationSetList.add(index, vTransformationSet);
	}

	public void clearTransformationSet() {
		_transformationSetList.clear();
	}

	public java.util.Enumeration enumerateTransformationSet() {
		// Wraps the list's live, fail-fast iterator, so changing the sets during enumeration
		// throws ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_transformationSetList.iterator());
	}

	public LogLevelEnumStringType getLogLevel() {
		return this._logLevel;
	}

	public TransformationSetComplexType getTransformationSet(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _transformationSetList.size()) {
			// A negative index is rejected before the list is read.
			throw new IndexOutOfBoundsException();
		}

		return (TransformationSetComplexType) _transformationSetList
				.get(index);
	}

	public TransformationSetComplexType[] getTransformationSet() {
		int size = _transformationSetList.size();
		// Returns a new array of the same set references; resizing it does not change the list.
		TransformationSetComplexType[] mArray = new TransformationSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TransformationSetComplexType) _transformationSetList
					.get(index);
		}
		return mArray;
	}

	public int getTransformationSetCount() {
		return _transformationSetList.size();
	}

	public java.lang.String getVersion() {
		return this._version;
	}

	public boolean isValid() {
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
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeTransformationSet(
			TransformationSetComplexType vTransformationSet) {
		boolean removed = _transformationSetList.remove(vTransformationSet);
		return removed;
	}

	public void setLogLevel(
			LogLevelEnumStringType logLevel) {
		// Accepts null, which replaces the INFO default.
		this._logLevel = logLevel;
	}

	public void setTransformationSet(
			int index,
			TransformationSetComplexType vTransformationSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _transformationSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the set at the index without changing the list's size or order.
		_transformationSetList.set(index, vTransformationSet);
	}

	public void setTransformationSet(
			TransformationSetComplexType[] transformationSetArray) {
		// -- copy array
		_transformationSetList.clear();

		// Clearing first makes this a full replacement, so an empty array leaves no sets.
		for (int i = 0; i < transformationSetArray.length; i++) {
			_transformationSetList.add(transformationSetArray[i]);
		}
	}

	public void setVersion(
			java.lang.String version) {
		this._version = version;
	}

	public static nl.ixvodex.fews.castor.TransformationSetsComplexType unmarshalTransformationSetsComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor reads the whole XML tree from the reader into a new instance of this class and
		// its nested types.
		return (nl.ixvodex.fews.castor.TransformationSetsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.TransformationSetsComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
