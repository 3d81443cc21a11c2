package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * Wrapper around a single SubLocationsTableComplexTypeChoiceItem, which carries the column
 * alternatives. The item is null until set.
 */
public class SubLocationsTableComplexTypeChoice implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private SubLocationsTableComplexTypeChoiceItem subLocationsTableComplexTypeChoiceItem;

	//----------------/
	//- Constructors -/
	//----------------/

	public SubLocationsTableComplexTypeChoice() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field
	 * 'subLocationsTableComplexTypeChoiceItem'.
	 * 
	 * @return SubLocationsTableComplexTypeChoiceItem
	 * @return the value of field
	 * 'subLocationsTableComplexTypeChoiceItem'.
	 */
	public SubLocationsTableComplexTypeChoiceItem getSubLocationsTableComplexTypeChoiceItem() {
		// Returns the held item itself, not a copy, so changes made through it show up in this
		// object.
		return this.subLocationsTableComplexTypeChoiceItem;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException becomes false; other exceptions still propagate.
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
	 * Sets the value of field
	 * 'subLocationsTableComplexTypeChoiceItem'.
	 * 
	 * @param subLocationsTableComplexTypeChoiceItem the value of
	 * field 'subLocationsTableComplexTypeChoiceItem'.
	 */
	public void setSubLocationsTableComplexTypeChoiceItem(
			SubLocationsTableComplexTypeChoiceItem subLocationsTableComplexTypeChoiceItem) {
		// Replaces the whole item; the previous item is no longer referenced from here.
		this.subLocationsTableComplexTypeChoiceItem = subLocationsTableComplexTypeChoiceItem;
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
	 * SubLocationsTableComplexTypeChoice
	 */
	public static SubLocationsTableComplexTypeChoice unmarshalSubLocationsTableComplexTypeChoice(
			Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (SubLocationsTableComplexTypeChoice) Unmarshaller.unmarshal(
				SubLocationsTableComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call; a failure surfaces as ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
