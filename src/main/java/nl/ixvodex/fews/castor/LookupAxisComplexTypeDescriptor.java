/*
 * Describes to Castor how LookupAxisComplexType maps to the XML element LookupAxisComplexType in
 * the fews namespace. The constructor registers three element field descriptors in sequence order,
 * each bound to the bean's accessors and given a string validator; Castor's Marshaller,
 * Unmarshaller and Validator use this descriptor when processing an instance. Identity, namespace
 * prefix, access mode and base class are all null, and the descriptor acts as its own type
 * validator.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("unchecked")
public class LookupAxisComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned here, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	/**
	 * Never assigned, so getIdentity returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public LookupAxisComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "LookupAxisComplexType";

		org.exolab.castor.xml.XMLFieldDescriptor desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// Sequence compositor: the elements are expected in the order their descriptors are added
		// below, inputColumnParameterId, outputColumnParameterId, then qualifierId.
		setCompositorAsSequence();
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descImpl = null;
		org.exolab.castor.xml.FieldValidator val2 = null;
		org.exolab.castor.xml.validators.StringValidator sval0 = null;

		descImpl = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
				"_inputColumnParameterId", "inputColumnParameterId",
				org.exolab.castor.xml.NodeType.Element);
		descImpl.setImmutable(true);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LookupAxisComplexType::getInputColumnParameterId,
				LookupAxisComplexType::setInputColumnParameterId);
		descImpl.setHandler(handler);
		descImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descImpl.setRequired(true);
		descImpl.setMultivalued(false);
		// The descriptor is registered before its validator is attached; this works because the
		// same object is completed in place by the lines that follow.
		addFieldDescriptor(descImpl);
		val2 = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 1 together with setRequired makes a missing id a validation error; each value
		// must be 1 to 64 characters, with whitespace kept as written.
		val2.setMinOccurs(1);
		sval0 = new org.exolab.castor.xml.validators.StringValidator();
		sval0.setMinLength(1);
		sval0.setMaxLength(64);
		sval0.setWhiteSpace("preserve");
		val2.setValidator(sval0);
		descImpl.setValidator(val2);

		descImpl = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
				"_outputColumnParameterId", "outputColumnParameterId",
				org.exolab.castor.xml.NodeType.Element);
		descImpl.setImmutable(true);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(LookupAxisComplexType::getOutputColumnParameterId,
				LookupAxisComplexType::setOutputColumnParameterId);
		descImpl.setHandler(handler);
		descImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descImpl.setRequired(true);
		descImpl.setMultivalued(false);
		addFieldDescriptor(descImpl);
		val2 = new org.exolab.castor.xml.FieldValidator();
		val2.setMinOccurs(1);
		sval0 = new org.exolab.castor.xml.validators.StringValidator();
		sval0.setMinLength(1);
		sval0.setMaxLength(64);
		sval0.setWhiteSpace("preserve");
		val2.setValidator(sval0);
		descImpl.setValidator(val2);

		descImpl = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
				"_qualifierIdList", "qualifierId",
				org.exolab.castor.xml.NodeType.Element);
		descImpl.setImmutable(true);
		// The list handler reads all values through the array getter and passes each unmarshalled
		// qualifierId to addQualifierId, so entries keep document order.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<LookupAxisComplexType, java.lang.String>(LookupAxisComplexType::getQualifierId,
				LookupAxisComplexType::addQualifierId);
		descImpl.setHandler(handler);
		descImpl.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descImpl.setMultivalued(true);
		addFieldDescriptor(descImpl);
		val2 = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 0 lets the list be empty, while each entry present still needs 1 to 64
		// characters.
		val2.setMinOccurs(0);
		sval0 = new org.exolab.castor.xml.validators.StringValidator();
		sval0.setMinLength(1);
		sval0.setMaxLength(64);
		sval0.setWhiteSpace("preserve");
		val2.setValidator(sval0);
		descImpl.setValidator(val2);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public java.lang.Class getJavaClass() {
		return LookupAxisComplexType.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself serves as the type validator, so validation runs the field
		// validators registered in the constructor.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

}
