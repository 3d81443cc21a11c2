package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class RangeConditionComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class RangeConditionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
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
	private java.lang.String xmlName = "RangeConditionComplexType";

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Describes RangeConditionComplexType. All three elements are required and appear in order:
	 * limitVariableId, lowerLimit, upperLimit.
	 */
	public RangeConditionComplexTypeDescriptor()
	{
		super();
		// The order of the addFieldDescriptor calls below is the element order.
		setCompositorAsSequence();
		java.lang.Object _attributeMap = null;
		java.lang.Object _sequence = null;
		java.lang.Object _member = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _limitVariableId_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_limitVariableId",
				"limitVariableId",
				org.exolab.castor.xml.NodeType.Element);
		// A String value is replaced through the setter, not changed in place.
		_limitVariableId_Descriptor.setImmutable(true);
		_limitVariableId_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RangeConditionComplexType::getLimitVariableId,
				RangeConditionComplexType::setLimitVariableId));
		_limitVariableId_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_limitVariableId_Descriptor.setRequired(true);
		_limitVariableId_Descriptor.setMultivalued(false);
		addFieldDescriptor(_limitVariableId_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// MinOccurs 1 goes with setRequired(true). Both must change together.
			fieldValidator.setMinOccurs(1);
			{ //-- value = <xs:minLength value="1"/> <xs:maxLength value="64"/> <xs:whiteSpace value="preserve"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_limitVariableId_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _lowerLimit_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_lowerLimit", "lowerLimit",
				org.exolab.castor.xml.NodeType.Element);
		_lowerLimit_Descriptor.setImmutable(true);
		_lowerLimit_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RangeConditionComplexType::getLowerLimit,
				RangeConditionComplexType::setLowerLimit));
		_lowerLimit_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// lowerLimit must be present, but no length or numeric check applies. An empty element or
		// non-numeric text passes here.
		_lowerLimit_Descriptor.setRequired(true);
		_lowerLimit_Descriptor.setMultivalued(false);
		addFieldDescriptor(_lowerLimit_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ //-- value = <xs:whiteSpace value="preserve"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_lowerLimit_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _upperLimit_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_upperLimit", "upperLimit",
				org.exolab.castor.xml.NodeType.Element);
		_upperLimit_Descriptor.setImmutable(true);
		_upperLimit_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RangeConditionComplexType::getUpperLimit,
				RangeConditionComplexType::setUpperLimit));
		_upperLimit_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Like lowerLimit: required, but it may be empty and is not compared with lowerLimit.
		_upperLimit_Descriptor.setRequired(true);
		_upperLimit_Descriptor.setMultivalued(false);
		addFieldDescriptor(_upperLimit_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// MinOccurs 1 goes with setRequired(true) above.
			fieldValidator.setMinOccurs(1);
			{ //-- value = <xs:whiteSpace value="preserve"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_upperLimit_Descriptor.setValidator(fieldValidator);
		}
	} //-- nl.ixvodex.fews.castor.RangeConditionComplexTypeDescriptor()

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
		// No base descriptor exists, so all fields are declared here.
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
		// The described Java class. Descriptors are looked up by this class.
		return nl.ixvodex.fews.castor.RangeConditionComplexType.class;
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
