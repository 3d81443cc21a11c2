package nl.ixvodex.fews.castor;

/**
 * Class SpatialPlotSnapshotsComplexType.
 */
public class SpatialPlotSnapshotsComplexType extends nl.ixvodex.fews.castor.AviComplexType 
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _items.
     */
    private java.util.ArrayList _items;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialPlotSnapshotsComplexType(
    ) {
        // The list is created here and never replaced afterwards, so every accessor can rely on it
        // being non-null.
        super();
        // Items are kept in insertion order. Duplicates and null entries are accepted because no
        // method checks them.
        this._items = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vSpatialPlotSnapshotsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSpatialPlotSnapshotsComplexTypeItem(
            final nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The descriptor's field handler calls this once per unmarshalled
        // item, so during unmarshalling list order follows the order in which items arrive.
        this._items.add(vSpatialPlotSnapshotsComplexTypeItem);
    }

    /**
     * 
     * 
     * @param index
     * @param vSpatialPlotSnapshotsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSpatialPlotSnapshotsComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at the given position and shifts later items right. The index may run from 0 to
        // the current size, where the size itself appends. ArrayList throws
        // IndexOutOfBoundsException for any other index.
        this._items.add(index, vSpatialPlotSnapshotsComplexTypeItem);
    }

    /**
     * Method clearSpatialPlotSnapshotsComplexTypeItem.
     */
    public void clearSpatialPlotSnapshotsComplexTypeItem(
    ) {
        // Drops every item at once. After this the count is 0, and the validator still accepts the
        // object because the items have a minimum of zero.
        this._items.clear();
    }

    /**
     * Method enumerateSpatialPlotSnapshotsComplexTypeItem.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem
     * elements
     */
    public java.util.Enumeration enumerateSpatialPlotSnapshotsComplexTypeItem(
    ) {
        // Wraps the live iterator rather than a copy. Adding or removing items while walking the
        // enumeration makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    }

    /**
     * Returns the value of field 'SpatialPlotSnapshotsComplexTypeItem'.
     * 
     * @param index
     * @return the value of field
     * 'SpatialPlotSnapshotsComplexTypeItem'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem getSpatialPlotSnapshotsComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._items.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The raw list needs a cast. Every add and set path takes the item type, so entries are
        // items or null.
        return (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem) this._items.get(index);
    }

    /**
     * Returns the value of field 'SpatialPlotSnapshotsComplexTypeItem'.
     * 
     * @return the value of field
     * 'SpatialPlotSnapshotsComplexTypeItem'.
     */
    public nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem[] getSpatialPlotSnapshotsComplexTypeItem(
    ) {
        // A zero-length array makes toArray allocate a new array of the exact size and element
        // type. Changing the returned array leaves the list alone, but the items themselves are
        // shared.
        nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem[] mArray = new nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem[]) this._items.toArray(mArray);
    }

    /**
     * Method getSpatialPlotSnapshotsComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getSpatialPlotSnapshotsComplexTypeItemCount(
    ) {
        // With an empty list this returns 0, and the array getter returns an empty array, not
        // null.
        return this._items.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        // Only ValidationException becomes false. Any other runtime exception from validation
        // still propagates to the caller.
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
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor walks the fields reported by the descriptor for this class. With an empty list,
        // no item elements are written.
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
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSpatialPlotSnapshotsComplexTypeItem.
     * 
     * @param vSpatialPlotSnapshotsComplexTypeItem
     * @return true if the object was removed from the collection.
     */
    public boolean removeSpatialPlotSnapshotsComplexTypeItem(
            final nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem) {
        // Removes only the first matching entry, so later duplicates stay. The item class does not
        // override equals, so matching is by identity and an equal-looking copy is not removed.
        final boolean removed = _items.remove(vSpatialPlotSnapshotsComplexTypeItem);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vSpatialPlotSnapshotsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSpatialPlotSnapshotsComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._items.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the item in place, so the list size does not change.
        this._items.set(index, vSpatialPlotSnapshotsComplexTypeItem);
    }

    /**
     * 
     * 
     * @param spatialPlotSnapshotsComplexTypeItemArray
     */
    public void setSpatialPlotSnapshotsComplexTypeItem(
            final nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem[] spatialPlotSnapshotsComplexTypeItemArray) {
        //-- copy array
        _items.clear();
        
        // The list is cleared first, so the array replaces the contents rather than extending
        // them. A null array throws NullPointerException after the list is already emptied. Null
        // elements are copied as they are.
        for (int i = 0; i < spatialPlotSnapshotsComplexTypeItemArray.length; i++) {
                this._items.add(spatialPlotSnapshotsComplexTypeItemArray[i]);
        }
    }

    /**
     * Method unmarshalSpatialPlotSnapshotsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType
     */
    public static nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType unmarshalSpatialPlotSnapshotsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller is asked for this exact class, so the cast matches. Malformed input
        // surfaces as MarshalException, and schema breaches surface as ValidationException.
        return (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It checks the object against its descriptor, where
        // the items have a minimum of zero, so an empty list passes.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
