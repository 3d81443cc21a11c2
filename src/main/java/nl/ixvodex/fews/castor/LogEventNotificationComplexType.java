package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Validator;

/**
 * A class for log event notification complex type.
 * 
 */
public class LogEventNotificationComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private java.util.ArrayList _eventCodeIdList = new ArrayList<String>();

    // ----------------/
    // - Constructors -
    // ----------------/

    public LogEventNotificationComplexType()
    {
    } // -- nl.ixvodex.fews.castor.LogEventNotificationComplexType()

    // -----------/
    // - Methods -
    // -----------/

    /**
     * Method addEventCodeId.
     * 
     * @param vEventCodeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void addEventCodeId(final String vEventCodeId) throws java.lang.IndexOutOfBoundsException
    {
        // Appends without any checks: duplicates are kept, and the ArrayList also takes null.
        _eventCodeIdList.add(vEventCodeId);
    } // -- void addEventCodeId(java.lang.String)

    /**
     * Method addEventCodeId.
     * 
     * @param index
     * @param vEventCodeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void addEventCodeId(final int index, final String vEventCodeId)
                    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add(int, ...) accepts index 0 through size, where size appends. Any other
        // index throws IndexOutOfBoundsException, and later entries shift up by one.
        _eventCodeIdList.add(index, vEventCodeId);
    } // -- void addEventCodeId(int, java.lang.String)

    /**
     * Method clearEventCodeId.
     */
    public void clearEventCodeId()
    {
        _eventCodeIdList.clear();
    } // -- void clearEventCodeId()

    /**
     * Method enumerateEventCodeId.
     * 
     * @return an Enumeration over all possible elements of this
     *         collection
     */
    public java.util.Enumeration enumerateEventCodeId()
    {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_eventCodeIdList.iterator());
    } // -- java.util.Enumeration enumerateEventCodeId()

    /**
     * Method getEventCodeId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public String getEventCodeId(final int index) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _eventCodeIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (String) _eventCodeIdList.get(index);
    } // -- java.lang.String getEventCodeId(int)

    /**
     * Method getEventCodeId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getEventCodeId()
    {
        // Returns a new array, so writing into it does not change the list. An empty list gives a
        // zero-length array, not null.
        int size = _eventCodeIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (String) _eventCodeIdList.get(index);
        }
        return mArray;
    } // -- java.lang.String[] getEventCodeId()

    /**
     * Method getEventCodeIdCount.
     * 
     * @return the size of this collection
     */
    public int getEventCodeIdCount()
    {
        // validate() fails when this is 0, because the descriptor sets minOccurs 1.
        return _eventCodeIdList.size();
    } // -- int getEventCodeIdCount()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeEventCodeId.
     * 
     * @param vEventCodeId
     * @return true if the object was removed from the collection.
     */
    public boolean removeEventCodeId(final String vEventCodeId)
    {
        // Removes only the first entry equal to the argument: removing "a" from [a, b, a] leaves
        // [b, a].
        boolean removed = _eventCodeIdList.remove(vEventCodeId);
        return removed;
    } // -- boolean removeEventCodeId(java.lang.String)

    /**
     * Method setEventCodeId.
     * 
     * @param index
     * @param vEventCodeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void setEventCodeId(final int index, final String vEventCodeId)
                    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _eventCodeIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size stays the same.
        _eventCodeIdList.set(index, vEventCodeId);
    } // -- void setEventCodeId(int, java.lang.String)

    /**
     * Method setEventCodeId.
     * 
     * @param vEventCodeIdArray
     */
    public void setEventCodeId(final String[] vEventCodeIdArray)
    {
        // -- copy array
        _eventCodeIdList.clear();

        // The list is cleared first. A null array then throws NullPointerException and leaves the
        // list empty.
        for (int i = 0; i < vEventCodeIdArray.length; i++)
        {
            this._eventCodeIdList.add(vEventCodeIdArray[i]);
        }
    } // -- void setEventCodeId(java.lang.String)

    /**
     * Method unmarshalLogEventNotificationComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.LogEventNotificationComplexType
     */
    public static nl.ixvodex.fews.castor.LogEventNotificationComplexType unmarshalLogEventNotificationComplexType(
                    final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.LogEventNotificationComplexType) org.exolab.castor.xml.Unmarshaller
                        .unmarshal(nl.ixvodex.fews.castor.LogEventNotificationComplexType.class, reader);
    } // -- nl.ixvodex.fews.castor.LogEventNotificationComplexType
      // unmarshalLogEventNotificationComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // Requires at least one eventCodeId, each 1 to 64 characters long.
        new Validator().validate(this);
    } // -- void validate()

}
