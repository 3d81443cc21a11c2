/*
 * Castor-bound wrapper around one LocationSetComplexTypeSequenceItem, the element type of a
 * LocationSetComplexType's sequence list. It only stores the item. Like LocationSetComplexType, it
 * hands validation to a new Castor Validator on each call and hands marshalling and unmarshalling
 * to Castor's static Marshaller and Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class LocationSetComplexTypeSequence implements Serializable {
	/**
	 * Null until the setter is called. The getter returns the stored reference, not a copy.
	 */
	private LocationSetComplexTypeSequenceItem locationSetComplexTypeSequenceItem;

	public LocationSetComplexTypeSequenceItem getLocationSetComplexTypeSequenceItem() {
		return locationSetComplexTypeSequenceItem;
	}

	/**
	 * Returns false only when validate throws ValidationException. Any other exception still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setLocationSetComplexTypeSequenceItem(LocationSetComplexTypeSequenceItem locationSetComplexTypeSequenceItem) {
		this.locationSetComplexTypeSequenceItem = locationSetComplexTypeSequenceItem;
	}

	/**
	 * Reads a whole document from the reader and casts Castor's result to this class.
	 */
	public static LocationSetComplexTypeSequence unmarshalLocationSetComplexTypeSequence(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (LocationSetComplexTypeSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetComplexTypeSequence.class, reader);
	}

	/**
	 * Builds a new Validator on each call and checks this object against the rules Castor holds
	 * for its class.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
