package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Class MigrateArchiveDatabaseGroup.
 * 
 */
public class MigrateArchiveDatabaseGroup implements java.io.Serializable {

	
	// Field: _areaId
	private java.lang.String _areaId;

	// Field: _sourceId
	private java.lang.String _sourceId;


	/**
	 * Returns null until setAreaId is called or a value is unmarshalled.
	 */
	public java.lang.String getAreaId() {
		return _areaId;
	}
	
	/**
	 * Returns null until setSourceId is called or a value is unmarshalled.
	 */
	public java.lang.String getSourceId() {
		return _sourceId;
	}
	
	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Validation failure is turned into false; any other exception from validate still
		// propagates.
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
	 * @param out marshaling target
	 * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

		// Castor works out the element mapping from the class; an invalid instance is reported as
		// a ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 *
	 * @param handler
	 * @throws IOException
	 * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid instance according to the schema
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

		// Writes SAX events to the given handler instead of a character stream.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * @param areaId the value to set.
	 */
	public void setAreaId(final java.lang.String areaId) {
		_areaId = areaId;
	}

	/**
	 * @param sourceId the value to set.
	 */
	public void setSourceId(final java.lang.String sourceId) {
		_sourceId = sourceId;
	}

	/**
	 * Method unmarshalMigrateArchiveDatabaseGroup
	 *
	 * @param reader
	 * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup
	 */
	public static nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup unmarshalMigrateArchiveDatabaseGroup(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast cannot fail, because the target class is passed to the unmarshaller.
		return (nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.MigrateArchiveDatabaseGroup.class, reader);
	}

	/**
	 * Method validate
	 *
	 * @throws ValidationException if this object is an invalid instance according to the schema
	 */
	public void validate()
            throws org.exolab.castor.xml.ValidationException {

		// A new Validator is created on each call, so no state is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		
		validator.validate(this);
	}
}
