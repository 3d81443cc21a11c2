package nl.ixvodex.fews.castor;

/**
 * Class OnTheFlyExpressionTimeSeries.
 */
public class OnTheFlyExpressionTimeSeries implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType _onTheFlyExpressionTimeSeriesDefinition;


      //----------------/
     //- Constructors -/
    //----------------/

    public OnTheFlyExpressionTimeSeries() {
        super();
    } //-- nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeries()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     * 
     * @return the value of field 'OnTheFlyExpressionTimeSeriesDefinition'.
     */
    public nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType getOnTheFlyExpressionTimeSeriesDefinition(
    ) {
        return this._onTheFlyExpressionTimeSeriesDefinition;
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
     * Sets the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     * 
     * @param onTheFlyExpressionTimeSeriesDefinition the value of field 'onTheFlyExpressionTimeSeriesDefinition'.
     */
    public void setOnTheFlyExpressionTimeSeriesDefinition(
            final nl.ixvodex.fews.castor.OnTheFlyExpressionTimeSeriesDefinitionComplexType onTheFlyExpressionTimeSeriesDefinition) {
        this._onTheFlyExpressionTimeSeriesDefinition = onTheFlyExpressionTimeSeriesDefinition;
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
