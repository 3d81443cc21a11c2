package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorsLeadTimeAccuracyComplexType.
 */
public class PerformanceIndicatorsLeadTimeAccuracyComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice _performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecastSearchPeriod'.
     * 
     * @return the value of field 'ForecastSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod(
    ) {
        return this._forecastSearchPeriod;
    }

    /**
     * Returns the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     * 
     * @return the value of field 'PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice getPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice(
    ) {
        return this._performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;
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
     * Sets the value of field 'forecastSearchPeriod'.
     * 
     * @param forecastSearchPeriod the value of field 'forecastSearchPeriod'.
     */
    public void setForecastSearchPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSearchPeriod) {
        this._forecastSearchPeriod = forecastSearchPeriod;
    }

    /**
     * Sets the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     * 
     * @param performanceIndicatorsLeadTimeAccuracyComplexTypeChoice the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     */
    public void setPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice(
            final nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice performanceIndicatorsLeadTimeAccuracyComplexTypeChoice) {
        this._performanceIndicatorsLeadTimeAccuracyComplexTypeChoice = performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;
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
