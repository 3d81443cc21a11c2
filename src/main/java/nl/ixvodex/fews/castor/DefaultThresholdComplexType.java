/*
 * A Castor-bound bean holding a single short name string. Its descriptor maps that string to a
 * required shortName attribute of at least one character. Marshalling, unmarshalling and
 * validation are all handed to Castor, and isValid turns a ValidationException into false.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class DefaultThresholdComplexType implements java.io.Serializable {
	private String _shortName;

	public DefaultThresholdComplexType() {
	}

	public String getShortName() {
		return _shortName;
	}

	/**
	 * Returns false only for a ValidationException, for example when shortName is null or has zero
	 * length; other exceptions propagate.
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

	public void setShortName(String shortName) {
		_shortName = shortName;
	}

	/**
	 * Castor resolves the attribute mapping through DefaultThresholdComplexTypeDescriptor.
	 */
	public static DefaultThresholdComplexType unmarshalDefaultThresholdComplexType(java.io.Reader reader) throws MarshalException, ValidationException {
		return (DefaultThresholdComplexType) Unmarshaller.unmarshal(DefaultThresholdComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		new Validator().validate(this);
	}
}
