/*
 * Holds the settings of a historical sampling function on top of
 * FunctionWithModuleParameterBaseComplexType: an input variable, a
 * SampleHistoricalComplexTypeChoice, an output variable and a class name. getClassName and
 * setClassName are overridden to read and write this class's own _className field. That field
 * starts as a fixed function implementation name. marshal, unmarshal and validate pass this object
 * or class to Castor's static entry points.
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

public class SampleHistoricalComplexType extends FunctionWithModuleParameterBaseComplexType implements Serializable
{
	private InputVariableComplexType _inputVariable;
	private SampleHistoricalComplexTypeChoice _sampleHistoricalComplexTypeChoice;
	private OutputVariableComplexType _outputVariable;
	/**
	 * Set by this initializer before the constructor body runs; the setClassName call in the
	 * constructor then writes the same name into this field again.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.SampleHistoricalFunction";


	public SampleHistoricalComplexType()
	{
		super();
		setClassName( "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.SampleHistoricalFunction" );
	}


	@Override
	public String getClassName()
	{
		// Returns this class's field; because setClassName is overridden as well, every
		// setClassName call made on this object lands in the same field.
		return _className;
	}


	public InputVariableComplexType getInputVariable()
	{
		return _inputVariable;
	}


	public OutputVariableComplexType getOutputVariable()
	{
		return _outputVariable;
	}


	public SampleHistoricalComplexTypeChoice getSampleHistoricalComplexTypeChoice()
	{
		return _sampleHistoricalComplexTypeChoice;
	}


	@Override
	public boolean isValid()
	{
		try
		{
			// Only ValidationException becomes false; other exceptions from the validator
			// propagate to the caller.
			validate();
		}
		catch ( ValidationException vex )
		{
			return false;
		}
		return true;
	}


	@Override
	public void marshal( Writer out )
		throws MarshalException, ValidationException
	{
		Marshaller.marshal( this, out );
	}


	@Override
	public void marshal( ContentHandler handler )
		throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal( this, handler );
	}


	@Override
	public void setClassName( String className )
	{
		// Null or an empty string is stored as given, replacing the preset function name.
		_className = className;
	}


	public void setInputVariable( InputVariableComplexType inputVariable )
	{
		_inputVariable = inputVariable;
	}


	public void setOutputVariable( OutputVariableComplexType outputVariable )
	{
		_outputVariable = outputVariable;
	}


	public void setSampleHistoricalComplexTypeChoice(
		SampleHistoricalComplexTypeChoice sampleHistoricalComplexTypeChoice )
	{
		_sampleHistoricalComplexTypeChoice = sampleHistoricalComplexTypeChoice;
	}


	public static SampleHistoricalComplexType unmarshalSampleHistoricalComplexType( Reader reader )
		throws MarshalException, ValidationException
	{
		// Castor returns a plain Object built from the reader, so the result is cast to this
		// class.
		return ( SampleHistoricalComplexType ) Unmarshaller.unmarshal( SampleHistoricalComplexType.class, reader );
	}


	@Override
	public void validate()
		throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate( this );
	}
}
