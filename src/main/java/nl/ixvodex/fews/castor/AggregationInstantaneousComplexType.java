package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class AggregationInstantaneousComplexType.
 */
@SuppressWarnings("serial")
public class AggregationInstantaneousComplexType extends FunctionBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private InputVariableComplexType _inputVariable;

	/**
	 * Required like inputVariable. This type has no validation rules group between the two
	 * variables.
	 */
	private OutputVariableComplexType _outputVariable;

	/**
	 * Name of the function class this configuration selects. The descriptor marks it immutable and
	 * rejects an empty value.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule."
			+ "function.implementation.aggregation.AggregationInstantaneousFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AggregationInstantaneousComplexType() {
		super();
		// This runs after the field initializers, so _className ends as this string. The
		// overridden setClassName writes this class's own field.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule."
				+ "function.implementation.aggregation.AggregationInstantaneousFunction");
	}

	// -----------/
	// - Methods -/
	// -----------/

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
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid()
	{
		// Only ValidationException turns into false. Runtime exceptions raised while validating
		// still propagate.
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
		// Accepts null, but validate then fails because inputVariable needs at least one
		// occurrence.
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
	 * Method unmarshalAggregationInstantaneousComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * AggregationInstantaneousComplexType
	 */
	public static AggregationInstantaneousComplexType unmarshalAggregationInstantaneousComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Names, namespace and required children come from
		// AggregationInstantaneousComplexTypeDescriptor.
		return (AggregationInstantaneousComplexType) Unmarshaller.unmarshal(
				AggregationInstantaneousComplexType.class, reader);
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
		// A new Validator is built on every call. It fails on a null inputVariable or
		// outputVariable, or on an empty className.
		validator.validate(this);
	}

}
