package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ThresholdOverviewDisplayComplexType.
 */
public class ThresholdOverviewDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _general.
     */
    private ThresholdOverviewDisplayGeneralComplexType _general;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _displayDescriptor.
     */
    private ThresholdOverviewDisplayDescriptorComplexType _displayDescriptor;

    /**
     * Field _inputVariableList.
     */
    private java.util.ArrayList _inputVariableList;

    /**
     * Field _columnAttributesList.
     */
    private java.util.ArrayList _columnAttributesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewDisplayComplexType() {
        // Both lists are created here and never replaced. The accessors never meet a null list,
        // and a new object starts with both lists empty.
        super();
        this._inputVariableList = new ArrayList();
        this._columnAttributesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vColumnAttributes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumnAttributes(
            final nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the column list. A null argument is stored as an element, because
        // ArrayList allows null.
        this._columnAttributesList.add(vColumnAttributes);
    }

    /**
     * 
     * 
     * @param index
     * @param vColumnAttributes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumnAttributes(
            final int index,
            final nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size inclusive, and inserting at size appends.
        // Later columns move one place right. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        this._columnAttributesList.add(index, vColumnAttributes);
    }

    /**
     * 
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the input variable list. A null argument is stored as an element.
        this._inputVariableList.add(vInputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size inclusive, and later variables move one
        // place right. Outside that range ArrayList throws IndexOutOfBoundsException.
        this._inputVariableList.add(index, vInputVariable);
    }

    /**
     * Method clearColumnAttributes.
     */
    public void clearColumnAttributes() {
        // Empties only the column list. Arrays returned earlier keep their elements.
        this._columnAttributesList.clear();
    }

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable() {
        // Empties only the input variable list. The column list is not touched.
        this._inputVariableList.clear();
    }

    /**
     * Method enumerateColumnAttributes.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ColumnAttributesComplexType elements
     */
    public java.util.Enumeration enumerateColumnAttributes(
    ) {
        // Reads the live column list through its iterator. Changing the list while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._columnAttributesList.iterator());
    }

    /**
     * Method enumerateInputVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.VariableComplexType elements
     */
    public java.util.Enumeration enumerateInputVariable(
    ) {
        // Reads the live variable list through its iterator. Changing the list while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ColumnAttributesComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ColumnAttributesComplexType getColumnAttributes(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._columnAttributesList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ColumnAttributesComplexType) _columnAttributesList.get(index);
    }

    /**
     * Method getColumnAttributes.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ColumnAttributesComplexType[] getColumnAttributes(
    ) {
        // A new array is built on each call, and an empty list gives a zero-length array. Changing
        // the array leaves the list alone, but the elements are shared.
        final int size = this._columnAttributesList.size();
        nl.ixvodex.fews.castor.ColumnAttributesComplexType[] array = new nl.ixvodex.fews.castor.ColumnAttributesComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ColumnAttributesComplexType) this._columnAttributesList.get(index);
        }
        return array;
    }

    /**
     * Method getColumnAttributesCount.
     * 
     * @return the size of this collection
     */
    public int getColumnAttributesCount(
    ) {
        return this._columnAttributesList.size();
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'displayDescriptor'.
     * 
     * @return ThresholdOverviewDisplayDescriptorComplexType
     * @return the value of field 'displayDescriptor'.
     */
    public ThresholdOverviewDisplayDescriptorComplexType getDisplayDescriptor(
    ) {
        return this._displayDescriptor;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return ThresholdOverviewDisplayGeneralComplexType
     * @return the value of field 'general'.
     */
    public ThresholdOverviewDisplayGeneralComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the VariableComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable(
    ) {
        // A new array is built on each call, and an empty list gives a zero-length array, never
        // null. The elements are the same objects the list holds.
        final int size = this._inputVariableList.size();
        nl.ixvodex.fews.castor.VariableComplexType[] array = new nl.ixvodex.fews.castor.VariableComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.VariableComplexType) this._inputVariableList.get(index);
        }
        return array;
    }

    /**
     * Method getInputVariableCount.
     * 
     * @return the size of this collection
     */
    public int getInputVariableCount(
    ) {
        return this._inputVariableList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any validation failure becomes false and the exception is dropped. Call validate() for
        // the reason.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's static marshaller writes this object and everything it references, including
        // both lists.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vColumnAttributes
     * @return true if the object is removed from the collection.
     */
    public boolean removeColumnAttributes(
            final nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes) {
        // Removes only the first column entry that equals the argument. Returns false when nothing
        // matches.
        final boolean removed = _columnAttributesList.remove(vColumnAttributes);
        return removed;
    }

    /**
     * 
     * 
     * @param vInputVariable
     * @return true if the object is removed from the collection.
     */
    public boolean removeInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable) {
        // Removes only the first variable that equals the argument. Returns false and leaves the
        // list unchanged when nothing matches.
        final boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vColumnAttributes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setColumnAttributes(
            final int index,
            final nl.ixvodex.fews.castor.ColumnAttributesComplexType vColumnAttributes)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._columnAttributesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the column in place, so the list size does not change.
        this._columnAttributesList.set(index, vColumnAttributes);
    }

    /**
     * 
     * 
     * @param columnAttributesArray
     */
    public void setColumnAttributes(
            final nl.ixvodex.fews.castor.ColumnAttributesComplexType[] columnAttributesArray) {
        //-- copy array
        _columnAttributesList.clear();

        // The list is cleared before the array is read. A null array throws NullPointerException
        // with the columns already gone. The elements are stored as the same references.
        for (int i = 0; i < columnAttributesArray.length; i++) {
            this._columnAttributesList.add(columnAttributesArray[i]);
        }
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'displayDescriptor'.
     * 
     * @param displayDescriptor the value of field
     * 'displayDescriptor'.
     */
    public void setDisplayDescriptor(
            final ThresholdOverviewDisplayDescriptorComplexType displayDescriptor) {
        this._displayDescriptor = displayDescriptor;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final ThresholdOverviewDisplayGeneralComplexType general) {
        this._general = general;
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the variable in place, so the list size does not change.
        this._inputVariableList.set(index, vInputVariable);
    }

    /**
     * 
     * 
     * @param inputVariableArray
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType[] inputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is cleared before the array is read. A null array throws NullPointerException
        // with the variables already gone.
        for (int i = 0; i < inputVariableArray.length; i++) {
            this._inputVariableList.add(inputVariableArray[i]);
        }
    }

    /**
     * Method unmarshalThresholdOverviewDisplayComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType unmarshalThresholdOverviewDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of this class from the reader. The cast matches the class
        // passed in.
        return (nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
