package nl.ixvodex.fews.castor;

/**
 * Class containing all parameters need for tide references.
 */
public class TidalCorrectionByAstronomicalNumberComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
implements java.io.Serializable
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ClassName
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TidalCorrectionByMatchingAstronomicalFunction";

    /**
     * The model output on which the tidal corrections will be
     *  applied.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _modelOutput;

    /**
     * Second input next to modelOutput; null until set.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _modelCorrections;

    /**
     * Name of the location property (see location attributes) in
     *  which the correction parameters (Astronomical number) can
     *  be found.
     */
    private java.lang.String _correctionTimeLocationAttribute;

    /**
     * The resulting corrected model outputs.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _correctedModelOutput;

      //----------------/
     //- Constructors -/
    //----------------/

    public TidalCorrectionByAstronomicalNumberComplexType() {
        super();
        // The default class name is set again through the overriding setter. _className in this
        // class therefore holds it after construction, even though the field initializer already
        // assigned the same string.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.TidalCorrectionByMatchingAstronomicalFunction"); 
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
     * Returns the value of field 'correctedModelOutput'. The
     * field 'correctedModelOutput' has the following description:
     * The resulting corrected model outputs.
     * 
     * @return the value of field 'correctedModelOutput'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getCorrectedModelOutput()
    {
        // null until set; the same instance that was set is returned.
        return this._correctedModelOutput;
    }

    /**
     * Returns the value of field 'correctionTimeLocationAttribute'.
     * The field 'correctionTimeLocationAttribute' has the
     * following description: Name of the location property (see
     * location attributes) in which the correction parameters
     * (Astronomical number) can be found.
     * 
     * @return the value of field 'correctionTimeLocationAttribute'
     */
    public java.lang.String getCorrectionTimeLocationAttribute()
    {
        // Holds only the name of a location attribute, not the correction values themselves.
        return this._correctionTimeLocationAttribute;
    }

    /**
     * Returns the value of field 'modelCorrections'.
     * 
     * @return the value of field 'modelCorrections'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getModelCorrections()
    {
        return this._modelCorrections;
    }

    /**
     * Returns the value of field 'modelOutput'. The field
     * 'modelOutput' has the following description: The model
     * output on which the tidal corrections will be applied.
     * 
     * @return the value of field 'modelOutput'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getModelOutput()
    {
        return this._modelOutput;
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
        // Overrides the inherited setter and stores the value only here. null or an empty string
        // is accepted as given.
        this._className = className;
    }

    /**
     * Sets the value of field 'correctedModelOutput'. The field
     * 'correctedModelOutput' has the following description: The
     * resulting corrected model outputs.
     * 
     * @param correctedModelOutput the value of field
     * 'correctedModelOutput'.
     */
    public void setCorrectedModelOutput(nl.ixvodex.fews.castor.OutputVariableComplexType correctedModelOutput)
    {
        this._correctedModelOutput = correctedModelOutput;
    }

    /**
     * Sets the value of field 'correctionTimeLocationAttribute'.
     * The field 'correctionTimeLocationAttribute' has the
     * following description: Name of the location property (see
     * location attributes) in which the correction parameters
     * (Astronomical number) can be found.
     * 
     * @param correctionTimeLocationAttribute the value of field
     * 'correctionTimeLocationAttribute'.
     */
    public void setCorrectionTimeLocationAttribute(java.lang.String correctionTimeLocationAttribute)
    {
        // Stored as given, without checking that any location carries an attribute of this name.
        this._correctionTimeLocationAttribute = correctionTimeLocationAttribute;
    }

    /**
     * Sets the value of field 'modelCorrections'.
     * 
     * @param modelCorrections the value of field 'modelCorrections'
     */
    public void setModelCorrections(nl.ixvodex.fews.castor.InputVariableComplexType modelCorrections)
    {
        this._modelCorrections = modelCorrections;
    }

    /**
     * Sets the value of field 'modelOutput'. The field
     * 'modelOutput' has the following description: The model
     * output on which the tidal corrections will be applied.
     * 
     * @param modelOutput the value of field 'modelOutput'.
     */
    public void setModelOutput(nl.ixvodex.fews.castor.InputVariableComplexType modelOutput)
    {
        this._modelOutput = modelOutput;
    }

    /**
     * Method unmarshalTidalCorrectionByAstronomicalNumberComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType
     */
    public static nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType unmarshalTidalCorrectionByAstronomicalNumberComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor is given this class explicitly, so the result is always of this type.
        return (nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType.class, reader);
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
