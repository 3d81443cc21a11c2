package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionChoiceGroupChoiceDescriptor.
 */
@SuppressWarnings("rawtypes")
public class StateSelectionChoiceGroupChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

	public StateSelectionChoiceGroupChoiceDescriptor() {
		super();
		// With a choice compositor the six fields below are alternatives. Validation rejects an
		// instance that has more than one of them set.
		setCompositorAsChoice();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
		org.exolab.castor.xml.FieldValidator               fieldValidator;
		//-- initialize element descriptors
		
		//-- _coldState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_coldState", "coldState", org.exolab.castor.xml.NodeType.Element);
		// The getter and setter bind the element to the field. The constructor reference supplies
		// a fresh instance when the element is read from XML.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getColdState,
				StateSelectionChoiceGroupChoice::setColdState,
				TimeSpanComplexType::new));
		// The element only matches in this namespace. An element with the same name in another
		// namespace is not bound to this field.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued, so the field holds one object rather than a collection.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _coldState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum occurrence is set, so each alternative is optional by itself. Only the choice
		// compositor limits how many can be set together.
		desc.setValidator(fieldValidator);
		//-- _coldStateFromCurrentRun
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ColdStateFromCurrentRunComplexType.class, "_coldStateFromCurrentRun", "coldStateFromCurrentRun", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getColdStateFromCurrentRun,
				StateSelectionChoiceGroupChoice::setColdStateFromCurrentRun,
				ColdStateFromCurrentRunComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _coldStateFromCurrentRun
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _coldStateStartTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeComplexType.class, "_coldStateStartTime", "coldStateStartTime", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getColdStateStartTime,
				StateSelectionChoiceGroupChoice::setColdStateStartTime,
				DateTimeComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _coldStateStartTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _warmStateSelectionPeriod
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_warmStateSelectionPeriod", "warmStateSelectionPeriod", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getWarmStateSelectionPeriod,
				StateSelectionChoiceGroupChoice::setWarmStateSelectionPeriod,
				RelativePeriodComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _warmStateSelectionPeriod
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _warmState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_warmState", "warmState", org.exolab.castor.xml.NodeType.Element);
		// Has the same Java type as coldState. The XML name warmState is what sends the element to
		// setWarmState instead.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getWarmState,
				StateSelectionChoiceGroupChoice::setWarmState,
				TimeSpanComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _warmState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		//-- _noInitialState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EmptyElement.class, "_noInitialState", "noInitialState", org.exolab.castor.xml.NodeType.Element);
		// EmptyElement::new gives the empty noInitialState element an object. Reading the element
		// therefore leaves a non-null field even though it has no content.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionChoiceGroupChoice::getNoInitialState,
				StateSelectionChoiceGroupChoice::setNoInitialState,
				EmptyElement::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _noInitialState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
		// No access mode is given for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the extends class desceiptor specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// No parent descriptor is given, so the fields added in the constructor are all the fields
		// this descriptor knows.
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity desceiptor specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so this always returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this always returns null and no prefix is requested.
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
		// The descriptor acts as its own validator, applying the field validators and the choice
		// rule set up in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// xmlName stays null because a choice has no element of its own. Its fields are written
		// directly inside the enclosing element.
		return xmlName;
	}
}
