package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.StepValueTriggerEnumStringType;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding or
 * changing fields makes previously serialized instances unreadable.
 */
@SuppressWarnings("serial")
public class StepValueTriggerComplexType
implements java.io.Serializable
{


	/**
	 * All four fields stay null until they are set or unmarshalled. The getters return them as
	 * they are, with no defaults.
	 */
	private TimeSeriesSetComplexType _timeSeriesSet;

	private StepValueTriggerEnumStringType _stepValueOption;

	private TimeStepComplexType _stepSize;

	private RelativePeriodComplexType _relativeRunWindow;

	public RelativePeriodComplexType getRelativeRunWindow()
	{
		return this._relativeRunWindow;
	} //-- nl.ixvodex.fews.castor.RelativePeriodComplexType
	// getRelativeRunWindow()

	public TimeStepComplexType getStepSize()
	{
		return this._stepSize;
	} //-- nl.ixvodex.fews.castor.TimeStepComplexType getStepSize()

	public StepValueTriggerEnumStringType getStepValueOption()
	{
		return this._stepValueOption;
	} //-- nl.ixvodex.fews.castor.types.StepValueTriggerEnumStringType
	// getStepValueOption()

	public TimeSeriesSetComplexType getTimeSeriesSet()
	{
		return this._timeSeriesSet;
	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType
	// getTimeSeriesSet()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// isValid turns a ValidationException into false, which discards the reason. Call validate
		// to see the message.
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	} //-- boolean isValid() 
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException
			{
		// Marshalling follows the Castor descriptor for this type, so element order and the
		// required checks come from StepValueTriggerComplexTypeDescriptor.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
				   org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException
			{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'relativeRunWindow'.
	 * 
	 * @param relativeRunWindow the value of field
	 * 'relativeRunWindow'.
	 */
	public void setRelativeRunWindow(
			final RelativePeriodComplexType relativeRunWindow)
	{
		this._relativeRunWindow = relativeRunWindow;
	} //-- void
	// setRelativeRunWindow(nl.ixvodex.fews.castor.RelativePeriodComplexType)

	/**
	 * Sets the value of field 'stepSize'.
	 * 
	 * @param stepSize the value of field 'stepSize'.
	 */
	public void setStepSize(final TimeStepComplexType stepSize)
	{
		this._stepSize = stepSize;
	} //-- void setStepSize(nl.ixvodex.fews.castor.TimeStepComplexType)

	/**
	 * Sets the value of field 'stepValueOption'.
	 * 
	 * @param stepValueOption the value of field 'stepValueOption'.
	 */
	public void setStepValueOption(
			final StepValueTriggerEnumStringType stepValueOption)
	{
		this._stepValueOption = stepValueOption;
	} //-- void
	// setStepValueOption(nl.ixvodex.fews.castor.types.StepValueTriggerEnumStringType)

	/**
	 * Sets the value of field 'timeSeriesSet'.
	 * 
	 * @param timeSeriesSet the value of field 'timeSeriesSet'.
	 */
	public void setTimeSeriesSet(
			final TimeSeriesSetComplexType timeSeriesSet)
	{
		this._timeSeriesSet = timeSeriesSet;
	} //-- void
	// setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType)

	/**
	 * Method unmarshalStepValueTriggerComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.StepValueTriggerComplexType
	 */
	public static nl.ixvodex.fews.castor.StepValueTriggerComplexType unmarshalStepValueTriggerComplexType(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException
					{
		// The cast matches the target class passed to unmarshal, which is this class.
		return (nl.ixvodex.fews.castor.StepValueTriggerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.StepValueTriggerComplexType.class,
				reader);
	} //-- nl.ixvodex.fews.castor.StepValueTriggerComplexType
	// unmarshalStepValueTriggerComplexType(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
			{
		// A new Validator is made on each call. It checks this object against its descriptor,
		// which marks all four elements as required.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
