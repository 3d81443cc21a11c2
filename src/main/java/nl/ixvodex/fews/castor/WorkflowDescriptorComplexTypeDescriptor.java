package nl.ixvodex.fews.castor;

/**
 * Class WorkflowDescriptorComplexTypeDescriptor: the XML form of WorkflowDescriptorComplexType (id, name, visible, forecast, value, version, label,
 * unit, start, end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class WorkflowDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public WorkflowDescriptorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This is the element name matched when reading and written when marshalling this type. It
        // is the class's own name, unlike the short workflow name that
        // WorkflowComplexTypeDescriptor uses.
        setXMLName("WorkflowDescriptorComplexType");
        // With a sequence compositor, element descriptors are expected in the order they are added
        // in this constructor. Moving a block changes the expected element order. Attribute blocks
        // can sit anywhere, because attributes have no order in XML.
        setCompositorAsSequence();
        // One local variable is reused for every field. Each block reassigns it, configures it and
        // registers it before the next block starts, so a block that skipped addFieldDescriptor
        // would silently drop its field from the mapping.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is an attribute, so unlike the element blocks below it gets no setNameSpaceURI call.
        // The value goes through getId and setId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getId, WorkflowDescriptorComplexType::setId));
        // Flagged immutable: a String value is handed to the setter as a whole rather than filled
        // in place. Every String field in this descriptor gets the same flag.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _stateWorkflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateWorkflowId", "stateWorkflowId", org.exolab.castor.xml.NodeType.Element);
        // stateWorkflowId is the first element of the sequence even though its block sits between
        // the id and name attributes, since attribute blocks do not count toward element order.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getStateWorkflowId, WorkflowDescriptorComplexType::setStateWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // name repeats the id pattern exactly: String type, get and set handler, immutable,
        // attribute node, no namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getName, WorkflowDescriptorComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _visible
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visible", "visible", org.exolab.castor.xml.NodeType.Attribute);
        // visible uses Boolean.TYPE, the primitive boolean. A primitive can't be null, so the
        // handler also gets hasVisible and deleteVisible, which keep a value that was read or set
        // apart from one that is absent. The value false alone could not signal absence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getVisible, WorkflowDescriptorComplexType::hasVisible, WorkflowDescriptorComplexType::setVisible, WorkflowDescriptorComplexType::deleteVisible));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _forecast
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_forecast", "forecast", org.exolab.castor.xml.NodeType.Attribute);
        // forecast is the last of the four attributes and repeats the visible pattern, with its
        // own has and delete pair.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getForecast, WorkflowDescriptorComplexType::hasForecast, WorkflowDescriptorComplexType::setForecast, WorkflowDescriptorComplexType::deleteForecast));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _waitWhenAlreadyRunning
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_waitWhenAlreadyRunning", "waitWhenAlreadyRunning", org.exolab.castor.xml.NodeType.Element);
        // waitWhenAlreadyRunning starts a run of seven optional boolean elements that ends with
        // onlyCheckThresholdsOfChangedSeries. Each block differs from the visible attribute only
        // in node type and in setting the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getWaitWhenAlreadyRunning, WorkflowDescriptorComplexType::hasWaitWhenAlreadyRunning, WorkflowDescriptorComplexType::setWaitWhenAlreadyRunning, WorkflowDescriptorComplexType::deleteWaitWhenAlreadyRunning));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _allowApprove
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowApprove", "allowApprove", org.exolab.castor.xml.NodeType.Element);
        // allowApprove and autoApprove are separate fields, each with its own has and delete
        // methods, so either can appear in a document without the other.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getAllowApprove, WorkflowDescriptorComplexType::hasAllowApprove, WorkflowDescriptorComplexType::setAllowApprove, WorkflowDescriptorComplexType::deleteAllowApprove));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _allowEnsembleMemberSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowEnsembleMemberSelection", "allowEnsembleMemberSelection", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getAllowEnsembleMemberSelection, WorkflowDescriptorComplexType::hasAllowEnsembleMemberSelection, WorkflowDescriptorComplexType::setAllowEnsembleMemberSelection, WorkflowDescriptorComplexType::deleteAllowEnsembleMemberSelection));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _autoApprove
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_autoApprove", "autoApprove", org.exolab.castor.xml.NodeType.Element);
        // autoApprove follows allowEnsembleMemberSelection in the sequence, so a document listing
        // it first would not match the expected element order.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getAutoApprove, WorkflowDescriptorComplexType::hasAutoApprove, WorkflowDescriptorComplexType::setAutoApprove, WorkflowDescriptorComplexType::deleteAutoApprove));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _autoSetSystemTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_autoSetSystemTime", "autoSetSystemTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getAutoSetSystemTime, WorkflowDescriptorComplexType::hasAutoSetSystemTime, WorkflowDescriptorComplexType::setAutoSetSystemTime, WorkflowDescriptorComplexType::deleteAutoSetSystemTime));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _showWarningInLogCompletion
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showWarningInLogCompletion", "showWarningInLogCompletion", org.exolab.castor.xml.NodeType.Element);
        // showWarningInLogCompletion and onlyCheckThresholdsOfChangedSeries complete the boolean
        // run. Their XML names match their field names minus the leading underscore, as for every
        // field except the list and the choice container.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getShowWarningInLogCompletion, WorkflowDescriptorComplexType::hasShowWarningInLogCompletion, WorkflowDescriptorComplexType::setShowWarningInLogCompletion, WorkflowDescriptorComplexType::deleteShowWarningInLogCompletion));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _onlyCheckThresholdsOfChangedSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_onlyCheckThresholdsOfChangedSeries", "onlyCheckThresholdsOfChangedSeries", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getOnlyCheckThresholdsOfChangedSeries, WorkflowDescriptorComplexType::hasOnlyCheckThresholdsOfChangedSeries, WorkflowDescriptorComplexType::setOnlyCheckThresholdsOfChangedSeries, WorkflowDescriptorComplexType::deleteOnlyCheckThresholdsOfChangedSeries));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // description returns to the String pattern used by id and name, now as an element with
        // the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getDescription, WorkflowDescriptorComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _workflowFileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowFileName", "workflowFileName", org.exolab.castor.xml.NodeType.Element);
        // workflowFileName is a plain String element placed between description and the
        // inputWorkflowId list.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getWorkflowFileName, WorkflowDescriptorComplexType::setWorkflowFileName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _inputWorkflowIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputWorkflowIdList", "inputWorkflowId", org.exolab.castor.xml.NodeType.Element);
        // inputWorkflowId is the only repeated field here. The handler gets getInputWorkflowId and
        // addInputWorkflowId, so each inputWorkflowId element read is appended to the list in
        // document order. The XML name is singular while the field is the list
        // _inputWorkflowIdList.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<WorkflowDescriptorComplexType, java.lang.String>(WorkflowDescriptorComplexType::getInputWorkflowId, WorkflowDescriptorComplexType::addInputWorkflowId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets any number of inputWorkflowId elements, zero included, be read into the
        // list. Every other descriptor in this constructor sets multivalued to false.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // timeZone is kept as a String element. Nothing in this descriptor parses or checks the
        // zone text; the FieldValidator gets the raw field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getTimeZone, WorkflowDescriptorComplexType::setTimeZone));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _allowSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowSelection", "allowSelection", org.exolab.castor.xml.NodeType.Element);
        // allowSelection is another optional boolean element, placed after timeZone and before the
        // first nested complex type.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getAllowSelection, WorkflowDescriptorComplexType::hasAllowSelection, WorkflowDescriptorComplexType::setAllowSelection, WorkflowDescriptorComplexType::deleteAllowSelection));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _cardinalTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_cardinalTimeStep", "cardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
        // cardinalTimeStep is the first nested complex type. The handler gets the
        // TimeStepComplexType constructor, so reading has a new instance to fill from the child
        // element, and the filled object is stored through setCardinalTimeStep. No setImmutable
        // call is made, since the instance is populated field by field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getCardinalTimeStep, WorkflowDescriptorComplexType::setCardinalTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _minForecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minForecastLength", "minForecastLength", org.exolab.castor.xml.NodeType.Element);
        // minForecastLength and maxForecastLength share the class TimeSpanComplexType. They are
        // separate fields told apart only by their XML names and their fixed positions in the
        // sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getMinForecastLength, WorkflowDescriptorComplexType::setMinForecastLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _maxForecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxForecastLength", "maxForecastLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getMaxForecastLength, WorkflowDescriptorComplexType::setMaxForecastLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _stateSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateSelectionComplexType.class, "_stateSelection", "stateSelection", org.exolab.castor.xml.NodeType.Element);
        // stateSelection gets a StateSelectionComplexType instance built through its constructor,
        // in the same way as the time span fields around it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getStateSelection, WorkflowDescriptorComplexType::setStateSelection, nl.ixvodex.fews.castor.StateSelectionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _shiftAllExportedStatesToTime0
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_shiftAllExportedStatesToTime0", "shiftAllExportedStatesToTime0", org.exolab.castor.xml.NodeType.Element);
        // shiftAllExportedStatesToTime0 is an optional boolean element; its has and delete pair
        // lets an omitted element be told from an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getShiftAllExportedStatesToTime0, WorkflowDescriptorComplexType::hasShiftAllExportedStatesToTime0, WorkflowDescriptorComplexType::setShiftAllExportedStatesToTime0, WorkflowDescriptorComplexType::deleteShiftAllExportedStatesToTime0));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _runExpiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_runExpiryTime", "runExpiryTime", org.exolab.castor.xml.NodeType.Element);
        // runExpiryTime uses CalendarTimeSpanComplexType rather than TimeSpanComplexType. The same
        // class appears again for waterCoachDelay near the end.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getRunExpiryTime, WorkflowDescriptorComplexType::setRunExpiryTime, nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _schedulingAllowed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_schedulingAllowed", "schedulingAllowed", org.exolab.castor.xml.NodeType.Element);
        // schedulingAllowed precedes the three scheduling time spans in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getSchedulingAllowed, WorkflowDescriptorComplexType::hasSchedulingAllowed, WorkflowDescriptorComplexType::setSchedulingAllowed, WorkflowDescriptorComplexType::deleteSchedulingAllowed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _maxSchedulingPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxSchedulingPeriod", "maxSchedulingPeriod", org.exolab.castor.xml.NodeType.Element);
        // maxSchedulingPeriod, defaultSchedulingPeriod and minSchedulingInterval form three
        // consecutive TimeSpanComplexType elements, expected in exactly that order.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getMaxSchedulingPeriod, WorkflowDescriptorComplexType::setMaxSchedulingPeriod, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _defaultSchedulingPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_defaultSchedulingPeriod", "defaultSchedulingPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getDefaultSchedulingPeriod, WorkflowDescriptorComplexType::setDefaultSchedulingPeriod, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _minSchedulingInterval
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minSchedulingInterval", "minSchedulingInterval", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getMinSchedulingInterval, WorkflowDescriptorComplexType::setMinSchedulingInterval, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _maxNumberRuns
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxNumberRuns", "maxNumberRuns", org.exolab.castor.xml.NodeType.Element);
        // maxNumberRuns uses Integer.TYPE, the primitive int. As with the booleans,
        // hasMaxNumberRuns and deleteMaxNumberRuns let a stored 0 be told from an absent element.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getMaxNumberRuns, WorkflowDescriptorComplexType::hasMaxNumberRuns, WorkflowDescriptorComplexType::setMaxNumberRuns, WorkflowDescriptorComplexType::deleteMaxNumberRuns));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        // The four permission fields starting here are plain String elements in the fixed order
        // view, run, approve, delete, each immutable and namespaced like description.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getViewPermission, WorkflowDescriptorComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _runPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_runPermission", "runPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getRunPermission, WorkflowDescriptorComplexType::setRunPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _approvePermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_approvePermission", "approvePermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getApprovePermission, WorkflowDescriptorComplexType::setApprovePermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _deletePermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_deletePermission", "deletePermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getDeletePermission, WorkflowDescriptorComplexType::setDeletePermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _deleteByCreatorAllowed
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_deleteByCreatorAllowed", "deleteByCreatorAllowed", org.exolab.castor.xml.NodeType.Element);
        // deleteByCreatorAllowed is an optional boolean element and sits directly after
        // deletePermission.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getDeleteByCreatorAllowed, WorkflowDescriptorComplexType::hasDeleteByCreatorAllowed, WorkflowDescriptorComplexType::setDeleteByCreatorAllowed, WorkflowDescriptorComplexType::deleteDeleteByCreatorAllowed));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _workflowDescriptorComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice.class, "_workflowDescriptorComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice field is built with the WorkflowDescriptorComplexTypeChoice constructor and
        // stored through setWorkflowDescriptorComplexTypeChoice. Its XML name is a fixed
        // placeholder string and not the name of any element read or written here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getWorkflowDescriptorComplexTypeChoice, WorkflowDescriptorComplexType::setWorkflowDescriptorComplexTypeChoice, nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice::new));
        // As a container the field has no element of its own. Its members are read and written
        // directly at this point in the sequence, using the nested descriptor set on the next
        // line.
        desc.setContainer(true);
        // A new WorkflowDescriptorComplexTypeChoiceDescriptor is created with each instance of
        // this descriptor and supplies the mappings for the choice's members. This descriptor sets
        // no namespace on the container field itself.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _enabledModifierGroups
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnabledModifierGroups.class, "_enabledModifierGroups", "enabledModifierGroups", org.exolab.castor.xml.NodeType.Element);
        // enabledModifierGroups follows the choice, so its element is expected after whatever
        // elements the choice contributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getEnabledModifierGroups, WorkflowDescriptorComplexType::setEnabledModifierGroups, nl.ixvodex.fews.castor.EnabledModifierGroups::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _maxEnsembleParts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxEnsembleParts", "maxEnsembleParts", org.exolab.castor.xml.NodeType.Element);
        // maxEnsembleParts is the second optional int element, and like maxNumberRuns uses has and
        // delete methods to mark presence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WorkflowDescriptorComplexType::getMaxEnsembleParts, WorkflowDescriptorComplexType::hasMaxEnsembleParts, WorkflowDescriptorComplexType::setMaxEnsembleParts, WorkflowDescriptorComplexType::deleteMaxEnsembleParts));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _waterCoachDelay
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_waterCoachDelay", "waterCoachDelay", org.exolab.castor.xml.NodeType.Element);
        // waterCoachDelay reuses CalendarTimeSpanComplexType and is filled through a fresh
        // instance from its constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getWaterCoachDelay, WorkflowDescriptorComplexType::setWaterCoachDelay, nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _timeOut
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_timeOut", "timeOut", org.exolab.castor.xml.NodeType.Element);
        // timeOut is a TimeSpanComplexType element placed between waterCoachDelay and the two
        // trailing String elements.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WorkflowDescriptorComplexType::getTimeOut, WorkflowDescriptorComplexType::setTimeOut, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _approvalEventCode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_approvalEventCode", "approvalEventCode", org.exolab.castor.xml.NodeType.Element);
        // approvalEventCode is a plain String element, immutable and namespaced like the other
        // String elements.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getApprovalEventCode, WorkflowDescriptorComplexType::setApprovalEventCode));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _whatIfTemplateId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_whatIfTemplateId", "whatIfTemplateId", org.exolab.castor.xml.NodeType.Element);
        // whatIfTemplateId is the last element of the sequence, so any new element descriptor
        // added after this block is expected after it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WorkflowDescriptorComplexType::getWhatIfTemplateId, WorkflowDescriptorComplexType::setWhatIfTemplateId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null instead of an access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to WorkflowDescriptorComplexType, the class whose methods every
        // handler above refers to.
        return nl.ixvodex.fews.castor.WorkflowDescriptorComplexType.class;
    }
}
