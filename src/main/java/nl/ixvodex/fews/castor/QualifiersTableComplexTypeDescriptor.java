/*
 * Describes to Castor how a QualifiersTableComplexType maps to and from XML in the fews namespace
 * as an ordered sequence of seven string child elements. Each child gets a field descriptor that
 * ties the element name to a getter and setter pair on QualifiersTableComplexType and to a string
 * validator. The table, keyColumn and idColumn elements are required, and the other four may be
 * left out. Every child, when present, must be non-empty and keeps its whitespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class QualifiersTableComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class QualifiersTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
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
	private java.lang.String xmlName = "QualifiersTableComplexType";

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public QualifiersTableComplexTypeDescriptor()
	{
		super();
		// Elements are expected in the order the descriptors are added below, so table must come
		// first and descriptionColumn last.
		setCompositorAsSequence();
		java.lang.Object _attributeMap = null;
		java.lang.Object _sequence = null;
		java.lang.Object _member = null;
		// The arguments are the Java type, the backing field name, the XML element name and the
		// node kind. Only the element name has to match the document.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _table_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_table", "table",
				org.exolab.castor.xml.NodeType.Element);
		// Strings are set as finished values through the setter instead of being filled in place.
		_table_Descriptor.setImmutable(true);
		_table_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getTable,
				QualifiersTableComplexType::setTable));
		_table_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Being required, together with the minimum occurrence of 1 below, means a document
		// without a table element fails validation.
		_table_Descriptor.setRequired(true);
		_table_Descriptor.setMultivalued(false);
		addFieldDescriptor(_table_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// An empty table element is rejected, and no maximum length is set.
				typeValidator.setMinLength(1);
				// Surrounding spaces are kept, so the value reaches setTable exactly as written.
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_table_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _keyColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_keyColumn", "keyColumn",
				org.exolab.castor.xml.NodeType.Element);
		_keyColumn_Descriptor.setImmutable(true);
		_keyColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getKeyColumn,
				QualifiersTableComplexType::setKeyColumn));
		_keyColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// keyColumn is the second mandatory element, with the same non-empty rule as table.
		_keyColumn_Descriptor.setRequired(true);
		_keyColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_keyColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_keyColumn_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _idColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_idColumn", "idColumn",
				org.exolab.castor.xml.NodeType.Element);
		_idColumn_Descriptor.setImmutable(true);
		_idColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getIdColumn,
				QualifiersTableComplexType::setIdColumn));
		_idColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// With table and keyColumn, this makes three required children, and a document missing any
		// of them is rejected.
		_idColumn_Descriptor.setRequired(true);
		_idColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_idColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_idColumn_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _persistentIdColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_persistentIdColumn",
				"persistentIdColumn",
				org.exolab.castor.xml.NodeType.Element);
		_persistentIdColumn_Descriptor.setImmutable(true);
		_persistentIdColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getPersistentIdColumn,
				QualifiersTableComplexType::setPersistentIdColumn));
		_persistentIdColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// There is no required flag and no minimum occurrence, so persistentIdColumn may be
		// omitted entirely.
		_persistentIdColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_persistentIdColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// If persistentIdColumn is present, it still cannot be empty.
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_persistentIdColumn_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _nameColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_nameColumn", "nameColumn",
				org.exolab.castor.xml.NodeType.Element);
		_nameColumn_Descriptor.setImmutable(true);
		_nameColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getNameColumn,
				QualifiersTableComplexType::setNameColumn));
		_nameColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// nameColumn is optional, following the same pattern as persistentIdColumn.
		_nameColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_nameColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_nameColumn_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _shortNameColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_shortNameColumn",
				"shortNameColumn",
				org.exolab.castor.xml.NodeType.Element);
		_shortNameColumn_Descriptor.setImmutable(true);
		_shortNameColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getShortNameColumn,
				QualifiersTableComplexType::setShortNameColumn));
		_shortNameColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// shortNameColumn is optional, but when present it must contain at least one character.
		_shortNameColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_shortNameColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_shortNameColumn_Descriptor.setValidator(fieldValidator);
		}
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl _descriptionColumn_Descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_descriptionColumn",
				"descriptionColumn",
				org.exolab.castor.xml.NodeType.Element);
		_descriptionColumn_Descriptor.setImmutable(true);
		_descriptionColumn_Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				QualifiersTableComplexType::getDescriptionColumn,
				QualifiersTableComplexType::setDescriptionColumn));
		_descriptionColumn_Descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// descriptionColumn is the last element of the sequence and is optional.
		_descriptionColumn_Descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptionColumn_Descriptor);
		{ //-- local scope

			org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
			{
				org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
				// Unlike the description element in the qualifier sequence, an empty
				// descriptionColumn value is rejected here.
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			_descriptionColumn_Descriptor.setValidator(fieldValidator);
		}
	} //-- nl.ixvodex.fews.castor.QualifiersTableComplexTypeDescriptor()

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
		// There is no parent descriptor, so the seven fields above are the full mapping.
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
		return nl.ixvodex.fews.castor.QualifiersTableComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so this returns null.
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
		// The descriptor acts as its own type validator, so validation applies the occurrence and
		// length rules attached to each field in the constructor.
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
