/*
 * Holds one optional string naming the folder that edited data is imported from, and maps it to
 * and from XML through Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

/**
 * 
 *         Import of edited data from an import folder.
 * 
 */
public class ImportEditedDataComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private java.lang.String _importFolder;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportEditedDataComplexType() {
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'importFolder'.
	 * 
	 * @return the value of field 'ImportFolder'.
	 */
	public java.lang.String getImportFolder() {
		// Null until setImportFolder is called, or when unmarshalled XML has no value for it.
		return this._importFolder;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Turns a validation failure into false; other runtime exceptions still propagate.
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// Writes this object as XML; validation problems come back as ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'importFolder'.
	 * 
	 * @param importFolder
	 *            the value of field 'importFolder'.
	 */
	public void setImportFolder(final java.lang.String importFolder) {
		// Stored as given, with no check, so null or an empty string are both accepted here.
		this._importFolder = importFolder;
	}

	public static ImportEditedDataComplexType unmarshalImportEditedDataComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new instance read from the XML in reader and leaves any existing object
		// unchanged.
		return (ImportEditedDataComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ImportEditedDataComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created for each call.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
