/*
 * Describes to the Castor XML framework how a SerialInterpolationComplexType maps to the
 * "SerialInterpolationComplexType" type in the fews namespace. The constructor registers one field
 * descriptor per child element, in schema order. Each descriptor pairs the Java field name with
 * its XML element name, gets an accessor handler built from method references on the bound class,
 * and gets a validator. Marshalling, unmarshalling and validation of that class then read these
 * descriptors together with the getters below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SerialInterpolationComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class SerialInterpolationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * The namespace returned by getNameSpaceURI; every field descriptor repeats the same literal,
	 * so a namespace change must update all of them together.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName = "SerialInterpolationComplexType";

	/**
	 * Never assigned in the constructor, so getIdentity yields null and the type has no identity
	 * field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SerialInterpolationComplexTypeDescriptor() {
		super();
		// Sequence compositor means the children are expected in the order they are added below:
		// serialInterpolationOption, gapLength, defaultValue, window, baseValue,
		// extrapolateDirection; reordering the addFieldDescriptor calls changes the expected
		// element order.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		// Reused for the two enum fields, where the plain getter/setter pair is wrapped again
		// before being installed.
		org.exolab.castor.xml.XmlFieldGetterSetter handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _serialInterpolationOption
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SerialInterpolationOptionEnumStringType.class, "_serialInterpolationOption", "serialInterpolationOption", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(SerialInterpolationComplexType::getSerialInterpolationOption, SerialInterpolationComplexType::setSerialInterpolationOption);
		// Wraps the getter/setter so the element text is converted to and from
		// SerialInterpolationOptionEnumStringType rather than stored as a raw string.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SerialInterpolationOptionEnumStringType.class, handler));
		// Marks the enum value as replaced whole on unmarshal, not modified in place.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Of the six children, only this one is required.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _serialInterpolationOption
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A minimum of one occurrence makes an object without this element fail validate() and
		// report false from isValid().
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _gapLength
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_gapLength", "gapLength", org.exolab.castor.xml.NodeType.Element);
		// The has/delete pair lets an absent gapLength be told apart from 0: with hasGapLength
		// false the element is treated as missing instead of written as 0.
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SerialInterpolationComplexType::getGapLength, SerialInterpolationComplexType::hasGapLength, SerialInterpolationComplexType::setGapLength, SerialInterpolationComplexType::deleteGapLength));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _gapLength
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No bounds are set on the IntegerValidator here, so it only checks the type.
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.IntegerValidator());
		desc.setValidator(fieldValidator);
		// -- _defaultValue
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_defaultValue", "defaultValue", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SerialInterpolationComplexType::getDefaultValue, SerialInterpolationComplexType::hasDefaultValue, SerialInterpolationComplexType::setDefaultValue, SerialInterpolationComplexType::deleteDefaultValue));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _defaultValue
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _window
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_window", "window", org.exolab.castor.xml.NodeType.Element);
		// The constructor reference lets the unmarshaller create a fresh TimeSpanComplexType when
		// a window element is read and no instance exists yet.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SerialInterpolationComplexType::getWindow, SerialInterpolationComplexType::setWindow, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _window
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Neither a type validator nor a minimum occurrence is set, unlike
		// serialInterpolationOption.
		desc.setValidator(fieldValidator);
		// -- _baseValue
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_baseValue", "baseValue", org.exolab.castor.xml.NodeType.Element);
		// Same optional-primitive pattern as defaultValue, so an unset baseValue is omitted rather
		// than written as 0.0.
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SerialInterpolationComplexType::getBaseValue, SerialInterpolationComplexType::hasBaseValue, SerialInterpolationComplexType::setBaseValue, SerialInterpolationComplexType::deleteBaseValue));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _baseValue
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
		desc.setValidator(fieldValidator);
		// -- _extrapolateDirection
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType.class, "_extrapolateDirection", "extrapolateDirection", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetter(SerialInterpolationComplexType::getExtrapolateDirection, SerialInterpolationComplexType::setExtrapolateDirection);
		// Converts extrapolateDirection text to and from ExtrapolateDirectionEnumStringType, as
		// for serialInterpolationOption.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ExtrapolateDirectionEnumStringType.class, handler));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _extrapolateDirection
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
	 *         "SerialInterpolationComplexType" class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// No parent descriptor, so all element mappings of the type are those registered in the
		// constructor.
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
		// Binds this descriptor to the class whose methods the handlers call.
		return nl.ixvodex.fews.castor.SerialInterpolationComplexType.class;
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
		// The descriptor serves as its own TypeValidator, so validation runs over the field
		// validators registered in the constructor.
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
