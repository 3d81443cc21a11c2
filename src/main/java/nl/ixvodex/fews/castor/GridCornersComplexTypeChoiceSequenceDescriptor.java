package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class GridCornersComplexTypeChoiceSequenceDescriptor.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeChoiceSequenceDescriptor extends
		XMLClassDescriptorImpl {
	/** Field nsPrefix */
	private String nsPrefix;

	/** Field nsURI */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName */
	private String xmlName;

	/** Field identity */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public GridCornersComplexTypeChoiceSequenceDescriptor() {
		super();

		// Sequence compositor: upperLeft must be written and read before lowerRight, following the
		// order of addFieldDescriptor below.
		this.setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fve = null;
		// -- _upperLeft
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GeoPointComplexType.class, "_upperLeft",
				"upperLeft", org.exolab.castor.xml.NodeType.Element);
		// The constructor reference supplies a new GeoPointComplexType to fill when an upperLeft
		// element is parsed.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoiceSequence::getUpperLeft,
					GridCornersComplexTypeChoiceSequence::setUpperLeft,
					GeoPointComplexType::new));
		desc.setHandler(handler);
		// The element namespace is the same as nsURI, so the corner elements are qualified like
		// their parent.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required and minOccurs 1: leaving out upperLeft makes the sequence invalid.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _upperLeft
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
		// -- _lowerRight
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GeoPointComplexType.class,
				"_lowerRight", "lowerRight", org.exolab.castor.xml.NodeType.Element);
		// lowerRight mirrors upperLeft; both are needed to describe this diagonal.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoiceSequence::getLowerRight,
					GridCornersComplexTypeChoiceSequence::setLowerRight,
					GeoPointComplexType::new));
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _lowerRight
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
	} // -- nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequenceDescriptor()

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null defers to Castor's default access mode.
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
		return nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence.class;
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
		// This descriptor validates itself, using the FieldValidators set in the constructor.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// The xmlName is null because this sequence is a container and never appears as an element
		// of its own.
		return xmlName;
	} // -- java.lang.String getXMLName()

}
