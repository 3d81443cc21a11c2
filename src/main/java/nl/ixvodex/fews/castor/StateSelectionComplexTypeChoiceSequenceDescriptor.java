package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexTypeChoiceSequenceDescriptor.
 */
@SuppressWarnings("rawtypes")
public class StateSelectionComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

	public StateSelectionComplexTypeChoiceSequenceDescriptor() {
		super();
		// With a sequence compositor, warmState must come before backupWarmStateModuleInstanceId
		// in the XML.
		setCompositorAsSequence();

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc;
		org.exolab.castor.xml.FieldValidator               fieldValidator;
		//-- initialize element descriptors
		
		//-- _warmState
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WarmStateComplexType.class, "_warmState", "warmState", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				StateSelectionComplexTypeChoiceSequence::getWarmState,
				StateSelectionComplexTypeChoiceSequence::setWarmState,
				WarmStateComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marked required with minOccurs 1, so validation fails when warmState is null.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _warmState
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- _backupWarmStateModuleInstanceId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backupWarmStateModuleInstanceId", "backupWarmStateModuleInstanceId", org.exolab.castor.xml.NodeType.Element);
		// Marked immutable, so a string value is always replaced as a whole and never changed in
		// place.
		desc.setImmutable(true);
		// A plain getter and setter with no constructor reference, because the string is built
		// from the element's text rather than created empty.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				StateSelectionComplexTypeChoiceSequence::getBackupWarmStateModuleInstanceId,
				StateSelectionComplexTypeChoiceSequence::setBackupWarmStateModuleInstanceId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _backupWarmStateModuleInstanceId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Length must be from 1 to 64 characters. An empty element fails, and so does a
			// 65-character id.
			typeValidator.setMinLength( 1 );
			typeValidator.setMaxLength( 64 );
			// Whitespace is kept as written, so spaces count toward the length; " ab " counts as 4
			// characters.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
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
		return StateSelectionComplexTypeChoiceSequence.class;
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
