package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Definition for thesholds within the warning warning plug-in.
 */
public class ThresholdWarningLevelsComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _thresholdWarningLevelList;

    /**
     * settings used for symbol, color etc when there is missing
     * data and/or the threshold value cannot be determined.
     */
    private nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType _missingDataThreshold;

      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdWarningLevelsComplexType() {
        super();
        // The list is created here and never replaced, so the collection accessors never meet
        // null. A document without levels leaves it empty.
        _thresholdWarningLevelList = new ArrayList();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vThresholdWarningLevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdWarningLevel(nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType vThresholdWarningLevel)
    throws java.lang.IndexOutOfBoundsException
    {
        // Duplicates and null are accepted. Entries are kept in the order they were added, and the
        // array getter returns them in that order.
        _thresholdWarningLevelList.add(vThresholdWarningLevel);
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdWarningLevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdWarningLevel(int index, nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType vThresholdWarningLevel)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add moves later entries one place right. An index equal to the size appends;
        // below 0 or above the size it throws IndexOutOfBoundsException.
        _thresholdWarningLevelList.add(index, vThresholdWarningLevel);
    }

    public void clearThresholdWarningLevel()
    {
        // Only the level list is emptied; missingDataThreshold keeps its value.
        _thresholdWarningLevelList.clear();
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateThresholdWarningLevel()
    {
        // The enumeration walks the live list through its iterator. Adding or removing levels
        // while enumerating makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdWarningLevelList.iterator());
    }

    /**
     * Returns the value of field 'missingDataThreshold'.
     * 
     * @return the value of field 'missingDataThreshold'.
     */
    public nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType getMissingDataThreshold()
    {
        // null when no missing-data settings were given, so callers must handle that case.
        return this._missingDataThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ThresholdWarningLevelComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType getThresholdWarningLevel(int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdWarningLevelList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType) _thresholdWarningLevelList.get(index);
    }

    /**
     * Method getThresholdWarningLevel.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType[] getThresholdWarningLevel()
    {
        int size = _thresholdWarningLevelList.size();
        // The array is new on every call, so resizing or reordering it leaves the list alone. Its
        // elements are the same objects held in the list, though.
        nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType[] mArray = new nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType) _thresholdWarningLevelList.get(index);
        }
        return mArray;
    }

    /**
     * Method getThresholdWarningLevelCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdWarningLevelCount()
    {
        return _thresholdWarningLevelList.size();
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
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
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vThresholdWarningLevel
     * @return true if the object was removed from the collection.
     */
    public boolean removeThresholdWarningLevel(nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType vThresholdWarningLevel)
    {
        // Removal matches with equals, which ThresholdWarningLevelComplexType does not override,
        // so only the very instance that was added is found. Only its first occurrence is removed.
        boolean removed = _thresholdWarningLevelList.remove(vThresholdWarningLevel);
        return removed;
    }

    /**
     * Sets the value of field 'missingDataThreshold'.
     * 
     * @param missingDataThreshold the value of field
     * 'missingDataThreshold'.
     */
    public void setMissingDataThreshold(nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType missingDataThreshold)
    {
        // The same instance is kept, not a copy, so later changes to it show through this object.
        this._missingDataThreshold = missingDataThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdWarningLevel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdWarningLevel(int index, nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType vThresholdWarningLevel)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdWarningLevelList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // set replaces the entry in place and never changes the list size.
        _thresholdWarningLevelList.set(index, vThresholdWarningLevel);
    }

    /**
     * 
     * 
     * @param vThresholdWarningLevelArray
     */
    public void setThresholdWarningLevel(nl.ixvodex.fews.castor.ThresholdWarningLevelComplexType[] vThresholdWarningLevelArray)
    {
        //-- copy array
        _thresholdWarningLevelList.clear();

        // The list was cleared just above, so afterwards it holds exactly the array's elements in
        // array order. null entries are copied as they are.
        for (int i = 0; i < vThresholdWarningLevelArray.length; i++) {
                _thresholdWarningLevelList.add(vThresholdWarningLevelArray[i]);
        }
    }

    /**
     * Method unmarshalThresholdWarningLevelsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType
     */
    public static nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType unmarshalThresholdWarningLevelsComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType.class, reader);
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
        validator.validate(this);
    }

}
