package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyComplexTypeDescriptor.
 * 
 */
public class ValuePropertyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

	public ValuePropertyComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		// Together with nsURI, this is the type name used when looking up this descriptor.
		xmlName = "ValuePropertyComplexType";

		final org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize attribute descriptors

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
		org.exolab.castor.mapping.FieldHandler fieldHandler;

		// id has no setRequired and no minOccurs, so it may be absent. Contrast
		// ValuePropertyCountColumnComplexTypeDescriptor, where id is required.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyComplexType::getId,
				ValuePropertyComplexType::setId);
		desc.setHandler(fieldHandler);
		addFieldDescriptor(desc);

		//// --validation code:
		fieldValidator = new org.exolab.castor.xml.FieldValidator();

		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setMinLength(1);
			// A present id must be 1 to 64 characters long; for example, a 65-character id fails
			// validation.
			typeValidatorX.setMaxLength(64);
			// Because whitespace is preserved, surrounding spaces count toward the 64-character
			// limit.
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyComplexType::getValue, ValuePropertyComplexType::setValue);
		desc.setHandler(fieldHandler);
		addFieldDescriptor(desc);

		//// --validation code:
		fieldValidator = new org.exolab.castor.xml.FieldValidator();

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
		return nl.ixvodex.fews.castor.ValuePropertyComplexType.class;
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
