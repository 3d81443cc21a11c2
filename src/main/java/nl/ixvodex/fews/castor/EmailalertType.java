package nl.ixvodex.fews.castor;

/**
 * Class EmailalertType.
 */
public class EmailalertType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _recipients
	 */
	private nl.ixvodex.fews.castor.RecipientsType _recipients;

	/**
	 * Field _configuration
	 */
	private nl.ixvodex.fews.castor.ConfigurationType _configuration;

	/**
	 * Field _subject
	 */
	private nl.ixvodex.fews.castor.SubjectType _subject;

	/**
	 * Field _body
	 */
	private nl.ixvodex.fews.castor.BodyType _body;

	/**
	 * Field _attachments
	 */
	private nl.ixvodex.fews.castor.AttachmentsType _attachments;

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'attachments'.
	 * 
	 * @return AttachmentsType
	 * @return the value of field 'attachments'.
	 */
	public nl.ixvodex.fews.castor.AttachmentsType getAttachments() {
		// All five fields start as null, and each getter returns null until its setter is called.
		// The getters return the stored reference itself, so changes made through it affect this
		// object.
		return this._attachments;
	}

	/**
	 * Returns the value of field 'body'.
	 * 
	 * @return BodyType
	 * @return the value of field 'body'.
	 */
	public nl.ixvodex.fews.castor.BodyType getBody() {
		return this._body;
	}

	/**
	 * Returns the value of field 'configuration'.
	 * 
	 * @return ConfigurationType
	 * @return the value of field 'configuration'.
	 */
	public nl.ixvodex.fews.castor.ConfigurationType getConfiguration() {
		return this._configuration;
	}

	/**
	 * Returns the value of field 'recipients'.
	 * 
	 * @return RecipientsType
	 * @return the value of field 'recipients'.
	 */
	public nl.ixvodex.fews.castor.RecipientsType getRecipients() {
		return this._recipients;
	}

	/**
	 * Returns the value of field 'subject'.
	 * 
	 * @return SubjectType
	 * @return the value of field 'subject'.
	 */
	public nl.ixvodex.fews.castor.SubjectType getSubject() {
		return this._subject;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Any other exception from validate propagates.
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
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Writes this object as XML to out. A schema violation is reported through the declared
		// ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Same as the Writer form, but the output goes as SAX events to handler.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'attachments'.
	 * 
	 * @param attachments
	 *            the value of field 'attachments'.
	 */
	public void setAttachments(
			final nl.ixvodex.fews.castor.AttachmentsType attachments) {
		// The setters store the reference as given, with no checks. Passing null clears the field.
		this._attachments = attachments;
	}

	/**
	 * Sets the value of field 'body'.
	 * 
	 * @param body
	 *            the value of field 'body'.
	 */
	public void setBody(final nl.ixvodex.fews.castor.BodyType body) {
		this._body = body;
	}

	/**
	 * Sets the value of field 'configuration'.
	 * 
	 * @param configuration
	 *            the value of field 'configuration'.
	 */
	public void setConfiguration(
			final nl.ixvodex.fews.castor.ConfigurationType configuration) {
		this._configuration = configuration;
	}

	/**
	 * Sets the value of field 'recipients'.
	 * 
	 * @param recipients
	 *            the value of field 'recipients'.
	 */
	public void setRecipients(
			final nl.ixvodex.fews.castor.RecipientsType recipients) {
		this._recipients = recipients;
	}

	/**
	 * Sets the value of field 'subject'.
	 * 
	 * @param subject
	 *            the value of field 'subject'.
	 */
	public void setSubject(final nl.ixvodex.fews.castor.SubjectType subject) {
		this._subject = subject;
	}

	/**
	 * Method unmarshalEmailalertType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.EmailalertType
	 */
	public static nl.ixvodex.fews.castor.EmailalertType unmarshalEmailalertType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast is needed because Unmarshaller.unmarshal returns Object. The class argument
		// decides what is built from the reader.
		return (nl.ixvodex.fews.castor.EmailalertType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.EmailalertType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call, so no validator state is kept between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
