package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class GridCornersComplexTypeChoiceDescriptor.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeChoiceDescriptor extends
		XMLClassDescriptorImpl {
	/** Field nsPrefix */
	private String nsPrefix;

	/** Field nsURI */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName */
	private String xmlName;

	/** Field identity */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public GridCornersComplexTypeChoiceDescriptor() {
		super();

		// A choice compositor: the corners are given either by the upper-left/lower-right pair or
		// by the lower-left/upper-right pair, one of the two diagonals.
		this.setCompositorAsChoice();
		XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fve = null;
		// -- _gridCornersComplexTypeChoiceSequence
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence.class,
				"_gridCornersComplexTypeChoiceSequence",
				"-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// The constructor reference lets the handler create the nested sequence object when its
		// elements are read; the getter and setter reach it on the choice object.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoice::getGridCornersComplexTypeChoiceSequence,
					GridCornersComplexTypeChoice::setGridCornersComplexTypeChoiceSequence,
					GridCornersComplexTypeChoiceSequence::new));
		desc.setHandler(handler);
		// As a container the sequence has no element of its own, which is why its XML name is a
		// placeholder; its child elements appear directly inside the parent.
		desc.setContainer(true);
		// The nested descriptor supplies the element names and the order of the two corners for
		// this alternative.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequenceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _gridCornersComplexTypeChoiceSequence
		fve = new FieldValidator();
		// With minOccurs 1, this alternative must hold a sequence object whenever it is the one in
		// use.
		fve.setMinOccurs(1);
		desc.setValidator(fve);
		// -- _gridCornersComplexTypeChoiceSequence2
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2.class,
				"_gridCornersComplexTypeChoiceSequence2",
				"-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// The second alternative is set up in the same way but is bound to the
		// lower-left/upper-right sequence.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexTypeChoice::getGridCornersComplexTypeChoiceSequence2,
					GridCornersComplexTypeChoice::setGridCornersComplexTypeChoiceSequence2,
					GridCornersComplexTypeChoiceSequence2::new));
		desc.setHandler(handler);
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceSequence2Descriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _gridCornersComplexTypeChoiceSequence2
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
	} // -- nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceDescriptor()

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null leaves the access mode to Castor's default.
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
		return nl.ixvodex.fews.castor.GridCornersComplexTypeChoice.class;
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
		// The descriptor is its own type validator, so checks come only from the field descriptors
		// and validators set in the constructor.
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// Null, because this choice has no element name of its own.
		return xmlName;
	} // -- java.lang.String getXMLName()

}
