package nl.ixvodex.fews.castor;

/**
 * Class ExportLogMessagesActivityComplexTypeDescriptor.
 */
@SuppressWarnings("rawtypes")
public class ExportLogMessagesActivityComplexTypeDescriptor
		extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/** Field nsPrefix */
	private java.lang.String nsPrefix;

	/** Field nsURI */
	private java.lang.String nsURI;

	/** Field xmlName */
	private java.lang.String xmlName;

	/** Field identity */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExportLogMessagesActivityComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ExportLogMessagesActivityComplexType";
		// Child elements must appear in the order their descriptors are added below: areaId, then
		// logLevel, then eventCode. Reordering the addFieldDescriptor calls changes the element
		// order the XML must follow.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _areaId
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_areaId", "areaId",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				ExportLogMessagesActivityComplexType::getAreaId,
				ExportLogMessagesActivityComplexType::setAreaId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// areaId is the only field marked required here; logLevel and eventCode may be absent.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _areaId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// An areaId must be 1 to 64 characters long. Whitespace is preserved, so leading or
			// trailing spaces count toward that length.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _logLevel
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.LogLevelStringType.class, "_logLevel",
				"logLevel", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlFieldGetterSetter handlerget = new org.exolab.castor.xml.XmlFieldGetterSetter(
				ExportLogMessagesActivityComplexType::getLogLevel,
				ExportLogMessagesActivityComplexType::setLogLevel);
		// The enum handler wraps the plain getter and setter so that element text is converted to
		// and from LogLevelStringType.
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.LogLevelStringType.class,
				handlerget);
		desc.setHandler(handler);
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _logLevel
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// This validator sets no occurrence bounds and no type validator of its own.
		desc.setValidator(fieldValidator);
		// -- _eventCodeList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_eventCodeList", "eventCode",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// On unmarshal each eventCode element is passed to addEventCode, so repeated elements
		// build up in document order.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExportLogMessagesActivityComplexType, java.lang.String>(
				ExportLogMessagesActivityComplexType::getEventCode,
				ExportLogMessagesActivityComplexType::addEventCode));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _eventCodeList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Zero eventCode elements is valid. No maximum count or length is set.
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	} // -- nl.ixvodex.fews.castor.ExportLogMessagesActivityComplexTypeDescriptor()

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
	} // -- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the extended class
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	} // -- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// No identity descriptor is ever assigned, so this always returns null.
		return identity;
	} // -- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return ExportLogMessagesActivityComplexType.class;
	} // -- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so this always returns null.
		return nsPrefix;
	} // -- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	} // -- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself serves as the type validator for the class.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	} // -- java.lang.String getXMLName()
}
