package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Display settings: two ordered lists, input variables and column attributes, plus single
 * description, displayDescriptor and general values.
 */
public class ThresholdOverviewDisplayComplexType implements java.io.Serializable {

	/**
	 * The single-valued fields here stay null until their setters are called.
	 */
	private java.lang.String _description;

	/**
	 * Raw lists. The typed getters cast entries, so only the matching types may be stored.
	 */
	private java.util.ArrayList _inputVariableList;

	private nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType _displayDescriptor;

	private nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType _general;

	private java.util.ArrayList _columnAttributesList;

	public ThresholdOverviewDisplayComplexType() {
		super();
		_inputVariableList = new ArrayList();
		_columnAttributesList = new ArrayList();
	}

	/**
	 * Appends at the end. Duplicates and null are accepted.
	 */
	public void addColumnAttributes(
			nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
			throws java.lang.IndexOutOfBoundsException {
		_columnAttributesList.add(vColumnAttributes);
	}

	/**
	 * Inserts and shifts later entries. The list rejects an index below 0 or above size().
	 */
	public void addColumnAttributes(int index,
			nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
			throws java.lang.IndexOutOfBoundsException {
		_columnAttributesList.add(index, vColumnAttributes);
	}

	public void addInputVariable(nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		_inputVariableList.add(vInputVariable);
	}

	/**
	 * Same insert rule as addColumnAttributes(int, ...).
	 */
	public void addInputVariable(int index,
			nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		_inputVariableList.add(index, vInputVariable);
	}

	/**
	 * Method clearColumnAttributes
	 */
	public void clearColumnAttributes() {
		_columnAttributesList.clear();
	}

	/**
	 * Method clearInputVariable
	 */
	public void clearInputVariable() {
		_inputVariableList.clear();
	}

	/**
	 * Method enumerateColumnAttributes
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateColumnAttributes() {
		// Wraps a live iterator. Changing the list during enumeration makes the next read fail.
		return new org.exolab.castor.util.IteratorEnumeration(_columnAttributesList.iterator());
	}

	/**
	 * Method enumerateInputVariable
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateInputVariable() {
		return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
	}

	/**
	 * Returns the value of field 'columnAttributes'.
	 * 
	 * @return ColumnAttributesComplexType
	 * @param index
	 * @return the value of field 'columnAttributes'.
	 */
	public nl.ixvodex.fews.castor.ColumnAttributesComplexType getColumnAttributes(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _columnAttributesList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ColumnAttributesComplexType) _columnAttributesList.get(index);

	}

	/**
	 * Method getColumnAttributes
	 * 
	 * @return ColumnAttributesComplexType[]
	 */
	public nl.ixvodex.fews.castor.ColumnAttributesComplexType[] getColumnAttributes() {
		// Returns a fresh array holding the same element objects. An empty list gives a
		// zero-length array.
		int size = _columnAttributesList.size();
		nl.ixvodex.fews.castor.ColumnAttributesComplexType[] mArray = new nl.ixvodex.fews.castor.ColumnAttributesComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ColumnAttributesComplexType) _columnAttributesList
					.get(index);
		}

		return mArray;
	}

	/**
	 * Method getColumnAttributesCount
	 * 
	 * @return int
	 */
	public int getColumnAttributesCount() {
		return _columnAttributesList.size();
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return String
	 * @return the value of field 'description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'displayDescriptor'.
	 * 
	 * @return ThresholdOverviewDisplayDescriptorComplexType
	 * @return the value of field 'displayDescriptor'.
	 */
	public nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType getDisplayDescriptor() {
		return this._displayDescriptor;
	}

	/**
	 * Returns the value of field 'general'.
	 * 
	 * @return ThresholdOverviewDisplayGeneralComplexType
	 * @return the value of field 'general'.
	 */
	public nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType getGeneral() {
		return this._general;
	}

	/**
	 * Returns the value of field 'inputVariable'.
	 * 
	 * @return VariableComplexType
	 * @param index
	 * @return the value of field 'inputVariable'.
	 */
	public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _inputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);

	}

	/**
	 * Method getInputVariable
	 * 
	 * @return VariableComplexType[]
	 */
	public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable() {
		// Shallow copy: editing a returned variable also changes the one held in this list.
		int size = _inputVariableList.size();
		nl.ixvodex.fews.castor.VariableComplexType[] mArray = new nl.ixvodex.fews.castor.VariableComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList
					.get(index);
		}

		return mArray;
	}

	/**
	 * Method getInputVariableCount
	 * 
	 * @return int
	 */
	public int getInputVariableCount() {
		return _inputVariableList.size();
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false. Use validate() to see the cause.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeColumnAttributes(
			nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes) {
		// Removes only the first equal entry. Returns false if nothing matched.
		boolean removed = _columnAttributesList.remove(vColumnAttributes);
		return removed;
	}

	public boolean removeInputVariable(nl.ixvodex.fews.castor.VariableComplexType vInputVariable) {
		boolean removed = _inputVariableList.remove(vInputVariable);
		return removed;
	}

	/**
	 * Sets the value of field 'columnAttributes'.
	 * 
	 * @param index
	 * @param vColumnAttributes
	 *            the value of field 'columnAttributes'.
	 */
	public void setColumnAttributes(int index,
			nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _columnAttributesList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Overwrites in place, with no shifting and no change in size.
		_columnAttributesList.set(index, vColumnAttributes);

	}

	/**
	 * Replaces all column attributes with the array contents in order. The list is cleared before
	 * the array is read.
	 */
	public void setColumnAttributes(
			nl.ixvodex.fews.castor.ColumnAttributesComplexType[] vColumnAttributesArray) {
		// -- copy array
		_columnAttributesList.clear();

		for (int i = 0; i < vColumnAttributesArray.length; i++) {
			_columnAttributesList.add(vColumnAttributesArray[i]);
		}

	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'displayDescriptor'.
	 * 
	 * @param displayDescriptor
	 *            the value of field 'displayDescriptor'.
	 */
	public void setDisplayDescriptor(
			nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexType displayDescriptor) {
		this._displayDescriptor = displayDescriptor;
	}

	/**
	 * Sets the value of field 'general'.
	 * 
	 * @param general
	 *            the value of field 'general'.
	 */
	public void setGeneral(nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType general) {
		this._general = general;
	}

	/**
	 * Sets the value of field 'inputVariable'.
	 * 
	 * @param index
	 * @param vInputVariable
	 *            the value of field 'inputVariable'.
	 */
	public void setInputVariable(int index, nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _inputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_inputVariableList.set(index, vInputVariable);

	}

	/**
	 * Replace-all with the same clear-first order as setColumnAttributes. Elements are stored by
	 * reference.
	 */
	public void setInputVariable(nl.ixvodex.fews.castor.VariableComplexType[] vInputVariableArray) {
		// -- copy array
		_inputVariableList.clear();

		for (int i = 0; i < vInputVariableArray.length; i++) {
			_inputVariableList.add(vInputVariableArray[i]);
		}

	}

	/**
	 * Builds a new display object from XML read from the reader.
	 */
	public static nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType unmarshalThresholdOverviewDisplayComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks this object against its XML field rules.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
