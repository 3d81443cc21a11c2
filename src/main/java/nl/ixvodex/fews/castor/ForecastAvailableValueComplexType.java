package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound data object holding forecastAvailableThresholdId, description, periodBegin,
 * periodEnd and a list of parameter pairs.
 */
public class ForecastAvailableValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _forecastAvailableThresholdId;

    private java.lang.String _description;

    private RelativeTimeComplexType _periodBegin;

    private RelativeTimeComplexType _periodEnd;

    /**
     * Raw ArrayList meant to hold only ParameterPairComplexType. The typed getters cast on the way
     * out, so any other element type fails there with ClassCastException.
     */
    private java.util.ArrayList _parameterPairsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastAvailableValueComplexType() {
        super();
        // Created eagerly, so the list is never null and a fresh object reports a count of 0.
        _parameterPairsList = new ArrayList<ParameterPairComplexType>();
    } //-- nl.ixvodex.fews.castor.ForecastAvailableValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addParameterPairs.
     * 
     * @param vParameterPairs
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterPairs(
            final ParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts both null and duplicate entries.
        _parameterPairsList.add(vParameterPairs);
    } //-- void addParameterPairs(ParameterPairComplexType) 

    /**
     * Method addParameterPairs.
     * 
     * @param index
     * @param vParameterPairs
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterPairs(
            final int index,
            final ParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones right. ArrayList throws
        // IndexOutOfBoundsException below 0 or above the size. For example, index 0 on a list of 2
        // makes the new pair first and the list 3 long.
        _parameterPairsList.add(index, vParameterPairs);
    } //-- void addParameterPairs(int, ParameterPairComplexType) 

    /**
     * Method clearParameterPairs.
     */
    public void clearParameterPairs(
    ) {
        _parameterPairsList.clear();
    } //-- void clearParameterPairs() 

    /**
     * Method enumerateParameterPairs.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateParameterPairs(
    ) {
        // Wraps the live list iterator. Adding or removing pairs while enumerating makes
        // ArrayList's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterPairsList.iterator());
    } //-- java.util.Enumeration enumerateParameterPairs() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'forecastAvailableThresholdId'.
     * 
     * @return the value of field 'ForecastAvailableThresholdId'.
     */
    public java.lang.String getForecastAvailableThresholdId(
    ) {
        return this._forecastAvailableThresholdId;
    } //-- java.lang.String getForecastAvailableThresholdId() 

    /**
     * Method getParameterPairs.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ParameterPairComplexType at the
     * given index
     */
    public ParameterPairComplexType getParameterPairs(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _parameterPairsList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ParameterPairComplexType) _parameterPairsList.get(index);
    } //-- ParameterPairComplexType getParameterPairs(int) 

    /**
     * Method getParameterPairs.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ParameterPairComplexType[] getParameterPairs(
    ) {
        // A zero-length array lets toArray allocate one of the exact size. An empty list gives an
        // empty array, not null.
        ParameterPairComplexType[] array = new ParameterPairComplexType[0];
        // The returned array is a new array, so writing into it leaves the list unchanged. The
        // elements themselves are the same objects.
        return (ParameterPairComplexType[]) this._parameterPairsList.toArray(array);
    } //-- ParameterPairComplexType[] getParameterPairs() 

    /**
     * Method getParameterPairsCount.
     * 
     * @return the size of this collection
     */
    public int getParameterPairsCount(
    ) {
        return this._parameterPairsList.size();
    } //-- int getParameterPairsCount() 

    /**
     * Returns the value of field 'periodBegin'.
     * 
     * @return the value of field 'PeriodBegin'.
     */
    public RelativeTimeComplexType getPeriodBegin(
    ) {
        return this._periodBegin;
    } //-- RelativeTimeComplexType getPeriodBegin() 

    /**
     * Returns the value of field 'periodEnd'.
     * 
     * @return the value of field 'PeriodEnd'.
     */
    public RelativeTimeComplexType getPeriodEnd(
    ) {
        return this._periodEnd;
    } //-- RelativeTimeComplexType getPeriodEnd() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException is turned into false and its message is dropped. Call
            // validate directly to learn which rule failed.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up this class's descriptor and writes the object as XML to out. Schema
        // violations surface as ValidationException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeParameterPairs.
     * 
     * @param vParameterPairs
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameterPairs(
            final ParameterPairComplexType vParameterPairs) {
        // Removes only the first element equal to the argument. With duplicates, later copies stay
        // in the list.
        boolean removed = _parameterPairsList.remove(vParameterPairs);
        return removed;
    } //-- boolean removeParameterPairs(ParameterPairComplexType) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'forecastAvailableThresholdId'.
     * 
     * @param forecastAvailableThresholdId the value of field
     * 'forecastAvailableThresholdId'.
     */
    public void setForecastAvailableThresholdId(
            final java.lang.String forecastAvailableThresholdId) {
        this._forecastAvailableThresholdId = forecastAvailableThresholdId;
    } //-- void setForecastAvailableThresholdId(java.lang.String) 

    /**
     * Method setParameterPairs.
     * 
     * @param index
     * @param vParameterPairs
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameterPairs(
            final int index,
            final ParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _parameterPairsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size is unchanged.
        _parameterPairsList.set(index, vParameterPairs);
    } //-- void setParameterPairs(int, ParameterPairComplexType) 

    /**
     * Method setParameterPairs.
     * 
     * @param parameterPairsArray
     */
    public void setParameterPairs(
            final ParameterPairComplexType[] parameterPairsArray) {
        //-- copy array
        _parameterPairsList.clear();

        // The list was cleared first, so the array replaces the whole content. A null array throws
        // NullPointerException after the clear, leaving the list empty.
        for (int i = 0; i < parameterPairsArray.length; i++) {
                this._parameterPairsList.add(parameterPairsArray[i]);
        }
    } //-- void setParameterPairs(ParameterPairComplexType[]) 

    /**
     * Sets the value of field 'periodBegin'.
     * 
     * @param periodBegin the value of field 'periodBegin'.
     */
    public void setPeriodBegin(
            final RelativeTimeComplexType periodBegin) {
        this._periodBegin = periodBegin;
    } //-- void setPeriodBegin(RelativeTimeComplexType) 

    /**
     * Sets the value of field 'periodEnd'.
     * 
     * @param periodEnd the value of field 'periodEnd'.
     */
    public void setPeriodEnd(
            final RelativeTimeComplexType periodEnd) {
        this._periodEnd = periodEnd;
    } //-- void setPeriodEnd(RelativeTimeComplexType) 

    /**
     * Method unmarshalForecastAvailableValueComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastAvailableValueComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastAvailableValueComplexType unmarshalForecastAvailableValueComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from reader. The cast holds because the target class is passed
        // explicitly.
        return (nl.ixvodex.fews.castor.ForecastAvailableValueComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastAvailableValueComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ForecastAvailableValueComplexType unmarshalForecastAvailableValueComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call. It checks this object against the rules in its Castor
        // class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
