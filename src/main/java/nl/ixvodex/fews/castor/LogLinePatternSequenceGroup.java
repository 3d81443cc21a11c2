package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Validator;

/**
 * A class for log line pattern sequence group.
 * 
 */
public class LogLinePatternSequenceGroup implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private java.util.ArrayList _logLinePatternSequenceGroupChoiceList = new ArrayList<LogLinePatternSequenceGroupChoice>();

    // ----------------/
    // - Constructors -
    // ----------------/

    public LogLinePatternSequenceGroup()
    {
    } // -- nl.ixvodex.fews.castor.LogLinePatternSequenceGroup()

    // -----------/
    // - Methods -
    // -----------/

    /**
     * Method addLogLinePatternSequenceGroupChoice.
     * 
     * @param vLogLinePatternSequenceGroupChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void addLogLinePatternSequenceGroupChoice(
                    final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice vLogLinePatternSequenceGroupChoice)
                    throws java.lang.IndexOutOfBoundsException
    {
        // Appends without checks: duplicates and null are both kept.
        _logLinePatternSequenceGroupChoiceList.add(vLogLinePatternSequenceGroupChoice);
    } // -- void
      // addLogLinePatternSequenceGroupChoice(nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice)

    /**
     * Method addLogLinePatternSequenceGroupChoice.
     * 
     * @param index
     * @param vLogLinePatternSequenceGroupChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void addLogLinePatternSequenceGroupChoice(
                    final int index,
                    final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice vLogLinePatternSequenceGroupChoice)
                    throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive, where size appends. Outside that range
        // ArrayList throws IndexOutOfBoundsException, and later entries shift up by one.
        _logLinePatternSequenceGroupChoiceList.add(index, vLogLinePatternSequenceGroupChoice);
    } // -- void
      // addLogLinePatternSequenceGroupChoice(int,
      // nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice)

    /**
     * Method clearLogLinePatternSequenceGroupChoice.
     */
    public void clearLogLinePatternSequenceGroupChoice()
    {
        _logLinePatternSequenceGroupChoiceList.clear();
    } // -- void clearLogLinePatternSequenceGroupChoice()

    /**
     * Method enumerateLogLinePatternSequenceGroupChoice.
     * 
     * @return an Enumeration over all possible elements of this
     *         collection
     */
    public java.util.Enumeration enumerateLogLinePatternSequenceGroupChoice()
    {
        // Backed by the live list's iterator. Adding or removing entries during enumeration makes
        // ArrayList throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_logLinePatternSequenceGroupChoiceList.iterator());
    } // -- java.util.Enumeration
      // enumerateLogLinePatternSequenceGroupChoice()

    /**
     * Method getLogLinePatternSequenceGroupChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     * @return the value of the
     *         nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice
     *         at the given index
     */
    public nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice getLogLinePatternSequenceGroupChoice(final int index)
                    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _logLinePatternSequenceGroupChoiceList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as entries only enter through the typed add and set methods of
        // this class.
        return (LogLinePatternSequenceGroupChoice) _logLinePatternSequenceGroupChoiceList.get(index);
    } // -- nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice
      // getLogLinePatternSequenceGroupChoice(int)

    /**
     * Method getLogLinePatternSequenceGroupChoice.Returns the
     * contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice[] getLogLinePatternSequenceGroupChoice()
    {
        // Builds a new array of the current size. Writing into the array does not affect the list,
        // but the choice objects in it are shared with the list.
        int size = _logLinePatternSequenceGroupChoiceList.size();
        LogLinePatternSequenceGroupChoice[] mArray = new LogLinePatternSequenceGroupChoice[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (LogLinePatternSequenceGroupChoice) _logLinePatternSequenceGroupChoiceList.get(index);
        }
        return mArray;
    } // -- nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice[]
      // getLogLinePatternSequenceGroupChoice()

    /**
     * Method getLogLinePatternSequenceGroupChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getLogLinePatternSequenceGroupChoiceCount()
    {
        // Counts null and duplicate entries like any other.
        return _logLinePatternSequenceGroupChoiceList.size();
    } // -- int getLogLinePatternSequenceGroupChoiceCount()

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
     * Method removeLogLinePatternSequenceGroupChoice.
     * 
     * @param vLogLinePatternSequenceGroupChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeLogLinePatternSequenceGroupChoice(
                    final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice vLogLinePatternSequenceGroupChoice)
    {
        // Removes only the first entry equal to the argument by its equals method. Further equal
        // entries stay.
        boolean removed = _logLinePatternSequenceGroupChoiceList.remove(vLogLinePatternSequenceGroupChoice);
        return removed;
    } // -- boolean
      // removeLogLinePatternSequenceGroupChoice(nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice)

    /**
     * Method setLogLinePatternSequenceGroupChoice.
     * 
     * @param index
     * @param vLogLinePatternSequenceGroupChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     *             given is outside the bounds of the collection
     */
    public void setLogLinePatternSequenceGroupChoice(
                    final int index,
                    final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice vLogLinePatternSequenceGroupChoice)
                    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _logLinePatternSequenceGroupChoiceList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at the index and keeps the size unchanged.
        _logLinePatternSequenceGroupChoiceList.set(index, vLogLinePatternSequenceGroupChoice);
    } // -- void setLogLinePatternSequenceGroupChoice(int,
      // nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice)

    /**
     * Method setLogLinePatternSequenceGroupChoice.
     * 
     * @param vLogLinePatternSequenceGroupChoiceArray
     */
    public void setLogLinePatternSequenceGroupChoice(
                    final nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice[] vLogLinePatternSequenceGroupChoiceArray)
    {
        // -- copy array
        _logLinePatternSequenceGroupChoiceList.clear();

        // The list is cleared before the array is read. A null array throws NullPointerException
        // after the old entries are gone. Elements are stored by reference, not copied.
        for (int i = 0; i < vLogLinePatternSequenceGroupChoiceArray.length; i++)
        {
            this._logLinePatternSequenceGroupChoiceList.add(vLogLinePatternSequenceGroupChoiceArray[i]);
        }
    } // -- void setLogLinePatternSequenceGroupChoice(nl.ixvodex.fews.castor.LogLinePatternSequenceGroupChoice)

    /**
     * Method unmarshalLogLinePatternSequenceGroup.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.LogLinePatternSequenceGroup
     */
    public static nl.ixvodex.fews.castor.LogLinePatternSequenceGroup unmarshalLogLinePatternSequenceGroup(
                    final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.LogLinePatternSequenceGroup) org.exolab.castor.xml.Unmarshaller
                        .unmarshal(nl.ixvodex.fews.castor.LogLinePatternSequenceGroup.class, reader);
    } // -- nl.ixvodex.fews.castor.LogLinePatternSequenceGroup
      // unmarshalLogLinePatternSequenceGroup(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // Any ValidationException propagates to the caller, while isValid() reduces it to false.
        new Validator().validate(this);
    } // -- void validate()

}
