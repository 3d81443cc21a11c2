package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * start and end are int primitives, so each has a _has_ flag. A new instance reads 0 for both with
 * hasStart() and hasEnd() false. No method here ever clears a flag, so once set it stays true.
 */
public class LeadTimePeriodComplexType implements Serializable {

	/**
	 * Field _start
	 */
	private int _start;

	/**
	 * keeps track of state for field: _start
	 */
	private boolean _has_start;

	/**
	 * Field _end
	 */
	private int _end;

	/**
	 * keeps track of state for field: _end
	 */
	private boolean _has_end;

	/**
	 * Field _outputVariableId
	 */
	private java.lang.String _outputVariableId;

	/**
	 * Field _sampleOutputVariableId
	 */
	private java.lang.String _sampleOutputVariableId;

	public LeadTimePeriodComplexType() {
		super();
	}

	/**
	 * Returns the value of field 'end'.
	 * 
	 * @return int
	 */
	public int getEnd() {
		// Returns 0 when end was never set. Check hasEnd() to tell that apart from an explicit 0.
		return this._end;
	}

	/**
	 * Returns the value of field 'outputVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getOutputVariableId() {
		return this._outputVariableId;
	}

	/**
	 * Returns the value of field 'sampleOutputVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getSampleOutputVariableId() {
		return this._sampleOutputVariableId;
	}

	/**
	 * Returns the value of field 'start'.
	 * 
	 * @return int
	 */
	public int getStart() {
		// Returns 0 when start was never set. Check hasStart() to tell that apart from an explicit
		// 0.
		return this._start;
	}

	/**
	 * Method hasEnd
	 * 
	 * @return boolean
	 */
	public boolean hasEnd() {
		return this._has_end;
	}

	/**
	 * Method hasStart
	 * 
	 * @return boolean
	 */
	public boolean hasStart() {
		return this._has_start;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'end'.
	 * 
	 * @param end
	 *            the value of field 'end'.
	 */
	public void setEnd(int end) {
		this._end = end;
		// Marks end present even for 0 or a negative number. No range is checked here.
		this._has_end = true;
	}

	/**
	 * Sets the value of field 'outputVariableId'.
	 * 
	 * @param outputVariableId
	 *            the value of field 'outputVariableId'.
	 */
	public void setOutputVariableId(java.lang.String outputVariableId) {
		this._outputVariableId = outputVariableId;
	}

	/**
	 * Sets the value of field 'sampleOutputVariableId'.
	 * 
	 * @param sampleOutputVariableId
	 *            the value of field 'sampleOutputVariableId'.
	 */
	public void setSampleOutputVariableId(java.lang.String sampleOutputVariableId) {
		this._sampleOutputVariableId = sampleOutputVariableId;
	}

	/**
	 * Sets the value of field 'start'.
	 * 
	 * @param start
	 *            the value of field 'start'.
	 */
	public void setStart(int start) {
		this._start = start;
		// Same rule as setEnd: any int is accepted, and the flag is set even for 0.
		this._has_start = true;
	}

	public static nl.ixvodex.fews.castor.LeadTimePeriodComplexType unmarshalLeadTimePeriodComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the type named by the class literal, so this cast holds.
		return (nl.ixvodex.fews.castor.LeadTimePeriodComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LeadTimePeriodComplexType.class, reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
