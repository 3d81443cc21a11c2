/*
 * Holds a module instance set id and an ordered list of module instance ids;
 * TimeSeriesFilterComplexType keeps one of these as its first choice object. The two fields sit
 * side by side, and nothing here clears one when the other is set. The id list lives in one
 * backing ArrayList that the add, set, remove, clear, array and enumeration accessors all share.
 * The marshal, unmarshal and validate methods pass the object to Castor.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesFilterComplexTypeChoice implements java.io.Serializable {


    /**
     * Null until setModuleInstanceSetId; the string is stored and returned unchanged.
     */
    private String _moduleInstanceSetId;


    /**
     * Created in the constructor and never reassigned, only cleared, so it is never null;
     * duplicates are kept.
     */
    private java.util.ArrayList _moduleInstanceIdList;


    public TimeSeriesFilterComplexTypeChoice()
    {
        super();
        _moduleInstanceIdList = new java.util.ArrayList();
    }


    public void addModuleInstanceId(final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException
    {
        _moduleInstanceIdList.add(vModuleInstanceId);
    }


    public void addModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later ids right; ArrayList accepts 0 <= index <= size, so with 1 id index 1
        // appends and index 2 throws IndexOutOfBoundsException.
        _moduleInstanceIdList.add(index, vModuleInstanceId);
    }


    public void clearModuleInstanceId()
    {
        _moduleInstanceIdList.clear();
    }


    public java.util.Enumeration enumerateModuleInstanceId()
    {
        // Backed by a live iterator, so changing the ids during enumeration may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceIdList.iterator());
    }


    public java.lang.String getModuleInstanceId(final int index)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _moduleInstanceIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _moduleInstanceIdList.get(index);
    }


    public java.lang.String[] getModuleInstanceId()
    {
        // Returns a new array; since Strings cannot be changed, editing it never affects the list,
        // and an empty list gives length zero.
        final int size = _moduleInstanceIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (java.lang.String) _moduleInstanceIdList.get(index);
        }

        return mArray;
    }


    public int getModuleInstanceIdCount()
    {
        return _moduleInstanceIdList.size();
    }


    public String getModuleInstanceSetId()
    {
        return _moduleInstanceSetId;
    }


    public boolean isValid()
    {

        try
        {
            // Maps a failed validation to false and success to true.
            this.validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }

        return true;
    }


    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public boolean removeModuleInstanceId(final java.lang.String vModuleInstanceId)
    {
        // Uses String.equals, so the first id with matching text is removed whatever its instance;
        // the result tells whether any matched.
        final boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    }


    public void setModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _moduleInstanceIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        _moduleInstanceIdList.set(index, vModuleInstanceId);
    }


    public void setModuleInstanceId(final java.lang.String[] moduleInstanceIdArray)
    {

        // Empties the list before copying so the array defines the complete new order. A null
        // array throws NullPointerException after the clear.
        _moduleInstanceIdList.clear();

        for (int i = 0; i < moduleInstanceIdArray.length; i++)
        {
            _moduleInstanceIdList.add(moduleInstanceIdArray[i]);
        }
    }


    public void setModuleInstanceSetId(final String moduleInstanceSetId)
    {
        this._moduleInstanceSetId = moduleInstanceSetId;
    }


    public static TimeSeriesFilterComplexTypeChoice unmarshalTimeSeriesFilterComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the XML in reader; reading or checking failures come back as
        // MarshalException or ValidationException.
        return (TimeSeriesFilterComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesFilterComplexTypeChoice.class, reader);
    }


    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when Castor's check fails, which is what isValid tests for.
        validator.validate(this);
    }

}
