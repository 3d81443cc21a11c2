package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class ThresholdValueSetComplexTypeChoiceSequence2.
 */
public class ThresholdValueSetComplexTypeChoiceSequence2 implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private ThresholdValueSetSequence _thresholdValueSetSequence;

    private ForecastAvailableValueComplexType _forecastAvailableThresholdValue;

    private java.util.ArrayList _timeSeriesSetList;

    private DeprecatedConversionChoice _deprecatedConversionChoice;


    //----------------/
    //- Constructors -/
    //----------------/

    public ThresholdValueSetComplexTypeChoiceSequence2() {
        super();
        // Only the list is created, so it is never null. thresholdValueSetSequence,
        // forecastAvailableThresholdValue and deprecatedConversionChoice stay null until set.
        this._timeSeriesSetList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null references are kept.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Method addTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        // index may run from 0 to size inclusive. Later elements shift up by one.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet()
    {
        // Empties the list in place. Arrays returned earlier by getTimeSeriesSet() keep their
        // elements.
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTimeSeriesSet()
    {
        // Walks the live list rather than a copy. Modifying the list during enumeration trips
        // ArrayList's fail-fast iterator.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Returns the value of field
     * 'deprecatedConversionChoice'.
     * 
     * @return DeprecatedConversionChoice
     * @return the value of field 'DeprecatedConversionChoice'.
     */
    public DeprecatedConversionChoice getDeprecatedConversionChoice()
    {
        // Returns null until setDeprecatedConversionChoice is called.
        return this._deprecatedConversionChoice;
    }

    /**
     * Returns the value of field 'forecastAvailableThresholdValue'.
     * 
     * @return ForecastAvailableValueComplexType
     * @return the value of field 'ForecastAvailableThresholdValue'
     */
    public ForecastAvailableValueComplexType getForecastAvailableThresholdValue()
    {
        return this._forecastAvailableThresholdValue;
    }

    /**
     * Returns the value of field 'thresholdValueSetSequence'.
     * 
     * @return ThresholdValueSetSequence
     * @return the value of field 'ThresholdValueSetSequence'.
     */
    public ThresholdValueSetSequence getThresholdValueSetSequence()
    {
        return this._thresholdValueSetSequence;
    }

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @return TimeSeriesSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            // A usable index runs from 0 to size - 1. Anything else ends in
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return TimeSeriesSetComplexType
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        // Makes a fresh array per call. Edits to it leave the list alone, but the elements are
        // shared. An empty list gives length 0, never null.
        int size = this._timeSeriesSetList.size();
        // The simple name TimeSeriesSetComplexType is the same type as the fully qualified one in
        // the signature, since this class sits in the same package.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return int
     */
    public int getTimeSeriesSetCount()
    {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false. Other exceptions from validate() propagate.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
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
        // Uses Castor's static Marshaller, so no per-instance marshalling settings apply.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return boolean
     */
    public boolean removeTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    {
        // Removes only the first element equal to the argument. False means nothing matched and
        // nothing changed.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Sets the value of field 'deprecatedConversionChoice'.
     * 
     * @param deprecatedConversionChoice the value of field
     * 'deprecatedConversionChoice'.
     */
    public void setDeprecatedConversionChoice(final DeprecatedConversionChoice deprecatedConversionChoice)
    {
        // Stores the reference as given. Passing null clears it.
        this._deprecatedConversionChoice = deprecatedConversionChoice;
    }

    /**
     * Sets the value of field 'forecastAvailableThresholdValue'.
     * 
     * @param forecastAvailableThresholdValue the value of field
     * 'forecastAvailableThresholdValue'.
     */
    public void setForecastAvailableThresholdValue(final ForecastAvailableValueComplexType forecastAvailableThresholdValue)
    {
        this._forecastAvailableThresholdValue = forecastAvailableThresholdValue;
    }

    /**
     * Sets the value of field 'thresholdValueSetSequence'.
     * 
     * @param thresholdValueSetSequence the value of field
     * 'thresholdValueSetSequence'.
     */
    public void setThresholdValueSetSequence(final ThresholdValueSetSequence thresholdValueSetSequence)
    {
        this._thresholdValueSetSequence = thresholdValueSetSequence;
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Overwrites in place. The count stays the same, unlike the indexed addTimeSeriesSet.
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * Method setTimeSeriesSet.
     * 
     * @param vTimeSeriesSetArray
     */
    public void setTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray)
    {
        //-- copy array
        _timeSeriesSetList.clear();
        
        // The list is cleared before this loop reads the array, so a null array throws
        // NullPointerException with the old entries already gone. Example: an array of 2 leaves
        // getTimeSeriesSetCount() at 2.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshalThresholdValueSetComplexTypeChoiceSequence2.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ThresholdValueSetComplexTypeChoiceSequence2
     */
    public static ThresholdValueSetComplexTypeChoiceSequence2 unmarshalThresholdValueSetComplexTypeChoiceSequence2(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to Castor as the target type.
        return (ThresholdValueSetComplexTypeChoiceSequence2) org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdValueSetComplexTypeChoiceSequence2.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made each call, so no state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
