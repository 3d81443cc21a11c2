package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * One table row of speed, head and discharge. A float cannot be null, so each value has its own
 * has-flag; without it an unset value and an explicit 0.0 would read the same.
 */
public class StructurePumpSpeedHeadDischargeTableRecordComplexType implements
		java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private float _speed;

	/**
	 * keeps track of state for field: _speed
	 */
	private boolean _has_speed;

	private float _head;

	/**
	 * keeps track of state for field: _head
	 */
	private boolean _has_head;

	private float _discharge;

	/**
	 * keeps track of state for field: _discharge
	 */
	private boolean _has_discharge;

	//----------------/
	//- Constructors -/
	//----------------/

	public StructurePumpSpeedHeadDischargeTableRecordComplexType() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'discharge'.
	 * 
	 * @return float
	 * @return the value of field 'discharge'.
	 */
	public float getDischarge() {
		return this._discharge;
	}

	/**
	 * Returns the value of field 'head'.
	 * 
	 * @return float
	 * @return the value of field 'head'.
	 */
	public float getHead() {
		return this._head;
	}

	/**
	 * Returns the value of field 'speed'.
	 * 
	 * @return float
	 * @return the value of field 'speed'.
	 */
	public float getSpeed() {
		return this._speed;
	}

	/**
	 * Method hasDischarge
	 * 
	 * @return boolean
	 */
	public boolean hasDischarge() {
		// False until setDischarge has been called; getDischarge then returns 0.0, the float
		// default.
		return this._has_discharge;
	}

	/**
	 * Method hasHead
	 * 
	 * @return boolean
	 */
	public boolean hasHead() {
		return this._has_head;
	}

	/**
	 * Method hasSpeed
	 * 
	 * @return boolean
	 */
	public boolean hasSpeed() {
		return this._has_speed;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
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
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'discharge'.
	 * 
	 * @param discharge the value of field 'discharge'.
	 */
	public void setDischarge(
			float discharge) {
		this._discharge = discharge;
		// The flag marks the value as present even when it is 0.0; nothing in this class clears a
		// flag once it is set.
		this._has_discharge = true;
	}

	/**
	 * Sets the value of field 'head'.
	 * 
	 * @param head the value of field 'head'.
	 */
	public void setHead(
			float head) {
		this._head = head;
		// Same rule as for discharge: the flag is set on every call, whatever the value.
		this._has_head = true;
	}

	/**
	 * Sets the value of field 'speed'.
	 * 
	 * @param speed the value of field 'speed'.
	 */
	public void setSpeed(
			float speed) {
		this._speed = speed;
		// Same rule as for discharge: the flag is set on every call, whatever the value.
		this._has_speed = true;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * StructurePumpSpeedHeadDischargeTableRecordComplexType
	 */
	public static StructurePumpSpeedHeadDischargeTableRecordComplexType unmarshalStructurePumpSpeedHeadDischargeTableRecordComplexType(
			Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (StructurePumpSpeedHeadDischargeTableRecordComplexType) Unmarshaller
				.unmarshal(StructurePumpSpeedHeadDischargeTableRecordComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// Validates the whole record through Castor; a failure surfaces as ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
