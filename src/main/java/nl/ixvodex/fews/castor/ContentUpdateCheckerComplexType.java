package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ContentUpdateCheckerComplexType.
 */
public class ContentUpdateCheckerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice _contentUpdateCheckerComplexTypeChoice;

    /**
     * Ignore patterns in insertion order; duplicates are kept.
     */
    private java.util.ArrayList _contentIgnorePatternList = new java.util.ArrayList();

    private java.lang.String _eventCode;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _interval;

    private java.lang.String _messagePrefix;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeout;

    /**
     * A primitive cannot be null, so false is also the value when the element was never given. The
     * has flag below tells the two cases apart.
     */
    private boolean _stopAfterNewContent;

    /**
     * keeps track of state for field: _stopAfterNewContent
     */
    private boolean _has_stopAfterNewContent;


      //----------------/
     //- Constructors -/
    //----------------/

    public ContentUpdateCheckerComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vContentIgnorePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addContentIgnorePattern(final java.lang.String vContentIgnorePattern)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list grows as needed, so this add never throws the declared
        // exception.
        this._contentIgnorePatternList.add(vContentIgnorePattern);
    }

    /**
     * 
     * @param index
     * @param vContentIgnorePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addContentIgnorePattern(final int index, final java.lang.String vContentIgnorePattern)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later ones up. An index equal to the
        // count appends.
        this._contentIgnorePatternList.add(index, vContentIgnorePattern);
    }

    /**
     * Method clearContentIgnorePattern
     */
    public void clearContentIgnorePattern()
    {
        this._contentIgnorePatternList.clear();
    }

    /**
     * Method deleteStopAfterNewContent
     */
    public void deleteStopAfterNewContent()
    {
        // Only the presence flag is cleared. The stored value stays, so getStopAfterNewContent
        // still returns whatever was last set.
        this._has_stopAfterNewContent= false;
    }

    /**
     * Method enumerateContentIgnorePattern.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateContentIgnorePattern()
    {
        // Backed by the live list iterator, so the list must not be changed while the enumeration
        // is in use.
        return new org.exolab.castor.util.IteratorEnumeration(this._contentIgnorePatternList.iterator());
    }

    /**
     * Method getContentIgnorePattern.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getContentIgnorePattern(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._contentIgnorePatternList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _contentIgnorePatternList.get(index);
    }

    /**
     * Method getContentIgnorePattern.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getContentIgnorePattern()
    {
        int size = this._contentIgnorePatternList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            // Copies references into a new array, so changes to the array do not reach the list.
            mArray[index] = (java.lang.String) _contentIgnorePatternList.get(index);
        }
        return mArray;
    }

    /**
     * Method getContentIgnorePatternCount.
     * 
     * @return the size of this collection
     */
    public int getContentIgnorePatternCount()
    {
        return this._contentIgnorePatternList.size();
    }

    /**
     * Returns the value of field
     * 'contentUpdateCheckerComplexTypeChoice'.
     * 
     * @return the value of field
     * 'ContentUpdateCheckerComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice getContentUpdateCheckerComplexTypeChoice()
    {
        // Null until set. Unlike stopAfterNewContent, the reference fields use null to mean
        // absent.
        return this._contentUpdateCheckerComplexTypeChoice;
    }

    /**
     * Returns the value of field 'eventCode'.
     * 
     * @return the value of field 'EventCode'.
     */
    public java.lang.String getEventCode()
    {
        return this._eventCode;
    }

    /**
     * Returns the value of field 'interval'.
     * 
     * @return the value of field 'Interval'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getInterval()
    {
        return this._interval;
    }

    /**
     * Returns the value of field 'messagePrefix'.
     * 
     * @return the value of field 'MessagePrefix'.
     */
    public java.lang.String getMessagePrefix()
    {
        return this._messagePrefix;
    }

    /**
     * Returns the value of field 'stopAfterNewContent'.
     * 
     * @return the value of field 'StopAfterNewContent'.
     */
    public boolean getStopAfterNewContent()
    {
        // Returns false when nothing was set. Call hasStopAfterNewContent first to know whether
        // the value was actually given.
        return this._stopAfterNewContent;
    }

    /**
     * Returns the value of field 'timeout'.
     * 
     * @return the value of field 'Timeout'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeout()
    {
        return this._timeout;
    }

    /**
     * Method hasStopAfterNewContent
     */
    public boolean hasStopAfterNewContent()
    {
        // True only after setStopAfterNewContent, and until deleteStopAfterNewContent is called.
        return this._has_stopAfterNewContent;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // A ValidationException is reported as false; other exceptions pass through.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vContentIgnorePattern
     * @return true if the object was removed from the collection.
     */
    public boolean removeContentIgnorePattern(final java.lang.String vContentIgnorePattern)
    {
        // Matches with String.equals, so the comparison is case-sensitive. Only the first match is
        // removed.
        boolean removed = _contentIgnorePatternList.remove(vContentIgnorePattern);
        return removed;
    }

    /**
     * 
     * @param index
     * @param vContentIgnorePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setContentIgnorePattern(final int index, final java.lang.String vContentIgnorePattern)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._contentIgnorePatternList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._contentIgnorePatternList.set(index, vContentIgnorePattern);
    }

    /**
     * 
     * @param vContentIgnorePatternArray
     */
    public void setContentIgnorePattern(final java.lang.String[] vContentIgnorePatternArray)
    {
        //-- copy array
        _contentIgnorePatternList.clear();

        // Clearing first makes the array replace the contents rather than extend them.
        for (int i = 0; i < vContentIgnorePatternArray.length; i++) {
                this._contentIgnorePatternList.add(vContentIgnorePatternArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'contentUpdateCheckerComplexTypeChoice'.
     * 
     * @param contentUpdateCheckerComplexTypeChoice the value of
     * field 'contentUpdateCheckerComplexTypeChoice'.
     */
    public void setContentUpdateCheckerComplexTypeChoice(final nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice contentUpdateCheckerComplexTypeChoice)
    {
        this._contentUpdateCheckerComplexTypeChoice = contentUpdateCheckerComplexTypeChoice;
    }

    /**
     * Sets the value of field 'eventCode'.
     * 
     * @param eventCode the value of field 'eventCode'.
     */
    public void setEventCode(final java.lang.String eventCode)
    {
        this._eventCode = eventCode;
    }

    /**
     * Sets the value of field 'interval'.
     * 
     * @param interval the value of field 'interval'.
     */
    public void setInterval(final nl.ixvodex.fews.castor.TimeSpanComplexType interval)
    {
        this._interval = interval;
    }

    /**
     * Sets the value of field 'messagePrefix'.
     * 
     * @param messagePrefix the value of field 'messagePrefix'.
     */
    public void setMessagePrefix(final java.lang.String messagePrefix)
    {
        this._messagePrefix = messagePrefix;
    }

    /**
     * Sets the value of field 'stopAfterNewContent'.
     * 
     * @param stopAfterNewContent the value of field
     * 'stopAfterNewContent'.
     */
    public void setStopAfterNewContent(final boolean stopAfterNewContent)
    {
        this._stopAfterNewContent = stopAfterNewContent;
        // Setting the flag marks the field present, so an explicit false also counts as given.
        this._has_stopAfterNewContent = true;
    }

    /**
     * Sets the value of field 'timeout'.
     * 
     * @param timeout the value of field 'timeout'.
     */
    public void setTimeout(final nl.ixvodex.fews.castor.TimeSpanComplexType timeout)
    {
        this._timeout = timeout;
    }

    /**
     * Method unmarshalContentUpdateCheckerComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType
     */
    public static nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType unmarshalContentUpdateCheckerComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the instance from the class descriptor, and the cast matches the
        // requested class.
        return (nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the rules held in its class descriptor.
        validator.validate(this);
    }

}
