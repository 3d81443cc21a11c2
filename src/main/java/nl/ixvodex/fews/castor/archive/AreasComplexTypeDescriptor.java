package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class AreasComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class AreasComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _nsPrefix.
	 */
	private java.lang.String _nsPrefix;

	/**
	 * Field _nsURI.
	 */
	private java.lang.String _nsURI = "http://www.ixvodex.nl/fews/archive";

	/**
	 * Field _xmlName.
	 */
	private java.lang.String _xmlName = "AreasComplexType";

	/**
	 * Field _identity.
	 */
	private XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	@SuppressWarnings("unchecked")
	public AreasComplexTypeDescriptor() {
		super();

		// Sequence holding a single repeated element, area; the areas keep document order in the
		// list.
		this.setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _area
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				ArchiveAreaComplexType.class, "_areaList", "area",
				org.exolab.castor.xml.NodeType.Element);
		// Reads all areas through the array getter when marshalling; when unmarshalling, creates
		// each with the no-arg constructor and appends it through addArea.
		XmlListFieldHandler handler1 = new XmlListFieldHandler<AreasComplexType, ArchiveAreaComplexType>(
				AreasComplexType::getArea, AreasComplexType::addArea,
				ArchiveAreaComplexType::new);
		desc.setHandler(handler1);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		// Required with a minimum of one below: an empty area list fails validation and
		// marshalling.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _areaDescriptor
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
	 * @return the extends information for this class.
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
		return _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class for this class
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.archive.AreasComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return _nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor is its own type validator, applying the area field validator.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return _xmlName;
	}

}
