package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexTypeChoiceDescriptor.
 */
@SuppressWarnings("rawtypes")
public class StateSelectionComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	@SuppressWarnings("unused")
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	//----------------/
	//- Constructors -/
	//----------------/

	public StateSelectionComplexTypeChoiceDescriptor() {
		super();
		// With a choice compositor, an instance holds either coldState or the sequence object, not
		// both.
		setCompositorAsChoice();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
		org.exolab.castor.xml.FieldValidator               fieldValidator;
		//-- initialize element descriptors
		
		//-- _coldState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ColdStateComplexType.class, "_coldState", "coldState", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionComplexTypeChoice::getColdState,
				StateSelectionComplexTypeChoice::setColdState,
				ColdStateComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marked required with minOccurs 1, like the sequence alternative below. Only the choice
		// compositor makes the two of them alternatives.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _coldState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _stateSelectionComplexTypeChoiceSequence
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(StateSelectionComplexTypeChoiceSequence.class, "_stateSelectionComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// The placeholder XML name is never used because the field is a container. warmState and
		// backupWarmStateModuleInstanceId are matched as direct children of the enclosing element.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionComplexTypeChoice::getStateSelectionComplexTypeChoiceSequence,
				StateSelectionComplexTypeChoice::setStateSelectionComplexTypeChoiceSequence,
				StateSelectionComplexTypeChoiceSequence::new));
		desc.setContainer(true);
		// Gives the container its own descriptor, so its two child elements are matched by their
		// own names and order.
		desc.setClassDescriptor(new StateSelectionComplexTypeChoiceSequenceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _stateSelectionComplexTypeChoiceSequence
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	//-----------/
	//- Methods -/
	//-----------/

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
	 * @return the extends class desceiptor specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity desceiptor specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return StateSelectionComplexTypeChoice.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// xmlName stays null because this choice writes no element of its own.
		return xmlName;
	}
}
