package nl.ixvodex.fews.castor.archive;

/**
 * Class ChangedDataSetsComplexType.
 */
public class ChangedDataSetsComplexType implements
        java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private DeletedDataSetsComplexType _deletedDataSet;

    private InsertedDataSetsComplexType _insertedDataSet;

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'deletedDataSet'.
     * 
     * @return the value of field 'DeletedDataSet'.
     */
    public DeletedDataSetsComplexType getDeletedDataSet() {
        // Returns null when no deletedDataSet child was read or set. Both children are optional
        // and may be absent together.
        return this._deletedDataSet;
    }

    /**
     * Returns the value of field 'insertedDataSet'.
     * 
     * @return the value of field 'InsertedDataSet'.
     */
    public InsertedDataSetsComplexType getInsertedDataSet() {
        return this._insertedDataSet;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other exception thrown during
        // validation still reaches the caller.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Writes this object through its descriptor. An instance that breaks the schema is
        // reported through the declared ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'deletedDataSet'.
     * 
     * @param deletedDataSet the value of field 'deletedDataSet'.
     */
    public void setDeletedDataSet(
            final DeletedDataSetsComplexType deletedDataSet) {
        // Stores the reference as given, without a copy, so later changes to the passed object
        // show up here. Passing null clears the child.
        this._deletedDataSet = deletedDataSet;
    }

    /**
     * Sets the value of field 'insertedDataSet'.
     * 
     * @param insertedDataSet the value of field 'insertedDataSet'.
     */
    public void setInsertedDataSet(
            final InsertedDataSetsComplexType insertedDataSet) {
        this._insertedDataSet = insertedDataSet;
    }

    /**
     * Method unmarshalChangedDataSetsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.archive.ChangedDataSetsComplexType
     */
    public static ChangedDataSetsComplexType unmarshalChangedDataSetsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Passing the class makes the unmarshaller build this type, so the cast matches what is
        // returned.
        return (ChangedDataSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ChangedDataSetsComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps no state between validations. isValid relies on the
        // same call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
