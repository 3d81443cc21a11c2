package nl.ixvodex.fews.castor;

/**
 * Class BatchTaskComplexTypeChoice.
 * 
 */
public class BatchTaskComplexTypeChoice implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Time interval between successive BatchTask starts.
	 */
	private nl.ixvodex.fews.castor.TimeSpanComplexType _interval;

	/**
	 * Time step interval between successive BatchTask starts.
	 */
	private nl.ixvodex.fews.castor.TimeStepComplexType _intervalTimeStep;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public BatchTaskComplexTypeChoice() {
		// Both alternatives start as null; which one is set is decided only by the setters or
		// unmarshalling.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'interval'.
	 * 
	 * @return the value of field 'Interval'.
	 */
	public nl.ixvodex.fews.castor.TimeSpanComplexType getInterval() {
		return this._interval;
	}

	/**
	 * Returns the value of field 'intervalTimeStep'.
	 * 
	 * @return the value of field 'IntervalTimeStep'.
	 */
	public nl.ixvodex.fews.castor.TimeStepComplexType getIntervalTimeStep() {
		return this._intervalTimeStep;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// This returns false on a ValidationException, including a breach of the choice rules
			// set in the descriptor; other exceptions propagate.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'interval'.
	 * 
	 * @param interval
	 *            the value of field 'interval'.
	 */
	public void setInterval(
			final nl.ixvodex.fews.castor.TimeSpanComplexType interval) {
		// Nothing here clears intervalTimeStep, so both alternatives can be set at once.
		this._interval = interval;
	}

	/**
	 * Sets the value of field 'intervalTimeStep'.
	 * 
	 * @param intervalTimeStep
	 *            the value of field 'intervalTimeStep'.
	 */
	public void setIntervalTimeStep(
			final nl.ixvodex.fews.castor.TimeStepComplexType intervalTimeStep) {
		// Nothing here clears interval, so both alternatives can be set at once.
		this._intervalTimeStep = intervalTimeStep;
	}

	/**
	 * Method unmarshalBatchTaskComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice unmarshalBatchTaskComplexTypeChoice(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.BatchTaskComplexTypeChoice.class,
						reader);
	}

	/**
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator is created per call and checks this object against the rules
		// registered for its class.
		validator.validate(this);
	}

}
