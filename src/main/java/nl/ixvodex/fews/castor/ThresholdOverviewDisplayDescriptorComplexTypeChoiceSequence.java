package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.
 */
public class ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _forecastTime.
     */
    private ForecastTimeComplexType _forecastTime;

    /**
     * Field _attributeNoCrossing.
     */
    private ThresholdOverviewAttributeComplexType _attributeNoCrossing;

    /**
     * Field _attributeMissingValues.
     */
    private ThresholdOverviewAttributeComplexType _attributeMissingValues;

    /**
     * Field _tab1.
     */
    private Tab1ComplexType _tab1;

    /**
     * Field _tab2.
     */
    private Tab2ComplexType _tab2;

    /**
     * Field _tab3.
     */
    private Tab3ComplexType _tab3;

    /**
     * Field _tab4.
     */
    private Tab4ComplexType _tab4;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence() {
        // No field is set here, so every getter returns null until its setter runs. There is no
        // collection in this class.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeMissingValues'.
     * 
     * @return ThresholdOverviewAttributeComplexType
     * @return the value of field 'attributeMissingValues'.
     */
    public ThresholdOverviewAttributeComplexType getAttributeMissingValues(
    ) {
        // Returns null when no missing-values attribute has been set.
        return this._attributeMissingValues;
    }

    /**
     * Returns the value of field 'attributeNoCrossing'.
     * 
     * @return ThresholdOverviewAttributeComplexType
     * @return the value of field 'attributeNoCrossing'.
     */
    public ThresholdOverviewAttributeComplexType getAttributeNoCrossing(
    ) {
        // Returns null when no no-crossing attribute has been set.
        return this._attributeNoCrossing;
    }

    /**
     * Returns the value of field 'forecastTime'.
     * 
     * @return ForecastTimeComplexType
     * @return the value of field 'forecastTime'.
     */
    public ForecastTimeComplexType getForecastTime(
    ) {
        // Returns null when no forecast time has been set.
        return this._forecastTime;
    }

    /**
     * Returns the value of field 'tab1'.
     * 
     * @return Tab1ComplexType
     * @return the value of field 'tab1'.
     */
    public Tab1ComplexType getTab1(
    ) {
        return this._tab1;
    }

    /**
     * Returns the value of field 'tab2'.
     * 
     * @return Tab2ComplexType
     * @return the value of field 'tab2'.
     */
    public Tab2ComplexType getTab2(
    ) {
        return this._tab2;
    }

    /**
     * Returns the value of field 'tab3'.
     * 
     * @return Tab3ComplexType
     * @return the value of field 'tab3'.
     */
    public Tab3ComplexType getTab3(
    ) {
        return this._tab3;
    }

    /**
     * Returns the value of field 'tab4'.
     * 
     * @return Tab4ComplexType
     * @return the value of field 'tab4'.
     */
    public Tab4ComplexType getTab4(
    ) {
        return this._tab4;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false and the exception is dropped. Call validate()
            // to see which constraint failed.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor's static marshaller writes this object and all fields that are set.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'attributeMissingValues'.
     * 
     * @param attributeMissingValues the value of field
     * 'attributeMissingValues'.
     */
    public void setAttributeMissingValues(
            final ThresholdOverviewAttributeComplexType attributeMissingValues) {
        // The reference is stored, not copied, so later changes to the passed object show through
        // the getter. Null clears the field.
        this._attributeMissingValues = attributeMissingValues;
    }

    /**
     * Sets the value of field 'attributeNoCrossing'.
     * 
     * @param attributeNoCrossing the value of field
     * 'attributeNoCrossing'.
     */
    public void setAttributeNoCrossing(
            final ThresholdOverviewAttributeComplexType attributeNoCrossing) {
        // The reference is stored, not copied, and null clears the field.
        this._attributeNoCrossing = attributeNoCrossing;
    }

    /**
     * Sets the value of field 'forecastTime'.
     * 
     * @param forecastTime the value of field 'forecastTime'.
     */
    public void setForecastTime(
            final ForecastTimeComplexType forecastTime) {
        // The reference is stored, not copied, and null clears the field.
        this._forecastTime = forecastTime;
    }

    /**
     * Sets the value of field 'tab1'.
     * 
     * @param tab1 the value of field 'tab1'.
     */
    public void setTab1(
            final Tab1ComplexType tab1) {
        // The reference is stored as given, and null clears the field.
        this._tab1 = tab1;
    }

    /**
     * Sets the value of field 'tab2'.
     * 
     * @param tab2 the value of field 'tab2'.
     */
    public void setTab2(
            final Tab2ComplexType tab2) {
        this._tab2 = tab2;
    }

    /**
     * Sets the value of field 'tab3'.
     * 
     * @param tab3 the value of field 'tab3'.
     */
    public void setTab3(
            final Tab3ComplexType tab3) {
        this._tab3 = tab3;
    }

    /**
     * Sets the value of field 'tab4'.
     * 
     * @param tab4 the value of field 'tab4'.
     */
    public void setTab4(
            final Tab4ComplexType tab4) {
        this._tab4 = tab4;
    }

    /**
     * Method
     * unmarshalThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence
     */
    public static nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence unmarshalThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of this class from the reader. The cast matches the class
        // passed in.
        return (nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.class, reader);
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
        // A new Validator is made on each call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
