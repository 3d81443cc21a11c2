/*
 * A Castor-bound bean that holds one DisplayOptionsSequence and hands XML writing, reading and
 * validation to Castor's Marshaller, Unmarshaller and Validator. The mapping comes from
 * DefaultDisplayOptionsComplexTypeDescriptor, which marks the sequence as required, so an instance
 * whose sequence is still null fails validate and isValid.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class DefaultDisplayOptionsComplexType implements java.io.Serializable {
	private DisplayOptionsSequence _displayOptionsSequence;

	public DefaultDisplayOptionsComplexType() {
	}

	public DisplayOptionsSequence getDisplayOptionsSequence() {
		return _displayOptionsSequence;
	}

	/**
	 * Returns false only when validate throws ValidationException; any other exception raised
	 * during validation propagates to the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setDisplayOptionsSequence(DisplayOptionsSequence displayOptionsSequence) {
		_displayOptionsSequence = displayOptionsSequence;
	}

	/**
	 * The cast holds because Castor is asked for this exact class; malformed or invalid XML
	 * surfaces as MarshalException or ValidationException.
	 */
	public static DefaultDisplayOptionsComplexType unmarshalDefaultDisplayOptionsComplexType(java.io.Reader reader) throws MarshalException, ValidationException {
		return (DefaultDisplayOptionsComplexType) Unmarshaller.unmarshal(DefaultDisplayOptionsComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		new Validator().validate(this);
	}
}
