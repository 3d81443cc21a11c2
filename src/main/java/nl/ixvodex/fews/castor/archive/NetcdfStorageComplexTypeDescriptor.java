package nl.ixvodex.fews.castor.archive;

/**
 * Class NetcdfStorageComplexTypeDescriptor.
 * 
 * 
 */
public class NetcdfStorageComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews/archive";

	private String xmlName = "NetcdfStorageComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public NetcdfStorageComplexTypeDescriptor() {
		super();

		this.setCompositorAsSequence();
		Object castorMemberField = null;
		Object castorEnumField = null;
		Object castorEnumFields = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _relativeFilePathList */
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
				"_relativeFilePathList", "relativeFilePath", org.exolab.castor.xml.NodeType.Element);

		// Strings are immutable, so each path is set as a whole value.
		desc.setImmutable(true);
		// No factory is passed, because each path is built directly from element text.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.NetcdfStorageComplexType, String>(
				nl.ixvodex.fews.castor.archive.NetcdfStorageComplexType::getRelativeFilePath,
				nl.ixvodex.fews.castor.archive.NetcdfStorageComplexType::addRelativeFilePath));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for:
		// -- _relativeFilePathList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// At least one relativeFilePath element is required.
			fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// An empty string fails validation, so a path needs at least one character.
			typeValidator.setMinLength(1);
			// Leading and trailing whitespace is kept as part of the path.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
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
	 * @return the extends java.lang.Class value for this Class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so null is returned.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.archive.NetcdfStorageComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as
	 *         XML.
	 */
	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so only nsURI qualifies the elements.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by
	 *         this ClassDescriptor.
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
	public String getXMLName() {
		return xmlName;
	}

}
