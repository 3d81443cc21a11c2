package nl.ixvodex.fews.castor;

/**
 * Class ServerConnectionGroupDescriptor.
 */
@SuppressWarnings("all")
public class ServerConnectionGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName = "ServerConnectionGroup";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ServerConnectionGroupDescriptor() {
		super();
		// Sequence order: databaseServer must come before jmsServer. Moving the descriptor blocks
		// changes the expected XML order.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _databaseServer
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType.class, "_databaseServer", "databaseServer", org.exolab.castor.xml.NodeType.Element);
		// The NewInstance handler creates the nested object with its no-argument constructor
		// during unmarshalling.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ServerConnectionGroup::getDatabaseServer, ServerConnectionGroup::setDatabaseServer, nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required plus minOccurs 1 below: a missing databaseServer fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _databaseServer
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _jmsServer
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.JMSServerInstallComplexType.class, "_jmsServer", "jmsServer", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ServerConnectionGroup::getJmsServer, ServerConnectionGroup::setJmsServer, nl.ixvodex.fews.castor.JMSServerInstallComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _jmsServer
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minOccurs, so jmsServer is optional.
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
	 * @return the extends class for this
	 *         "ServerConnectionGroup" class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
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
		return nl.ixvodex.fews.castor.ServerConnectionGroup.class;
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
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor is its own TypeValidator.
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
