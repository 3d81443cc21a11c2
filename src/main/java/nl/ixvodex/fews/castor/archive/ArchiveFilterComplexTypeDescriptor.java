/*
 * Tells Castor how ArchiveFilterComplexType maps to XML: "id" is an attribute, while areaId,
 * sourceId and timeSeriesType are child elements in the archive namespace. The constructor builds
 * one field descriptor per property, hooks it to the bean's getter and setter, and attaches
 * validators holding the occurrence and length rules that validate() on the bean enforces. The
 * overridden accessors give Castor the class, namespace and XML name to match on.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ArchiveFilterComplexTypeDescriptor extends XMLClassDescriptorImpl {
	private XMLFieldDescriptor identity;
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews/archive";
	private String xmlName = "ArchiveFilterComplexType";

	public ArchiveFilterComplexTypeDescriptor() {
		// Child elements form an ordered sequence in the order their descriptors are added below,
		// so moving an addFieldDescriptor call changes the element order expected in documents.
		setCompositorAsSequence();

		final XMLFieldDescriptorImpl fieldDescriptorId =
			new XMLFieldDescriptorImpl(
				String.class,
				"_id",
				"id",
				NodeType.Attribute);
		fieldDescriptorId.setImmutable(true);
		fieldDescriptorId.setHandler(
			new XmlFieldGetterSetter(ArchiveFilterComplexType::getId, ArchiveFilterComplexType::setId));
		// The id is required: setRequired and minOccurs 1 together make validation fail when it is
		// null.
		fieldDescriptorId.setRequired(true);
		addFieldDescriptor(fieldDescriptorId);
		final FieldValidator fieldValidatorId = new FieldValidator();
		fieldValidatorId.setMinOccurs(1);
		StringValidator typeValidatorId;
		typeValidatorId = new StringValidator();
		// Lengths must lie between 1 and 64 characters: an empty id "" fails the minimum, a
		// 65-character id fails the maximum, and exactly 64 passes.
		typeValidatorId.setMinLength(1);
		typeValidatorId.setMaxLength(64);
		typeValidatorId.setWhiteSpace("preserve");
		fieldValidatorId.setValidator(typeValidatorId);
		fieldDescriptorId.setValidator(fieldValidatorId);

		final XMLFieldDescriptorImpl fieldDescriptorAreaId =
			new XMLFieldDescriptorImpl(
				String.class,
				"_areaId",
				"areaId",
				NodeType.Element);
		fieldDescriptorAreaId.setImmutable(true);
		fieldDescriptorAreaId.setHandler(
			new XmlFieldGetterSetter(ArchiveFilterComplexType::getAreaId, ArchiveFilterComplexType::setAreaId));
		// Attributes get no namespace, but each child element is bound to the archive namespace
		// explicitly, so an areaId element in another namespace does not match this field.
		fieldDescriptorAreaId.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		fieldDescriptorAreaId.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorAreaId);
		// No minOccurs is set here, so areaId, like sourceId, may be absent; when present it must
		// still meet the 1 to 64 length rule.
		final FieldValidator fieldValidatorAreaId = new FieldValidator();
		StringValidator typeValidatorAreaId;
		typeValidatorAreaId = new StringValidator();
		typeValidatorAreaId.setMinLength(1);
		typeValidatorAreaId.setMaxLength(64);
		typeValidatorAreaId.setWhiteSpace("preserve");
		fieldValidatorAreaId.setValidator(typeValidatorAreaId);
		fieldDescriptorAreaId.setValidator(fieldValidatorAreaId);

		final XMLFieldDescriptorImpl fieldDescriptorSourceId =
			new XMLFieldDescriptorImpl(
				String.class,
				"_sourceId",
				"sourceId",
				NodeType.Element);
		fieldDescriptorSourceId.setImmutable(true);
		fieldDescriptorSourceId.setHandler(
			new XmlFieldGetterSetter(ArchiveFilterComplexType::getSourceId, ArchiveFilterComplexType::setSourceId));
		fieldDescriptorSourceId.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		fieldDescriptorSourceId.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorSourceId);
		final FieldValidator fieldValidatorSourceId = new FieldValidator();
		StringValidator typeValidatorSourceId;
		typeValidatorSourceId = new StringValidator();
		typeValidatorSourceId.setMinLength(1);
		typeValidatorSourceId.setMaxLength(64);
		typeValidatorSourceId.setWhiteSpace("preserve");
		fieldValidatorSourceId.setValidator(typeValidatorSourceId);
		fieldDescriptorSourceId.setValidator(fieldValidatorSourceId);

		final XMLFieldDescriptorImpl fieldDescriptorTimeSeriesType =
			new XMLFieldDescriptorImpl(
				ArchiveTimeSeriesType.class,
				"_timeSeriesType",
				"timeSeriesType",
				NodeType.Element);
		final XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(
			ArchiveFilterComplexType::getTimeSeriesType,
			ArchiveFilterComplexType::setTimeSeriesType);
		// The enum handler wraps the plain getter and setter so the element text is converted to
		// and from an ArchiveTimeSeriesType value rather than handled as a raw string.
		final EnumFieldHandler enumHandler = new EnumFieldHandler(ArchiveTimeSeriesType.class, getterSetter);
		fieldDescriptorTimeSeriesType.setHandler(enumHandler);
		fieldDescriptorTimeSeriesType.setImmutable(true);
		fieldDescriptorTimeSeriesType.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		fieldDescriptorTimeSeriesType.setRequired(true);
		fieldDescriptorTimeSeriesType.setMultivalued(false);
		addFieldDescriptor(fieldDescriptorTimeSeriesType);
		final FieldValidator fieldValidatorTimeSeriesType = new FieldValidator();
		// Only an occurrence check is attached; which values are allowed is left to the enum
		// conversion above, with no string validator.
		fieldValidatorTimeSeriesType.setMinOccurs(1);
		fieldDescriptorTimeSeriesType.setValidator(fieldValidatorTimeSeriesType);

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
		return ArchiveFilterComplexType.class;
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
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
