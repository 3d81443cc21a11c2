package nl.ixvodex.fews.castor;

/**
 * Holds an ordered list of snapshot items on top of the inherited animation fields. The descriptor
 * chain covers both parts during validation and marshalling.
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class SpatialPlotSnapshotsComplexType extends AnimationComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.util.ArrayList _items;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpatialPlotSnapshotsComplexType()
    {
        super();

        // The list starts empty and is never null, so the count and array getters work on a fresh
        // instance. The descriptor allows zero items.
        this._items = new java.util.ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * 
     * 
     * @param vSpatialPlotSnapshotsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSpatialPlotSnapshotsComplexTypeItem(
            final SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem) throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate items are accepted. When unmarshalling, the
        // descriptor's list handler calls this method, so items read from XML keep their document
        // order.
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
            final SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem) throws java.lang.IndexOutOfBoundsException
    {
        // Inserts before the item now at index and shifts later items up. An index equal to the
        // current size appends.
        this._items.add(index, vSpatialPlotSnapshotsComplexTypeItem);
    }

    /**
     * Method clearSpatialPlotSnapshotsComplexTypeItem.
     */
    public void clearSpatialPlotSnapshotsComplexTypeItem()
    {
        this._items.clear();
    }

    /**
     * Method enumerateSpatialPlotSnapshotsComplexTypeItem.
     * 
     * @return an Enumeration over all
     * SpatialPlotSnapshotsComplexTypeItem elements
     */
    public java.util.Enumeration enumerateSpatialPlotSnapshotsComplexTypeItem()
    {
        // Walks the live list. Changing the list while this enumeration is in use makes the next
        // step fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    }

    /**
     * Method getSpatialPlotSnapshotsComplexTypeItem.
     * 
     * @param index
     * @return the value of the
     * SpatialPlotSnapshotsComplexTypeItem at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SpatialPlotSnapshotsComplexTypeItem getSpatialPlotSnapshotsComplexTypeItem(
            final int index) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._items.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from the check
        // above or from the list itself.
        return (SpatialPlotSnapshotsComplexTypeItem) _items.get(index);
    }

    /**
     * Method getSpatialPlotSnapshotsComplexTypeItem.
     * 
     * @return the value of the
     * SpatialPlotSnapshotsComplexTypeItem in the collection
     */
    public SpatialPlotSnapshotsComplexTypeItem[] getSpatialPlotSnapshotsComplexTypeItem()
    {
        final int size = this._items.size();
        // Builds a new array of exactly the list size, so an empty list gives a length-zero array,
        // never null. Items are shared with the list, but reordering the array does not affect the
        // list.
        final SpatialPlotSnapshotsComplexTypeItem[] mArray = new SpatialPlotSnapshotsComplexTypeItem[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (SpatialPlotSnapshotsComplexTypeItem) _items.get(index);
        }

        return mArray;
    }

    /**
     * Method getSpatialPlotSnapshotsComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getSpatialPlotSnapshotsComplexTypeItemCount()
    {
        return this._items.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid()
    {
        try
        {
            // Only ValidationException is turned into false. Runtime exceptions thrown during
            // validation still reach the caller.
            this.validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * Objects within the object being marshaled fail their
     * validation. If this validation error occurs then this
     * exception can be safely ignored.
     * @throws org.exolab.castor.xml.ValidationException if this
     *  object is an invalid instance according to the schema.
     * The marshal method should be called first to identify
     * which object is invalid.
     */
    @Override
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The static Marshaller finds the descriptor for this class and writes the inherited
        // fields as well as the item list.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException   if an IOException occurs
     * during marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * Objects within the object being marshaled fail their
     * validation. If this validation error occurs then this
     * exception can be safely ignored.
     * @throws org.exolab.castor.xml.ValidationException if this
     *  object is an invalid instance according to the schema.
     * The marshal method should be called first to identify
     * which object is invalid.
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vSpatialPlotSnapshotsComplexTypeItem
     */
    public boolean removeSpatialPlotSnapshotsComplexTypeItem(
            final SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem)
    {
        // Removes only the first matching item. The item class keeps Object.equals, so a match
        // means the same instance.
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
            final SpatialPlotSnapshotsComplexTypeItem vSpatialPlotSnapshotsComplexTypeItem) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > this._items.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the list size stays the same.
        this._items.set(index, vSpatialPlotSnapshotsComplexTypeItem);
    }

    /**
     * 
     * 
     * @param vSpatialPlotSnapshotsComplexTypeItemArray
     */
    public void setSpatialPlotSnapshotsComplexTypeItem(
            final SpatialPlotSnapshotsComplexTypeItem[] vSpatialPlotSnapshotsComplexTypeItemArray)
    {
        // -- copy array
        _items.clear();

        // The list is cleared before this loop runs. A null array therefore throws
        // NullPointerException after the old items are already gone. An empty array leaves the
        // list empty.
        for (int i = 0; i < vSpatialPlotSnapshotsComplexTypeItemArray.length; i++)
        {
            this._items.add(vSpatialPlotSnapshotsComplexTypeItemArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType
     */
    public static SpatialPlotSnapshotsComplexType unmarshalSpatialPlotSnapshotsComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // The class argument tells Castor which type to build, which is why this cast holds.
        return (SpatialPlotSnapshotsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the constraints declared in its descriptor, such as minimum
        // occurrences.
        validator.validate(this);
    }
}
