package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyCountColumnComplexTypeDescriptor.
 * 
 */
public class ValuePropertyCountColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor	identity;

	/**
	 * Field nsPrefix.
	 */
	private java.lang.String							nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String							nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String							xmlName;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ValuePropertyCountColumnComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ValuePropertyCountColumnComplexType";

		final org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
		org.exolab.castor.mapping.FieldHandler fieldHandler;

		// id, value and name are all required, so validation fails if any one of them is missing.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		// The handlers bind to ValuePropertyCountColumnComplexType accessors by method reference,
		// so renaming those methods breaks compilation here.
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyCountColumnComplexType::getId, ValuePropertyCountColumnComplexType::setId);
		desc.setHandler(fieldHandler);
		// setRequired and minOccurs 1 both mark id as mandatory.
		desc.setRequired(true);
		addFieldDescriptor(desc);

		//// --validation code:
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setMinLength(1);
			// A present id must be 1 to 64 characters; an empty id fails validation, and so does a
			// 65-character one.
			typeValidatorX.setMaxLength(64);
			// Whitespace is preserved, so leading and trailing spaces count toward both length
			// limits.
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyCountColumnComplexType::getValue, ValuePropertyCountColumnComplexType::setValue);
		desc.setHandler(fieldHandler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		//// --validation code:
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyCountColumnComplexType::getName, ValuePropertyCountColumnComplexType::setName);
		desc.setHandler(fieldHandler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		//// --validation code:
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends for this descriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity for this descriptor
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ValuePropertyCountColumnComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix for XML
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshalling and
	 *         unmarshalling with XML
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return the type specific validator associated with this
	 *         class descriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the defined XML name for this XML descriptor
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}
}
