/*
 * Describes to Castor how TaskRunPropertiesComplexType maps to XML in the fews namespace. The
 * constructor builds one field descriptor per field and registers them in order; each names the
 * Java field, its XML element name, a handler built from getter and setter method references, and
 * a FieldValidator. When marshalling or unmarshalling, Castor walks these descriptors and calls
 * their handlers. Every field here, scalar or list, is mapped as an element, and no attribute
 * descriptors are added. Only getAccessMode and getJavaClass are overridden, because the namespace
 * and XML name are kept by the base class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunPropertiesComplexTypeDescriptor: the XML form of TaskRunPropertiesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskRunPropertiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Unlike the other descriptors in this package, this one passes the namespace and XML name to
     * the base-class setters instead of keeping private fields, so the inherited getters return
     * them; no namespace prefix is set anywhere.
     */
    public TaskRunPropertiesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskRunPropertiesComplexType");
        // The sequence compositor means the elements are expected in the order their descriptors
        // are added below, from taskRunId first to backupWarmStateUsed last, so moving an
        // addFieldDescriptor call changes that order.
        setCompositorAsSequence();
        // One descriptor variable is reused for every field, and each block ends with
        // addFieldDescriptor before desc is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskRunId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskRunId", "taskRunId", org.exolab.castor.xml.NodeType.Element);
        // A plain String element, read and written directly through the getter and setter pair.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunPropertiesComplexType::getTaskRunId, TaskRunPropertiesComplexType::setTaskRunId));
        // Immutable is set only on the String and Date scalars (taskRunId, time0, expiryTime and
        // the two exported state times), not on the lists, the nested types or the boolean.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets its own new FieldValidator instead of sharing one.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time0
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.util.Date.class, "_time0", "time0", org.exolab.castor.xml.NodeType.Element);
        // DateFieldHandler wraps the plain getter and setter so the java.util.Date value is
        // converted to and from XML date-time text; the other three Date fields are wrapped the
        // same way.
        desc.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunPropertiesComplexType::getTime0, TaskRunPropertiesComplexType::setTime0)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalForecastTimeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternalForecastTimeComplexType.class, "_externalForecastTimeList", "externalForecastTime", org.exolab.castor.xml.NodeType.Element);
        // For lists the XML name is singular (externalForecastTime) while the Java field is
        // _externalForecastTimeList. Each repeated element is created with the constructor
        // reference, filled, and passed to addExternalForecastTime, while getExternalForecastTime
        // supplies the items for marshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunPropertiesComplexType, nl.ixvodex.fews.castor.ExternalForecastTimeComplexType>(TaskRunPropertiesComplexType::getExternalForecastTime, TaskRunPropertiesComplexType::addExternalForecastTime, nl.ixvodex.fews.castor.ExternalForecastTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued true lets the element repeat, and the four list fields are the only ones
        // that set it.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputProductList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputProductComplexType.class, "_inputProductList", "inputProduct", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunPropertiesComplexType, nl.ixvodex.fews.castor.InputProductComplexType>(TaskRunPropertiesComplexType::getInputProduct, TaskRunPropertiesComplexType::addInputProduct, nl.ixvodex.fews.castor.InputProductComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskProperties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskPropertiesComplexType.class, "_taskProperties", "taskProperties", org.exolab.castor.xml.NodeType.Element);
        // Single nested objects use XmlFieldGetterSetterNewInstance, whose constructor reference
        // gives Castor a new TaskPropertiesComplexType to fill when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunPropertiesComplexType::getTaskProperties, TaskRunPropertiesComplexType::setTaskProperties, nl.ixvodex.fews.castor.TaskPropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveTaskRun
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArchiveTaskComplexType.class, "_archiveTaskRun", "archiveTaskRun", org.exolab.castor.xml.NodeType.Element);
        // The same single-object pattern, creating an ArchiveTaskComplexType for the
        // archiveTaskRun element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunPropertiesComplexType::getArchiveTaskRun, TaskRunPropertiesComplexType::setArchiveTaskRun, nl.ixvodex.fews.castor.ArchiveTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _usedConfFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFilesComplexType.class, "_usedConfFiles", "usedConfFiles", org.exolab.castor.xml.NodeType.Element);
        // The same single-object pattern, creating a ConfigFilesComplexType for usedConfFiles.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunPropertiesComplexType::getUsedConfFiles, TaskRunPropertiesComplexType::setUsedConfFiles, nl.ixvodex.fews.castor.ConfigFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _usedModuleInstanceRunsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType.class, "_usedModuleInstanceRunsList", "usedModuleInstanceRuns", org.exolab.castor.xml.NodeType.Element);
        // Here the XML name keeps its plural form, usedModuleInstanceRuns, but each occurrence
        // still holds one ModuleInstanceRunKeyComplexType that is passed to
        // addUsedModuleInstanceRuns.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunPropertiesComplexType, nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType>(TaskRunPropertiesComplexType::getUsedModuleInstanceRuns, TaskRunPropertiesComplexType::addUsedModuleInstanceRuns, nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _usedModifiersList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType.class, "_usedModifiersList", "usedModifiers", org.exolab.castor.xml.NodeType.Element);
        // The same list pattern: each usedModifiers element becomes one
        // ModifierDescriptorKeyComplexType that is appended through addUsedModifiers.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunPropertiesComplexType, nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType>(TaskRunPropertiesComplexType::getUsedModifiers, TaskRunPropertiesComplexType::addUsedModifiers, nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _expiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.util.Date.class, "_expiryTime", "expiryTime", org.exolab.castor.xml.NodeType.Element);
        // expiryTime follows the time0 pattern exactly, with only the accessor pair and the names
        // changed.
        desc.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunPropertiesComplexType::getExpiryTime, TaskRunPropertiesComplexType::setExpiryTime)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _earliestExportedStateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.util.Date.class, "_earliestExportedStateTime", "earliestExportedStateTime", org.exolab.castor.xml.NodeType.Element);
        // The same Date pattern as time0, for earliestExportedStateTime.
        desc.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunPropertiesComplexType::getEarliestExportedStateTime, TaskRunPropertiesComplexType::setEarliestExportedStateTime)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _latestExportedStateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.util.Date.class, "_latestExportedStateTime", "latestExportedStateTime", org.exolab.castor.xml.NodeType.Element);
        // The same Date pattern as time0, for latestExportedStateTime.
        desc.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunPropertiesComplexType::getLatestExportedStateTime, TaskRunPropertiesComplexType::setLatestExportedStateTime)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _unexpectedColdStateUsedList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType.class, "_unexpectedColdStateUsedList", "unexpectedColdStateUsed", org.exolab.castor.xml.NodeType.Element);
        // Each unexpectedColdStateUsed element is read into a new
        // UnexpectedColdStateUsedComplexType and appended.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunPropertiesComplexType, nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType>(TaskRunPropertiesComplexType::getUnexpectedColdStateUsed, TaskRunPropertiesComplexType::addUnexpectedColdStateUsed, nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backupWarmStateUsed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_backupWarmStateUsed", "backupWarmStateUsed", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler also gets has and delete methods that
        // let an unset value be told apart from false, following the same get, has, set and delete
        // shape as defaultFloatValue in the choice class.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskRunPropertiesComplexType::getBackupWarmStateUsed, TaskRunPropertiesComplexType::hasBackupWarmStateUsed, TaskRunPropertiesComplexType::setBackupWarmStateUsed, TaskRunPropertiesComplexType::deleteBackupWarmStateUsed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to TaskRunPropertiesComplexType, so Castor can match objects of
        // that class to the field descriptors above.
        return nl.ixvodex.fews.castor.TaskRunPropertiesComplexType.class;
    }
}
