package nl.ixvodex.fews.castor;

/**
 * Class StoryTypeDescriptor.
 * 
 */
public class StoryTypeDescriptor
extends
org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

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

	// ----------------/
	// - Constructors -/
	// ----------------/

	/**
	 * Constructor.
	 */
	public StoryTypeDescriptor()
	{
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "storyType";

		// The sequence compositor puts all title elements before all frame elements, following the
		// order of the addFieldDescriptor calls.
		setCompositorAsSequence();

		// - - //
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl color = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_color", "color",
				org.exolab.castor.xml.NodeType.Attribute);
		// color is an optional attribute: there is no setRequired call and its validator has no
		// minOccurs, so a story without a color is accepted.
		color.setImmutable(true);
		color.setHandler(
				new org.exolab.castor.xml.XmlFieldGetterSetter(StoryType::getColor, StoryType::setColor)
				);
		addFieldDescriptor(color);

		// Validation code for: _color
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Whitespace in color is kept exactly as written.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		color.setValidator(fieldValidator);
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl title = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TitleType.class,
				"_titleList", "title",
				org.exolab.castor.xml.NodeType.Element);
		// Each title element is created with TitleType::new and added through addTitle, so
		// repeated titles are kept as a list.
		title.setHandler(
				new org.exolab.castor.xml.XmlListFieldHandler<StoryType, nl.ixvodex.fews.castor.TitleType>(StoryType::getTitle,
						StoryType::addTitle,
						TitleType::new));
		title.setNameSpaceURI(nsURI);
		title.setRequired(true);
		title.setMultivalued(true);
		addFieldDescriptor(title);

		// Validation code for: _titleList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one title is required, so a story that has frames but no title fails
		// validation.
		fieldValidator.setMinOccurs(1);
		title.setValidator(fieldValidator);
		// - - //

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl frame = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.FrameType.class,
				"_frameList", "frame",
				org.exolab.castor.xml.NodeType.Element);
		frame.setHandler(
				new org.exolab.castor.xml.XmlListFieldHandler<StoryType, nl.ixvodex.fews.castor.FrameType>(StoryType::getFrame,
						StoryType::addFrame,
						FrameType::new));
		frame.setNameSpaceURI(nsURI);
		frame.setRequired(true);
		frame.setMultivalued(true);
		addFieldDescriptor(frame);

		// Validation code for: _frameList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// At least one frame is required as well, so a story with titles but no frame fails
		// validation.
		fieldValidator.setMinOccurs(1);
		frame.setValidator(fieldValidator);
		// - - //
	} //-- nl.ixvodex.fews.castor.StoryTypeDescriptor()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode()

	/**
	 * Method getExtends.
	 * 
	 * @return the extended XMLClassDescriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// identity is never assigned in this class, so this always returns null.
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.StoryType.class;
	} //-- java.lang.Class getJavaClass()

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix()

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI()

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor validates itself through the field validators set in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator()

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName()
	{
		return xmlName;
	} //-- java.lang.String getXMLName()

}
