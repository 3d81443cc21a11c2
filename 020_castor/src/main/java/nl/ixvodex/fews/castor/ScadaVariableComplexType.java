package nl.ixvodex.fews.castor;

/**
 * Class ScadaVariableComplexType.
 */
public class ScadaVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence _scadaVariableComplexTypeSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scadaVariableComplexTypeSequence'.
     * 
     * @return the value of field 'ScadaVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence getScadaVariableComplexTypeSequence(
    ) {
        return this._scadaVariableComplexTypeSequence;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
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
     * Sets the value of field 'scadaVariableComplexTypeSequence'.
     * 
     * @param scadaVariableComplexTypeSequence the value of field 'scadaVariableComplexTypeSequence'.
     */
    public void setScadaVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence scadaVariableComplexTypeSequence) {
        this._scadaVariableComplexTypeSequence = scadaVariableComplexTypeSequence;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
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
