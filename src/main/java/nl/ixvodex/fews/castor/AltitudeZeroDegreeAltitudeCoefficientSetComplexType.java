/*
 * Holds an optional minimum and maximum altitude for a zero degree altitude coefficient set, on
 * top of the base coefficient set fields. Each value is a primitive float paired with a has-flag.
 * A setter stores the value and raises the flag, a delete method only lowers it, and the
 * descriptor reads the flag to decide whether the element is written.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * coefficient set for transformation of zero degree altitude.
 * 
 */
public class AltitudeZeroDegreeAltitudeCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable
{
	private float _minAltitude;
	/**
	 * Tells a real value apart from the float default: before any setter call, getMinAltitude
	 * returns 0.0 and this flag is false.
	 */
	private boolean _has_minAltitude;
	private float _maxAltitude;
	private boolean _has_maxAltitude;

	public AltitudeZeroDegreeAltitudeCoefficientSetComplexType()
	{
		super();
	}

	public void deleteMaxAltitude()
	{
		// Only clears the flag; getMaxAltitude keeps returning the last value set, so check
		// hasMaxAltitude before reading it.
		_has_maxAltitude = false;
	}

	public void deleteMinAltitude()
	{
		_has_minAltitude = false;
	}

	public float getMaxAltitude()
	{
		return _maxAltitude;
	}

	public float getMinAltitude()
	{
		return _minAltitude;
	}

	public boolean hasMaxAltitude()
	{
		return _has_maxAltitude;
	}

	public boolean hasMinAltitude()
	{
		return _has_minAltitude;
	}

	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Maximum altitude at which transformation will occur.
	 * 
	 * @param maxAltitude
	 */
	public void setMaxAltitude(float maxAltitude)
	{
		_maxAltitude = maxAltitude;
		_has_maxAltitude = true;
	}

	/**
	 * Minimum altitude at which transformation will occur.
	 * 
	 * @param minAltitude
	 */
	public void setMinAltitude(float minAltitude)
	{
		_minAltitude = minAltitude;
		_has_minAltitude = true;
	}

	public static nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType unmarshalAltitudeZeroDegreeAltitudeCoefficientSetComplexType(java.io.Reader reader) throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType.class, reader);
	}

	public void validate() throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
