package nl.ixvodex.fews.castor;

/**
 * This file export
 * 
 */
@SuppressWarnings("serial")
public class NetcdfSimulatedHistoricalExportActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Netcdf export activity
     * 
     */
    private java.util.ArrayList _netcdfExportActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfSimulatedHistoricalExportActivitiesComplexType() {
        super();
        // The list is created eagerly, so add, count and enumerate never meet a null list. The
        // list is untyped, so reads cast each element back.
        this._netcdfExportActivityList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vNetcdfExportActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdfExportActivity(final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType vNetcdfExportActivity)
            throws java.lang.IndexOutOfBoundsException {
        // No null check is made, so a null element is stored as is.
        this._netcdfExportActivityList.add(vNetcdfExportActivity);
    }

    /**
     * 
     * 
     * @param index
     * @param vNetcdfExportActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdfExportActivity(final int index, final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType vNetcdfExportActivity)
            throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to size inclusive. ArrayList throws for any value outside that
        // range.
        this._netcdfExportActivityList.add(index, vNetcdfExportActivity);
    }

    /**
     * Method clearNetcdfExportActivity.
     */
    public void clearNetcdfExportActivity(
    ) {
        this._netcdfExportActivityList.clear();
    }

    /**
     * Method enumerateNetcdfExportActivity.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateNetcdfExportActivity(
    ) {
        // The enumeration wraps a live ArrayList iterator. Changing the list while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._netcdfExportActivityList.iterator());
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType getNetcdfExportActivity(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // -- check bounds for index
        if (index < 0 || index > this._netcdfExportActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every add and set path accepts only this element type.
        return (nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType) _netcdfExportActivityList.get(index);
    }

    /**
     * Method getNetcdfExportActivity.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType[] getNetcdfExportActivity(
    ) {
        // A zero-length array makes toArray allocate a new array of the right type and size. An
        // empty list gives an empty array, never null, and changes to the returned array do not
        // reach the list.
        final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType[] array = new nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType[0];
        return (nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType[]) this._netcdfExportActivityList.toArray(array);
    }

    /**
     * Method getNetcdfExportActivityCount.
     * 
     * @return the size of this collection
     */
    public int getNetcdfExportActivityCount(
    ) {
        return this._netcdfExportActivityList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Any other exception from validate propagates
            // to the caller.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not
     * valid.
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid configuration.
     */
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Marshaller looks up this class's descriptor to write the netcdfExportActivity
        // elements.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid configuration.
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not
     * valid.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeNetcdfExportActivity.
     * 
     * @param vNetcdfExportActivity
     * @return true if the object was removed from the collection.
     */
    public boolean removeNetcdfExportActivity(final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType vNetcdfExportActivity) {
        // This removes the first element that is equal by equals. It returns false and leaves the
        // list unchanged when no match exists.
        return _netcdfExportActivityList.remove(vNetcdfExportActivity);
    }

    /**
     * 
     * 
     * @param index
     * @param vNetcdfExportActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setNetcdfExportActivity(
            final int index,
            final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType vNetcdfExportActivity)
                    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._netcdfExportActivityList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The previous element at this index is replaced, and the value ArrayList returns for it
        // is discarded.
        this._netcdfExportActivityList.set(index, vNetcdfExportActivity);
    }

    /**
     * 
     * 
     * @param vNetcdfExportActivityArray
     */
    public void setNetcdfExportActivity(
            final nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType[] vNetcdfExportActivityArray) {
        //-- copy array
        _netcdfExportActivityList.clear();

        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException after the list is already empty. Elements are copied by reference.
        for (int i = 0; i < vNetcdfExportActivityArray.length; i++) {
            this._netcdfExportActivityList.add(vNetcdfExportActivityArray[i]);
        }
    }

    /**
     * Method unmarshalNetcdfSimulatedHistoricalExportActivitiesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType
     */
    public static nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType unmarshalNetcdfSimulatedHistoricalExportActivitiesComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivitiesComplexType.class, reader);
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
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call. It applies the descriptor rules, so an empty
        // activity list fails the minOccurs of 1.
        validator.validate(this);
    }

}
