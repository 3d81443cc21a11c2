package nl.ixvodex.fews.castor;

/**
 * Class ThresholdLogFilterComplexTypeDescriptor.
 */
public class ThresholdLogFilterComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// ------------------------------/
	// - Member Variables - /
	// ------------------------------/

	/**
	 * Field nsPrefix
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ThresholdLogFilterComplexTypeDescriptor() {
		// Maps ThresholdLogFilterComplexType to its XML element, with both id lists as repeated
		// child elements.
		super();
		// Must equal the schema type name, or reading and writing the XML will not match.
		xmlName = "ThresholdLogFilterComplexType";
		this.nsURI = "http://www.ixvodex.nl/fews";

		// -- set grouping compositor
		setCompositorAsSequence();
		// These two variables are reused for each field in turn. Each descriptor is registered
		// before the next one is created.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _locationSetIdList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_locationSetIdList",
				"locationSetId", org.exolab.castor.xml.NodeType.Element);
		// Values are Strings, so each one is handled as a whole value and not filled in field by
		// field.
		desc.setImmutable(true);
		// Reading the object uses the array getter, and each locationSetId element is passed to
		// the single-value adder.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ThresholdLogFilterComplexType, java.lang.String>(
				nl.ixvodex.fews.castor.ThresholdLogFilterComplexType::getLocationSetId,
				nl.ixvodex.fews.castor.ThresholdLogFilterComplexType::addLocationSetId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Allows the element to repeat. With minOccurs 0 and no maximum set, any count from zero
		// up is accepted.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for:
		// _locationSetIdList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Each id must be 1 to 64 characters, so an empty locationSetId element fails
			// validation.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			// Whitespace is kept, so leading and trailing spaces count toward the length. For
			// example, "  ab" has length 4.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _parameterIdList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_parameterIdList", "parameterId",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.ThresholdLogFilterComplexType, java.lang.String>(
				nl.ixvodex.fews.castor.ThresholdLogFilterComplexType::getParameterId,
				nl.ixvodex.fews.castor.ThresholdLogFilterComplexType::addParameterId));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		// Registered after locationSetId, so in the sequence all parameterId elements follow the
		// locationSetId elements.
		addFieldDescriptor(desc);

		// -- validation code for:
		// _parameterIdList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Same rule as locationSetId: 1 to 64 characters, whitespace preserved.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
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
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null means no access mode is specified for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends of this class.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// No base-class descriptor, so only the fields registered above are mapped.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// The identity field is never assigned in this class, so this always returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ThresholdLogFilterComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		// The prefix is never assigned here, so no prefix is specified.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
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
		// The descriptor is its own validator, so validating runs the field validators registered
		// in the constructor.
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
