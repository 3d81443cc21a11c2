package nl.ixvodex.fews.castor;

/**
 * 
 * @xsd.complexType 
 */
public class TimeNavigatorRelativePeriodVariablesType implements java.io.Serializable {

    /**
     * Method addVariableId
     * 
     * 
     * 
     * @param vVariableId
     */
    public void addVariableId(
            final java.lang.String vVariableId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null or repeated ids are stored as given.
        this._variableIdList.add(vVariableId);
    }

    /**
     * Method addVariableId
     * 
     * 
     * 
     * @param index
     * @param vVariableId
     */
    public void addVariableId(
            final int index,
            final java.lang.String vVariableId)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ids right. index must be from 0 to the count inclusive, else
        // ArrayList throws IndexOutOfBoundsException.
        this._variableIdList.add(index, vVariableId);
    }

    public void clearVariableId(
    ) {
        this._variableIdList.clear();
    }

    /**
     * Method enumerateVariableId
     * 
     * 
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateVariableId(
    ) {
        // Live iterator: changing the list while enumerating makes ArrayList throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._variableIdList.iterator());
    }

    /**
     * Method getVariableId
     * 
     * 
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getVariableId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > this._variableIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _variableIdList.get(index);
    }

    /**
     * Method getVariableId
     * 
     * 
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getVariableId(
    ) {
        // New array each call. Strings are immutable, so the copy is fully independent of the
        // list. An empty list gives a length-0 array.
        int size = this._variableIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _variableIdList.get(index);
        }
        return mArray;
    }

    public int getVariableIdCount(
    ) {
        return this._variableIdList.size();
    }


    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeVariableId
     * 
     * 
     * 
     * @param vVariableId
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariableId(
            final java.lang.String vVariableId) {
        // Matches by string content through equals and removes only the first match. Returns false
        // if the id is absent.
        boolean removed = _variableIdList.remove(vVariableId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vVariableId
     */
    public void setVariableId(
            final int index,
            final java.lang.String vVariableId)
            throws java.lang.IndexOutOfBoundsException {
            // check bounds for index
            if (index < 0 || index > this._variableIdList.size()) {
                throw new IndexOutOfBoundsException();
            }
            // Replaces in place without changing the count.
            this._variableIdList.set(index, vVariableId);
    }

    /**
     * 
     * 
     * @param vVariableIdArray
     */
    public void setVariableId(
            final java.lang.String[] vVariableIdArray) {
        //-- copy array
        _variableIdList.clear();

        // The list is cleared first. A null array throws NullPointerException after the old ids
        // are already gone.
        for (int i = 0; i < vVariableIdArray.length; i++) {
                this._variableIdList.add(vVariableIdArray[i]);
        }
    }

    /**
     * Method unmarshalTimeNavigatorRelativePeriodVariablesType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType
     */
    public static nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType unmarshalTimeNavigatorRelativePeriodVariablesType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Raw list created with the object and never reassigned, so it is never null and a new
     * instance has count 0.
     */
    private java.util.ArrayList _variableIdList = new java.util.ArrayList();


        //-----------/
        //- Methods -/
        //-----------/

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false; other runtime exceptions propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
}
