package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class StateParameterComplexType.
 */
@SuppressWarnings("serial")
public class StateParameterComplexType implements java.io.Serializable {

	/**
	 * Field _id.
	 */
	private String _id;

	/**
	 * Field _name.
	 */
	private String _name;

	/**
	 * Field _range.
	 */
	private StateRangeComplexType _range;

	/**
	 * Field _inputSeries.
	 */
	private StateSeriesComplexType _inputSeries;

	/**
	 * Field _outputSeries.
	 */
	private StateSeriesComplexType _outputSeries;

	/**
	 * Field _stateParameterComplexTypeChoice.
	 */
	private StateParameterComplexTypeChoice _stateParameterComplexTypeChoice;

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public String getId() {
		// No constructor is declared, so every field, including the choice, is null until set or
		// unmarshalled.
		return _id;
	}

	/**
	 * Returns the value of field 'inputSeries'.
	 * 
	 * @return StateSeriesComplexType
	 * @return the value of field 'inputSeries'.
	 */
	public StateSeriesComplexType getInputSeries() {
		// inputSeries and outputSeries share one type, so only the accessor name tells them apart.
		return _inputSeries;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return String
	 * @return the value of field 'name'.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Returns the value of field 'outputSeries'.
	 * 
	 * @return StateSeriesComplexType
	 * @return the value of field 'outputSeries'.
	 */
	public StateSeriesComplexType getOutputSeries() {
		return _outputSeries;
	}

	/**
	 * Returns the value of field 'range'.
	 * 
	 * @return StateRangeComplexType
	 * @return the value of field 'range'.
	 */
	public StateRangeComplexType getRange() {
		return _range;
	}

	/**
	 * Returns the value of field 'stateParameterComplexTypeChoice'.
	 * 
	 * @return StateParameterComplexTypeChoice
	 * @return the value of field 'stateParameterComplexTypeChoice'.
	 */
	public StateParameterComplexTypeChoice getStateParameterComplexTypeChoice() {
		// Holds the choice object as a whole. It is null until set.
		return _stateParameterComplexTypeChoice;
	}

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Other exceptions propagate.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'inputSeries'.
	 * 
	 * @param inputSeries
	 *            the value of field 'inputSeries'.
	 */
	public void setInputSeries(StateSeriesComplexType inputSeries) {
		// No check is made here. Null clears the field, and the same instance may also be set as
		// the output series.
		this._inputSeries = inputSeries;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(String name) {
		this._name = name;
	}

	/**
	 * Sets the value of field 'outputSeries'.
	 * 
	 * @param outputSeries
	 *            the value of field 'outputSeries'.
	 */
	public void setOutputSeries(StateSeriesComplexType outputSeries) {
		// No check is made. Null clears the field.
		this._outputSeries = outputSeries;
	}

	/**
	 * Sets the value of field 'range'.
	 * 
	 * @param range
	 *            the value of field 'range'.
	 */
	public void setRange(StateRangeComplexType range) {
		// No check is made on the range object. Null clears it.
		this._range = range;
	}

	/**
	 * Sets the value of field 'stateParameterComplexTypeChoice'.
	 * 
	 * @param stateParameterComplexTypeChoice
	 *            the value of field 'stateParameterComplexTypeChoice'.
	 */
	public void setStateParameterComplexTypeChoice(
			StateParameterComplexTypeChoice stateParameterComplexTypeChoice) {
		// Replaces the whole choice object. Null clears it.
		this._stateParameterComplexTypeChoice = stateParameterComplexTypeChoice;
	}

	/**
	 * Method unmarshalStateParameterComplexType.
	 * 
	 * @param reader
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled StateParameterComplexType
	 */
	public static StateParameterComplexType unmarshalStateParameterComplexType(
			Reader reader) throws MarshalException,
			ValidationException {
		// Castor builds a new object from the reader and reports malformed XML as
		// MarshalException.
		return (StateParameterComplexType) Unmarshaller.unmarshal(
				StateParameterComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator is built on each call. The rules come from the Castor descriptor for
		// this class.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
