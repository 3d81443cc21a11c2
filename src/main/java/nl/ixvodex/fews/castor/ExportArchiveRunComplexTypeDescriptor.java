/*
 * Describes to Castor how ExportArchiveRunComplexType maps to an XML element of that name in the
 * fews namespace. The constructor registers one field descriptor per child element and gives each
 * a handler that reaches the bean's accessors. Each also gets a FieldValidator that holds
 * occurrence and content rules. Castor's marshaller, unmarshaller and Validator read these
 * descriptors to write, parse and check instances. The getters at the end report fixed data: the
 * bean class, the namespace, the element name, and no base descriptor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportArchiveRunComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	private String nsPrefix;
	/**
	 * Every field descriptor below repeats this same URI, so the element and all eleven of its
	 * children share one namespace. Changing it here alone would split them.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ExportArchiveRunComplexType";
	private XMLFieldDescriptor identity;

	public ExportArchiveRunComplexTypeDescriptor()
	{
		super();
		// The sequence compositor makes the children order-sensitive: they must appear in the
		// order of the addFieldDescriptor calls below. Reordering these blocks changes which XML
		// documents are accepted.
		setCompositorAsSequence();
		FieldValidator fieldValidator = null;
		XMLFieldDescriptorImpl descriptor = null;
		FieldHandler handler = null;
		FieldValidator typeValidator;

		// archivePeriod is the only child marked required, and its minOccurs is 1. A document
		// without it fails validation.
		descriptor = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_archivePeriod", "archivePeriod", NodeType.Element);
		// The constructor reference lets the handler create a fresh RelativePeriodComplexType to
		// fill from the nested element while unmarshalling.
		handler = new XmlFieldGetterSetterNewInstance(ExportArchiveRunComplexType::getArchivePeriod, ExportArchiveRunComplexType::setArchivePeriod, RelativePeriodComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		// The validator is attached after addFieldDescriptor. It still takes effect because the
		// registered object is this same descriptor reference. Every block below relies on this.
		typeValidator = new FieldValidator();
		typeValidator.setMinOccurs(1);
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(String.class, "_workflowList", "workflow", NodeType.Element);
		descriptor.setImmutable(true);
		// The list handler reads the whole list through getWorkflow and passes each parsed
		// workflow value to addWorkflow, so repeated elements are collected rather than
		// overwritten.
		handler = new XmlListFieldHandler<ExportArchiveRunComplexType, java.lang.String>(ExportArchiveRunComplexType::getWorkflow, ExportArchiveRunComplexType::addWorkflow);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(true);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		// minOccurs 0 allows no workflow elements at all. Each one present must be 1 to 64
		// characters long: an empty value fails, 64 characters pass and 65 fail. With whitespace
		// preserved, leading and trailing spaces count toward that length.
		typeValidator.setMinOccurs(0);
		StringValidator typeValidator0 = new StringValidator();
		typeValidator0.setMinLength(1);
		typeValidator0.setMaxLength(64);
		typeValidator0.setWhiteSpace("preserve");
		typeValidator.setValidator(typeValidator0);
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(boolean.class, "_exportToFile", "exportToFile", NodeType.Element);
		// The boolean field gets has and delete methods beside the getter and setter. This lets
		// the handler tell an absent element apart from an explicit false.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportArchiveRunComplexType::getExportToFile, ExportArchiveRunComplexType::hasExportToFile, ExportArchiveRunComplexType::setExportToFile, ExportArchiveRunComplexType::deleteExportToFile);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		typeValidator.setValidator(new BooleanValidator());
		descriptor.setValidator(typeValidator);

		// exportToDatabase follows the same optional-boolean pattern as exportToFile, with its own
		// has and delete methods.
		descriptor = new XMLFieldDescriptorImpl(boolean.class, "_exportToDatabase", "exportToDatabase", NodeType.Element);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportArchiveRunComplexType::getExportToDatabase, ExportArchiveRunComplexType::hasExportToDatabase, ExportArchiveRunComplexType::setExportToDatabase, ExportArchiveRunComplexType::deleteExportToDatabase);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		typeValidator.setValidator(new BooleanValidator());
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_overrulingPeriod", "overrulingPeriod", NodeType.Element);
		handler = new XmlFieldGetterSetterNewInstance(ExportArchiveRunComplexType::getOverrulingPeriod, ExportArchiveRunComplexType::setOverrulingPeriod, RelativePeriodComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		// This FieldValidator is empty and the descriptor is not marked required, so
		// overrulingPeriod may be left out.
		typeValidator = new FieldValidator();
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_excludeTimeSeriesExpiringWithin", "excludeTimeSeriesExpiringWithin", NodeType.Element);
		// The nested time span uses the same new-instance pattern as archivePeriod, here with a
		// TimeSpanComplexType factory.
		handler = new XmlFieldGetterSetterNewInstance(ExportArchiveRunComplexType::getExcludeTimeSeriesExpiringWithin, ExportArchiveRunComplexType::setExcludeTimeSeriesExpiringWithin, TimeSpanComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(boolean.class, "_onlyApproved", "onlyApproved", NodeType.Element);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(ExportArchiveRunComplexType::getOnlyApproved, ExportArchiveRunComplexType::hasOnlyApproved, ExportArchiveRunComplexType::setOnlyApproved, ExportArchiveRunComplexType::deleteOnlyApproved);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		typeValidator.setValidator(new BooleanValidator());
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(ArchiveTypeStringType.class, "_archiveType", "archiveType", NodeType.Element);
		XmlFieldGetterSetter fieldGetterSetter = new XmlFieldGetterSetter(ExportArchiveRunComplexType::getArchiveType, ExportArchiveRunComplexType::setArchiveType);
		// EnumFieldHandler wraps the plain getter and setter. It converts between the element text
		// and ArchiveTypeStringType values, so text that is not one of that type's values cannot
		// be stored.
		EnumFieldHandler enumFieldHandler = new EnumFieldHandler(ArchiveTypeStringType.class, fieldGetterSetter);
		descriptor.setHandler(enumFieldHandler);
		descriptor.setImmutable(true);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(LogEventConstraintComplexType.class, "_logEventConstraintList", "logEventConstraint", NodeType.Element);
		// Unlike the String lists, this list handler also takes a constructor reference, so each
		// repeated logEventConstraint element gets its own new LogEventConstraintComplexType.
		handler = new XmlListFieldHandler<ExportArchiveRunComplexType, LogEventConstraintComplexType>(ExportArchiveRunComplexType::getLogEventConstraint, ExportArchiveRunComplexType::addLogEventConstraint, LogEventConstraintComplexType::new);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(true);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		typeValidator.setMinOccurs(0);
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(ExportArchiveRunComplexType::getDescription, ExportArchiveRunComplexType::setDescription);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		// description preserves whitespace but has no length bounds, unlike the workflow and
		// module instance id strings.
		StringValidator typeValidator2 = new StringValidator();
		typeValidator2.setWhiteSpace("preserve");
		typeValidator.setValidator(typeValidator2);
		descriptor.setValidator(typeValidator);

		descriptor = new XMLFieldDescriptorImpl(String.class, "_includeModuleInstanceIdList", "includeModuleInstanceId", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlListFieldHandler<ExportArchiveRunComplexType, java.lang.String>(ExportArchiveRunComplexType::getIncludeModuleInstanceId, ExportArchiveRunComplexType::addIncludeModuleInstanceId);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(true);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		// includeModuleInstanceId has the same rules as workflow: any number of elements, each 1
		// to 64 characters with whitespace preserved.
		typeValidator.setMinOccurs(0);
		StringValidator typeValidator3 = new StringValidator();
		typeValidator3.setMinLength(1);
		typeValidator3.setMaxLength(64);
		typeValidator3.setWhiteSpace("preserve");
		typeValidator.setValidator(typeValidator3);
		descriptor.setValidator(typeValidator);

	}

	public AccessMode getAccessMode()
	{
		return null;
	}

	public ClassDescriptor getExtends()
	{
		// Returning no base descriptor means every field of the bean must be declared in this
		// constructor.
		return null;
	}

	public FieldDescriptor getIdentity()
	{
		return identity;
	}

	public Class getJavaClass()
	{
		// Castor uses this class to match the descriptor to beans and to create new instances when
		// unmarshalling.
		return ExportArchiveRunComplexType.class;
	}

	public String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	public String getNameSpaceURI()
	{
		return nsURI;
	}

	public TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so validating a whole object runs the
		// field validators registered in the constructor.
		return this;
	}

	public String getXMLName()
	{
		return xmlName;
	}
}
