package nl.ixvodex.fews.castor.pi;

/**
 * Class SimulatedMetaDataComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class SimulatedMetaDataComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	/**
	 * The single field is a list of url elements, so the sequence holds only repeated url
	 * elements.
	 */
	public SimulatedMetaDataComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "SimulatedMetaDataComplexType";

		// set compositor type
		setCompositorAsSequence();
		java.lang.Object temp = null;
		java.lang.Object _elementDefinitions = null;
		java.lang.Object _attributeDefinitions = null;

		// -- _urlList
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_urlList", "url", org.exolab.castor.xml.NodeType.Element);
		// The handler reads through the array getter and appends through addUrl(String);
		// String::new gives the new instance for each element.
		org.exolab.castor.xml.XmlListFieldHandler handler = new org.exolab.castor.xml.XmlListFieldHandler<SimulatedMetaDataComplexType, java.lang.String>(
				SimulatedMetaDataComplexType::getUrl, SimulatedMetaDataComplexType::addUrl, java.lang.String::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		// Multivalued with a minimum of one and no maximum set here, so a list of one or more URLs
		// validates and an empty list does not.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _urlList
		org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}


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
	 * @return the extended ClassDescriptor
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
		return identity;
	}


	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.pi.SimulatedMetaDataComplexType.class;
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
