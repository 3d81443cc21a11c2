package nl.ixvodex.fews.castor;

/**
 * Class McModifierComplexType.
 */
@SuppressWarnings("serial")
public class McModifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _synchlevelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public McModifierComplexType() {
        super();
        // The list is created once and never replaced. clear and the array setter reuse it, so it
        // is never null.
        this._synchlevelList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vSynchlevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSynchlevel(
            final nl.ixvodex.fews.castor.McSynchLevelComplexType vSynchlevel)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without checks. null and duplicate entries are kept as given.
        this._synchlevelList.add(vSynchlevel);
    }

    /**
     * 
     * 
     * @param index
     * @param vSynchlevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSynchlevel(
            final int index,
            final nl.ixvodex.fews.castor.McSynchLevelComplexType vSynchlevel)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to the current size. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        this._synchlevelList.add(index, vSynchlevel);
    }

    /**
     * Method clearSynchlevel
     */
    public void clearSynchlevel(
    ) {
        this._synchlevelList.clear();
    }

    /**
     * Method enumerateSynchlevel
     */
    public java.util.Enumeration enumerateSynchlevel(
    ) {
        // Wraps a live iterator over the list. Adding or removing entries while enumerating makes
        // the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._synchlevelList.iterator());
    }

    /**
     * Returns the value of field 'synchlevel'.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of field 'synchlevel'.
     */
    public nl.ixvodex.fews.castor.McSynchLevelComplexType getSynchlevel(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._synchlevelList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above. ArrayList.get then rejects it with
        // the same exception type.
        return (nl.ixvodex.fews.castor.McSynchLevelComplexType) _synchlevelList.get(index);
    }

    /**
     * Method getSynchlevel
     */
    public nl.ixvodex.fews.castor.McSynchLevelComplexType[] getSynchlevel(
    ) {
        // The zero-length array only fixes the element type. toArray returns a new array sized to
        // the list, which is empty rather than null for an empty list. Writing into it does not
        // change the list.
        nl.ixvodex.fews.castor.McSynchLevelComplexType[] array = new nl.ixvodex.fews.castor.McSynchLevelComplexType[0];
        return (nl.ixvodex.fews.castor.McSynchLevelComplexType[]) this._synchlevelList.toArray(array);
    }

    /**
     * Method getSynchlevelCount
     */
    public int getSynchlevelCount(
    ) {
        return this._synchlevelList.size();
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
     * Method removeSynchlevel
     * 
     * @param vSynchlevel
     * @return boolean
     */
    public boolean removeSynchlevel(
            final nl.ixvodex.fews.castor.McSynchLevelComplexType vSynchlevel) {
        // Removes only the first entry that equals the argument. Returns false, and leaves the
        // list unchanged, when there is no match.
        boolean removed = _synchlevelList.remove(vSynchlevel);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vSynchlevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSynchlevel(
            final int index,
            final nl.ixvodex.fews.castor.McSynchLevelComplexType vSynchlevel)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._synchlevelList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the size passes the check above. ArrayList.set then rejects it with
        // IndexOutOfBoundsException.
        this._synchlevelList.set(index, vSynchlevel);
    }

    /**
     * 
     * 
     * @param synchlevelArray
     */
    public void setSynchlevel(
            final nl.ixvodex.fews.castor.McSynchLevelComplexType[] synchlevelArray) {
        //-- copy array
        _synchlevelList.clear();

        // The list is cleared before the loop. A null array therefore throws NullPointerException
        // here with the old entries already gone. null elements are copied as they are.
        for (int i = 0; i < synchlevelArray.length; i++) {
                this._synchlevelList.add(synchlevelArray[i]);
        }
    }

    /**
     * Method unmarshalMcModifierComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return McModifierComplexType
     */
    public static nl.ixvodex.fews.castor.McModifierComplexType unmarshalMcModifierComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.McModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.McModifierComplexType.class, reader);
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
        // Each call builds a new Validator and checks the current list contents.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
