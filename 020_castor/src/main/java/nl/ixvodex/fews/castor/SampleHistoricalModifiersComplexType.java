package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricalModifiersComplexType.
 */
public class SampleHistoricalModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModifierBaseComplexType _sampleYearsModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricalModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleHistoricalModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sampleYearsModifier'.
     * 
     * @return the value of field 'SampleYearsModifier'.
     */
    public nl.ixvodex.fews.castor.ModifierBaseComplexType getSampleYearsModifier(
    ) {
        return this._sampleYearsModifier;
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'sampleYearsModifier'.
     * 
     * @param sampleYearsModifier the value of field 'sampleYearsModifier'.
     */
    public void setSampleYearsModifier(
            final nl.ixvodex.fews.castor.ModifierBaseComplexType sampleYearsModifier) {
        this._sampleYearsModifier = sampleYearsModifier;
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
        validator.validate(this);
    }

}
