package nl.ixvodex.fews.castor;

/**
 * Class ForecasterHelperDirectoriesDescriptor.
 */
public class ForecasterHelperDirectoriesDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ForecasterHelperDirectoriesDescriptor() {
		super();
		// The element name and namespace must match the schema. Marshalling writes exactly these,
		// and unmarshalling expects them.
		xmlName = "forecasterHelperDirectories";
		nsURI = "http://www.ixvodex.nl/fews";
		// With a sequence compositor, the fields are handled in the order they are added below:
		// directory, then allNodesDirectory, then multipleNodesDirectory. Reordering the
		// addFieldDescriptor calls changes that order.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _directoryList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_directoryList", "directory",
				org.exolab.castor.xml.NodeType.Element);
		// The String values are flagged immutable. The MultipleNodesDirectory field below is not.
		desc.setImmutable(true);
		// The handler reads through the array getter and fills through the single-value add
		// method, with one call per element.
		handler = (new org.exolab.castor.xml.XmlListFieldHandler<ForecasterHelperDirectories, java.lang.String>(
				ForecasterHelperDirectories::getDirectory,
      ForecasterHelperDirectories::addDirectory
      )
  );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marks the element as repeatable, so each occurrence is appended rather than replacing
		// the one before.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _directoryList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Zero occurrences are allowed and no maximum is set, so an empty list is valid.
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			// Accepts a single non-whitespace character, or text that starts and ends with
			// non-whitespace. "data/in" passes, while "data/in " fails on its trailing space,
			// which "preserve" keeps for the check.
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _allNodesDirectoryList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_allNodesDirectoryList",
				"allNodesDirectory", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		handler = (new org.exolab.castor.xml.XmlListFieldHandler<ForecasterHelperDirectories, java.lang.String>(
				ForecasterHelperDirectories::getAllNodesDirectory,
      ForecasterHelperDirectories::addAllNodesDirectory
      )
  );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _allNodesDirectoryList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMaxLength(255);
			typeValidator.setWhiteSpace("preserve");
			typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _multipleNodesDirectoryList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.MultipleNodesDirectory.class,
				"_multipleNodesDirectoryList", "multipleNodesDirectory",
				org.exolab.castor.xml.NodeType.Element);
		// The third argument creates a new MultipleNodesDirectory for each element read. The
		// string fields above need no such factory.
		handler = (new org.exolab.castor.xml.XmlListFieldHandler<ForecasterHelperDirectories, nl.ixvodex.fews.castor.MultipleNodesDirectory>(
				ForecasterHelperDirectories::getMultipleNodesDirectory,
      ForecasterHelperDirectories::addMultipleNodesDirectory,
      MultipleNodesDirectory::new
      )
  );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _multipleNodesDirectoryList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Only the occurrence count is checked here. No type validator is attached to this field.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -
	// -----------/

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
	 * @return the descriptor of the extended class, null as this
	 *         class extends none.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 *         identity.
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
		return nl.ixvodex.fews.castor.ForecasterHelperDirectories.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as
	 *         XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself serves as the type validator for the class.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
