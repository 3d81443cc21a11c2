/*
 * Holds the settings of one sampling function on top of what FunctionBaseComplexType supplies: two
 * input variables, an interpolation type and an output variable. The constructor presets the
 * inherited class name to a fixed function implementation name, which a caller can still overwrite
 * through setClassName. Castor reads and writes the four fields through their accessor pairs, as
 * wired in SampleEquidistantComplexTypeDescriptor, which also marks all four as required. marshal,
 * unmarshal and validate pass this object or class to Castor's static entry points.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.SampleEquidistantInterpolationTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SampleEquidistantComplexType extends FunctionBaseComplexType implements Serializable
{
	private InputVariableComplexType _equidistantInputVariable;
	private InputVariableComplexType _timeReferenceInputVariable;

	private SampleEquidistantInterpolationTypeEnumStringType _interpolationType;

	private OutputVariableComplexType _outputVariable;


	public SampleEquidistantComplexType()
	{
		super();
		// Runs after super(), so this name replaces whatever class name the parent constructor
		// left in place.
		setClassName( "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.EquidistantToNonEquidistantFunction" );
	}


	public InputVariableComplexType getEquidistantInputVariable()
	{
		return _equidistantInputVariable;
	}


	public SampleEquidistantInterpolationTypeEnumStringType getInterpolationType()
	{
		return _interpolationType;
	}


	public OutputVariableComplexType getOutputVariable()
	{
		return _outputVariable;
	}


	public InputVariableComplexType getTimeReferenceInputVariable()
	{
		return _timeReferenceInputVariable;
	}


	@Override
	public boolean isValid()
	{
		try
		{
			// Only ValidationException is turned into false; any other exception from the
			// validator still propagates to the caller.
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


	public void setEquidistantInputVariable( InputVariableComplexType equidistantInputVariable )
	{
		_equidistantInputVariable = equidistantInputVariable;
	}


	public void setInterpolationType( SampleEquidistantInterpolationTypeEnumStringType interpolationType )
	{
		_interpolationType = interpolationType;
	}


	public void setOutputVariable( OutputVariableComplexType outputVariable )
	{
		_outputVariable = outputVariable;
	}


	public void setTimeReferenceInputVariable( InputVariableComplexType timeReferenceInputVariable )
	{
		_timeReferenceInputVariable = timeReferenceInputVariable;
	}


	public static SampleEquidistantComplexType unmarshalSampleEquidistantComplexType( Reader reader )
		throws MarshalException, ValidationException
	{
		// Castor returns a plain Object built from the reader, so the result is cast to this
		// class.
		return ( SampleEquidistantComplexType ) Unmarshaller.unmarshal( SampleEquidistantComplexType.class, reader );
	}


	@Override
	public void validate()
		throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate( this );
	}
}
