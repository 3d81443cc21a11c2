/*
 * Describes to the Castor XML framework how an ArchiveAreaComplexType maps onto XML in the archive
 * namespace: a required "id" attribute and an optional "name" attribute, both strings. The
 * constructor registers one field descriptor per attribute, each with a getter/setter handler and
 * a validator. The overridden accessors return the fixed class, namespace and XML name used when
 * marshalling, unmarshalling and validating.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ArchiveAreaComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Never assigned in this class, so getIdentity returns null and the type has no identity
	 * field; nsPrefix is likewise left null.
	 */
	private XMLFieldDescriptor identity;
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews/archive";
	private String xmlName = "ArchiveAreaComplexType";

	public ArchiveAreaComplexTypeDescriptor() {
		final XMLFieldDescriptorImpl fieldDescriptorId =
			new XMLFieldDescriptorImpl(
				String.class,
				"_id",
				"id",
				NodeType.Attribute);
		fieldDescriptorId.setImmutable(true);
		fieldDescriptorId.setHandler(
			new XmlFieldGetterSetter(ArchiveAreaComplexType::getId, ArchiveAreaComplexType::setId));
		// Together with minOccurs 1 below, this makes validation fail for an instance whose id is
		// null; name gets neither setting and may be absent.
		fieldDescriptorId.setRequired(true);
		addFieldDescriptor(fieldDescriptorId);
		final FieldValidator fieldValidatorId = new FieldValidator();
		fieldValidatorId.setMinOccurs(1);
		StringValidator typeValidatorId;
		typeValidatorId = new StringValidator();
		// "preserve" keeps whitespace in the attribute value exactly as read, so " A1 " stays
		// distinct from "A1".
		typeValidatorId.setWhiteSpace("preserve");
		fieldValidatorId.setValidator(typeValidatorId);
		fieldDescriptorId.setValidator(fieldValidatorId);

		final XMLFieldDescriptorImpl fieldDescriptorName =
			new XMLFieldDescriptorImpl(
				String.class,
				"_name",
				"name",
				NodeType.Attribute);
		fieldDescriptorName.setImmutable(true);
		fieldDescriptorName.setHandler(
			new XmlFieldGetterSetter(ArchiveAreaComplexType::getName, ArchiveAreaComplexType::setName));
		addFieldDescriptor(fieldDescriptorName);
		final FieldValidator fieldValidatorName = new FieldValidator();
		StringValidator typeValidatorName;
		typeValidatorName = new StringValidator();
		typeValidatorName.setWhiteSpace("preserve");
		fieldValidatorName.setValidator(typeValidatorName);
		fieldDescriptorName.setValidator(fieldValidatorName);

	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return ArchiveAreaComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// The descriptor itself serves as the type validator, so validation runs the field
		// validators attached in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
