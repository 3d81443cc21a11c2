package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class AggregationAccumulativeComplexType.
 */
@SuppressWarnings("serial")
public class AggregationAccumulativeComplexType extends FunctionBaseComplexType implements java.io.Serializable{

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  private InputVariableComplexType _inputVariable;

  /**
   * Optional: the descriptor gives this field no required flag and no minimum occurrence, so null
   * passes validation.
   */
  private ValidationRulesGroup _validationRulesGroup;

  private OutputVariableComplexType _outputVariable;

  /**
   * Name of the function class this configuration selects. The descriptor marks it immutable and
   * rejects an empty value.
   */
  private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule." +
      "function.implementation.aggregation.AggregationAccumulativeFunction";


  //----------------/
  //- Constructors -/
  //----------------/

  public AggregationAccumulativeComplexType() {
    super();
    // This runs after the field initializers, so _className holds this string once construction
    // ends. Because setClassName is overridden, the call writes this class's own field.
    setClassName("nl.ixvodex.fews.system.plugin.transformationmodule." +
        "function.implementation.aggregation.AggregationAccumulativeFunction");
  }

  //-----------/
  //- Methods -/
  //-----------/

  /**
   * Returns the value of field 'className'.
   * 
   * @return the value of field 'ClassName'.
   */
  @Override
  public String getClassName()
  {
    return this._className;
  }

  /**
   * Returns the value of field 'inputVariable'.
   * 
   * @return the value of field 'InputVariable'.
   */
  public InputVariableComplexType getInputVariable()
  {
    return this._inputVariable;
  }

  /**
   * Returns the value of field 'outputVariable'.
   * 
   * @return the value of field 'OutputVariable'.
   */
  public OutputVariableComplexType getOutputVariable()
  {
    return this._outputVariable;
  }

  /**
   * Returns the value of field 'validationRulesGroup'.
   * 
   * @return the value of field 'ValidationRulesGroup'.
   */
  public ValidationRulesGroup getValidationRulesGroup()
  {
    return this._validationRulesGroup;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  @Override
  public boolean isValid()
  {
    // Only ValidationException turns into false. Runtime exceptions thrown during validation still
    // propagate to the caller.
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
   * @throws org.exolab.castor.xml.MarshalException
   * @throws org.exolab.castor.xml.ValidationException
   */
  @Override
  public void marshal(final java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  /**
   * 
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object
   * is an invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   */
  @Override
  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'className'.
   * 
   * @param className the value of field 'className'.
   */
  @Override
  public void setClassName(final String className)
  {
    this._className = className;
  }

  /**
   * Sets the value of field 'inputVariable'.
   * 
   * @param inputVariable the value of field 'inputVariable'.
   */
  public void setInputVariable(final InputVariableComplexType inputVariable)
  {
    // Accepts null, but validate then fails because inputVariable is required with a minimum of
    // one occurrence.
    this._inputVariable = inputVariable;
  }

  /**
   * Sets the value of field 'outputVariable'.
   * 
   * @param outputVariable the value of field 'outputVariable'.
   */
  public void setOutputVariable(final OutputVariableComplexType outputVariable)
  {
    this._outputVariable = outputVariable;
  }

  /**
   * Sets the value of field 'validationRulesGroup'.
   * 
   * @param validationRulesGroup the value of field
   * 'validationRulesGroup'.
   */
  public void setValidationRulesGroup(final ValidationRulesGroup validationRulesGroup)
  {
    this._validationRulesGroup = validationRulesGroup;
  }

  /**
   * Method unmarshalAggregationAccumulativeComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled AggregationAccumulativeComplexType
   */
  public static AggregationAccumulativeComplexType unmarshalAggregationAccumulativeComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Element names, namespace, child order and required children all come from
    // AggregationAccumulativeComplexTypeDescriptor.
    return (AggregationAccumulativeComplexType) Unmarshaller.unmarshal(AggregationAccumulativeComplexType.class, reader);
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
    final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // A new Validator is built on every call. It fails when inputVariable or outputVariable is
    // null, or when className is empty.
    validator.validate(this);
  }

}
