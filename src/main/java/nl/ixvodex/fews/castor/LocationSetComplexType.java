/*
 * Holds one location set as a Castor-bound XML object. It has scalar properties (id, name,
 * description, an editable flag, a sorting choice and constraints) and three ordered lists:
 * sequence groups, choice groups and attribute files. Each list has its own add, indexed get and
 * set, bulk array get and set, remove, clear, count and enumerate methods, all working on the same
 * ArrayList field. The array getters return new arrays, while the enumerations walk the live list.
 * Marshalling, unmarshalling and validation are handed to Castor's static Marshaller and
 * Unmarshaller and to a new Validator on each call.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class LocationSetComplexType implements Serializable {
    /**
     * Starts false, and within this class only getSortByName reads it.
     */
    private boolean _sortByName = false;

	private String _id;
	private String _name;
	private boolean _editable;
	/**
	 * True only after setEditable and before any later deleteEditable. _editable alone cannot show
	 * that the value is absent, because a primitive boolean always holds true or false.
	 */
	private boolean _has_editable;
	private String _description;
	/**
	 * Raw lists. The typed add and set methods keep each list's elements of one type, and the
	 * getters rely on that when they cast on read.
	 */
	private java.util.ArrayList _locationSetComplexTypeSequenceList;
	private SortingChoice _sortingChoice;
	private java.util.ArrayList _locationSetComplexTypeChoiceList;
	private ConstraintsComplexType _constraints;
	private java.util.ArrayList _attributeFileList;

	/**
	 * Creates the three lists up front so that every list method can run without a null check. The
	 * scalar fields stay null or false until they are set.
	 */
	public LocationSetComplexType() {
		super();
		_locationSetComplexTypeSequenceList = new java.util.ArrayList();
		_locationSetComplexTypeChoiceList = new java.util.ArrayList();
		_attributeFileList = new java.util.ArrayList();
	}

	/**
	 * Appends at the end. Plain ArrayList.add does not raise the declared
	 * IndexOutOfBoundsException.
	 */
	public void addAttributeFile(AttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
		_attributeFileList.add(vAttributeFile);
	}

	/**
	 * Inserts at index and shifts later elements right. ArrayList throws IndexOutOfBoundsException
	 * for a negative index or one above the size. For example, on a list of 2, add(2, x) appends
	 * and add(3, x) throws.
	 */
	public void addAttributeFile(int index, AttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
		_attributeFileList.add(index, vAttributeFile);
	}

	public void addLocationSetComplexTypeChoice(LocationSetComplexTypeChoice vLocationSetComplexTypeChoice) throws java.lang.IndexOutOfBoundsException {
		_locationSetComplexTypeChoiceList.add(vLocationSetComplexTypeChoice);
	}

	public void addLocationSetComplexTypeChoice(int index, LocationSetComplexTypeChoice vLocationSetComplexTypeChoice) throws java.lang.IndexOutOfBoundsException {
		_locationSetComplexTypeChoiceList.add(index, vLocationSetComplexTypeChoice);
	}

	public void addLocationSetComplexTypeSequence(LocationSetComplexTypeSequence vLocationSetComplexTypeSequence) throws java.lang.IndexOutOfBoundsException {
		_locationSetComplexTypeSequenceList.add(vLocationSetComplexTypeSequence);
	}

	public void addLocationSetComplexTypeSequence(int index, LocationSetComplexTypeSequence vLocationSetComplexTypeSequence) throws java.lang.IndexOutOfBoundsException {
		_locationSetComplexTypeSequenceList.add(index, vLocationSetComplexTypeSequence);
	}

	public void clearAttributeFile() {
		_attributeFileList.clear();
	}

	public void clearLocationSetComplexTypeChoice() {
		_locationSetComplexTypeChoiceList.clear();
	}

	public void clearLocationSetComplexTypeSequence() {
		_locationSetComplexTypeSequenceList.clear();
	}

	/**
	 * Clears only the presence flag. _editable keeps its last value, so getEditable still returns
	 * it; callers should check hasEditable first.
	 */
	public void deleteEditable() {
		_has_editable = false;
	}

	/**
	 * Wraps a live iterator. If the list is changed while the enumeration is still in use, its
	 * next step throws ConcurrentModificationException.
	 */
	public Enumeration enumerateAttributeFile() {
		return new org.exolab.castor.util.IteratorEnumeration(_attributeFileList.iterator());
	}

	public Enumeration enumerateLocationSetComplexTypeChoice() {
		return new org.exolab.castor.util.IteratorEnumeration(_locationSetComplexTypeChoiceList.iterator());
	}

	public Enumeration enumerateLocationSetComplexTypeSequence() {
		return new org.exolab.castor.util.IteratorEnumeration(_locationSetComplexTypeSequenceList.iterator());
	}

	public AttributeFileComplexType getAttributeFile(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _attributeFileList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (AttributeFileComplexType) _attributeFileList.get(index);
	}

	/**
	 * Copies the element references into a new array sized to the current count. An empty list
	 * yields a zero-length array, not null. Later changes to the list do not change the returned
	 * array, but the element objects are shared.
	 */
	public AttributeFileComplexType[] getAttributeFile() {
		int size = _attributeFileList.size();
		AttributeFileComplexType[] mArray = new AttributeFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AttributeFileComplexType) _attributeFileList.get(index);
		}
		return mArray;
	}

	public int getAttributeFileCount() {
		return _attributeFileList.size();
	}

	public ConstraintsComplexType getConstraints() {
		return _constraints;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Returns the stored value even when hasEditable is false. In that case the value is the
	 * initial false or whatever was set before deleteEditable.
	 */
	public boolean getEditable() {
		return _editable;
	}

	public String getId() {
		return _id;
	}

	public LocationSetComplexTypeChoice getLocationSetComplexTypeChoice(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _locationSetComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (LocationSetComplexTypeChoice) _locationSetComplexTypeChoiceList.get(index);
	}

	public LocationSetComplexTypeChoice[] getLocationSetComplexTypeChoice() {
		int size = _locationSetComplexTypeChoiceList.size();
		LocationSetComplexTypeChoice[] mArray = new LocationSetComplexTypeChoice[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LocationSetComplexTypeChoice) _locationSetComplexTypeChoiceList.get(index);
		}
		return mArray;
	}

	public int getLocationSetComplexTypeChoiceCount() {
		return _locationSetComplexTypeChoiceList.size();
	}

	public LocationSetComplexTypeSequence getLocationSetComplexTypeSequence(int index) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _locationSetComplexTypeSequenceList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (LocationSetComplexTypeSequence) _locationSetComplexTypeSequenceList.get(index);
	}

	public LocationSetComplexTypeSequence[] getLocationSetComplexTypeSequence() {
		int size = _locationSetComplexTypeSequenceList.size();
		LocationSetComplexTypeSequence[] mArray = new LocationSetComplexTypeSequence[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LocationSetComplexTypeSequence) _locationSetComplexTypeSequenceList.get(index);
		}
		return mArray;
	}

	public int getLocationSetComplexTypeSequenceCount() {
		return _locationSetComplexTypeSequenceList.size();
	}

	public String getName() {
		return _name;
	}

	public SortingChoice getSortingChoice() {
		return _sortingChoice;
	}

	public boolean hasEditable() {
		return _has_editable;
	}

	/**
	 * Runs validate and turns a ValidationException into false. Other exceptions are not caught
	 * and still propagate to the caller.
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
	 * Writes this object as XML through Castor's static Marshaller. Mapping problems surface as
	 * MarshalException and rule failures as ValidationException.
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first element that equals the argument by equals(). It returns false and leaves
	 * the list unchanged when there is no match.
	 */
	public boolean removeAttributeFile(AttributeFileComplexType vAttributeFile) {
		boolean removed = _attributeFileList.remove(vAttributeFile);
		return removed;
	}

	public boolean removeLocationSetComplexTypeChoice(LocationSetComplexTypeChoice vLocationSetComplexTypeChoice) {
		boolean removed = _locationSetComplexTypeChoiceList.remove(vLocationSetComplexTypeChoice);
		return removed;
	}

	public boolean removeLocationSetComplexTypeSequence(LocationSetComplexTypeSequence vLocationSetComplexTypeSequence) {
		boolean removed = _locationSetComplexTypeSequenceList.remove(vLocationSetComplexTypeSequence);
		return removed;
	}

	/**
	 * Replaces the element at index in place. Unlike the indexed add, nothing is shifted and the
	 * size stays the same.
	 */
	public void setAttributeFile(int index, AttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _attributeFileList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_attributeFileList.set(index, vAttributeFile);
	}

	/**
	 * Replaces the whole content with the array's elements in array order. A null array throws
	 * NullPointerException after the list has already been cleared, so the old content is lost.
	 */
	public void setAttributeFile(AttributeFileComplexType[] attributeFileArray) {
		_attributeFileList.clear();
		for (int i = 0; i < attributeFileArray.length; i++) {
			_attributeFileList.add(attributeFileArray[i]);
		}
	}

	public void setConstraints(ConstraintsComplexType constraints) {
		_constraints = constraints;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Sets both the value and the presence flag, so after setEditable(false) hasEditable returns
	 * true and getEditable returns false.
	 */
	public void setEditable(boolean editable) {
		_editable = editable;
		_has_editable = true;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setLocationSetComplexTypeChoice(int index, LocationSetComplexTypeChoice vLocationSetComplexTypeChoice) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _locationSetComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_locationSetComplexTypeChoiceList.set(index, vLocationSetComplexTypeChoice);
	}

	public void setLocationSetComplexTypeChoice(LocationSetComplexTypeChoice[] locationSetComplexTypeChoiceArray) {
		_locationSetComplexTypeChoiceList.clear();
		for (int i = 0; i < locationSetComplexTypeChoiceArray.length; i++) {
			_locationSetComplexTypeChoiceList.add(locationSetComplexTypeChoiceArray[i]);
		}
	}

	public void setLocationSetComplexTypeSequence(int index, LocationSetComplexTypeSequence vLocationSetComplexTypeSequence) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _locationSetComplexTypeSequenceList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_locationSetComplexTypeSequenceList.set(index, vLocationSetComplexTypeSequence);
	}

	public void setLocationSetComplexTypeSequence(LocationSetComplexTypeSequence[] locationSetComplexTypeSequenceArray) {
		_locationSetComplexTypeSequenceList.clear();
		for (int i = 0; i < locationSetComplexTypeSequenceArray.length; i++) {
			_locationSetComplexTypeSequenceList.add(locationSetComplexTypeSequenceArray[i]);
		}
	}

	public void setName(String name) {
		_name = name;
	}

	public void setSortingChoice(SortingChoice sortingChoice) {
		_sortingChoice = sortingChoice;
	}

	/**
	 * Static factory that unmarshals a whole document from the reader with Castor and casts the
	 * result to this class.
	 */
	public static LocationSetComplexType unmarshalLocationSetComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (LocationSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetComplexType.class, reader);
	}

	/**
	 * Builds a new Castor Validator on each call and checks this object against the rules Castor
	 * holds for its class.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


    /**
     * Returns _sortByName, which is false from construction.
     */
    public boolean getSortByName() {
        return this._sortByName;
    }

}
