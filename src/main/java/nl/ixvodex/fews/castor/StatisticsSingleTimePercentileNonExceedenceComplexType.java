/*
 * Holds the configuration of a single-time percentile statistic: an input variable, a percentile
 * value and an output variable, on top of the fields inherited from FunctionBaseComplexType. The
 * constructor fixes the inherited class name, so each instance made here starts with the same
 * implementation class. XML reading and writing go through Castor's static Marshaller and
 * Unmarshaller. The validate method hands the object to a Validator, which applies the rules set
 * up in the matching descriptor class, such as the 0 to 100 range on the value.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class StatisticsSingleTimePercentileNonExceedenceComplexType.
 */
@SuppressWarnings("serial")
public class StatisticsSingleTimePercentileNonExceedenceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

	/**
	 * percentile value between 0-100
	 */
	private float _value;

	/**
	 * keeps track of state for field: _value
	 */
	private boolean _has_value;

	private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StatisticsSingleTimePercentileNonExceedenceComplexType()
	{
		super();
		// Stores a fixed implementation class name through the inherited setter; the descriptor
		// later requires this className element to be at least one character long.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
	}

	// -----------/
	// - Methods -/
	// -----------/

	public InputVariableComplexType getInputVariable()
	{
		return _inputVariable;
	}

	public OutputVariableComplexType getOutputVariable()
	{
		return _outputVariable;
	}

	/**
	 * percentile value between 0-100
	 * 
	 * @return the value of field 'Value'.
	 */
	public float getValue()
	{
		// Returns 0.0 when no value has been set, so check hasValue to tell an unset percentile
		// from a real 0.0.
		return this._value;
	}

	/**
	 * Method hasValue
	 */
	public boolean hasValue()
	{
		// False until setValue is called; the descriptor's handler reads this flag to decide
		// whether the field is present at all.
		return this._has_value;
	}

	/**
	 * Method isValid
	 */
	@Override
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)
		{
			// Any rule failure reported by validate becomes false and its message is dropped, so
			// call validate directly to learn which rule failed.
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * @param inputVariable the value of field 'InputVariable'.
	 */
	public void setInputVariable(final InputVariableComplexType inputVariable)
	{
		this._inputVariable = inputVariable;
	}

	/**
	 * @param outputVariable the value of field 'OutputVariable'.
	 */
	public void setOutputVariable(final OutputVariableComplexType outputVariable)
	{
		this._outputVariable = outputVariable;
	}

	/**
	 * percentile value between 0-100
	 * 
	 * @param value the value of field 'Value'.
	 */
	public void setValue(final float value)
	{
		this._value = value;
		// Marks the value as present; while this flag is false the descriptor reports the field as
		// null, which validation rejects because the element is required.
		this._has_value = true;
	}

	public static StatisticsSingleTimePercentileNonExceedenceComplexType unmarshalStatisticsSingleTimePercentileNonExceedenceComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Reads the XML with Castor and casts the result, so a root element bound to another class
		// ends in a ClassCastException here.
		return (StatisticsSingleTimePercentileNonExceedenceComplexType) Unmarshaller.unmarshal(StatisticsSingleTimePercentileNonExceedenceComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
