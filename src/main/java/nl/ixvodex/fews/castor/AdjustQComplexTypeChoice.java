package nl.ixvodex.fews.castor;

/**
 * Choice between a coefficient reference group, coefficient sets and a module
 * parameter file.
 * 
 */
public class AdjustQComplexTypeChoice implements java.io.Serializable {

	// --------------------/
	// - Class/Member Variables -/
	// --------------------/

	/**
	 * Field _moduleParameterFile
	 */
	private java.lang.String _moduleParameterFile;

	/**
	 * Field _coefficientReferenceGroup
	 */
	private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;

	/**
	 * Field _coefficientSetList
	 */
	private java.util.ArrayList _coefficientSetList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AdjustQComplexTypeChoice() {
		super();
		// Only the coefficient set list is created. moduleParameterFile and
		// coefficientReferenceGroup start null, and the list starts empty.
		this._coefficientSetList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addCoefficientSet
	 * 
	 * @param vCoefficientSet
	 */
	public void addCoefficientSet(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, accepting null and duplicates. This does not clear
		// moduleParameterFile or coefficientReferenceGroup.
		this._coefficientSetList.add(vCoefficientSet);
	}

	/**
	 * Method addCoefficientSet
	 * 
	 * @param index
	 * @param vCoefficientSet
	 */
	public void addCoefficientSet(
			int index,
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to size inclusive, and ArrayList.add throws outside that range.
		// Elements from index onward move one place right.
		this._coefficientSetList.add(index, vCoefficientSet);
	}

	/**
	 * Method clearCoefficientSet
	 */
	public void clearCoefficientSet() {
		this._coefficientSetList.clear();
	}

	/**
	 * Method enumerateCoefficientSet.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType elements
	 */
	public java.util.Enumeration enumerateCoefficientSet() {
		// Wraps the live list iterator. Changing the list while enumerating makes the next read
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
	}

	/**
	 * Returns the value of field 'coefficientReferenceGroup'.
	 * 
	 * @return the value of field 'CoefficientReferenceGroup'.
	 */
	public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
		return this._coefficientReferenceGroup;
	}

	/**
	 * Method getCoefficientSet
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType getCoefficientSet(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because the typed add and set methods are the only way entries reach this
		// list.
		return (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) _coefficientSetList.get(index);
	}

	/**
	 * Method getCoefficientSet
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] getCoefficientSet() {
		// Returns a new array of list size, never null. Writing to the array leaves the list
		// alone, but the elements are shared.
		int size = this._coefficientSetList.size();
		nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) this._coefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCoefficientSetCount
	 * 
	 * @return the size of this collection
	 */
	public int getCoefficientSetCount() {
		return this._coefficientSetList.size();
	}

	/**
	 * Returns the value of field 'moduleParameterFile'.
	 * 
	 * @return the value of field 'ModuleParameterFile'.
	 */
	public java.lang.String getModuleParameterFile() {
		return this._moduleParameterFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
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
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeCoefficientSet
	 * 
	 * @param vCoefficientSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeCoefficientSet(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vCoefficientSet) {
		// Uses equals and removes only the first match, returning false when absent.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	/**
	 * Sets the value of field 'coefficientReferenceGroup'.
	 * 
	 * @param coefficientReferenceGroup
	 *            the value of field 'coefficientReferenceGroup'.
	 */
	public void setCoefficientReferenceGroup(
			nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
		// Setting one alternative leaves the others as they are; none of these setters clears the
		// rest.
		this._coefficientReferenceGroup = coefficientReferenceGroup;
	}

	/**
	 * Method setCoefficientSet
	 * 
	 * @param index
	 * @param vCoefficientSet
	 */
	public void setCoefficientSet(
			int index,
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place; the size does not change.
		this._coefficientSetList.set(index, vCoefficientSet);
	}

	/**
	 * Method setCoefficientSet
	 * 
	 * @param vCoefficientSetArray
	 */
	public void setCoefficientSet(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] vCoefficientSetArray) {
		// -- copy array
		_coefficientSetList.clear();

		// The list was cleared above, so the array replaces the contents. A null array throws
		// NullPointerException after the clear.
		for (int i = 0; i < vCoefficientSetArray.length; i++) {
			this._coefficientSetList.add(vCoefficientSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'moduleParameterFile'.
	 * 
	 * @param moduleParameterFile
	 *            the value of field 'moduleParameterFile'.
	 */
	public void setModuleParameterFile(java.lang.String moduleParameterFile) {
		// Null is accepted, and the coefficient sets and reference group are left unchanged.
		this._moduleParameterFile = moduleParameterFile;
	}

	/**
	 * Method unmarshalAdjustQComplexTypeChoice
	 * 
	 * @param reader
	 * @return the unmarshaled AdjustQComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.AdjustQComplexTypeChoice unmarshalAdjustQComplexTypeChoice(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.AdjustQComplexTypeChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.AdjustQComplexTypeChoice.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created per call; failures arrive only as the thrown
		// ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
