/*
 * Maps TaskPropertiesComplexType to a "TaskPropertiesComplexType" element whose children are all
 * elements in the fews namespace, registered in sequence order. The handler kind for each
 * descriptor follows from the shape of its Java field. Strings use a plain getter/setter pair, and
 * nested complex types add a constructor reference. forecastPriority gets an enum-converting
 * wrapper, and primitives that may be absent get four-method optional handlers. Repeated elements
 * use list handlers that take the whole-list getter plus an add method for single items. The
 * descriptor holds no state of its own beyond what its constructor registers.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskPropertiesComplexTypeDescriptor: the XML form of TaskPropertiesComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TaskPropertiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TaskPropertiesComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TaskPropertiesComplexType");
        // Under the sequence compositor the 22 addFieldDescriptor calls below fix the child order,
        // from description first to moduleInstanceIndices last. A new field must be inserted at
        // its place in that order, not just appended.
        setCompositorAsSequence();
        // One variable is reused for every field. Each descriptor is registered before the
        // variable is reassigned, so each registered descriptor is a separate object.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // String fields use the two-reference handler. userId, workflowId, whatIfScenarioId and
        // areaSelectionShapeFileBase64 follow the same pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getDescription, TaskPropertiesComplexType::setDescription));
        // Every single-valued String field and the enum field are marked immutable. The nested
        // complex types and the optional primitives are not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userId", "userId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getUserId, TaskPropertiesComplexType::setUserId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        // workflowId is a plain String element; nothing in this descriptor checks its value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getWorkflowId, TaskPropertiesComplexType::setWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _taskSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskSelectionComplexType.class, "_taskSelection", "taskSelection", org.exolab.castor.xml.NodeType.Element);
        // Nested complex type: the handler gets the getter, the setter and
        // TaskSelectionComplexType::new, a way to create the child object it fills.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getTaskSelection, TaskPropertiesComplexType::setTaskSelection, nl.ixvodex.fews.castor.TaskSelectionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastPriority
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ForecastPriorityStringType.class, "_forecastPriority", "forecastPriority", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler is given ForecastPriorityStringType.class and wraps a plain
        // getter/setter handler. The element text is converted to and from that type around the
        // wrapped accessors, so the descriptor's Java type is the enum type, not String.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ForecastPriorityStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getForecastPriority, TaskPropertiesComplexType::setForecastPriority)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_forecastLength", "forecastLength", org.exolab.castor.xml.NodeType.Element);
        // forecastLength uses TimeSpanComplexType, while runExpiryTime further down uses the
        // distinct CalendarTimeSpanComplexType. Each is created through its own constructor
        // reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getForecastLength, TaskPropertiesComplexType::setForecastLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _makeForcastCurrent
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_makeForcastCurrent", "makeForcastCurrent", org.exolab.castor.xml.NodeType.Element);
        // Optional primitive: the boolean field gets four references (get, has, set, delete),
        // while Target's required limits get only three. The has and delete references give the
        // handler a way to ask whether a value is present and to clear it, apart from the boolean
        // default false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskPropertiesComplexType::getMakeForcastCurrent, TaskPropertiesComplexType::hasMakeForcastCurrent, TaskPropertiesComplexType::setMakeForcastCurrent, TaskPropertiesComplexType::deleteMakeForcastCurrent));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _whatIfScenarioId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_whatIfScenarioId", "whatIfScenarioId", org.exolab.castor.xml.NodeType.Element);
        // whatIfScenarioId is a single String element, handled like description.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getWhatIfScenarioId, TaskPropertiesComplexType::setWhatIfScenarioId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stateSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateSelectionComplexType.class, "_stateSelection", "stateSelection", org.exolab.castor.xml.NodeType.Element);
        // stateSelection is a nested StateSelectionComplexType, created through its constructor
        // reference like the other complex children.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getStateSelection, TaskPropertiesComplexType::setStateSelection, nl.ixvodex.fews.castor.StateSelectionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaSelectionShapeFileBase64
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaSelectionShapeFileBase64", "areaSelectionShapeFileBase64", org.exolab.castor.xml.NodeType.Element);
        // The shape file content is declared as a plain String element. No decoding step is
        // configured on this descriptor, so the Base64 text passes through as a string.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskPropertiesComplexType::getAreaSelectionShapeFileBase64, TaskPropertiesComplexType::setAreaSelectionShapeFileBase64));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _selectedLocationIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_selectedLocationIdList", "selectedLocationId", org.exolab.castor.xml.NodeType.Element);
        // The Java field is _selectedLocationIdList but the XML name is selectedLocationId. Each
        // repeated element is one list item, and items arrive one at a time through
        // addSelectedLocationId. No factory is passed because the items are Strings.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskPropertiesComplexType, java.lang.String>(TaskPropertiesComplexType::getSelectedLocationId, TaskPropertiesComplexType::addSelectedLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued is true only for the list fields (selectedLocationId,
        // activeModuleInstanceRuns, ensembleMemberIndexRange and moduleInstanceIndices). Every
        // other descriptor here sets it false.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _makeStateCurrent
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_makeStateCurrent", "makeStateCurrent", org.exolab.castor.xml.NodeType.Element);
        // Same four-reference optional pattern as makeForcastCurrent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskPropertiesComplexType::getMakeStateCurrent, TaskPropertiesComplexType::hasMakeStateCurrent, TaskPropertiesComplexType::setMakeStateCurrent, TaskPropertiesComplexType::deleteMakeStateCurrent));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runExpiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_runExpiryTime", "runExpiryTime", org.exolab.castor.xml.NodeType.Element);
        // runExpiryTime is a CalendarTimeSpanComplexType, created through its constructor
        // reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getRunExpiryTime, TaskPropertiesComplexType::setRunExpiryTime, nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _configFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFilesComplexType.class, "_configFiles", "configFiles", org.exolab.castor.xml.NodeType.Element);
        // configFiles, archiveTask and properties that follow are each a single nested object,
        // handled like taskSelection.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getConfigFiles, TaskPropertiesComplexType::setConfigFiles, nl.ixvodex.fews.castor.ConfigFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _archiveTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArchiveTaskComplexType.class, "_archiveTask", "archiveTask", org.exolab.castor.xml.NodeType.Element);
        // archiveTask is a nested ArchiveTaskComplexType with its own constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getArchiveTask, TaskPropertiesComplexType::setArchiveTask, nl.ixvodex.fews.castor.ArchiveTaskComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // properties is a nested PropertiesComplexType with its own constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getProperties, TaskPropertiesComplexType::setProperties, nl.ixvodex.fews.castor.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activeModuleInstanceRunsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType.class, "_activeModuleInstanceRunsList", "activeModuleInstanceRuns", org.exolab.castor.xml.NodeType.Element);
        // List of complex items: unlike the String list, this handler also receives
        // ModuleInstanceRunKeyComplexType::new. That gives it a way to create one new item per
        // repeated activeModuleInstanceRuns element before adding it.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskPropertiesComplexType, nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType>(TaskPropertiesComplexType::getActiveModuleInstanceRuns, TaskPropertiesComplexType::addActiveModuleInstanceRuns, nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mcSynchronisation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.McSynchronisationComplexType.class, "_mcSynchronisation", "mcSynchronisation", org.exolab.castor.xml.NodeType.Element);
        // mcSynchronisation is a single nested object, handled like the other complex children.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getMcSynchronisation, TaskPropertiesComplexType::setMcSynchronisation, nl.ixvodex.fews.castor.McSynchronisationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mcSystemAlerter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.McSystemAlerterType.class, "_mcSystemAlerter", "mcSystemAlerter", org.exolab.castor.xml.NodeType.Element);
        // mcSystemAlerter is a single nested McSystemAlerterType with its own constructor
        // reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskPropertiesComplexType::getMcSystemAlerter, TaskPropertiesComplexType::setMcSystemAlerter, nl.ixvodex.fews.castor.McSystemAlerterType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ensembleParts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_ensembleParts", "ensembleParts", org.exolab.castor.xml.NodeType.Element);
        // ensembleParts is an optional int with the same four-reference handler as the optional
        // booleans.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskPropertiesComplexType::getEnsembleParts, TaskPropertiesComplexType::hasEnsembleParts, TaskPropertiesComplexType::setEnsembleParts, TaskPropertiesComplexType::deleteEnsembleParts));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ensembleMemberIndexRangeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType.class, "_ensembleMemberIndexRangeList", "ensembleMemberIndexRange", org.exolab.castor.xml.NodeType.Element);
        // List of EnsembleMemberIndexRangeComplexType items, built like activeModuleInstanceRuns
        // with a constructor reference for each repeated element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskPropertiesComplexType, nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType>(TaskPropertiesComplexType::getEnsembleMemberIndexRange, TaskPropertiesComplexType::addEnsembleMemberIndexRange, nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceIndicesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_moduleInstanceIndicesList", "moduleInstanceIndices", org.exolab.castor.xml.NodeType.Element);
        // Primitive list: the descriptor's type is int.class, but the handler's type argument is
        // Integer because Java type arguments must be reference types. No factory is passed, since
        // int values need none.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<TaskPropertiesComplexType, Integer>(TaskPropertiesComplexType::getModuleInstanceIndices, TaskPropertiesComplexType::addModuleInstanceIndices));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This is the last descriptor in the sequence.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for TaskPropertiesComplexType.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links these descriptors to TaskPropertiesComplexType; the handlers' method references
        // all target that class.
        return nl.ixvodex.fews.castor.TaskPropertiesComplexType.class;
    }
}
