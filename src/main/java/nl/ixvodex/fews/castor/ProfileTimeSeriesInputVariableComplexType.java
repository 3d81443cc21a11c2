package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds a time step, relative view period, time zone and an ordered list of data entries. Castor
 * maps it to and from XML through the class of the same name ending in "Descriptor".
 */
public class ProfileTimeSeriesInputVariableComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private TimeStepComplexType _timeStep;

    private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    private java.util.ArrayList _dataList;

    private TimeZoneComplexType _timeZone;

    //----------------/
    //- Constructors -/
    //----------------/

    public ProfileTimeSeriesInputVariableComplexType() {
        super();
        // The list is created once here and never replaced, so the data accessors never see null.
        // A new instance starts with no entries.
        this._dataList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vData
     */
    public void addData(final TimeSeriesDataComplexType vData)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list accepts null, so a null entry is stored as given.
        this._dataList.add(vData);
    } //-- void addData(TimeSeriesDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given outside the bounds of the collection
     */
    public void addData(
            final int index,
            final TimeSeriesDataComplexType vData)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, e) accepts 0 through size inclusive, so index == size appends. Any
        // other index throws IndexOutOfBoundsException.
        this._dataList.add(index, vData);
    } //-- void addData(int, TimeSeriesDataComplexType) 

    public void clearData(
    ) {
        this._dataList.clear();
    } //-- void clearData() 

    /**
     * Method enumerateData.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateData(
    ) {
        // The enumeration walks the live list. Changing the list while enumerating can make the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._dataList.iterator());
    } //-- java.util.Enumeration enumerateData() 

    /**
     * Returns the value of field 'data'.
     * 
     * @param index
     * @return TimeSeriesDataComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public TimeSeriesDataComplexType getData(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dataList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesDataComplexType) _dataList.get(index);
    } //-- TimeSeriesDataComplexType getData(int) 

    /**
     * Returns the value of field 'data'.
     * 
     * @return TimeSeriesDataComplexType
     */
    public TimeSeriesDataComplexType[] getData(
    ) {
        // Builds a fresh array on each call, so resizing or refilling it leaves the list
        // unchanged. The entries themselves are shared, not copied.
        final TimeSeriesDataComplexType[] mArray = new TimeSeriesDataComplexType[this._dataList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (TimeSeriesDataComplexType) this._dataList.get(index);
        }
        return mArray;
    } //-- TimeSeriesDataComplexType[] getData() 

    /**
     * Method getDataCount.
     * 
     * @return int
     */
    public int getDataCount(
    ) {
        return this._dataList.size();
    } //-- int getDataCount() 

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return TimeSeriesSetRelativePeriodComplexType
     */
    public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    } //-- TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() 

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return TimeStepComplexType
     */
    public TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    } //-- TimeStepComplexType getTimeStep() 

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return TimeZoneComplexType
     */
    public TimeZoneComplexType getTimeZone(
    ) {
        return this._timeZone;
    } //-- TimeZoneComplexType getTimeZone() 

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // validate reports failure by exception and this turns it into false, so the reason is
            // lost. Because the descriptor sets a minimum of one data entry, an instance with an
            // empty list is invalid.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor takes element names, element order and validation from the descriptor class.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vData
     * @return boolean
     */
    public boolean removeData(
            final TimeSeriesDataComplexType vData) {
        // Matches by equals and removes only the first matching entry. Returns false when nothing
        // matched.
        boolean removed = _dataList.remove(vData);
        return removed;
    } //-- boolean removeData(TimeSeriesDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setData(
            final int index,
            final TimeSeriesDataComplexType vData)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._dataList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size stays the same.
        this._dataList.set(index, vData);
    } //-- void setData(int, TimeSeriesDataComplexType) 

    /**
     * 
     * 
     * @param dataArray
     */
    public void setData(
            final TimeSeriesDataComplexType[] dataArray) {
        //-- copy array
        _dataList.clear();

        // The list is cleared before the array is read. A null array therefore leaves the list
        // empty and then throws NullPointerException. Null elements are copied as they are.
        for (int i = 0; i < dataArray.length; i++) {
            this._dataList.add(dataArray[i]);
        }
    } //-- void setData(TimeSeriesDataComplexType[]) 

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field
     * 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    } //-- void setRelativeViewPeriod(TimeSeriesSetRelativePeriodComplexType) 

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    } //-- void setTimeStep(TimeStepComplexType) 

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    } //-- void setTimeZone(TimeZoneComplexType) 

    /**
     * Method unmarshalProfileTimeSeriesInputVariableComplexType.
     * 
     * @param reader
     * @return ProfileTimeSeriesInputVariableComplexType
     */
    public static nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType unmarshalProfileTimeSeriesInputVariableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader. It can fail with MarshalException or
        // ValidationException.
        return (ProfileTimeSeriesInputVariableComplexType) Unmarshaller.unmarshal(
                ProfileTimeSeriesInputVariableComplexType.class,
                reader);
    } //-- ProfileTimeSeriesInputVariableComplexType unmarshalProfileTimeSeriesInputVariableComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    ) throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call checks this object against the field validators in its
        // descriptor.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
