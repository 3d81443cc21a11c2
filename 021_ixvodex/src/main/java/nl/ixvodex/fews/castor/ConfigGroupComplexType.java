/*
 * Holds one configuration group that Castor reads from or writes to XML. It stores string
 * settings, two typed values, an ordered list of child types and one boolean with a presence flag.
 * The child-type methods wrap a single ArrayList created in the constructor, either copying it out
 * to an array or exposing a live enumeration. marshal, the static unmarshalConfigGroupComplexType
 * and validate hand the whole object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ConfigGroupComplexType implements java.io.Serializable {

	private java.lang.String _title;

	private java.lang.String _tableName;

	private java.lang.String _columnName;

	private java.lang.String _subDirectory;

	private nl.ixvodex.fews.castor.types.DataRelationSimpleType _dataRelationType;

	private nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType _fileType;

	/**
	 * An untyped list. Only ConfigChildTypeComplexType values go in through the add and set
	 * methods, and the getters cast every element back to that type.
	 */
	private java.util.ArrayList _childTypeList;

	/**
	 * A primitive cannot be null, so _has_configTypeContainsSpace records whether a value was ever
	 * set; false here is only the default.
	 */
	private boolean _configTypeContainsSpace = false;

	private boolean _has_configTypeContainsSpace;

	public ConfigGroupComplexType() {
		super();
		// Creating the list here lets every list method use it without a null check.
		this._childTypeList = new ArrayList();
	}

	public void addChildType(final nl.ixvodex.fews.castor.ConfigChildTypeComplexType vChildType) throws java.lang.IndexOutOfBoundsException {
		this._childTypeList.add(vChildType);
	}

	/**
	 * Inserts before index and shifts later entries right. ArrayList accepts indices 0 through
	 * size, so a list of 2 accepts 0, 1 or 2 and throws IndexOutOfBoundsException otherwise.
	 */
	public void addChildType(final int index, final nl.ixvodex.fews.castor.ConfigChildTypeComplexType vChildType) throws java.lang.IndexOutOfBoundsException {
		this._childTypeList.add(index, vChildType);
	}

	public void clearChildType() {
		this._childTypeList.clear();
	}

	/**
	 * Clears only the presence flag. The stored boolean keeps its value, so
	 * getConfigTypeContainsSpace can still return true afterwards.
	 */
	public void deleteConfigTypeContainsSpace() {
		this._has_configTypeContainsSpace = false;
	}

	/**
	 * Wraps the list's live iterator. Adding or removing entries while the enumeration is in use
	 * makes ArrayList's iterator throw ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateChildType() {
		return new org.exolab.castor.util.IteratorEnumeration(this._childTypeList.iterator());
	}

	public nl.ixvodex.fews.castor.ConfigChildTypeComplexType getChildType(final int index) throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= this._childTypeList.size()) {
			return (ConfigChildTypeComplexType) this._childTypeList.get(index);
		}

		throw new java.lang.IndexOutOfBoundsException();
	}

	/**
	 * Copies into a new array, so changing the returned array leaves the list alone; the element
	 * objects themselves are shared.
	 */
	public nl.ixvodex.fews.castor.ConfigChildTypeComplexType[] getChildType() {
		final int size = this._childTypeList.size();
		final ConfigChildTypeComplexType[] mArray = new ConfigChildTypeComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ConfigChildTypeComplexType) this._childTypeList.get(index);
		}
		return mArray;
	}

	public int getChildTypeCount() {
		return this._childTypeList.size();
	}

	public java.lang.String getColumnName() {
		return this._columnName;
	}

	public boolean getConfigTypeContainsSpace() {
		return this._configTypeContainsSpace;
	}

	public nl.ixvodex.fews.castor.types.DataRelationSimpleType getDataRelationType() {
		return this._dataRelationType;
	}

	public nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType getFileType() {
		return this._fileType;
	}

	public java.lang.String getSubDirectory() {
		return this._subDirectory;
	}

	public java.lang.String getTableName() {
		return this._tableName;
	}

	public java.lang.String getTitle() {
		return this._title;
	}

	public boolean hasConfigTypeContainsSpace() {
		return this._has_configTypeContainsSpace;
	}

	/**
	 * Turns a ValidationException from validate into false; any other runtime exception still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to vChildType and returns false when none matches.
	 */
	public boolean removeChildType(final nl.ixvodex.fews.castor.ConfigChildTypeComplexType vChildType) {
		final boolean removed = this._childTypeList.remove(vChildType);
		return removed;
	}

	public void setChildType(final int index, final nl.ixvodex.fews.castor.ConfigChildTypeComplexType vChildType) throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= this._childTypeList.size()) {
			this._childTypeList.set(index, vChildType);
		} else {
			throw new java.lang.IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the whole list with the array's entries in order. A null array clears the list
	 * first and then throws NullPointerException at the length check.
	 */
	public void setChildType(final nl.ixvodex.fews.castor.ConfigChildTypeComplexType[] childTypeArray) {
		this._childTypeList.clear();
		for (int i = 0; i < childTypeArray.length; i++) {
			this._childTypeList.add(childTypeArray[i]);
		}
	}

	public void setColumnName(final java.lang.String columnName) {
		this._columnName = columnName;
	}

	/**
	 * Any value, even false, counts as present for hasConfigTypeContainsSpace.
	 */
	public void setConfigTypeContainsSpace(final boolean configTypeContainsSpace) {
		this._configTypeContainsSpace = configTypeContainsSpace;
		this._has_configTypeContainsSpace = true;
	}

	public void setDataRelationType(final nl.ixvodex.fews.castor.types.DataRelationSimpleType dataRelationType) {
		this._dataRelationType = dataRelationType;
	}

	public void setFileType(final nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType fileType) {
		this._fileType = fileType;
	}

	public void setSubDirectory(final java.lang.String subDirectory) {
		this._subDirectory = subDirectory;
	}

	public void setTableName(final java.lang.String tableName) {
		this._tableName = tableName;
	}

	public void setTitle(final java.lang.String title) {
		this._title = title;
	}

	/**
	 * Builds a new instance from the reader's XML through Castor. The cast assumes the root
	 * element maps to this class.
	 */
	public static nl.ixvodex.fews.castor.ConfigGroupComplexType unmarshalConfigGroupComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ConfigGroupComplexType) Unmarshaller.unmarshal(ConfigGroupComplexType.class, reader);
	}

	/**
	 * Each call uses a new Castor Validator, which throws ValidationException when the object
	 * fails its checks.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
