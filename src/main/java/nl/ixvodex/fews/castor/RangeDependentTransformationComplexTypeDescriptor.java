package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class RangeDependentTransformationComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class RangeDependentTransformationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	/**
	 * Field nsPrefix
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	/**
	 * Field xmlName
	 */
	private java.lang.String xmlName = "RangeDependentTransformationComplexType";

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Describes RangeDependentTransformationComplexType: one or more range elements, a required
	 * function group, then an optional outputValueFlag.
	 */
	public RangeDependentTransformationComplexTypeDescriptor()
	{
		super();
		// Elements are read and written in the order their descriptors are added below.
		setCompositorAsSequence();
		java.lang.Object _attributeMap = null;
		java.lang.Object _sequence = null;
		java.lang.Object _member = null;
		// The Java field is _rangeList. Each range element becomes one RangeConditionComplexType.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _range_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.RangeConditionComplexType.class,
				"_rangeList", "range",
				org.exolab.castor.xml.NodeType.Element);
		// Each range read is appended through addRange, so document order is kept. getRange
		// returns them for writing.
		_range_Descriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RangeDependentTransformationComplexType, nl.ixvodex.fews.castor.RangeConditionComplexType>(
				RangeDependentTransformationComplexType::getRange,
				RangeDependentTransformationComplexType::addRange,
				RangeConditionComplexType::new));
		_range_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_range_Descriptor.setRequired(true);
		_range_Descriptor.setMultivalued(true);
		addFieldDescriptor(_range_Descriptor);
		{ //-- local scope
			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// At least one range is needed and no upper bound is set. An element with no range
			// fails validation.
			fieldValidator.setMinOccurs(1);
			_range_Descriptor.setValidator(fieldValidator);
		}
		// The function group has no element of its own, so this XML name is never written or
		// matched.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _functionChoiceGroup_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.FunctionChoiceGroup.class,
				"_functionChoiceGroup", "-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		_functionChoiceGroup_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				RangeDependentTransformationComplexType::getFunctionChoiceGroup,
				RangeDependentTransformationComplexType::setFunctionChoiceGroup,
				FunctionChoiceGroup::new));
		// As a container, the group's child elements appear directly inside this element.
		_functionChoiceGroup_Descriptor.setContainer(true);
		_functionChoiceGroup_Descriptor.setClassDescriptor(new nl.ixvodex.fews.castor.FunctionChoiceGroupDescriptor());
		// The group is required. Without one of its elements, validation fails.
		_functionChoiceGroup_Descriptor.setRequired(true);
		_functionChoiceGroup_Descriptor.setMultivalued(false);
		addFieldDescriptor(_functionChoiceGroup_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			_functionChoiceGroup_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _outputValueFlag_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				FlagEnumStringType.class,
				"_outputValueFlag", "outputValueFlag",
				org.exolab.castor.xml.NodeType.Element);
		// The plain getter and setter are wrapped below.
		org.exolab.castor.xml.XmlFieldGetterSetter outputValueFlagHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				RangeDependentTransformationComplexType::getOutputValueFlag,
				RangeDependentTransformationComplexType::setOutputValueFlag);
		// EnumFieldHandler converts between the element text and FlagEnumStringType values around
		// the plain getter and setter.
		_outputValueFlag_Descriptor.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				FlagEnumStringType.class,
				outputValueFlagHandler));
		_outputValueFlag_Descriptor.setImmutable(true);
		_outputValueFlag_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_outputValueFlag_Descriptor.setMultivalued(false);
		addFieldDescriptor(_outputValueFlag_Descriptor);
		{ //-- local scope
			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// No minimum occurrence is set, so outputValueFlag may be omitted.
			_outputValueFlag_Descriptor.setValidator(fieldValidator);
		}
	} //-- nl.ixvodex.fews.castor.RangeDependentTransformationComplexTypeDescriptor()

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// A null result leaves the access mode to the library default.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the class descriptor of the class extended by this
	 * class, null if there is none.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// The identity field is never assigned here, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.RangeDependentTransformationComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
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
	public TypeValidator getValidator()
	{
		// The descriptor validates itself through its field validators.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName()
	{
		return xmlName;
	}

}
