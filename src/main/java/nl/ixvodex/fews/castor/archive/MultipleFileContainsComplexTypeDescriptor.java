package nl.ixvodex.fews.castor.archive;

/**
 * Class MultipleFileContainsComplexTypeDescriptor.
 * 
 * 
 */
public class MultipleFileContainsComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews/archive";

	private String xmlName = "MultipleFileContainsComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public MultipleFileContainsComplexTypeDescriptor() {
		super();

		// Child elements are read and written in the order the field descriptors are added below.
		this.setCompositorAsSequence();
		Object castorMemberField = null;
		Object castorEnumField = null;
		Object castorEnumFields = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _fileContainsList */
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.archive.DataFolderContainsComplexType.class,
				"_fileContainsList", "fileContains",
				org.exolab.castor.xml.NodeType.Element);

		// Castor reads the list through the array getter and adds unmarshalled entries one at a
		// time. It builds each new entry with the no-argument constructor.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.MultipleFileContainsComplexType, DataFolderContainsComplexType>(
				nl.ixvodex.fews.castor.archive.MultipleFileContainsComplexType::getFileContains,
				nl.ixvodex.fews.castor.archive.MultipleFileContainsComplexType::addFileContains,
				nl.ixvodex.fews.castor.archive.DataFolderContainsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		// Together with setMinOccurs(1) below, a missing or empty fileContains list fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for:
		// -- _fileContainsList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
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
		// identity is never assigned, so this type has no identity field and null is returned.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.archive.MultipleFileContainsComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as
	 *         XML.
	 */
	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no prefix is chosen here and elements are qualified only
		// by nsURI.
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
		// The descriptor itself acts as the type validator and applies the field validators set up
		// in the constructor.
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
