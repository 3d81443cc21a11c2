/*
 * Holds the configuration of an elevation lapse rate transformation of temperature, read from and
 * written to XML with Castor. It keeps an input temperature variable, a coefficient choice, an
 * output temperature variable and the name of the implementing class. Castor finds
 * AltitudeElevationLapseComplexTypeDescriptor for this class and uses it both to map each field to
 * its element and to supply the rules that validate checks.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Altitude Transformation of Elevation Lapse Rate
 * 
 */
public class AltitudeElevationLapseComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable
{
	/**
	 * Default implementation class name; a className element read from XML replaces it through
	 * setClassName.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude.AltitudeElevationLapseFunction";

	private InputVariableComplexType _inputTemperature;
	private nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice _altitudeElevationLapseComplexTypeChoice;
	private OutputVariableComplexType _outputTemperature;

	public AltitudeElevationLapseComplexType()
	{
		super();
		// Stores the same default again through the setter, so a new instance, including one the
		// Unmarshaller builds with this no-arg constructor, carries the default until a className
		// element is read.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude.AltitudeElevationLapseFunction");
	}

	public nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice getAltitudeElevationLapseComplexTypeChoice()
	{
		return _altitudeElevationLapseComplexTypeChoice;
	}

	public String getClassName()
	{
		return _className;
	}

	/**
	 * @return the input variable containing temperature values
	 */
	public InputVariableComplexType getInputTemperature()
	{
		return _inputTemperature;
	}

	/**
	 * @return the output variable to which the temperature values after transformation will be written
	 */
	public OutputVariableComplexType getOutputTemperature()
	{
		return _outputTemperature;
	}

	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			// Only ValidationException becomes false; any other exception thrown by validate still
			// reaches the caller.
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException
	{
		// Writes the fields in the order and namespace the descriptor defines; the signature
		// allows a ValidationException here as well.
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public void setAltitudeElevationLapseComplexTypeChoice(nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice altitudeElevationLapseComplexTypeChoice)
	{
		_altitudeElevationLapseComplexTypeChoice = altitudeElevationLapseComplexTypeChoice;
	}

	public void setClassName(String className)
	{
		_className = className;
	}

	/**
	 * Sets the input variable containing temperature values.
	 * 
	 * @param inputTemperature
	 */
	public void setInputTemperature(InputVariableComplexType inputTemperature)
	{
		_inputTemperature = inputTemperature;
	}

	/**
	 * Sets the output variable to which the temperature values after transformation will be written.
	 * 
	 * @param outputTemperature
	 */
	public void setOutputTemperature(OutputVariableComplexType outputTemperature)
	{
		_outputTemperature = outputTemperature;
	}

	public static nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType unmarshalAltitudeElevationLapseComplexType(java.io.Reader reader) throws MarshalException, ValidationException
	{
		// The cast holds because the Unmarshaller is asked for exactly this class.
		return (nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType.class, reader);
	}

	public void validate() throws ValidationException
	{
		// Checks this object against its descriptor, so a null inputTemperature, coefficient
		// choice or outputTemperature fails, since each needs at least one occurrence.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
