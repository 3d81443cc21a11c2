package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionChoiceGroupDescriptor.
 */
@SuppressWarnings("rawtypes")
public class StateSelectionChoiceGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
	private java.lang.String xmlName = "StateSelectionChoiceGroup";

	/**
	 * Field identity.
	 */
	@SuppressWarnings("unused")
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	//----------------/
	//- Constructors -/
	//----------------/

	public StateSelectionChoiceGroupDescriptor() {
		super();
		// With a sequence compositor the choice comes first and fixedColdState after it.
		// Reordering the descriptors below changes the element order this group expects.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
		org.exolab.castor.xml.FieldValidator               fieldValidator;
		//-- initialize element descriptors
		
		//-- _stateSelectionChoiceGroupChoice
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice.class, "_stateSelectionChoiceGroupChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// The XML name "-error-if-this-is-used-" is never written, because this field is a
		// container (set below). Whichever alternative is set appears directly inside this group's
		// element.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroup::getStateSelectionChoiceGroupChoice,
				StateSelectionChoiceGroup::setStateSelectionChoiceGroupChoice,
				StateSelectionChoiceGroupChoice::new));
		// As a container the field has no wrapper element. The fields of
		// StateSelectionChoiceGroupChoice are read and written as direct children of this group.
		desc.setContainer(true);
		// Supplies the choice's own descriptor, so child elements are matched against its six
		// element names.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoiceDescriptor());
		// Marked required with minOccurs 1, so validation fails when the choice object is null.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _stateSelectionChoiceGroupChoice
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _fixedColdState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FixedColdStateComplexType.class, "_fixedColdState", "fixedColdState", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroup::getFixedColdState,
				StateSelectionChoiceGroup::setFixedColdState,
				FixedColdStateComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _fixedColdState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum occurrence is set, so fixedColdState may be absent.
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
		return nl.ixvodex.fews.castor.StateSelectionChoiceGroup.class;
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
		return xmlName;
	}
}
