package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeTimeSpanComplexTypeChoice.
 */
public class RateOfChangeTimeSpanComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType _rateOfRiseFallSame;

    private nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType _rateofRiseFallDifferent;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeTimeSpanComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rateOfRiseFallSame'.
     * 
     * @return the value of field 'RateOfRiseFallSame'.
     */
    public nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType getRateOfRiseFallSame(
    ) {
        return this._rateOfRiseFallSame;
    }

    /**
     * Returns the value of field 'rateofRiseFallDifferent'.
     * 
     * @return the value of field 'RateofRiseFallDifferent'.
     */
    public nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType getRateofRiseFallDifferent(
    ) {
        return this._rateofRiseFallDifferent;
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
     * Sets the value of field 'rateOfRiseFallSame'.
     * 
     * @param rateOfRiseFallSame the value of field 'rateOfRiseFallSame'.
     */
    public void setRateOfRiseFallSame(
            final nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType rateOfRiseFallSame) {
        this._rateOfRiseFallSame = rateOfRiseFallSame;
    }

    /**
     * Sets the value of field 'rateofRiseFallDifferent'.
     * 
     * @param rateofRiseFallDifferent the value of field 'rateofRiseFallDifferent'.
     */
    public void setRateofRiseFallDifferent(
            final nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType rateofRiseFallDifferent) {
        this._rateofRiseFallDifferent = rateofRiseFallDifferent;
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
