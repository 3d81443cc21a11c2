/*
 * Describes to the Castor XML framework how a QualifiersResourceSequence is marshalled to and
 * unmarshalled from elements in the fews namespace. The constructor builds one field descriptor
 * per child element. Each descriptor pairs an XML element name with a getter and setter on
 * QualifiersResourceSequence and a validator for occurrence and string facets. Because the
 * compositor is a sequence, the order of the addFieldDescriptor calls is the order in which the
 * child elements must appear. Only the id element is required, and the nested attributes group is
 * merged into this element as a container through its own descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class QualifiersResourceSequenceDescriptor.
 */
@SuppressWarnings("ALL")
public class QualifiersResourceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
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
	private java.lang.String xmlName = "QualifiersResourceSequence";

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public QualifiersResourceSequenceDescriptor()
	{
		super();
		// Child elements are matched in sequence order, so the order of the addFieldDescriptor
		// calls below defines the expected element order, and moving a block changes which
		// documents are accepted.
		setCompositorAsSequence();
		java.lang.Object _attributeMap = null;
		java.lang.Object _sequence = null;
		java.lang.Object _member = null;
		// The arguments are the Java type, the backing field name, the XML element name and the
		// node kind. The element name must match the schema element exactly.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _id_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_id", "id",
				org.exolab.castor.xml.NodeType.Element);
		// The value is treated as immutable, so Castor hands a complete string to the setter
		// instead of filling in an existing object.
		_id_Descriptor.setImmutable(true);
		// Reads go through getId and writes through setId on the QualifiersResourceSequence
		// instance.
		_id_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getId,
				QualifiersResourceSequence::setId));
		_id_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Being required, together with the minimum occurrence of 1 set below, means a document
		// without an id element fails validation, while every other child here may be absent.
		_id_Descriptor.setRequired(true);
		_id_Descriptor.setMultivalued(false);
		addFieldDescriptor(_id_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// A minimum length of 1 rejects an empty id element; no maximum length is set, so
				// any non-empty value passes.
				typeValidator.setMinLength(1);
				// Preserve keeps leading and trailing spaces as they are, so " a" and "a" are
				// different values.
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_id_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _name_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_name", "name",
				org.exolab.castor.xml.NodeType.Element);
		_name_Descriptor.setImmutable(true);
		_name_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getName,
				QualifiersResourceSequence::setName));
		_name_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_name_Descriptor.setMultivalued(false);
		addFieldDescriptor(_name_Descriptor);
		{ //-- local scope

			// No minimum occurrence is set, so name may be left out, and the length facets apply
			// only when it is present.
			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				// Length must be between 1 and 64 characters: a 64-character name passes, a
				// 65-character name fails.
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_name_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _shortName_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_shortName", "shortName",
				org.exolab.castor.xml.NodeType.Element);
		_shortName_Descriptor.setImmutable(true);
		_shortName_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getShortName,
				QualifiersResourceSequence::setShortName));
		_shortName_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_shortName_Descriptor.setMultivalued(false);
		addFieldDescriptor(_shortName_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_shortName_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _description_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_description", "description",
				org.exolab.castor.xml.NodeType.Element);
		_description_Descriptor.setImmutable(true);
		_description_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getDescription,
				QualifiersResourceSequence::setDescription));
		_description_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_description_Descriptor.setMultivalued(false);
		addFieldDescriptor(_description_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// Only the whitespace facet is set here, so description may be empty or of any
				// length.
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_description_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _parentQualifierId_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_parentQualifierId",
				"parentQualifierId",
				org.exolab.castor.xml.NodeType.Element);
		// Like name and shortName, parentQualifierId is optional, but when present it must be 1 to
		// 64 characters long.
		_parentQualifierId_Descriptor.setImmutable(true);
		_parentQualifierId_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getParentQualifierId,
				QualifiersResourceSequence::setParentQualifierId));
		_parentQualifierId_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_parentQualifierId_Descriptor.setMultivalued(false);
		addFieldDescriptor(_parentQualifierId_Descriptor);
		{ //-- local scope
			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{ //-- value = <xs:whiteSpace value="preserve"/> <xs:minLength value="1"/><xs:maxLength value="64"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_parentQualifierId_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _group_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_group", "group",
				org.exolab.castor.xml.NodeType.Element);
		_group_Descriptor.setImmutable(true);
		_group_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getGroup,
				QualifiersResourceSequence::setGroup));
		_group_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_group_Descriptor.setMultivalued(false);
		addFieldDescriptor(_group_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{ //-- value = <xs:minLength value="1"/><xs:maxLength value="64"/> <xs:whiteSpace value="preserve"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// The same 1 to 64 character range applies to group.
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_group_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _timeZoneOffset_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_timeZoneOffset", "timeZoneOffset",
				org.exolab.castor.xml.NodeType.Element);
		_timeZoneOffset_Descriptor.setImmutable(true);
		_timeZoneOffset_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getTimeZoneOffset,
				QualifiersResourceSequence::setTimeZoneOffset));
		_timeZoneOffset_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_timeZoneOffset_Descriptor.setMultivalued(false);
		addFieldDescriptor(_timeZoneOffset_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setWhiteSpace("preserve");
				// The value must match one of two alternatives: a sign, two digits, a colon and
				// two digits, as in "+01:00" or "-05:30", or any text that contains a backslash,
				// dollar, pipe or percent character. A value like "1:00" matches neither and
				// fails.
				typeValidator.addPattern("((\\+|\\-)([0-9]{2})(:)([0-9]{2}))|(.*[\\\\$|%].*)");
				fieldValidator.setValidator(typeValidator);
			}
			_timeZoneOffset_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _dateTimePattern_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_dateTimePattern", "dateTimePattern",
				org.exolab.castor.xml.NodeType.Element);
		_dateTimePattern_Descriptor.setImmutable(true);
		_dateTimePattern_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersResourceSequence::getDateTimePattern,
				QualifiersResourceSequence::setDateTimePattern));
		_dateTimePattern_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_dateTimePattern_Descriptor.setMultivalued(false);
		addFieldDescriptor(_dateTimePattern_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{ //-- value = <xs:minLength value="1"/><xs:whiteSpace value="preserve"/>
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// Unlike description, dateTimePattern may not be empty when present, and it has no
				// upper length limit.
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_dateTimePattern_Descriptor.setValidator(fieldValidator);
		}
		// The element name is a placeholder that is not used, because the field is marked as a
		// container below.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _attributesSequence_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.AttributesSequence.class,
				"_attributesSequence", "-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);
		// The constructor reference supplies a new AttributesSequence when unmarshalling needs one
		// before the setter is called.
		_attributesSequence_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				QualifiersResourceSequence::getAttributesSequence,
				QualifiersResourceSequence::setAttributesSequence,
				AttributesSequence::new));
		// As a container, the AttributesSequence's own child elements appear directly inside this
		// element with no wrapping element, and they are parsed with the descriptor set on the
		// next line.
		_attributesSequence_Descriptor.setContainer(true);
		_attributesSequence_Descriptor.setClassDescriptor(new nl.ixvodex.fews.castor.AttributesSequenceDescriptor());
		_attributesSequence_Descriptor.setMultivalued(false);
		addFieldDescriptor(_attributesSequence_Descriptor);
		{ //-- local scope
			// This validator sets no occurrence limits, so the attributes group may be absent.
			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			_attributesSequence_Descriptor.setValidator(fieldValidator);
		}
	} //-- nl.ixvodex.fews.castor.QualifiersResourceSequenceDescriptor()

	/**
	 * Method getAccessMode.
	 *
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// No access mode is declared for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 * @return the class descriptor of the class extended by this
	 *         class, null if there is none.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// With no extended descriptor, only the fields added in the constructor describe the
		// class.
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// identity is never assigned in this class, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.QualifiersResourceSequence.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so this returns null and the descriptor sets no fixed
		// prefix.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 * @return a specific validator for the class described by this ClassDescriptor.
	 */
	public TypeValidator getValidator()
	{
		// The descriptor is its own type validator, so validating a QualifiersResourceSequence
		// uses the field validators attached in the constructor.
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
