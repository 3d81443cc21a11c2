package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class GridCornersComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("all")
public class GridCornersComplexTypeDescriptor extends
		XMLClassDescriptorImpl {
	/** Field nsPrefix */
	private String nsPrefix;

	/** Field nsURI */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/** Field xmlName */
	private String xmlName = "GridCornersComplexType";

	/** Field identity */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public GridCornersComplexTypeDescriptor() {
		super();
		// Sequence: the optional geoDatum element comes first, followed by exactly one of the two
		// corner alternatives.
		this.setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fve = null;
		// -- _geoDatum
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum",
				"geoDatum", org.exolab.castor.xml.NodeType.Element);
		// Marked immutable because a String cannot be changed in place; the setter always replaces
		// the whole value.
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(GridCornersComplexType::getGeoDatum,
					GridCornersComplexType::setGeoDatum);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// There is no setRequired and no minOccurs, so geoDatum may be left out.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		// -- validation code for: _geoDatum
		fve = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// "preserve" keeps the whitespace of the datum name exactly as written, rather than
			// trimming or collapsing it.
			typeValidator.setWhiteSpace("preserve");
			fve.setValidator(typeValidator);
		}
		desc.setValidator(fve);
		// -- _gridCornersComplexTypeChoice
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.GridCornersComplexTypeChoice.class,
				"_gridCornersComplexTypeChoice", "-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// The constructor reference creates the choice object when one of its corner elements is
		// read.
		handler = (new XmlFieldGetterSetterNewInstance(GridCornersComplexType::getGridCornersComplexTypeChoice,
					GridCornersComplexType::setGridCornersComplexTypeChoice,
					GridCornersComplexTypeChoice::new));
		desc.setHandler(handler);
		// Container: the choice has no wrapper element, hence the placeholder name; its corners
		// sit directly in this element.
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridCornersComplexTypeChoiceDescriptor());
		// Required with minOccurs 1, so a grid corners element without a corner pair is invalid.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _gridCornersComplexTypeChoice
		fve = new FieldValidator();
		fve.setMinOccurs(1);
		desc.setValidator(fve);
	} // -- nl.ixvodex.fews.castor.GridCornersComplexTypeDescriptor()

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
		return nl.ixvodex.fews.castor.GridCornersComplexType.class;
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
		return this;
	} // -- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		// The xmlName holds the schema type name; the nested descriptors leave it null because
		// they have no element of their own.
		return xmlName;
	} // -- java.lang.String getXMLName()

}
