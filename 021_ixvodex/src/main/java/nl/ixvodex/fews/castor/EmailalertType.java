package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class EmailalertType.
 */
@SuppressWarnings({"ComparableImplementedButEqualsNotOverridden", "InstanceMethodNamingConvention"})
public class EmailalertType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

    //- Instance Members ---------------/

	private RecipientsType _recipients;
	// Every part of the alert is a plain reference that starts as null. No field has a default.
	private ConfigurationType _configuration;
	private SubjectType _subject;
	private BodyType _body;
	private AttachmentsType _attachments;

    // -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'attachments'.
	 * 
	 * @return the value of field 'Attachments'.
	 */
	public AttachmentsType getAttachments() {
		return _attachments;
	}

	/**
	 * Returns the value of field 'body'.
	 * 
	 * @return the value of field 'Body'.
	 */
	public BodyType getBody() {
		return _body;
	}

	/**
	 * Returns the value of field 'configuration'.
	 * 
	 * @return the value of field 'Configuration'.
	 */
	public ConfigurationType getConfiguration() {
		return _configuration;
	}

	/**
	 * Returns the value of field 'recipients'.
	 * 
	 * @return the value of field 'Recipients'.
	 */
	public RecipientsType getRecipients() {
		return _recipients;
	}

	/**
	 * Returns the value of field 'subject'.
	 * 
	 * @return the value of field 'Subject'.
	 */
	public SubjectType getSubject() {
		return _subject;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; any other runtime exception from validate
		// still propagates.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		// Uses the static Marshaller entry point, so a new marshaller is set up for every call.
		// Per the throws clause, an instance that fails the schema is rejected.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException if an IOException occurs during
	 * marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'attachments'.
	 * 
	 * @param attachments the value of field 'attachments'.
	 */
	public void setAttachments(AttachmentsType attachments) {
		// The setters store the reference as given, and passing null clears the part.
		_attachments = attachments;
	}

	/**
	 * Sets the value of field 'body'.
	 * 
	 * @param body the value of field 'body'.
	 */
	public void setBody(BodyType body) {
		_body = body;
	}

	/**
	 * Sets the value of field 'configuration'.
	 * 
	 * @param configuration the value of field 'configuration'.
	 */
	public void setConfiguration(ConfigurationType configuration) {
		_configuration = configuration;
	}

	/**
	 * Sets the value of field 'recipients'.
	 * 
	 * @param recipients the value of field 'recipients'.
	 */
	public void setRecipients(RecipientsType recipients) {
		_recipients = recipients;
	}

	/**
	 * Sets the value of field 'subject'.
	 * 
	 * @param subject the value of field 'subject'.
	 */
	public void setSubject(SubjectType subject) {
		_subject = subject;
	}

	/**
	 * Method unmarshalEmailalertType.
	 * 
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @return the unmarshaled EmailalertType
	 */
	public static EmailalertType unmarshalEmailalertType(java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the class argument fixes the type of the root object that is
		// returned.
		return (EmailalertType) Unmarshaller.unmarshal(EmailalertType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator is created on every call. It checks this object against its class
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
