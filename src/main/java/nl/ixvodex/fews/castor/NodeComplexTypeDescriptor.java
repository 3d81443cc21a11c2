/*
 * Describes to Castor how a NodeComplexType maps to XML: id and name attributes plus a sequence of
 * string elements, three container groups whose members appear inline, three optional booleans and
 * four color enum elements. Each field descriptor pairs an XML name and node kind with handler
 * references on NodeComplexType and a validator. The nested groups are mapped through their own
 * descriptors, created here and attached to the container fields. The overriding getters name the
 * bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NodeComplexTypeDescriptor: the XML form of NodeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class NodeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NodeComplexTypeDescriptor() {
        super();
        // Unlike the choice descriptor, this one sets the namespace at class level; each element
        // field still sets it again below.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("NodeComplexType");
        // Sequence means element fields are expected in the order they are added below, so moving
        // an addFieldDescriptor call changes that order; the id and name attributes take no part
        // in it.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _mapExtentId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mapExtentId", "mapExtentId", org.exolab.castor.xml.NodeType.Element);
        // The mapExtentId element is read and written as a String through getMapExtentId and
        // setMapExtentId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getMapExtentId, NodeComplexType::setMapExtentId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Every validator in this descriptor is created without setMinOccurs, so no field of a
        // node, id included, gets a minimum-occurrence requirement here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getWorkflowId, NodeComplexType::setWorkflowId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is an attribute on the node element, so it gets no namespace and no place in the
        // element sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getId, NodeComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getName, NodeComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _previousNodeIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_previousNodeIdList", "previousNodeId", org.exolab.castor.xml.NodeType.Element);
        // previousNodeId may repeat; each element read goes to addPreviousNodeId, and the array
        // from getPreviousNodeId is written back out.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NodeComplexType, java.lang.String>(NodeComplexType::getPreviousNodeId, NodeComplexType::addPreviousNodeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nextNodeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nextNodeId", "nextNodeId", org.exolab.castor.xml.NodeType.Element);
        // nextNodeId is a single optional string element, unlike the repeating previousNodeId
        // before it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getNextNodeId, NodeComplexType::setNextNodeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nodeComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NodeComplexTypeChoice.class, "_nodeComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a NodeComplexTypeChoice to hold the
        // choice elements it reads.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NodeComplexType::getNodeComplexTypeChoice, NodeComplexType::setNodeComplexTypeChoice, nl.ixvodex.fews.castor.NodeComplexTypeChoice::new));
        // Container means this field has no element of its own: the choice's locationId or
        // locationSetId elements sit directly inside the node element, so the placeholder XML name
        // must never be written.
        desc.setContainer(true);
        // Supplying the nested descriptor tells Castor how to map the container's own fields,
        // including its choice compositor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NodeComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tabularLocationIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tabularLocationIdList", "tabularLocationId", org.exolab.castor.xml.NodeType.Element);
        // tabularLocationId may repeat and is stored through addTabularLocationId, then written
        // back from the getTabularLocationId array.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NodeComplexType, java.lang.String>(NodeComplexType::getTabularLocationId, NodeComplexType::addTabularLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runOptionsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RunOptionsGroup.class, "_runOptionsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NodeComplexType::getRunOptionsGroup, NodeComplexType::setRunOptionsGroup, nl.ixvodex.fews.castor.RunOptionsGroup::new));
        // RunOptionsGroup follows the same container pattern: its members are written inline, and
        // a new group is created through its constructor reference.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RunOptionsGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);


        //-- _sharedNodeOptionsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedNodeOptionsGroup.class, "_sharedNodeOptionsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NodeComplexType::getSharedNodeOptionsGroup, NodeComplexType::setSharedNodeOptionsGroup, nl.ixvodex.fews.castor.SharedNodeOptionsGroup::new));
        // SharedNodeOptionsGroup is another inline container, mapped by its own descriptor and
        // created on demand.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SharedNodeOptionsGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _localRun
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_localRun", "localRun", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler takes hasLocalRun to see whether it
        // was set and deleteLocalRun to clear it, keeping a missing localRun element distinct from
        // an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodeComplexType::getLocalRun, NodeComplexType::hasLocalRun, NodeComplexType::setLocalRun, NodeComplexType::deleteLocalRun));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _saveLocalRunEnabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_saveLocalRunEnabled", "saveLocalRunEnabled", org.exolab.castor.xml.NodeType.Element);
        // saveLocalRunEnabled uses the same get, has, set and delete pattern, so an unset flag
        // stays distinct from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodeComplexType::getSaveLocalRunEnabled, NodeComplexType::hasSaveLocalRunEnabled, NodeComplexType::setSaveLocalRunEnabled, NodeComplexType::deleteSaveLocalRunEnabled));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _showRunApprovedForecastButton
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showRunApprovedForecastButton", "showRunApprovedForecastButton", org.exolab.castor.xml.NodeType.Element);
        // showRunApprovedForecastButton also uses that pattern, so the element can be left out
        // rather than written as false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodeComplexType::getShowRunApprovedForecastButton, NodeComplexType::hasShowRunApprovedForecastButton, NodeComplexType::setShowRunApprovedForecastButton, NodeComplexType::deleteShowRunApprovedForecastButton));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backgroundSelectionColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, "_backgroundSelectionColor", "backgroundSelectionColor", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts the backgroundSelectionColor element text to and from a
        // ColorEnumStringType value held through the getter and setter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getBackgroundSelectionColor, NodeComplexType::setBackgroundSelectionColor)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _backgroundNonSelectionColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, "_backgroundNonSelectionColor", "backgroundNonSelectionColor", org.exolab.castor.xml.NodeType.Element);
        // The non-selection background color is converted through the same ColorEnumStringType
        // handler.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getBackgroundNonSelectionColor, NodeComplexType::setBackgroundNonSelectionColor)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _textSelectionColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, "_textSelectionColor", "textSelectionColor", org.exolab.castor.xml.NodeType.Element);
        // The text selection color uses the same enum conversion.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getTextSelectionColor, NodeComplexType::setTextSelectionColor)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _textNonSelectionColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, "_textNonSelectionColor", "textNonSelectionColor", org.exolab.castor.xml.NodeType.Element);
        // The last element in the sequence, also converted through ColorEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ColorEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(NodeComplexType::getTextNonSelectionColor, NodeComplexType::setTextNonSelectionColor)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names NodeComplexType as the class Castor creates when unmarshalling a node of this
        // type.
        return nl.ixvodex.fews.castor.NodeComplexType.class;
    }
}
