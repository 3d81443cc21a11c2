package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ArchiveMetaDataComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Never assigned here, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;

	/**
	 * Shared by every field descriptor built in the constructor, so all child elements are in the
	 * same namespace as the type itself.
	 */
	private String nsURI;

	private String xmlName;

	/**
	 * Not assigned in this class, so getIdentity returns null.
	 */
	private XMLFieldDescriptor identity;

	/**
	 * Builds the child-element descriptors in the order they must appear in XML. Because the
	 * compositor is a sequence, moving an addFieldDescriptor block changes the expected element
	 * order. The desc and fieldValidator locals are reused for each element, so each validator
	 * must be attached before desc is reassigned.
	 */
	@SuppressWarnings("unchecked")
	public ArchiveMetaDataComplexTypeDescriptor() {
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "ArchiveMetaDataComplexType";
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// First element, taskRunId, bound to the _taskRunId field. String values are marked
		// immutable, meaning a change produces a new value object rather than an edit of the
		// existing one.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_taskRunId", "taskRunId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveMetaDataComplexType::getTaskRunId,
				ArchiveMetaDataComplexType::setTaskRunId));
		desc.setNameSpaceURI(nsURI);
		// Required here and given minOccurs 1 below, so a document without taskRunId fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			// The block scope lets each string field declare its own typeValidator. A value must
			// be 1 to 64 characters, so an empty taskRunId or one of 65 characters is rejected,
			// and whitespace is kept as written.
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_dispatchTime", "dispatchTime",
				org.exolab.castor.xml.NodeType.Element);
		// Complex child: this handler also gets the DateTimeComplexType constructor, unlike the
		// String handlers, which get only a getter and setter.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getDispatchTime,
				ArchiveMetaDataComplexType::setDispatchTime, DateTimeComplexType::new));
		desc.setNameSpaceURI(nsURI);
		// dispatchTime is the second required element, also with minOccurs 1.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// From usedStates on, the single-valued complex elements are not marked required and their
		// validators set no minimum, so each may be absent.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedStates.class, "_usedStates", "usedStates",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedStates,
				ArchiveMetaDataComplexType::setUsedStates, UsedStates::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedTimeSeriesBlobs.class, "_usedTimeSeriesBlobs", "usedTimeSeriesBlobs",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedTimeSeriesBlobs,
				ArchiveMetaDataComplexType::setUsedTimeSeriesBlobs, UsedTimeSeriesBlobs::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedTaskRuns.class, "_usedTaskRuns", "usedTaskRuns",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedTaskRuns,
				ArchiveMetaDataComplexType::setUsedTaskRuns, UsedTaskRuns::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedTasks.class, "_usedTasks", "usedTasks", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedTasks,
				ArchiveMetaDataComplexType::setUsedTasks, UsedTasks::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedModuleInstanceRuns.class, "_usedModuleInstanceRuns", "usedModuleInstanceRuns",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedModuleInstanceRuns,
				ArchiveMetaDataComplexType::setUsedModuleInstanceRuns, UsedModuleInstanceRuns::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedFewsSessions.class, "_usedFewsSessions", "usedFewsSessions",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedFewsSessions,
				ArchiveMetaDataComplexType::setUsedFewsSessions, UsedFewsSessions::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedWhatIfScenarios.class, "_usedWhatIfScenarios", "usedWhatIfScenarios",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedWhatIfScenarios,
				ArchiveMetaDataComplexType::setUsedWhatIfScenarios, UsedWhatIfScenarios::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UsedModifierDescriptors.class, "_usedModifierDescriptors", "usedModifierDescriptors",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ArchiveMetaDataComplexType::getUsedModifierDescriptors,
				ArchiveMetaDataComplexType::setUsedModifierDescriptors, UsedModifierDescriptors::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// The only multivalued element. The Java field name refers to the list, while the XML
		// element name is the singular latestAvailableData, so each occurrence becomes one list
		// entry.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LatestAvailableData.class, "_latestAvailableDataList", "latestAvailableData",
				org.exolab.castor.xml.NodeType.Element);
		// The list handler reads through getLatestAvailableData and adds through
		// addLatestAvailableData, one element at a time.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ArchiveMetaDataComplexType, LatestAvailableData>(ArchiveMetaDataComplexType::getLatestAvailableData,
				ArchiveMetaDataComplexType::addLatestAvailableData, LatestAvailableData::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 0 allows the list to be empty; no maximum is set.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		// usedJre, usedBuild and usedConfigurationVersion follow the taskRunId pattern with the
		// same 1 to 64 character rule, but none of them is marked required.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_usedJre", "usedJre", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveMetaDataComplexType::getUsedJre,
				ArchiveMetaDataComplexType::setUsedJre));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_usedBuild", "usedBuild", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveMetaDataComplexType::getUsedBuild,
				ArchiveMetaDataComplexType::setUsedBuild));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_usedConfigurationVersion", "usedConfigurationVersion",
				org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ArchiveMetaDataComplexType::getUsedConfigurationVersion,
				ArchiveMetaDataComplexType::setUsedConfigurationVersion));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	/**
	 * Returns null, so no access mode is declared for this type.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null: the type is described without a base-type descriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Ties this descriptor to ArchiveMetaDataComplexType; the method references in the constructor
	 * must point at the same class.
	 */
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ArchiveMetaDataComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * The descriptor itself serves as the type validator, checking instances against the field
	 * validators set up in the constructor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
