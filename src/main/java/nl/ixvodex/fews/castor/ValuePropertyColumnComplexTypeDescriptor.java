/*
 * Tells Castor how ValuePropertyColumnComplexType maps to and from XML. The constructor registers
 * five attributes and one repeatable child element. Each one is paired with a handler that calls
 * the bean's getters and setters, and with a validator that holds its schema limits. The getters
 * below report the bean class, element name and namespace that the marshaller and unmarshaller use
 * when they look this descriptor up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyColumnComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("all")
public class ValuePropertyColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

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

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ValuePropertyColumnComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ValuePropertyColumnComplexType";

		// Makes the child elements a sequence, so enumerationValue entries are read and written in
		// document order.
		setCompositorAsSequence();
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize attribute descriptors

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
		org.exolab.castor.mapping.FieldHandler fieldHandler;
		org.exolab.castor.xml.FieldValidator fieldValidatorX;

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valuePropertyId", "valuePropertyId",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyColumnComplexType::getValuePropertyId,
				ValuePropertyColumnComplexType::setValuePropertyId);
		desc.setHandler(fieldHandler);
		// Together with setMinOccurs(1) below, validation fails when the valuePropertyId attribute
		// is missing.
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidatorX = new org.exolab.castor.xml.FieldValidator();
		fieldValidatorX.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			// Rejects an empty id: "" fails and "a" passes.
			typeValidatorX.setMinLength(1);
			// Preserve keeps the attribute text exactly as written, so " a " keeps both spaces.
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidatorX.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidatorX);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType.class,
				"_propertyType", "propertyType", org.exolab.castor.xml.NodeType.Attribute);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyColumnComplexType::getPropertyType,
				ValuePropertyColumnComplexType::setPropertyType);
		
		// Wraps the plain getter/setter so attribute text is converted to
		// PropertyTypeEnumStringType on read and back to text on write. The enum class is named
		// both here and in the descriptor above.
		org.exolab.castor.xml.handlers.EnumFieldHandler handlerEnum = new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType.class, fieldHandler);
		desc.setHandler(handlerEnum);
		desc.setImmutable(true);
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No type validator is attached, so no length or range check runs for propertyType.
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ValuePropertyColumnComplexType::getName,
				ValuePropertyColumnComplexType::setName);
		desc.setHandler(fieldHandler);
		// Unlike valuePropertyId, name is not marked required and has no minimum length, so it may
		// be absent or empty.
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_editable", "editable",
				org.exolab.castor.xml.NodeType.Attribute);
		// A primitive boolean cannot be null, so hasEditable reports whether the attribute was set
		// and deleteEditable clears that flag. This lets an unset value be left out instead of
		// being written as false.
		fieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValuePropertyColumnComplexType::getEditable,
				ValuePropertyColumnComplexType::hasEditable, ValuePropertyColumnComplexType::setEditable, ValuePropertyColumnComplexType::deleteEditable);
		desc.setHandler(fieldHandler);
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidatorX = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize attribute descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_width", "width", org.exolab.castor.xml.NodeType.Attribute);
		fieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ValuePropertyColumnComplexType::getWidth,
				ValuePropertyColumnComplexType::hasWidth, ValuePropertyColumnComplexType::setWidth, ValuePropertyColumnComplexType::deleteWidth);
		desc.setHandler(fieldHandler);
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.IntegerValidator typeValidatorX = new org.exolab.castor.xml.validators.IntegerValidator();
			// Allows only positive widths: 0 fails validation and 1 passes. The check applies only
			// when hasWidth reports a value.
			typeValidatorX.setMinInclusive(1);
			fieldValidator.setValidator(typeValidatorX);
		}
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_enumerationValueList", "enumerationValue",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		// During unmarshalling addEnumerationValue is called once per element, so three
		// enumerationValue elements give a three-entry list in document order. The getter supplies
		// the list when marshalling.
		fieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<ValuePropertyColumnComplexType, java.lang.String>(ValuePropertyColumnComplexType::getEnumerationValue,
				ValuePropertyColumnComplexType::addEnumerationValue);
		desc.setHandler(fieldHandler);
		// Unlike the attributes above, the child element carries the same namespace URI as the
		// type itself.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Allows the element to repeat, and setMinOccurs(0) below allows it to be absent, so an
		// empty list is valid.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// --validation code: //
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidatorX = new org.exolab.castor.xml.validators.StringValidator();
			typeValidatorX.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidatorX);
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
	 * @return the extends for this descriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Returns null, so no parent descriptor is declared and every field comes from the
		// descriptors added in the constructor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity for this descriptor
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor
	 */
	@Override
	public java.lang.Class getJavaClass() {
		// Binds this descriptor to the bean class, which the unmarshaller instantiates and fills
		// through the handlers.
		return nl.ixvodex.fews.castor.ValuePropertyColumnComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix for XML
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshalling and
	 *         unmarshalling with XML
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		// Gives the namespace that the constructor assigned to the type's own element.
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return the type specific validator associated with this
	 *         class descriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// Returns the descriptor itself as the type validator, so validating a bean runs the field
		// validators registered in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the defined XML name for this XML descriptor
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}
}
