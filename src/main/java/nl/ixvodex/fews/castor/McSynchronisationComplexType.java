package nl.ixvodex.fews.castor;

/**
 * Class McSynchronisationComplexType.
 */
@SuppressWarnings("serial")
public class McSynchronisationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.McSynchParamsComplexType _synchparams;

    /**
     * The list starts empty in the constructor and is never replaced. The array setter clears and
     * refills this same instance.
     */
    private java.util.ArrayList _recordtypeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public McSynchronisationComplexType() {
        super();
        this._recordtypeList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRecordtype
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecordtype(
            final nl.ixvodex.fews.castor.McRecordTypeComplexType vRecordtype)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without checks. null and duplicate entries are kept as given.
        this._recordtypeList.add(vRecordtype);
    }

    /**
     * 
     * 
     * @param index
     * @param vRecordtype
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecordtype(
            final int index,
            final nl.ixvodex.fews.castor.McRecordTypeComplexType vRecordtype)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to the current size. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        this._recordtypeList.add(index, vRecordtype);
    }

    /**
     * Method clearRecordtype
     */
    public void clearRecordtype(
    ) {
        this._recordtypeList.clear();
    }

    /**
     * Method enumerateRecordtype
     */
    public java.util.Enumeration enumerateRecordtype(
    ) {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._recordtypeList.iterator());
    }

    /**
     * Returns the value of field 'recordtype'.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of field 'recordtype'.
     */
    public nl.ixvodex.fews.castor.McRecordTypeComplexType getRecordtype(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recordtypeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above. ArrayList.get then rejects it with
        // the same exception type.
        return (nl.ixvodex.fews.castor.McRecordTypeComplexType) _recordtypeList.get(index);
    }

    /**
     * Method getRecordtype
     */
    public nl.ixvodex.fews.castor.McRecordTypeComplexType[] getRecordtype(
    ) {
        // The zero-length array only fixes the element type. toArray returns a new array sized to
        // the list, which is empty rather than null for an empty list. It is independent of the
        // list afterward.
        nl.ixvodex.fews.castor.McRecordTypeComplexType[] array = new nl.ixvodex.fews.castor.McRecordTypeComplexType[0];
        return (nl.ixvodex.fews.castor.McRecordTypeComplexType[]) this._recordtypeList.toArray(array);
    }

    /**
     * Method getRecordtypeCount
     */
    public int getRecordtypeCount(
    ) {
        return this._recordtypeList.size();
    }

    /**
     * Returns the value of field 'synchparams'.
     * 
     * @return the value of field 'synchparams'.
     */
    public nl.ixvodex.fews.castor.McSynchParamsComplexType getSynchparams(
    ) {
        // null until setSynchparams is called or unmarshalling fills it.
        return this._synchparams;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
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
     * Method removeRecordtype
     * 
     * @param vRecordtype
     * @return boolean
     */
    public boolean removeRecordtype(
            final nl.ixvodex.fews.castor.McRecordTypeComplexType vRecordtype) {
        // Removes only the first entry that equals the argument. Returns false when nothing
        // matches.
        boolean removed = _recordtypeList.remove(vRecordtype);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRecordtype
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRecordtype(
            final int index,
            final nl.ixvodex.fews.castor.McRecordTypeComplexType vRecordtype)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recordtypeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the size passes the check above. ArrayList.set then rejects it with
        // IndexOutOfBoundsException.
        this._recordtypeList.set(index, vRecordtype);
    }

    /**
     * 
     * 
     * @param recordtypeArray
     */
    public void setRecordtype(
            final nl.ixvodex.fews.castor.McRecordTypeComplexType[] recordtypeArray) {
        //-- copy array
        _recordtypeList.clear();

        // The list is cleared before the loop. A null array therefore throws NullPointerException
        // here after the old entries are gone. null elements are copied as they are.
        for (int i = 0; i < recordtypeArray.length; i++) {
                this._recordtypeList.add(recordtypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'synchparams'.
     * 
     * @param synchparams the value of field 'synchparams'.
     */
    public void setSynchparams(
            final nl.ixvodex.fews.castor.McSynchParamsComplexType synchparams) {
        // Stores the reference as given, null included. No check happens until validate.
        this._synchparams = synchparams;
    }

    /**
     * Method unmarshalMcSynchronisationComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return McSynchronisationComplexType
     */
    public static nl.ixvodex.fews.castor.McSynchronisationComplexType unmarshalMcSynchronisationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to unmarshal as the target type.
        return (nl.ixvodex.fews.castor.McSynchronisationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.McSynchronisationComplexType.class, reader);
    }

    /**
     * Method validate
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

}
