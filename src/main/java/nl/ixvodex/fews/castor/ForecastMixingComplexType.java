package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ForecastMixingComplexType.
 * 
 */
public class ForecastMixingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Untyped list of TimeSeriesFilterComplexType. The descriptor requires at least one entry.
     */
    private java.util.ArrayList _inputTimeSeriesList;

    /**
     * Required by the descriptor. This stays null until it is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _outputTimeSeries;

    /**
     * Required by the descriptor, which maps it through an enum handler.
     */
    private nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType _weightingMethod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastMixingComplexType() {
        super();
        // Created eagerly so list accessors need no null check. It stays empty until inputs are
        // added.
        this._inputTimeSeriesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInputTimeSeries
     */
    public void addInputTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vInputTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // Appends. Unmarshalling calls this once for each inputTimeSeries element, in document
        // order.
        this._inputTimeSeriesList.add(vInputTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vInputTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the size appends. Other out-of-range indexes make ArrayList throw.
        this._inputTimeSeriesList.add(index, vInputTimeSeries);
    }

    /**
     * Method clearInputTimeSeries.
     */
    public void clearInputTimeSeries() {
        this._inputTimeSeriesList.clear();
    }

    /**
     * Method enumerateInputTimeSeries.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesFilterComplexType elements
     */
    public java.util.Enumeration enumerateInputTimeSeries() {
        // Backed by the live list. Changing the list during enumeration throws on the next access.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputTimeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesFilterComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getInputTimeSeries(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _inputTimeSeriesList.get(index);
    }

    /**
     * Method getInputTimeSeries.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getInputTimeSeries(
    ) {
        int size = this._inputTimeSeriesList.size();
        nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[size];
        
        for (int index = 0; index < size; index++) {
            // The new array holds shared element references. Later list changes do not reach it.
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _inputTimeSeriesList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getInputTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getInputTimeSeriesCount(
    ) {
        return this._inputTimeSeriesList.size();
    }

    /**
     * Returns the value of field 'outputTimeSeries'.
     * 
     * @return the value of field 'OutputTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getOutputTimeSeries(
    ) {
        return this._outputTimeSeries;
    }

    /**
     * Returns the value of field 'weightingMethod'.
     * 
     * @return the value of field 'WeightingMethod'.
     */
    public nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType getWeightingMethod(
    ) {
        return this._weightingMethod;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeInputTimeSeries.
     * 
     * @param vInputTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vInputTimeSeries) {
        // Removes the first entry equal to the argument. Returns false if there was none.
        boolean removed = _inputTimeSeriesList.remove(vInputTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param Id the value of field 'id'.
     */
    public void setId(final java.lang.String Id) {
        // Not checked here. The descriptor limits id to 1 to 64 characters, and validate enforces
        // that.
        this._id = Id;
    }

    /**
     * 
     * 
     * @param index
     * @param vInputTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vInputTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputTimeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size is unchanged.
        this._inputTimeSeriesList.set(index, vInputTimeSeries);
    }

    /**
     * 
     * 
     * @param vInputTimeSeriesArray
     */
    public void setInputTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] vInputTimeSeriesArray) {
        //-- copy array
        _inputTimeSeriesList.clear();
        
        for (int i = 0; i < vInputTimeSeriesArray.length; i++) {
                // The clear above drops the old entries first. A null array throws after the list
                // is already empty.
                this._inputTimeSeriesList.add(vInputTimeSeriesArray[i]);
        }
    }

    /**
     * Sets the value of field 'outputTimeSeries'.
     * 
     * @param OutputTimeSeries the value of field
     * 'outputTimeSeries'.
     */
    public void setOutputTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType OutputTimeSeries) {
        // The descriptor requires exactly one output element, so null fails validate.
        this._outputTimeSeries = OutputTimeSeries;
    }

    /**
     * Sets the value of field 'weightingMethod'.
     * 
     * @param WeightingMethod the value of field 'weightingMethod'.
     */
    public void setWeightingMethod(final nl.ixvodex.fews.castor.types.ForecastMixerWeightsEnumStringType WeightingMethod) {
        // null fails validate, because the descriptor marks weightingMethod as required.
        this._weightingMethod = WeightingMethod;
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
     * nl.ixvodex.fews.castor.ForecastMixingComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastMixingComplexType unmarshalForecastMixingComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class argument fixes the result type for the cast.
        return (nl.ixvodex.fews.castor.ForecastMixingComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastMixingComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks required fields, minimum occurrences and the id length limits from the
        // descriptor.
        validator.validate(this);
    }

}
