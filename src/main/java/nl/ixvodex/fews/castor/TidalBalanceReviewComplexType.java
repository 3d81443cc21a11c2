package nl.ixvodex.fews.castor;

/**
 * Class containing all parameters required for the Tidal
 *  Balance Review Function
 */
public class TidalBalanceReviewComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ClassName
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TideBalanceReviewFunction";

    /**
     * The variable, which was observed, in the past up to date
     *  range.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _observedTidalStage;

    /**
     * The forecasts for the period in nintsec after time zero,
     *  which will be used to extend the tidal system to the
     *  maximum hindcast.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _forecastTidalStage;

    /**
     * Output of the review; the descriptor marks it as required with minOccurs 1.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _tideBalance;

      //----------------/
     //- Constructors -/
    //----------------/

    public TidalBalanceReviewComplexType() {
        super();
        // The default class name is set again through the overriding setter. _className in this
        // class therefore holds it after construction, even though the field initializer already
        // assigned the same string.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TideBalanceReviewFunction"); 
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'. The field
     * 'className' has the following description: ClassName
     * 
     * @return the value of field 'className'.
     */
    @Override
    public java.lang.String getClassName()
    {
        // Reads only this class's field; the inherited getter is never called.
        return this._className;
    }

    /**
     * Returns the value of field 'forecastTidalStage'. The field
     * 'forecastTidalStage' has the following description: The
     * forecasts for the period in nintsec after time zero, which
     * will be used to extend the tidal system to the maximum
     * hindcast.
     * 
     * @return the value of field 'forecastTidalStage'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getForecastTidalStage()
    {
        return this._forecastTidalStage;
    }

    /**
     * Returns the value of field 'observedTidalStage'. The field
     * 'observedTidalStage' has the following description: The
     * variable, which was observed, in the past up to date range.
     * 
     * @return the value of field 'observedTidalStage'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getObservedTidalStage()
    {
        return this._observedTidalStage;
    }

    /**
     * Returns the value of field 'tideBalance'.
     * 
     * @return the value of field 'tideBalance'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getTideBalance()
    {
        return this._tideBalance;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid()
    {
        try {
            // Any schema violation becomes false, and the exception and its message are dropped.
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
    @Override
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor marshals this whole object; an instance that breaks the schema ends in
        // ValidationException.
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
    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'. The field 'className'
     * has the following description: ClassName
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(java.lang.String className)
    {
        // Overrides the inherited setter and stores the value only here. The setter accepts null
        // or an empty string, although the descriptor's validator asks for at least one character.
        this._className = className;
    }

    /**
     * Sets the value of field 'forecastTidalStage'. The field
     * 'forecastTidalStage' has the following description: The
     * forecasts for the period in nintsec after time zero, which
     * will be used to extend the tidal system to the maximum
     * hindcast.
     * 
     * @param forecastTidalStage the value of field
     * 'forecastTidalStage'.
     */
    public void setForecastTidalStage(nl.ixvodex.fews.castor.InputVariableComplexType forecastTidalStage)
    {
        this._forecastTidalStage = forecastTidalStage;
    }

    /**
     * Sets the value of field 'observedTidalStage'. The field
     * 'observedTidalStage' has the following description: The
     * variable, which was observed, in the past up to date range.
     * 
     * @param observedTidalStage the value of field
     * 'observedTidalStage'.
     */
    public void setObservedTidalStage(nl.ixvodex.fews.castor.InputVariableComplexType observedTidalStage)
    {
        this._observedTidalStage = observedTidalStage;
    }

    /**
     * Sets the value of field 'tideBalance'.
     * 
     * @param tideBalance the value of field 'tideBalance'.
     */
    public void setTideBalance(nl.ixvodex.fews.castor.OutputVariableComplexType tideBalance)
    {
        // The same instance is kept, so later changes to it show through this object.
        this._tideBalance = tideBalance;
    }

    /**
     * Method unmarshalTidalBalanceReviewComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TidalBalanceReviewComplexType
     */
    public static nl.ixvodex.fews.castor.TidalBalanceReviewComplexType unmarshalTidalBalanceReviewComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The descriptor maps className through setClassName. A className element in the document
        // therefore replaces the default set by the constructor.
        return (nl.ixvodex.fews.castor.TidalBalanceReviewComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator per call, so no state is kept between validations.
        validator.validate(this);
    }

}
