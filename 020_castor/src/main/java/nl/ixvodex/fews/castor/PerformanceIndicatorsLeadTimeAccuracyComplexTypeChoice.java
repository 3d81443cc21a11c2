package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice.
 */
public class PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _leadTime;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _leadTimeWindow;


      //----------------/
     //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'leadTime'.
     * 
     * @return the value of field 'LeadTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getLeadTime(
    ) {
        return this._leadTime;
    }

    /**
     * Returns the value of field 'leadTimeWindow'.
     * 
     * @return the value of field 'LeadTimeWindow'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getLeadTimeWindow(
    ) {
        return this._leadTimeWindow;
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
     * Sets the value of field 'leadTime'.
     * 
     * @param leadTime the value of field 'leadTime'.
     */
    public void setLeadTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType leadTime) {
        this._leadTime = leadTime;
    }

    /**
     * Sets the value of field 'leadTimeWindow'.
     * 
     * @param leadTimeWindow the value of field 'leadTimeWindow'.
     */
    public void setLeadTimeWindow(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType leadTimeWindow) {
        this._leadTimeWindow = leadTimeWindow;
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
