/*
 * Keeps an ordered list of TimeStepsComplexTypeItem entries in an untyped ArrayList and offers
 * append, insert, replace, remove, clear, count, enumeration and array-copy access, plus XML
 * conversion through Castor. The list is created in the constructor and only ever cleared or
 * refilled, never reassigned, so it is never null. Every getter casts elements back to
 * TimeStepsComplexTypeItem, which holds because the add and set methods accept only that type.
 */
package nl.ixvodex.fews.castor;

public class TimeStepsComplexType implements java.io.Serializable {
    private java.util.ArrayList _items;

    public TimeStepsComplexType() {
        super();
        this._items = new java.util.ArrayList();
    }

    /**
     * Appends to the end and accepts null; ArrayList.add without an index does not throw
     * IndexOutOfBoundsException despite the declaration.
     */
    public void addTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem vTimeStepsComplexTypeItem)
        throws java.lang.IndexOutOfBoundsException
    {
        this._items.add(vTimeStepsComplexTypeItem);
    } //-- void addTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) 

    /**
     * Inserts at index and shifts later items right; index may run from 0 to size, e.g. with 3
     * items index 3 appends and index 4 throws from ArrayList.
     */
    public void addTimeStepsComplexTypeItem(int index, nl.ixvodex.fews.castor.TimeStepsComplexTypeItem vTimeStepsComplexTypeItem)
        throws java.lang.IndexOutOfBoundsException
    {
        this._items.add(index, vTimeStepsComplexTypeItem);
    } //-- void addTimeStepsComplexTypeItem(int, nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) 

    public void clearTimeStepsComplexTypeItem()
    {
        this._items.clear();
    } //-- void clearTimeStepsComplexTypeItem() 

    /**
     * Wraps a live iterator over the list, so changing the list while enumerating may make the
     * next step fail with ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateTimeStepsComplexTypeItem()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    } //-- java.util.Enumeration enumerateTimeStepsComplexTypeItem() 

    /**
     * The check rejects negative indexes and those above the size; an index equal to the size
     * passes it and is then rejected by ArrayList.get, so any out-of-range index ends in
     * IndexOutOfBoundsException.
     */
    public nl.ixvodex.fews.castor.TimeStepsComplexTypeItem getTimeStepsComplexTypeItem(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._items.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) _items.get(index);
    } //-- nl.ixvodex.fews.castor.TimeStepsComplexTypeItem getTimeStepsComplexTypeItem(int) 

    /**
     * Copies the references into a new array sized to the current count; changing the array leaves
     * the list alone, but the items themselves are shared.
     */
    public nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[] getTimeStepsComplexTypeItem()
    {
        int size = this._items.size();
        nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[] mArray = new nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) _items.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[] getTimeStepsComplexTypeItem() 

    public int getTimeStepsComplexTypeItemCount()
    {
        return this._items.size();
    } //-- int getTimeStepsComplexTypeItemCount() 

    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {

        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Removes the first element equal to the argument; TimeStepsComplexTypeItem defines no equals,
     * so this matches by identity and returns false when that instance is not in the list.
     */
    public boolean removeTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem vTimeStepsComplexTypeItem)
    {
        boolean removed = _items.remove(vTimeStepsComplexTypeItem);
        return removed;
    } //-- boolean removeTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) 

    /**
     * Replaces in place without shifting; as in the getter, index equal to size passes the check
     * and ArrayList.set then throws IndexOutOfBoundsException.
     */
    public void setTimeStepsComplexTypeItem(int index, nl.ixvodex.fews.castor.TimeStepsComplexTypeItem vTimeStepsComplexTypeItem)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._items.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._items.set(index, vTimeStepsComplexTypeItem);
    } //-- void setTimeStepsComplexTypeItem(int, nl.ixvodex.fews.castor.TimeStepsComplexTypeItem) 

    /**
     * Clears before copying, so a null array throws NullPointerException with the list already
     * empty, and an empty array simply empties it.
     */
    public void setTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[] timeStepsComplexTypeItemArray)
    {
        //-- copy array
        _items.clear();
        
        for (int i = 0; i < timeStepsComplexTypeItemArray.length; i++) {
            this._items.add(timeStepsComplexTypeItemArray[i]);
        }
    } //-- void setTimeStepsComplexTypeItem(nl.ixvodex.fews.castor.TimeStepsComplexTypeItem[]) 

    /**
     * Reads XML from the reader into a new list object through Castor's Unmarshaller.
     */
    public static nl.ixvodex.fews.castor.TimeStepsComplexType unmarshalTimeStepsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TimeStepsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeStepsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeStepsComplexType unmarshalTimeStepsComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
