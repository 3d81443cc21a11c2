package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class GridCornersComplexTypeChoiceSequence2Descriptor.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeChoiceSequence2Descriptor extends
		XMLClassDescriptorImpl {
	/** Field nsPrefix */
	private String nsPrefix;

	/** Field nsURI */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName */
	private String xmlName;

	/** Field identity */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public GridCornersComplexTypeChoiceSequence2Descriptor() {
		super();

		// Sequence compositor: lowerLeft must come before upperRight, the order in which the
		// fields are added below.
		this.setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fve = null;
		// -- _lowerLeft
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GeoPointComplexType.class, "_lowerLeft",
				"lowerLeft", org.exolab.castor.xml.NodeType.Element);
		// The constructor reference creates the GeoPointComplexType to fill when a lowerLeft
		// element is read.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoiceSequence2::getLowerLeft,
					GridCornersComplexTypeChoiceSequence2::setLowerLeft,
					GeoPointComplexType::new));
		desc.setHandler(handler);
		// The element namespace matches nsURI, so the child elements are qualified like their
		// parent.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required with minOccurs 1: a missing lowerLeft fails validation and marshalling.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _lowerLeft
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
		// -- _upperRight
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GeoPointComplexType.class, "_upperRight",
				"upperRight", org.exolab.castor.xml.NodeType.Element);
		// upperRight is set up the same way and is equally required; this alternative needs both
		// corners.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoiceSequence2::getUpperRight,
					GridCornersComplexTypeChoiceSequence2::setUpperRight,
					GeoPointComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _upperRight
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
	} // -- nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2Descriptor()

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null keeps Castor's default access mode.
		return null;
	} // -- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	} // -- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	} // -- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2.class;
	} // -- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling
	 *         as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	} // -- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// Both corner elements and the sequence itself use this one namespace.
		return nsURI;
	} // -- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor validates through its own field validators; there is no separate type
		// validator.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// Null, because the sequence is a container with no element name of its own.
		return xmlName;
	} // -- java.lang.String getXMLName()

}
