/*
 * Holds the configuration of a single-time quartile statistic: an input variable, an integer
 * quartile index and an output variable, added to the fields inherited from
 * FunctionBaseComplexType. The constructor sets the same inherited class name that the percentile
 * type uses. XML conversion is delegated to Castor's Marshaller and Unmarshaller. The validate
 * method runs a Validator, which checks the object against the matching descriptor, including the
 * 0 to 4 range on the index.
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
 * Class StatisticsSingleTimeQuartileComplexType.
 */
@SuppressWarnings("serial")
public class StatisticsSingleTimeQuartileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

	/**
	 * Quartile index 0-4
	 */
	private int _value;

	/**
	 * keeps track of state for field: _value
	 */
	private boolean _has_value;

	private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StatisticsSingleTimeQuartileComplexType()
	{
		super();
		// Fixes the inherited class name at construction; the descriptor requires the className
		// element to be non-empty, which this string satisfies.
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
	 * Quartile index 0-4
	 * 
	 * @return the value of field 'Value'.
	 */
	public int getValue()
	{
		// Returns 0 when nothing has been set, which looks the same as quartile index 0, so check
		// hasValue first.
		return this._value;
	}

	/**
	 * Method hasValue
	 */
	public boolean hasValue()
	{
		// Stays false until setValue runs; the descriptor's handler uses it to report an unset
		// index as null.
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
			// Folds any validation failure into false without its message; call validate to see
			// the reason.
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
	 * Quartile index 0-4
	 * 
	 * @param value the value of field 'Value'.
	 */
	public void setValue(final int value)
	{
		this._value = value;
		// Sets the presence flag; without it the descriptor reports the required value element as
		// missing.
		this._has_value = true;
	}

	public static StatisticsSingleTimeQuartileComplexType unmarshalStatisticsSingleTimeQuartileComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Parses the XML with Castor and casts the result to this class, so XML bound to another
		// class throws ClassCastException here.
		return (StatisticsSingleTimeQuartileComplexType) Unmarshaller.unmarshal(StatisticsSingleTimeQuartileComplexType.class, reader);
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
