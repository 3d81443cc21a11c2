package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class AggregationInstantaneousToMeanComplexType.
 */
@SuppressWarnings("serial")
public class AggregationInstantaneousToMeanComplexType extends FunctionBaseComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private InputVariableComplexType _inputVariable;

	/**
	 * Required: the descriptor sets both the required flag and minOccurs 1, so null fails
	 * validation.
	 */
	private AggregationInstantaneousToMeanComplexTypeChoice _aggregationInstantaneousToMeanComplexTypeChoice;

	/**
	 * Defaults to true. The _has_ flag beside it records separately whether a value was set
	 * explicitly.
	 */
	private boolean _includeFirstValueOfAggregationPeriodInCalculation = true;
	private boolean _has_includeFirstValueOfAggregationPeriodInCalculation;

	private OutputVariableComplexType _outputVariable;

	/**
	 * Name of the function class this configuration selects. The descriptor marks it immutable and
	 * rejects an empty value.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule."
			+ "function.implementation.aggregation.AggregationInstantaneousToMeanFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AggregationInstantaneousToMeanComplexType() {
		super();
		// This runs after the field initializers, so _className ends as this string. The
		// overridden setClassName writes this class's own field.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule."
				+ "function.implementation.aggregation.AggregationInstantaneousToMeanFunction");
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteIncludeFirstValueOfAggregationPeriodInCalculation
	 */
	public void deleteIncludeFirstValueOfAggregationPeriodInCalculation() {
		// Clears only the flag. The stored boolean is left as it was, and the getter still returns
		// it.
		this._has_includeFirstValueOfAggregationPeriodInCalculation = false;
	}

	/**
	 * Returns the value of field 'aggregationInstantaneousToMeanComplexTypeChoice'.
	 * 
	 * @return the value of field 'AggregationInstantaneousToMeanComplexTypeChoice'.
	 */
	public AggregationInstantaneousToMeanComplexTypeChoice getAggregationInstantaneousToMeanComplexTypeChoice()
	{
		return this._aggregationInstantaneousToMeanComplexTypeChoice;
	}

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
	 * Returns the value of field 'includeFirstValueOfAggregationPeriodInCalculation'.
	 * 
	 * @return the value of field 'IncludeFirstValueOfAggregationPeriodInCalculation'.
	 */
	public boolean getIncludeFirstValueOfAggregationPeriodInCalculation()
	{
		// Returns the stored value whether or not it was set. An instance that was never set
		// therefore reads true.
		return this._includeFirstValueOfAggregationPeriodInCalculation;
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
	 * Method hasIncludeFirstValueOfAggregationPeriodInCalculation
	 * 
	 * @return true if the field IncludeFirstValueOfAggregationPeriodInCalculation has been set
	 */
	public boolean hasIncludeFirstValueOfAggregationPeriodInCalculation() {
		// False until the setter runs, and false again after the delete method.
		return this._has_includeFirstValueOfAggregationPeriodInCalculation;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid()
	{
		// Only ValidationException turns into false; runtime exceptions still propagate.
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
	 * Sets the value of field 'aggregationInstantaneousToMeanComplexTypeChoice'.
	 * 
	 * @param aggregationInstantaneousToMeanComplexTypeChoice the value of field
	 * 'aggregationInstantaneousToMeanComplexTypeChoice'.
	 */
	public void setAggregationInstantaneousToMeanComplexTypeChoice(
			final AggregationInstantaneousToMeanComplexTypeChoice aggregationInstantaneousToMeanComplexTypeChoice)
	{
		this._aggregationInstantaneousToMeanComplexTypeChoice = aggregationInstantaneousToMeanComplexTypeChoice;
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
	 * Sets the value of field 'includeFirstValueOfAggregationPeriodInCalculation'.
	 * 
	 * @param includeFirstValueOfAggregationPeriodInCalculation the value of field
	 * 'includeFirstValueOfAggregationPeriodInCalculation'.
	 */
	public void setIncludeFirstValueOfAggregationPeriodInCalculation(
			final boolean includeFirstValueOfAggregationPeriodInCalculation)
	{
		this._includeFirstValueOfAggregationPeriodInCalculation = includeFirstValueOfAggregationPeriodInCalculation;
		// Every call marks the field as present, including a call that passes the default value
		// true.
		this._has_includeFirstValueOfAggregationPeriodInCalculation = true;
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
	 * Method unmarshalAggregationInstantaneousToMeanComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * AggregationInstantaneousToMeanComplexType
	 */
	public static AggregationInstantaneousToMeanComplexType unmarshalAggregationInstantaneousToMeanComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Names, namespace, child order and required parts come from
		// AggregationInstantaneousToMeanComplexTypeDescriptor.
		return (AggregationInstantaneousToMeanComplexType) Unmarshaller.unmarshal(
				AggregationInstantaneousToMeanComplexType.class, reader);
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
		// A new Validator is built on every call. It fails on a null inputVariable, choice or
		// outputVariable, or on an empty className.
		validator.validate(this);
	}

}
