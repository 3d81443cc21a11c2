package nl.ixvodex.fews.castor;

/**
 * Class CoefficientSetBaseComplexTypeDescriptor.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration", "ALL"})
public class CoefficientSetBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// Describes CoefficientSetBaseComplexType for Castor: two optional float elements, lowerLimit
	// then upperLimit, in the namespace held in nsURI.
	private java.lang.String nsPrefix;

	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName = "CoefficientSetBaseComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public CoefficientSetBaseComplexTypeDescriptor() {
		super();
		// With a sequence compositor, the element order follows the order of the
		// addFieldDescriptor calls below, so moving a block changes the expected XML order.
		setCompositorAsSequence();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;

		//-- initialize element descriptors

		//-- _lowerLimit
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_lowerLimit", "lowerLimit", org.exolab.castor.xml.NodeType.Element);
		// A float field cannot be null, so presence is tracked through the has and delete methods;
		// an absent lowerLimit reads as unset rather than as 0.
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CoefficientSetBaseComplexType::getLowerLimit, CoefficientSetBaseComplexType::hasLowerLimit, CoefficientSetBaseComplexType::setLowerLimit, CoefficientSetBaseComplexType::deleteLowerLimit);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Not multivalued and never marked required: zero or one lowerLimit element.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _lowerLimit
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum or maximum is set, so any float passes; nothing here checks lowerLimit
		// against upperLimit.
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
		desc.setValidator(fieldValidator);

		//-- _upperLimit
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_upperLimit", "upperLimit", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CoefficientSetBaseComplexType::getUpperLimit, CoefficientSetBaseComplexType::hasUpperLimit, CoefficientSetBaseComplexType::setUpperLimit, CoefficientSetBaseComplexType::deleteUpperLimit);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _upperLimit
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
		desc.setValidator(fieldValidator);
	}

	/**
	 * Method getAccessMode.
	 *
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the extended ClassDescriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity FieldDescriptor.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.CoefficientSetBaseComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor is its own validator and applies the field validators added in the
		// constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 * @return the XML Name for the Class being described.
	 */
	@Override
    public java.lang.String getXMLName() {
		return xmlName;
	}

}
