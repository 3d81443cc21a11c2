/*
 * Describes to Castor how a PeriodModifierDatesGroup maps to XML: its element name, its namespace
 * and, in a fixed order, one field descriptor for each of its six child elements. The constructor
 * builds every descriptor by pairing the data class's getter and setter references with a handler,
 * marking the two default time options as required and adding an empty validator to each of the
 * others. The overridden methods then report the class, the names and the validator that
 * marshalling and unmarshalling look up. Nothing changes after construction, so one instance can
 * be reused for every PeriodModifierDatesGroup.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PeriodModifierDatesGroupDescriptor.
 */
public class PeriodModifierDatesGroupDescriptor
		extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * The same namespace is set on each field descriptor below, so a change here has to be
	 * repeated there.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName = "PeriodModifierDatesGroup";

	/**
	 * Never assigned, so getIdentity returns null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PeriodModifierDatesGroupDescriptor()
	{
		super();
		// Under a sequence compositor, child elements are expected in the order their descriptors
		// are added below, so moving a block changes the XML order that is accepted and written.
		setCompositorAsSequence();
		// These three locals are reused by every block; each block reassigns desc before
		// configuring it, so the validator set at the end of a block belongs to the field added
		// just before it.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _defaultStartTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class,
				"_defaultStartTime", "defaultStartTime",
				org.exolab.castor.xml.NodeType.Element);
		// Plain getter and setter references for the enum field; the enum handler below wraps them
		// rather than being set on the descriptor directly.
		org.exolab.castor.xml.XmlFieldGetterSetter typeHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				PeriodModifierDatesGroup::getDefaultStartTime, PeriodModifierDatesGroup::setDefaultStartTime);
		// Converts between the element's text and DefaultStartTimeEnumStringType, delegating the
		// actual get and set to typeHandler.
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class,
				typeHandler);
		desc.setHandler(handler);
		// Immutable, so on unmarshalling a new value replaces the field instead of an existing one
		// being changed in place.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required together with a minimum of one occurrence, so validation fails when
		// defaultStartTime is missing.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultStartTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _offsetDefaultStartTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeShiftComplexType.class, "_offsetDefaultStartTime",
				"offsetDefaultStartTime", org.exolab.castor.xml.NodeType.Element);
		// The third argument builds a new TimeShiftComplexType whenever unmarshalling needs an
		// object to fill in for this element.
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				PeriodModifierDatesGroup::getOffsetDefaultStartTime,
				PeriodModifierDatesGroup::setOffsetDefaultStartTime,
				TimeShiftComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _offsetDefaultStartTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The offset is not marked required and its validator sets no minimum, so the element may
		// be left out.
		desc.setValidator(fieldValidator);
		// -- _defaultEndTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType.class,
				"_defaultEndTime", "defaultEndTime",
				org.exolab.castor.xml.NodeType.Element);
		// Same pattern as defaultStartTime, reusing typeHandler for the end time field.
		typeHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				PeriodModifierDatesGroup::getDefaultEndTime, PeriodModifierDatesGroup::setDefaultEndTime);
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType.class,
				typeHandler);
		desc.setHandler(handler);
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultEndTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// As for the start time, a missing defaultEndTime makes validation fail.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _offsetDefaultEndTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeShiftComplexType.class, "_offsetDefaultEndTime",
				"offsetDefaultEndTime", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				PeriodModifierDatesGroup::getOffsetDefaultEndTime,
				PeriodModifierDatesGroup::setOffsetDefaultEndTime,
				TimeShiftComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _offsetDefaultEndTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _defaultValidTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EmptyElement.class,
				"_defaultValidTime", "defaultValidTime",
				org.exolab.castor.xml.NodeType.Element);
		// The constructor reference creates the EmptyElement that is stored when this element
		// appears in the input.
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				PeriodModifierDatesGroup::getDefaultValidTime,
				PeriodModifierDatesGroup::setDefaultValidTime,
				EmptyElement::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _defaultValidTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _offsetValidTime
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeShiftComplexType.class, "_offsetValidTime",
				"offsetValidTime", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				PeriodModifierDatesGroup::getOffsetValidTime, PeriodModifierDatesGroup::setOffsetValidTime,
				TimeShiftComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _offsetValidTime
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	} // -- nl.ixvodex.fews.castor.PeriodModifierDatesGroupDescriptor()

	// -----------/
	// - Methods -/
	// -----------/
	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returning null leaves the access mode to Castor's default.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends Class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// No described superclass, so field lookup stops at this descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity descriptor for this class.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.PeriodModifierDatesGroup.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so elements are written without a chosen prefix.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor itself acts as the type validator, so validate in
		// PeriodModifierDatesGroup checks the field validators set in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName()
	{
		return xmlName;
	}

}
