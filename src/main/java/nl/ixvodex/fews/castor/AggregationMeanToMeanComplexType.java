package nl.ixvodex.fews.castor;

/**
 * Class AggregationMeanToMeanComplexType.
 */
public class AggregationMeanToMeanComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements 
java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    /**
     * Holds either a validation rules group or the ignoreMissings flag, as described by the choice
     * descriptor. It is null until set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice _aggregationMeanToMeanComplexTypeChoice;

    /**
     * Null until set or unmarshalled. No default is created here.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Field _className
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationMeanToMeanFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationMeanToMeanComplexType() {
        super();
        // The field initializer already holds this name. The call routes it through setClassName,
        // which this class overrides to write its own _className.
        setClassName( "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationMeanToMeanFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field
     * 'aggregationMeanToMeanComplexTypeChoice'.
     * 
     * @return AggregationMeanToMeanComplexTypeChoice
     * @return the value of field
     * 'aggregationMeanToMeanComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice getAggregationMeanToMeanComplexTypeChoice() {
        return this._aggregationMeanToMeanComplexTypeChoice;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return String
     * @return the value of field 'className'.
     */
    @Override
    public java.lang.String getClassName() {
        // Returns this class's own _className, which starts as the aggregation function name, not
        // any value held by the base class.
        return this._className;
    }

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return InputVariableComplexType
     * @return the value of field 'inputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return OutputVariableComplexType
     * @return the value of field 'outputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate to the
            // caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    @Override
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field
     * 'aggregationMeanToMeanComplexTypeChoice'.
     * 
     * @param aggregationMeanToMeanComplexTypeChoice the value of
     * field 'aggregationMeanToMeanComplexTypeChoice'.
     */
    public void setAggregationMeanToMeanComplexTypeChoice(final nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice aggregationMeanToMeanComplexTypeChoice) {
        this._aggregationMeanToMeanComplexTypeChoice = aggregationMeanToMeanComplexTypeChoice;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(final java.lang.String className) {
        // Writes only this class's field. Passing null makes getClassName return null.
        this._className = className;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalAggregationMeanToMeanComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType
     */
    public static nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType unmarshalAggregationMeanToMeanComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that reads a new instance, including its class name, from the reader.
        return (nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AggregationMeanToMeanComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // The checks come from the class descriptor Castor finds for this class.
        validator.validate(this);
    }

}
